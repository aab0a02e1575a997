/*
 * Shows one volunteer's time record for a public-welfare job and lets the company review and
 * confirm it. Record fields arrive as Intent extras and are bound in initControls, whose branch on
 * submitState decides which panels and buttons appear. A background LoadDataThread then fetches
 * the volunteer profile and the job from the server and posts to a main-thread Handler that fills
 * the remaining views. The review actions go through submitConfirm and SubmitConfirmThread, which
 * send the chosen state and reason. The confirm button runs jobConfirm and JobConfirmThread, which
 * send the time, rating and reply and close the screen on success. Each worker builds a request
 * map, calls HttpUtil off the UI thread, then hands the result to a Handler created on the UI
 * thread.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.controls.AlertDialogInput;
import com.velnoto.company.controls.CircleImageView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.SharedPreferencesUtil;
import com.valvalix.xlhratingbar.XLHRatingBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 志愿者工时确认记录详情
 *
 */
public class CommonwealJobConfirmUserInfoTime extends BaseActivity {

    /**
     * Static reference to the running screen, set in onCreate and used by the listeners and
     * handlers as the Context for intents, dialogs, toasts and SharedPreferencesUtil.
     */
    public static CommonwealJobConfirmUserInfoTime instance = null;

    /**
     * The Intent that opened the screen; on a successful confirm it is handed back unchanged as
     * the result data.
     */
    private Intent lastIntent;
    private String jobId;
    private String workId;
    private String jobUserId;
    private String userId;
    private CompanyUserInfoModel nowCompany;
    private String timeJob;
    private String beginTimeJob;
    private String endTimeJob;
    /**
     * Total minutes of work from the "AllMinute" extra, 0 when absent; it drives the hour text,
     * the points value and the volunteerminute field of the confirm request.
     */
    private int allMinute;
    /**
     * Points per minute from the "GetValue" extra; the display multiplies it by allMinute for the
     * total and by 60 for the per-hour tip.
     */
    private double getValue;
    /**
     * Starts from the extra, is overwritten by the rating bar, and is sent as praisecompany by
     * JobConfirmThread.
     */
    private int praiseCompany;
    private String replyContentCompany;
    /**
     * Review state from the extra, later replaced by submitConfirm; the layout code handles 1, 3
     * and 4 and treats every other value the same way.
     */
    private int submitState;
    private String submitFailReason;
    private String submitReviewTime;

    private LinearLayout layoutConfirmInfo, layoutSubmitBottom, layoutSubmitInfo, layoutSubmitImages;
    private RelativeLayout layoutSubmitFail,layoutSubmitPass;
    private Button btnConfirm;
    private TextView tvConfirmTip;
    private CircleImageView imgHeadImage;
    private TextView tvShowName, tvLevelName, tvVolunteerCode, tvVolunteerValue, tvSubsidyWorkMoney, tvPrizeName, tvMobilePhone;
    private TextView tvSubmitContent,tvSubmitTime,tvSubmitFailReason,tvSubmitReviewTime;
    private String headImage, imUserName;
    private EditText etReplyContentCompany;

    /**
     * Raw JSON strings written by LoadDataThread on its worker thread and read by its handler only
     * after the message posted at the end of run arrives.
     */
    private String jsonUserInfo, jsonJobInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_confirm_user_info_time);
        setTheme(android.R.style.Theme_Holo_Light);

        // Set before initControls, because SharedPreferencesUtil at the end of initControls and
        // every listener use instance as their Context.
        instance = this;

        // initControls also loads nowCompany, which LoadDataThread.run reads, so it has to finish
        // before the thread starts.
        initControls();
        // The Runnable is constructed here on the UI thread, so the Handler in its field
        // initializer binds to the main looper and its callback may touch views.
        Thread t = new Thread(new LoadDataThread());
        t.start();
        // Shown after the start, but the handler's hide can only run on the main thread after
        // onCreate returns, so the dialog is always up before it is hidden.
        CommonUtil.showLoadingDialog(CommonwealJobConfirmUserInfoTime.this, getResources().getString(R.string.wait_loading));
    }

    private void initControls() {
        lastIntent = getIntent();
        jobId = lastIntent.getStringExtra("JobID");
        workId = lastIntent.getStringExtra("WorkID");
        jobUserId = lastIntent.getStringExtra("JobUserID");
        userId = lastIntent.getStringExtra("UserID");
        timeJob = lastIntent.getStringExtra("TimeJob");
        beginTimeJob = lastIntent.getStringExtra("BeginTimeJob");
        endTimeJob = lastIntent.getStringExtra("EndTimeJob");
        allMinute = lastIntent.getIntExtra("AllMinute", 0);
        getValue = lastIntent.getDoubleExtra("GetValue", 0);
        praiseCompany = lastIntent.getIntExtra("PraiseCompany", 0);
        replyContentCompany = lastIntent.getStringExtra("ReplyContentCompany");
        submitState = lastIntent.getIntExtra("SubmitState", 0);
        String submitContent = lastIntent.getStringExtra("SubmitContent");
        String submitImages = lastIntent.getStringExtra("SubmitImages");
        String submitTime = lastIntent.getStringExtra("SubmitTime");
        submitFailReason=lastIntent.getStringExtra("SubmitFailReason");
        submitReviewTime=lastIntent.getStringExtra("SubmitReviewTime");


        // Starts empty; bindUserInfo replaces it when the profile arrives.
        headImage = "";

        // Opens the check-in detail screen for this job and volunteer, passing an empty
        // ConfirmDate.
        findViewById(R.id.tvJobCheckInfo).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(CommonwealJobConfirmUserInfoTime.instance, CommonwealJobUserCheckInfo.class);
                intent.putExtra("JobID", jobId);
                intent.putExtra("UserID", userId);
                intent.putExtra("ConfirmDate","");
                startActivity(intent);
            }
        });

        layoutSubmitBottom = findViewById(R.id.layoutSubmitBottom);
        btnConfirm = findViewById(R.id.btnConfirm);
        tvConfirmTip = findViewById(R.id.tvConfirmTip);
        imgHeadImage = findViewById(R.id.imgHeadImage);
        tvShowName = findViewById(R.id.tvShowName);
        tvLevelName = findViewById(R.id.tvLevelName);
        tvVolunteerCode = findViewById(R.id.tvVolunteerCode);
        tvMobilePhone = findViewById(R.id.tvMobilePhone);
        layoutSubmitInfo = findViewById(R.id.layoutSubmitInfo);
        layoutSubmitImages = findViewById(R.id.layoutSubmitImages);
        layoutConfirmInfo = findViewById(R.id.layoutConfirmInfo);
        layoutSubmitFail = findViewById(R.id.layoutSubmitFail);
        layoutSubmitPass =findViewById(R.id.layoutSubmitPass);
        tvSubmitContent = findViewById(R.id.tvSubmitContent);
        tvSubmitTime = findViewById(R.id.tvSubmitTime);
        tvSubmitFailReason = findViewById(R.id.tvSubmitFailReason);
        tvSubmitReviewTime = findViewById(R.id.tvSubmitReviewTime);

        // Visibility by review state: 1 shows the submission and the bottom bar without the
        // confirm button or tip; 3 adds the pass panel, review time and the confirm button; 4
        // shows the fail panel with reason and review time, with the tip instead of the button;
        // any other value hides both info panels and shows only the tip.
        if(submitState==1){
            //待审核
            layoutSubmitInfo.setVisibility(View.VISIBLE);
            layoutConfirmInfo.setVisibility(View.GONE);

            tvSubmitContent.setText(submitContent);
            // Thumbnails are built only when the comma-separated image list is non-empty;
            // otherwise the image row keeps its layout visibility.
            if(!submitImages.equals("")){
                layoutSubmitImages.setVisibility(View.VISIBLE);
                bindSubmitImages(submitImages);
            }
            tvSubmitTime.setText("提交时间："+submitTime);

            layoutSubmitBottom.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.GONE);
            tvConfirmTip.setVisibility(View.GONE);
        }else if(submitState==3){
            //审核通过
            layoutSubmitInfo.setVisibility(View.VISIBLE);
            layoutConfirmInfo.setVisibility(View.VISIBLE);

            tvSubmitContent.setText(submitContent);
            if(!submitImages.equals("")){
                layoutSubmitImages.setVisibility(View.VISIBLE);
                bindSubmitImages(submitImages);
            }
            tvSubmitTime.setText("提交时间："+submitTime);
            layoutSubmitPass.setVisibility(View.VISIBLE);
            tvSubmitReviewTime.setText("审核时间："+submitReviewTime);
            tvSubmitReviewTime.setVisibility(View.VISIBLE);

            // After a pass only the confirm button remains, so the review actions in the bottom
            // bar cannot be sent a second time.
            layoutSubmitBottom.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.VISIBLE);
            tvConfirmTip.setVisibility(View.GONE);
        }else if(submitState==4){
            //审核失败
            layoutSubmitInfo.setVisibility(View.VISIBLE);
            layoutConfirmInfo.setVisibility(View.GONE);

            tvSubmitContent.setText(submitContent);
            if(!submitImages.equals("")){
                layoutSubmitImages.setVisibility(View.VISIBLE);
                bindSubmitImages(submitImages);
            }
            tvSubmitTime.setText("提交时间："+submitTime);
            layoutSubmitFail.setVisibility(View.VISIBLE);
            tvSubmitFailReason.setText(submitFailReason);
            tvSubmitReviewTime.setText("审核时间："+submitReviewTime);
            tvSubmitReviewTime.setVisibility(View.VISIBLE);

            layoutSubmitBottom.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
            tvConfirmTip.setVisibility(View.VISIBLE);
        }else {
            layoutSubmitInfo.setVisibility(View.GONE);
            layoutConfirmInfo.setVisibility(View.GONE);

            layoutSubmitBottom.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
            tvConfirmTip.setVisibility(View.VISIBLE);
        }

        TextView tvVolunteerHour = findViewById(R.id.tvVolunteerHour);
        tvVolunteerValue = findViewById(R.id.tvVolunteerValue);
        TextView tvVolunteerValueTip = findViewById(R.id.tvVolunteerValueTip);

        // Splits the minutes for display, e.g. 90 gives "1 小时 30 分", 120 gives "2 小时", 45 gives
        // "45 分钟"; 0 matches no branch, so the view keeps its layout text.
        int theHour = allMinute / 60;
        int theMinute = allMinute % 60;
        if (theHour > 0 && theMinute > 0) {
            tvVolunteerHour.setText(theHour + " 小时 " + theMinute + " 分");
        } else if (theHour > 0) {
            tvVolunteerHour.setText(theHour + " 小时");
        } else if (theMinute > 0) {
            tvVolunteerHour.setText(theMinute + " 分钟");
        }
        // Total points equal minutes times per-minute points, rounded half-up to 3 places, e.g. 90
        // × 0.5 = 45.0; the BigDecimal is built from the double product, so rounding applies to
        // that binary value.
        BigDecimal b = new BigDecimal(allMinute * getValue);
        double volunteerValue = b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        tvVolunteerValue.setText(String.valueOf(volunteerValue));
        // Per-hour rate for the tip is the per-minute value times 60, e.g. 0.5 gives 30.0.
        b = new BigDecimal((getValue * 60));
        double perHourValue = b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        tvVolunteerValueTip.setText("此类工作根据分钟计算V积分，1小时 = " + perHourValue + "V积分");

        tvSubsidyWorkMoney = findViewById(R.id.tvSubsidyWorkMoney);
        tvPrizeName = findViewById(R.id.tvPrizeName);

        XLHRatingBar rbPraiseCompany = findViewById(R.id.rbPraiseCompany);
        rbPraiseCompany.setRating(praiseCompany);
        rbPraiseCompany.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float rating, int index) {
                // Partial stars round up: 2.5 becomes 3 and keeps the computed value, while 2.0
                // stays 2 and shows "0". Only the displayed value changes here; the request later
                // sends praiseCompany itself.
                praiseCompany = (int) Math.ceil(rating);
                if (praiseCompany < 3) {
                    tvVolunteerValue.setText("0");
                } else {
                    BigDecimal b = new BigDecimal(allMinute * getValue);
                    double volunteerValue = b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tvVolunteerValue.setText(String.valueOf(volunteerValue));
                }
            }
        });

        etReplyContentCompany = findViewById(R.id.etReplyContentCompany);
        // Prefilled from the extra; jobConfirm reads the field back, trimmed, when the company
        // confirms.
        etReplyContentCompany.setText(replyContentCompany);

        findViewById(R.id.btnChat).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Chat opens only after bindUserInfo has set a non-empty imUserName; before the
                // profile loads the tap does nothing. The app key comes from the logged-in
                // company.
                if (imUserName != null && !imUserName.equals("")) {
                    Intent intent = new Intent(CommonwealJobConfirmUserInfoTime.instance, IMChat.class);
                    intent.putExtra("ConvTitle", tvShowName.getText());
                    intent.putExtra("TargetUserName", imUserName);
                    intent.putExtra("TargetAppKey", nowCompany.getIMVelnotoAppKey());
                    CommonwealJobConfirmUserInfoTime.instance.startActivity(intent);
                }
            }
        });


        findViewById(R.id.layoutSubmitBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The return action first asks for a reason; confirming passes it to submitConfirm
                // with state 4, which refuses an empty reason, and cancelling sends nothing.
                AlertDialogInput customDialog = new AlertDialogInput(
                        CommonwealJobConfirmUserInfoTime.instance,
                        "输入退回原因",
                        "退回原因",
                        getResources().getString(R.string.sure),
                        CommonwealJobConfirmUserInfoTime.instance.getResources().getString(R.string.cancel),
                        true,
                        new AlertDialogInput.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean confirm, String inputValue) {
                                if (confirm) {
                                    // 确定退回
                                    submitConfirm(4,inputValue);
                                }
                            }
                        });

                customDialog.show();
            }
        });

        findViewById(R.id.layoutSubmitQualified).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The approve action sends state 3 with an empty reason, so no dialog is needed.
                submitConfirm(3,"");

            }
        });

        findViewById(R.id.btnConfirm).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Confirmation goes through a yes/no dialog; only the positive button reaches
                // jobConfirm.
                AlertDialogCustom customDialog = new AlertDialogCustom(
                        CommonwealJobConfirmUserInfoTime.instance,
                        CommonwealJobConfirmUserInfoTime.instance.getResources().getString(R.string.prompt),
                        getResources().getString(R.string.submit_commonweal_job_confirm_tip),
                        getResources().getString(R.string.sure),
                        CommonwealJobConfirmUserInfoTime.instance.getResources().getString(R.string.cancel),
                        true,
                        new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean confirm) {
                                if (confirm) {
                                    jobConfirm();
                                }
                            }
                        });

                customDialog.show();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                CommonwealJobConfirmUserInfoTime.instance.finish();
            }
        });

        // The logged-in company comes from saved preferences; LoadDataThread and JobConfirmThread
        // both read its company ID and the chat button reads its app key.
        SharedPreferencesUtil util = new SharedPreferencesUtil(instance);
        nowCompany = util.getLoginCompany();

    }

    private void bindSubmitImages(String imgs){
        // Cleared first so binding again does not leave duplicate thumbnails.
        layoutSubmitImages.removeAllViews();
        //图片相关
        final String[] arrImgs = imgs.split(",");
        //供多张图片预览
        final ArrayList<String> imageUrls = getImageUrls(arrImgs);

        for (int i = 0; i < arrImgs.length; i++) {
            // Both sides use the container's layout height, giving square thumbnails; e.g. a
            // height of 100 gives 100×100 images with a 20-pixel left margin before every image
            // after the first.
            int imgWidth = layoutSubmitImages.getLayoutParams().height;
            int imgHeight = layoutSubmitImages.getLayoutParams().height;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, imgHeight);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            if (i > 0) {
                lp.leftMargin = imgWidth / 5;
            }
            ImageView imgSubmit = new ImageView(CommonwealJobConfirmUserInfoTime.instance);

            imgSubmit.setLayoutParams(lp);
            String imgPath = "http://test.img.service.example/UploadFiles/Commonweal/" + arrImgs[i];
            ImageManager.displayImage(imgSubmit, imgPath, R.mipmap.no_img);
            // The tag holds the index, which the click handler parses back to open PhotoView at
            // that image within the full list.
            imgSubmit.setTag(i);
            imgSubmit.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intentPhotoView = new Intent(CommonwealJobConfirmUserInfoTime.instance, PhotoView.class);
                    intentPhotoView.putExtra("Image_Urls", imageUrls);
                    intentPhotoView.putExtra("Image_Index", Integer.parseInt(v.getTag().toString()));
                    CommonwealJobConfirmUserInfoTime.instance.startActivity(intentPhotoView);
                }
            });
            layoutSubmitImages.addView(imgSubmit);
        }
    }

    /**
     * Builds full URLs in the same order as the split names, so thumbnail i and entry i of the
     * list given to PhotoView refer to the same image.
     */
    public ArrayList<String> getImageUrls(String[] arrImgs) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (int i = 0; i < arrImgs.length; i++) {
            String imgPath = "http://test.img.service.example/UploadFiles/Commonweal/" + arrImgs[i];
            imageUrls.add(imgPath);
        }
        return imageUrls;
    }

    protected void bindUserInfo() {
        // Fields are bound only when the parsed map is non-null and non-empty; otherwise the views
        // keep their layout defaults.
        Map<String, Object> mapUserInfo = FastJsonUtil.getJsonToMap(jsonUserInfo);
        if (mapUserInfo != null && mapUserInfo.size() > 0) {
            headImage = mapUserInfo.get("HeadImage").toString();
            // An empty HeadImage falls back to the default avatar resource instead of loading a
            // remote image.
            if (!headImage.equals("")) {
                String path = "http://test.img.service.example/UploadFiles/User/" + headImage;
                ImageManager.displayImage(imgHeadImage, path, R.mipmap.default_useravatar);
            } else {
                imgHeadImage.setImageResource(R.mipmap.default_useravatar);
            }
            String userName = mapUserInfo.get("UserName").toString();
            String loginName = mapUserInfo.get("LoginName").toString();
            String nickName = mapUserInfo.get("Nickname").toString();
            // Display name prefers UserName, then Nickname, then LoginName, whichever is first
            // non-empty.
            if (!userName.equals("")) {
                tvShowName.setText(userName);
            } else if (!nickName.equals("")) {
                tvShowName.setText(nickName);
            } else {
                tvShowName.setText(loginName);
            }
            tvLevelName.setText(mapUserInfo.get("LevelName").toString());
            tvVolunteerCode.setText(getResources().getString(R.string.volunteer_code) + ": " + mapUserInfo.get("VolunteerCode").toString());
            tvMobilePhone.setText(getResources().getString(R.string.mobile_phone) + ": " + mapUserInfo.get("MobilePhone").toString());
            // Kept for the chat button, which checks it before opening a conversation.
            imUserName = mapUserInfo.get("IMUserName").toString();
        }
    }

    protected void bindJobInfo() {
        Map<String, Object> mapJobInfo = FastJsonUtil.getJsonToMap(jsonJobInfo);
        if (mapJobInfo != null && mapJobInfo.size() > 0) {
            // Each flag defaults to 0 and any missing or non-numeric value is swallowed, so it
            // reads as no subsidy or no prize and shows the none string.
            int isSubsidyWork = 0;
            try {
                isSubsidyWork = Integer.parseInt(mapJobInfo.get("IsSubsidyWork").toString());
            } catch (Exception e) {
            }
            if (isSubsidyWork == 1) {
                int subsidyType = 0;
                try {
                    subsidyType = Integer.parseInt(mapJobInfo.get("SubsidyType").toString());
                } catch (Exception e) {
                }

                // SubsidyType 1 appends " / " and the times unit, 2 appends " / " and the hour
                // unit, and any other value appends nothing; e.g. SubsidyWork 50 with type 2 shows
                // 50, the yuan string, then the hour unit.
                String subsidyTypeText = "";
                if (subsidyType == 1) {
                    subsidyTypeText = " / " + getResources().getString(R.string.times);
                } else if (subsidyType == 2) {
                    subsidyTypeText = " / " + getResources().getString(R.string.hour);
                }
                tvSubsidyWorkMoney.setText(mapJobInfo.get("SubsidyWork").toString() + " " + getResources().getString(R.string.yuan) + subsidyTypeText);
            } else {
                tvSubsidyWorkMoney.setText(getResources().getString(R.string.none));
            }
            int isPrize = 0;
            try {
                isPrize = Integer.parseInt(mapJobInfo.get("IsPrize").toString());
            } catch (Exception e) {
            }
            if (isPrize == 1) {
                tvPrizeName.setText(mapJobInfo.get("PrizeName").toString());
            } else {
                tvPrizeName.setText(getResources().getString(R.string.none));
            }
        }
    }

    /**
     * 服务时间数据处理线程
     */
    private class LoadDataThread implements Runnable {
        /**
         * Binds each part only when its response string is non-empty, so one failed request still
         * lets the other be shown, and always hides the loading dialog.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!jsonUserInfo.equals("")) {
                    bindUserInfo();
                }
                if (!jsonJobInfo.equals("")) {
                    bindJobInfo();
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            //获取志愿者
            Map<String, Object> mapUserInfo = new HashMap<String, Object>();
            // The profile request is scoped to the logged-in company and the volunteer from the
            // extras.
            mapUserInfo.put("companyid", nowCompany.getCompanyID());
            mapUserInfo.put("userid", userId);
            jsonUserInfo = HttpUtil.getJSONArrayByPost("GET_USER_INFO", mapUserInfo, EnumUtil.AuthenticationType.普通认证);
            //获取公益项目
            Map<String, Object> mapJobInfo = new HashMap<String, Object>();
            mapJobInfo.put("jobid", jobId);
            // The two requests run one after the other on this thread, so both results are stored
            // before the single message is posted.
            jsonJobInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB", mapJobInfo, EnumUtil.AuthenticationType.普通认证);

            // The message carries no data; the handler reads the responses from the activity
            // fields.
            Message msg = Message.obtain();
            handler.sendMessage(msg);//执行这行代码，系统会自动调用handler里面的handlerMessage方法
        }
    }

    private class SubmitConfirmThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Success is arg1 == -1, and then obj holds the review time to display; otherwise
                // obj holds the error text. If the response was empty or did not parse, arg1 stays
                // 0 and obj null, so the prompt branch runs.
                String errorInfo = (String) msg.obj;
                if (msg.arg1 == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.submit_success));
                    // Uses the submitState set by submitConfirm before the request, repeating the
                    // layout initControls gives states 3 and 4.
                    if(submitState==3){
                        layoutSubmitInfo.setVisibility(View.VISIBLE);
                        layoutConfirmInfo.setVisibility(View.VISIBLE);

                        submitReviewTime=errorInfo;
                        layoutSubmitPass.setVisibility(View.VISIBLE);
                        tvSubmitReviewTime.setText("审核时间："+submitReviewTime);
                        tvSubmitReviewTime.setVisibility(View.VISIBLE);

                        layoutSubmitBottom.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.VISIBLE);
                        tvConfirmTip.setVisibility(View.GONE);
                    }else if(submitState==4){
                        //审核失败
                        layoutSubmitInfo.setVisibility(View.VISIBLE);
                        layoutConfirmInfo.setVisibility(View.GONE);

                        submitReviewTime=errorInfo;
                        layoutSubmitFail.setVisibility(View.VISIBLE);
                        tvSubmitFailReason.setText(submitFailReason);
                        tvSubmitReviewTime.setText("审核时间："+submitReviewTime);
                        tvSubmitReviewTime.setVisibility(View.VISIBLE);

                        layoutSubmitBottom.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        tvConfirmTip.setVisibility(View.VISIBLE);
                    }
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorInfo);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            // Sends the record id, the new state and the reason, which is empty for an approval.
            Map<String, Object> mapRequest = new HashMap<>();
            mapRequest.put("jobuserid", jobUserId);
            mapRequest.put("submitstate", submitState);
            mapRequest.put("submitfailreason", submitFailReason);

            Message msg = Message.obtain();
            String jsonString = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_SUBMIT_CONFIRM", mapRequest, EnumUtil.AuthenticationType.普通认证);
            if (!jsonString.equals("")) {
                ErrorMessageModel error = FastJsonUtil.getJsonBean(jsonString, ErrorMessageModel.class);
                if (error != null) {
                    msg.obj = error.getErrorInfo();
                    msg.arg1 = error.getErrorType();
                }
            }

            handler.sendMessage(msg);//执行这行代码，系统会自动调用handler里面的handlerMessage方法
        }
    }

    /**
     * The fields are updated before the check, so they change even when an empty return reason
     * stops the request; SubmitConfirmThread reads them rather than taking parameters.
     */
    protected void submitConfirm(int intSubmitState,String strReason) {
        submitState=intSubmitState;
        submitFailReason=strReason;
        if(submitState==4 && strReason.equals("")){
            //提示：请输入退回原因
            CommonUtil.showToast(instance,"请输入退回原因");
        }else {
            CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
            // Constructed on the UI thread so its Handler binds to the main looper, as in
            // onCreate.
            Thread t = new Thread(new SubmitConfirmThread());
            t.start();
        }
    }

    /**
     * 确认结果处理线程
     */
    private class JobConfirmThread implements Runnable {
        /**
         * On success the screen returns RESULT_OK with the original intent and closes; on failure
         * it stays open and shows the server's error text.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String errorInfo = (String) msg.obj;
                if (msg.arg1 == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.confirm_success));

                    //确认成功就自动关闭页面
                    CommonwealJobConfirmUserInfoTime.this.setResult(RESULT_OK, lastIntent);
                    CommonwealJobConfirmUserInfoTime.instance.finish();

                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorInfo);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> mapRequest = new HashMap<>();
            mapRequest.put("companyid", nowCompany.getCompanyID());
            mapRequest.put("workid", workId);
            mapRequest.put("jobuserid", jobUserId);
            mapRequest.put("jobid", jobId);
            mapRequest.put("userid", userId);
            // The work date is taken from the TimeJob extra, and the time range from the begin and
            // end extras.
            mapRequest.put("confirmdate", timeJob);
            mapRequest.put("begintimejob", beginTimeJob);
            mapRequest.put("endtimejob", endTimeJob);
            mapRequest.put("volunteerminute", allMinute);

            // The three detailed ratings are fixed at 5 on every request; only praisecompany
            // reflects the rating bar.
            mapRequest.put("praiseontimecompany", 5);
            mapRequest.put("praiseattitudecompany", 5);
            mapRequest.put("praiseresultcompany", 5);

            mapRequest.put("praisecompany", praiseCompany);

            mapRequest.put("replycontentcompany", replyContentCompany);

            Message msg = Message.obtain();
            String jsonString = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_CONFIRM", mapRequest, EnumUtil.AuthenticationType.普通认证);
            if (!jsonString.equals("")) {
                ErrorMessageModel error = FastJsonUtil.getJsonBean(jsonString, ErrorMessageModel.class);
                if (error != null) {
                    msg.obj = error.getErrorInfo();
                    msg.arg1 = error.getErrorType();
                }
            }

            handler.sendMessage(msg);//执行这行代码，系统会自动调用handler里面的handlerMessage方法
        }
    }

    protected void jobConfirm() {
        // Read before the thread starts, so the worker sends the reply as typed when the dialog
        // was confirmed.
        replyContentCompany = etReplyContentCompany.getText().toString().trim();
        Thread t = new Thread(new JobConfirmThread());
        t.start();
        // Shown after the start; the worker's handler can only hide it later on the main thread,
        // after this method returns.
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen directly and consumes the event; no result is set on
        // this path, so the caller receives the default cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
