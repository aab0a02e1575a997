/*
 * Shows a company user one volunteer's finished commonweal job: the submitted text and images,
 * submit and review times, total service time, subsidy, prize and the company's rating and reply.
 * The submitted work, times, subsidy paid, prize and rating come from intent extras and are bound
 * at once in initControls, which also reads the logged-in company from shared preferences.
 * onCreate then starts LoadDataThread, which posts two requests (the volunteer's profile and the
 * job's details) and signals a Handler. The Handler binds the two JSON results and hides the
 * loading dialog. The chat button only works once the profile has supplied imUserName.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnoto.company.controls.CircleImageView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.SharedPreferencesUtil;
import com.valvalix.xlhratingbar.XLHRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看志愿者的服务时长和提交内容
 */
public class CommonwealJobConfirmUserViewTime extends BaseActivity {

    /*** 上下文对象 ***/
    public static CommonwealJobConfirmUserViewTime instance = null;

    /*** 用户信息，JSON格式 ***/
    private String jsonUserInfo;
    /*** 任务信息，JSON格式 ***/
    private String jsonJobInfo;

    /*** 任务ID ***/
    private String jobId;
    /*** 用户ID ***/
    private String userId;

    /*** IM用户名 ***/
    private String imUserName;
    /*** 头像名 ***/
    private String headImage;
    /*** 现用公司 ***/
    private CompanyUserInfoModel nowCompany;

    // 控件
    private CircleImageView imgHeadImage;
    private TextView tvShowName;
    private TextView tvLevelName;
    private TextView tvVolunteerCode;
    private TextView tvMobilePhone;
    private LinearLayout layoutSubmitImages;

    private TextView tvSubsidyWorkMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_confirm_user_view_time);

        setTheme(android.R.style.Theme_Holo_Light);

        // Assigned before initControls because its click listeners and the preferences helper use
        // instance as their context; the field holds the most recently created activity.
        instance = CommonwealJobConfirmUserViewTime.this;

        // 初始化控件
        initControls();

        // 加载数据
        new Thread(new LoadDataThread()).start();

        // 显示等待提示
        CommonUtil.showLoadingDialog(CommonwealJobConfirmUserViewTime.this, getResources().getString(R.string.wait_loading));
    }

    /*** 初始化控件 ***/
    private void initControls() {
        Intent intent = getIntent();
        jobId = intent.getStringExtra("JobID");
        userId = intent.getStringExtra("UserID");

        // Total service minutes; 0 when the extra is absent, which leaves the duration text as the
        // layout set it.
        int allMinute = intent.getIntExtra("AllMinute", 0);

        int praiseCompany = intent.getIntExtra("PraiseCompany", 0);

        String replyContentCompany = intent.getStringExtra("ReplyContentCompany");

        // 是否有助工费和奖品
        int isSubsidyWork = intent.getIntExtra("IsSubsidyWork", 0);

        String subsidyWork = intent.getStringExtra("SubsidyWork");

        String volunteerValue = intent.getStringExtra("VolunteerValue");

        int isPrize = intent.getIntExtra("IsPrize", 0);

        String prizeId = intent.getStringExtra("PrizeID");
        String prizeName = intent.getStringExtra("PrizeName");
        String prizeRemarks = intent.getStringExtra("PrizeRemarks");

        // 用户填写的内容
        String submitContent = intent.getStringExtra("SubmitContent");
        String submitImages = intent.getStringExtra("SubmitImages");
        String submitTime = intent.getStringExtra("SubmitTime");
        String submitReviewTime = intent.getStringExtra("SubmitReviewTime");

        // 用户信息
        headImage = "";
        imgHeadImage = (CircleImageView) findViewById(R.id.imgHeadImage);
        tvShowName = (TextView) findViewById(R.id.tvShowName);
        tvLevelName = (TextView) findViewById(R.id.tvLevelName);
        tvVolunteerCode = (TextView) findViewById(R.id.tvVolunteerCode);
        tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);

        // 填写的内容
        TextView tvSubmitContent = (TextView) findViewById(R.id.tvSubmitContent);
        layoutSubmitImages = (LinearLayout) findViewById(R.id.layoutSubmitImages);
        TextView tvSubmitTime = (TextView) findViewById(R.id.tvSubmitTime);
        TextView tvSubmitReviewTime = (TextView) findViewById(R.id.tvSubmitReviewTime);

        // 填写的内容
        tvSubmitContent.setText(submitContent);

        // An empty image list keeps the image strip in its layout visibility; otherwise the strip
        // is shown and filled from the comma-separated file names.
        if (!submitImages.equals("")) {
            layoutSubmitImages.setVisibility(View.VISIBLE);

            bindSubmitImages(submitImages);
        }

        tvSubmitTime.setText("提交时间：" + submitTime);
        tvSubmitReviewTime.setText("审核时间：" + submitReviewTime);

        // 总时长
        TextView tvVolunteerHour = (TextView) findViewById(R.id.tvVolunteerHour);
        TextView tvVolunteerValue = (TextView) findViewById(R.id.tvVolunteerValue);
        // Splits minutes into hours and remainder, e.g. 135 gives "2 小时 15 分", 120 gives "2 小时",
        // 45 gives "45 分钟"; 0 matches no branch and sets nothing.
        int allHour = allMinute / 60;
        int nowMinute = allMinute % 60;
        if (allHour > 0 && nowMinute > 0) {
            tvVolunteerHour.setText(allHour + " 小时 " + nowMinute + " 分");
        } else if (allHour > 0) {
            tvVolunteerHour.setText(allHour + " 小时");
        } else if (nowMinute > 0) {
            tvVolunteerHour.setText(nowMinute + " 分钟");
        }
        tvVolunteerValue.setText(String.valueOf(volunteerValue));

        // 助工费和奖品
        tvSubsidyWorkMoney = (TextView) findViewById(R.id.tvSubsidyWorkMoney);
        TextView tvSubsidyWorkMoneyGet = (TextView) findViewById(R.id.tvSubsidyWorkMoneyGet);
        TextView tvPrize = (TextView) findViewById(R.id.tvPrize);

        // 公司评价
        XLHRatingBar rbPraiseCompany = (XLHRatingBar) findViewById(R.id.rbPraiseCompany);
        rbPraiseCompany.setEnabled(false);
        rbPraiseCompany.setRating(praiseCompany);
        TextView tvReplyContentCompany = (TextView) findViewById(R.id.tvReplyContentCompany);
        tvReplyContentCompany.setText(replyContentCompany);

        // 助工费
        if (isSubsidyWork == 1) {
            tvSubsidyWorkMoneyGet.setText(subsidyWork + " " + getResources().getString(R.string.yuan));
        } else {
            tvSubsidyWorkMoneyGet.setText("0 " + getResources().getString(R.string.yuan));
        }

        // 奖品
        if (isPrize == 1) {
            if (!prizeId.equals("")) {
                tvPrize.setText(prizeName);
            } else {
                tvPrize.setText(prizeRemarks);
            }
        } else {
            tvPrize.setText("无");
        }

        View btnChat = findViewById(R.id.btnChat);

        // IM聊天
        btnChat.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // imUserName is only set by bindUserInfo, so a tap before the profile has loaded,
                // or for a user without an IM name, does nothing.
                if (imUserName != null && !imUserName.equals("")) {
                    Intent intent = new Intent(instance, IMChat.class);
                    intent.putExtra("ConvTitle", tvShowName.getText());
                    intent.putExtra("TargetUserName", imUserName);
                    // Uses the app key of the company read at the end of initControls, so the
                    // conversation is opened under the logged-in company.
                    intent.putExtra("TargetAppKey", nowCompany.getIMVelnotoAppKey());
                    instance.startActivity(intent);
                }
            }
        });

        View btnBack = findViewById(R.id.btnBack);

        // 返回
        btnBack.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // 查看确认记录
        findViewById(R.id.tvJobCheckInfo).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, CommonwealJobUserCheckInfo.class);
                intent.putExtra("JobID", jobId);
                intent.putExtra("UserID", userId);
                // An empty ConfirmDate is passed along with the job and user IDs; no single date
                // is picked here.
                intent.putExtra("ConfirmDate", "");
                startActivity(intent);
            }
        });

        // 获得当前登录公司
        SharedPreferencesUtil spi = new SharedPreferencesUtil(instance);
        // Read last in initControls, but still before onCreate starts LoadDataThread, which needs
        // the company ID for the profile request.
        nowCompany = spi.getLoginCompany();
    }

    /*** 绑定提交的图片 ***/
    private void bindSubmitImages(String images) {
        // 移除图片
        layoutSubmitImages.removeAllViews();

        // imageUrls is built from the same array in the same order, so tile i and URL i name the
        // same file.
        final String[] arrImages = images.split(",");
        final ArrayList<String> imageUrls = getImageUrls(arrImages);

        for (int i = 0; i < arrImages.length; i++) {
            // Both sides are taken from the strip's height, giving square tiles that fit its
            // height.
            int width = layoutSubmitImages.getLayoutParams().height;
            int height = layoutSubmitImages.getLayoutParams().height;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            if (i > 0) {
                // Every tile after the first is spaced one fifth of a tile from the previous one,
                // e.g. 100 px tiles get a 20 px gap.
                layoutParams.leftMargin = width / 5;
            }

            ImageView imgImage = new ImageView(instance);
            imgImage.setLayoutParams(layoutParams);

            ImageManager.displayImage(imgImage, "http://img.example/UploadFiles/Commonweal/" + arrImages[i], R.mipmap.no_img);

            // The tag holds the tile's position; the listener parses it back so the photo viewer
            // opens the full URL list at the tapped image.
            imgImage.setTag(i);
            imgImage.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(instance, PhotoView.class);
                    intent.putExtra("Image_Urls", imageUrls);
                    intent.putExtra("Image_Index", Integer.parseInt(v.getTag().toString()));
                    instance.startActivity(intent);
                }
            });
            layoutSubmitImages.addView(imgImage);
        }
    }

    /*** 获取图片集合 ***/
    public ArrayList<String> getImageUrls(String[] images) {
        // Prefixes each stored file name with the commonweal upload folder, e.g. "a.jpg,b.jpg"
        // becomes two full URLs at indexes 0 and 1.
        ArrayList<String> imageUrls = new ArrayList<String>();

        for (int i = 0; i < images.length; i++) {
            imageUrls.add("http://img.example/UploadFiles/Commonweal/" + images[i]);
        }

        return imageUrls;
    }

        /*** 绑定用户信息 ***/
    protected void bindUserInfo() {
        // Runs on the main thread from the Handler; a null or empty map leaves the header views
        // and imUserName untouched.
        Map<String, Object> map = FastJsonUtil.getJsonToMap(jsonUserInfo);

        if (map != null && map.size() > 0) {
            // 头像
            headImage = map.get("HeadImage").toString();

            // An empty file name shows the default avatar without a network load; otherwise the
            // same image is the placeholder while loading.
            if (!headImage.equals("")) {
                String headImageUrl = "http://img.example/UploadFiles/User/" + headImage;
                ImageManager.displayImage(imgHeadImage, headImageUrl, R.mipmap.default_useravatar);
            } else {
                imgHeadImage.setImageResource(R.mipmap.default_useravatar);
            }

            String userName = map.get("UserName").toString();
            String loginName = map.get("LoginName").toString();
            String nickName = map.get("Nickname").toString();
            // Display name prefers the real name, then the nickname, then the login name, e.g. an
            // empty UserName and Nickname "Li" shows "Li".
            if (!userName.equals("")) {
                tvShowName.setText(userName);
            } else if (!nickName.equals("")) {
                tvShowName.setText(nickName);
            } else {
                tvShowName.setText(loginName);
            }

            tvLevelName.setText(map.get("LevelName").toString());
            tvVolunteerCode.setText(getResources().getString(R.string.volunteer_code) + ": " + map.get("VolunteerCode").toString());
            tvMobilePhone.setText(getResources().getString(R.string.mobile_phone) + ": " + map.get("MobilePhone").toString());

            // Setting this enables the chat button.
            imUserName = map.get("IMUserName").toString();
        }
    }

        /*** 绑定任务信息 ***/
    protected void bindJobInfo() {
        Map<String, Object> map = FastJsonUtil.getJsonToMap(jsonJobInfo);

        if (map != null && map.size() > 0) {
            int isSubsidyWork = 0;
            int subsidyType = 0;

            // 助工费
            try {
                // A missing or non-numeric IsSubsidyWork leaves 0, so the job is shown as having
                // no subsidy.
                isSubsidyWork = Integer.parseInt(map.get("IsSubsidyWork").toString());
            } catch (Exception ex) {
            }

            if (isSubsidyWork == 1) { // 有助工费
                try {
                    subsidyType = Integer.parseInt(map.get("SubsidyType").toString());
                } catch (Exception ex) {
                }

                String appendText = "";

                // Type 1 is per time and 2 per hour; any other or unparsable type shows the amount
                // with no unit, e.g. SubsidyWork 50 with type 2 shows "50", the yuan string, " / "
                // and the hour string.
                if (subsidyType == 1) {
                    appendText = " / " + getResources().getString(R.string.times);
                } else if (subsidyType == 2) {
                    appendText = " / " + getResources().getString(R.string.hour);
                }

                tvSubsidyWorkMoney.setText(map.get("SubsidyWork").toString() + " " + getResources().getString(R.string.yuan) + appendText);
            } else {
                tvSubsidyWorkMoney.setText(getResources().getString(R.string.none));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key closes this screen directly instead of passing the event to the base
            // class.
            instance.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*** 加载数据线程 ***/
    private class LoadDataThread implements Runnable {

        @Override
        public void run() {
            // Runs off the main thread, so it only writes the two JSON fields and leaves all view
            // work to the Handler.
            Map<String, Object> requestParams;

            // 加载用户信息
            requestParams = new HashMap<String, Object>();
            // nowCompany is already set because initControls runs before this thread is started.
            requestParams.put("companyid", nowCompany.getCompanyID());
            requestParams.put("userid", userId);

            jsonUserInfo = HttpUtil.getJSONArrayByPost("GET_USER_INFO", requestParams, EnumUtil.AuthenticationType.普通认证);

            // 加载任务信息
            requestParams = new HashMap<String, Object>();
            requestParams.put("jobid", jobId);

            // The requests run one after the other, and the message is sent only after both have
            // returned.
            jsonJobInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB", requestParams, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            // An empty message is enough; the handler reads the results from the activity's fields
            // rather than from the message.
            handler.sendMessage(msg);
        }

        /**
         * The Handler is built when onCreate creates the Runnable, on the main thread, so
         * handleMessage runs there and may touch views.
         */
        private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // An empty response skips binding, leaving the layout text and the intent values
                // in place.
                if (!jsonUserInfo.equals("")) {
                    bindUserInfo();
                }

                if (!jsonJobInfo.equals("")) {
                    bindJobInfo();
                }

                // Runs whatever the responses were, closing the dialog opened in onCreate.
                CommonUtil.hideLoadingDialog();

                // Returning false reports the message as not handled by this callback.
                return false;
            }
        });
    }
}
