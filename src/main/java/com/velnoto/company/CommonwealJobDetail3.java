/*
 * Shows the details of one volunteer job, opened with a JobID extra, and lets the user act on it
 * from a pop-up menu. onCreate shows a loading dialog and starts LoadCommonwealJobThread, which
 * runs two blocking requests and stores their raw JSON in jobJsonInfo and userJsonInfo. Its
 * Handler then calls bindJobInfo, which fills the views, keeps values that later clicks read
 * (JobName, TitleImage, InfoContentNOHtml, the Child* address fields) and picks the menu entries
 * from the approval, end and check-type fields. Menu buttons open other screens with the JobID;
 * ending the job runs EndJobThread, whose Handler switches the menu to its ended state.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.controls.CircleImageView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonwealJobDetail3 extends BaseActivity {

    /**
     * Set in onCreate and used as the Context by every click handler, the animation loader and the
     * worker Handlers.
     */
    public static CommonwealJobDetail3 instance = null;

    /**
     * JobID comes from the launching Intent; the JSON strings are written on the loader thread and
     * read by its Handler, and the other three start as "" and are overwritten by bindJobInfo.
     */
    private String JobID, JobName, TitleImage, jobJsonInfo, userJsonInfo, InfoContentNOHtml;

    /**
     * The three animations are shared by all menu buttons; only the exit animation has a listener,
     * and it hides layoutOperation when it ends.
     */
    private Animation animBtnOperationIn, animBtnOperationOut, animBtnOperationCloseRotate;

    // 顶部图片
    private ImageView imgTitleImage;
    // 活动名称
    private TextView tvJobName;
    private TextView tvBeginTimeJobDay;
    // 所需多少人
    private TextView tvSignUpMax;
    // 已报名多少人
    private TextView tvSignUpNumber;
    // 奖品
    private LinearLayout layoutPrize;
    private TextView tvPrizeName, tvGetPrizeStep;
    // 补贴工作
    private LinearLayout layoutSubsidyWork;
    private TextView tvSubsidyWork;
    // 发布机构
    private TextView tvCompanyName;
    // 活动时间
    private TextView tvBeginTimeJob, tvEndTimeJob;
    // 打卡方式
    private TextView tvCheckType;
    // 打卡范围
    private TextView tvCheckRange;
    // 活动负责人
    private TextView tvUserName, tvMobilePhone;
    // 活动地址
    private TextView tvAddress, tvAddressPosition;
    /**
     * Raw strings from the job response, null until bindJobInfo runs; the two map screens read
     * them on click.
     */
    private String ChildAddressPosition, ChildLongitude, ChildLatitude;
    // 报名通过人数
    private TextView tvSignUpNumberTitle;
    // 正文介绍
    private WebView wvInfoContent;
    // 报名通过人员
    private LinearLayout layoutUserList;
    // 其他详情图
    private LinearLayout layoutOtherImages;
    // 操作
    private TextView tvShare, tvEndJob, tvEndJob2, tvCommonwealJobSignUpUser, tvCommonwealJobCheck, tvCommonwealJobCheckUser,
            tvCommonwealJobRePublish;
    private RelativeLayout layoutEndJob, layoutEndJob2, layoutShare, layoutCommonwealJobSignUpUser, layoutCommonwealJobCheck,
            layoutOperation;
    private ImageView imgShowOperation, imgCloseOperation;

    // 底部文本提示
    private TextView tvBottomTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before content is set, so requestWindowFeature has to
        // come before this call.
        setContentView(R.layout.commonweal_job_detail_3);

        // Must be assigned before initControls and initAnimation, because both pass instance as
        // the Context.
        instance = this;
        initControls();
        initAnimation();

        // Hidden again by the LoadCommonwealJobThread Handler, whether or not the job data
        // arrived.
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));
        new Thread(new LoadCommonwealJobThread()).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControls() {
        Intent intent = getIntent();
        JobID = intent.getStringExtra("JobID");
        // Starting these at "" lets the share button work before loading finishes, since it calls
        // length() on InfoContentNOHtml and equals on TitleImage.
        JobName = "";
        TitleImage = "";
        InfoContentNOHtml = "";

        imgTitleImage = (ImageView) findViewById(R.id.imgTitleImage);
        tvJobName = (TextView) findViewById(R.id.tvJobName);
        tvBeginTimeJobDay = (TextView) findViewById(R.id.tvBeginTimeJobDay);
        tvSignUpMax = (TextView) findViewById(R.id.tvSignUpMax);
        tvSignUpNumber = (TextView) findViewById(R.id.tvSignUpNumber);
        layoutSubsidyWork = (LinearLayout) findViewById(R.id.layoutSubsidyWork);
        tvSubsidyWork = (TextView) findViewById(R.id.tvSubsidyWork);

        layoutPrize = (LinearLayout) findViewById(R.id.layoutPrize);
        tvPrizeName = (TextView) findViewById(R.id.tvPrizeName);
        tvGetPrizeStep = (TextView) findViewById(R.id.tvGetPrizeStep);

        tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);

        tvBeginTimeJob = (TextView) findViewById(R.id.tvBeginTimeJob);
        tvEndTimeJob = (TextView) findViewById(R.id.tvEndTimeJob);

        tvCheckType = (TextView) findViewById(R.id.tvCheckType);
        tvCheckRange = (TextView) findViewById(R.id.tvCheckRange);

        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddressPosition = (TextView) findViewById(R.id.tvAddressPosition);
        tvAddressPosition.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 显示地图
                Intent intent = new Intent(CommonwealJobDetail3.instance, MapTaker.class);
                // Null until the job has been bound, so a tap before loading passes no position
                // and no coordinates.
                intent.putExtra("AddressPosition", ChildAddressPosition);
                // Longitude and latitude are kept as strings from the job response and are parsed
                // only here. When either is missing or not numeric, the map opens without them.
                try {
                    double longitude = Double.parseDouble(ChildLongitude);
                    double latitude = Double.parseDouble(ChildLatitude);
                    intent.putExtra("Longitude", longitude);
                    intent.putExtra("Latitude", latitude);
                } catch (Exception e) {
                }
                startActivity(intent);
            }
        });
        // 报名通过人数
        tvSignUpNumberTitle = (TextView) findViewById(R.id.tvSignUpNumberTitle);
        View btnCommonwealJobUserMore = findViewById(R.id.btnCommonwealJobUserMore);
        btnCommonwealJobUserMore.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // BusinessType 3 is the same type sent as businesstype when the job is ended.
                Intent intent = new Intent(CommonwealJobDetail3.instance, CommonwealJobUser.class);
                intent.putExtra("JobID", JobID);
                intent.putExtra("BusinessType", 3);
                startActivity(intent);
            }
        });

        // 电子地图查看报名志愿者
        View layoutCommonwealJobUserMap = findViewById(R.id.layoutCommonwealJobUserMap);
        layoutCommonwealJobUserMap.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(CommonwealJobDetail3.instance, CommonwealJobUserMap.class);
                intent.putExtra("JobID", JobID);
                intent.putExtra("BusinessType", 3);
                // Unlike the position tap above, the coordinates are passed on as unparsed
                // strings.
                intent.putExtra("ChildLongitude", ChildLongitude);
                intent.putExtra("ChildLatitude", ChildLatitude);
                startActivity(intent);
            }
        });

        wvInfoContent = (WebView) findViewById(R.id.wvInfoContent);
        wvInfoContent.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView starts no selection or
                // context menu of its own.
                return true;
            }
        });
        // MyWebviewClient consumes every link tap, so links in the content neither navigate nor
        // open a browser.
        wvInfoContent.setWebViewClient(new MyWebviewClient());

        // 报名通过人员
        layoutUserList = (LinearLayout) findViewById(R.id.layoutUserList);

        layoutOtherImages = (LinearLayout) findViewById(R.id.layoutOtherImages);

        tvBottomTip = (TextView) findViewById(R.id.tvBottomTip);

        layoutShare = (RelativeLayout) findViewById(R.id.layoutShare);
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvShare.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                closeOperation();
                // The share image is the job's title image, or the shared logo when TitleImage is
                // still empty.
                String ShareImageUrl = "http://test.img.sample.example/UploadFiles/Commonweal/" + TitleImage;
                if (TitleImage == null || TitleImage.equals("")) {
                    ShareImageUrl = "http://test.img.sample.example/UploadFiles/Share/logo.png";
                }
                // 网页版地址
                String WebPageUrl = "http://test.m.sample.example/Commonweal/CommonwealJob3?jobid=" + JobID;

                String shareDescription = InfoContentNOHtml;
                // The description is cut to its first 64 chars, e.g. a 100-char text keeps chars 0
                // to 63 and a 40-char text is sent whole.
                if (shareDescription.length() > 64) {
                    shareDescription = shareDescription.substring(0, 64);
                }

                Intent intent = new Intent(CommonwealJobDetail3.instance, ShareTaker.class);
                intent.putExtra("ShareImageUrl", ShareImageUrl);
                intent.putExtra("ShareTitle", JobName);
                intent.putExtra("ShareDescription", shareDescription);
                intent.putExtra("WebPageUrl", WebPageUrl);
                startActivity(intent);
            }
        });

        // 紧急结束活动
        layoutEndJob = (RelativeLayout) findViewById(R.id.layoutEndJob);
        tvEndJob = (TextView) findViewById(R.id.tvEndJob);
        tvEndJob.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                closeOperation();
                // 提示是否确定终止活动
                AlertDialogCustom alertDialog =
                        new AlertDialogCustom(CommonwealJobDetail3.instance, getResources().getString(R.string.prompt),
                                getResources().getString(R.string.end_activity_tip1), getResources().getString(R.string.sure),
                                CommonwealJobDetail3.instance.getResources().getString(R.string.cancel), true,
                                new AlertDialogCustom.OnDialogButtonClickListener() {
                                    public void onDialogButtonClick(boolean value) {
                                        if (value) {
                                            // Runs the request off the UI thread; its Handler
                                            // hides the loading dialog shown below once the
                                            // response is handled.
                                            new Thread(new EndJobThread()).start();

                                            // 进度条显示
                                            CommonUtil.showLoadingDialog(CommonwealJobDetail3.instance, getResources().getString(
                                                    R.string.wait_submit));
                                        }
                                    }
                                });
                alertDialog.show();
            }
        });

        // 已结束
        layoutEndJob2 = (RelativeLayout) findViewById(R.id.layoutEndJob2);
        // No click listener is set; this entry only marks an ended job and slides in and out with
        // the menu.
        tvEndJob2 = (TextView) findViewById(R.id.tvEndJob2);

        // 报名通过人员
        layoutCommonwealJobSignUpUser = (RelativeLayout) findViewById(R.id.layoutCommonwealJobSignUpUser);
        tvCommonwealJobSignUpUser = (TextView) findViewById(R.id.tvCommonwealJobSignUpUser);
        tvCommonwealJobSignUpUser.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                closeOperation();
                Intent intent = new Intent(CommonwealJobDetail3.instance, CommonwealJobSignUpUser.class);
                intent.putExtra("JobID", JobID);
                intent.putExtra("JobName", JobName);
                startActivity(intent);
            }
        });

        // 扫码签到
        layoutCommonwealJobCheck = (RelativeLayout) findViewById(R.id.layoutCommonwealJobCheck);
        tvCommonwealJobCheck = (TextView) findViewById(R.id.tvCommonwealJobCheck);
        tvCommonwealJobCheck.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                closeOperation();
                Intent intent = new Intent(CommonwealJobDetail3.instance, CommonwealJobCheck.class);
                intent.putExtra("JobID", JobID);
                startActivity(intent);
            }
        });

        // 签到结果
        tvCommonwealJobCheckUser = (TextView) findViewById(R.id.tvCommonwealJobCheckUser);
        tvCommonwealJobCheckUser.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                closeOperation();
                Intent intent = new Intent(CommonwealJobDetail3.instance, CommonwealJobCheckUser.class);
                intent.putExtra("JobID", JobID);
                intent.putExtra("JobName", JobName);
                startActivity(intent);
            }
        });

        // 重新发布
        tvCommonwealJobRePublish = (TextView) findViewById(R.id.tvCommonwealJobRePublish);
        tvCommonwealJobRePublish.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                closeOperation();
                Intent intent = new Intent(CommonwealJobDetail3.instance, CommonwealJobEdit3.class);
                intent.putExtra("JobID", JobID);
                // IsRePub 1 opens the editor with this job's data to publish it again; the finish
                // call below removes this detail screen from the back stack.
                intent.putExtra("IsRePub", 1);
                startActivity(intent);

                CommonwealJobDetail3.instance.finish();
            }
        });

        layoutOperation = (RelativeLayout) findViewById(R.id.layoutOperation);
        imgShowOperation = (ImageView) findViewById(R.id.imgShowOperation);
        // Shows the panel first so the entry animations are visible, then plays the same
        // in-animation on all seven buttons and rotates the close icon; imgCloseOperation is
        // assigned further down, but that happens before any click can arrive.
        imgShowOperation.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                layoutOperation.setVisibility(View.VISIBLE);
                tvShare.startAnimation(animBtnOperationIn);
                tvEndJob.startAnimation(animBtnOperationIn);
                tvEndJob2.startAnimation(animBtnOperationIn);
                tvCommonwealJobCheck.startAnimation(animBtnOperationIn);
                tvCommonwealJobSignUpUser.startAnimation(animBtnOperationIn);
                tvCommonwealJobCheckUser.startAnimation(animBtnOperationIn);
                tvCommonwealJobRePublish.startAnimation(animBtnOperationIn);
                imgCloseOperation.startAnimation(animBtnOperationCloseRotate);
            }
        });

        imgCloseOperation = (ImageView) findViewById(R.id.imgCloseOperation);
        imgCloseOperation.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                closeOperation();
            }
        });

        // 返回按钮
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                CommonwealJobDetail3.instance.finish();
            }
        });
    }

    /**
     * Loads with instance as Context, so it runs only after onCreate has set instance.
     */
    private void initAnimation() {
        animBtnOperationIn = AnimationUtils.loadAnimation(instance, R.anim.btn_operation_in);
        animBtnOperationOut = AnimationUtils.loadAnimation(instance, R.anim.btn_operation_out);
        animBtnOperationCloseRotate =
                AnimationUtils.loadAnimation(instance, R.anim.btn_operation_close_rotate);

        animBtnOperationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden only after the buttons finish sliding out; without this
                // listener it would stay visible over the page.
                layoutOperation.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Plays the exit animation without hiding anything itself; layoutOperation goes GONE from the
     * listener set in initAnimation. Each menu action calls this before doing its own work.
     */
    private void closeOperation() {
        tvShare.startAnimation(animBtnOperationOut);
        tvEndJob.startAnimation(animBtnOperationOut);
        tvEndJob2.startAnimation(animBtnOperationOut);
        tvCommonwealJobCheck.startAnimation(animBtnOperationOut);
        tvCommonwealJobSignUpUser.startAnimation(animBtnOperationOut);
        tvCommonwealJobCheckUser.startAnimation(animBtnOperationOut);
        tvCommonwealJobRePublish.startAnimation(animBtnOperationOut);
    }

    // 绑定活动信息
    private void bindJobInfo() {
        // Parses the stored job JSON; when it is null or has no keys nothing is bound and all
        // views keep their layout state.
        Map<String, Object> jsonMap = FastJsonUtil.getJsonToMap(jobJsonInfo);
        if (jsonMap != null && jsonMap.size() > 0) {
            Object objTemp = null;

            // These defaults remain whenever a field is missing or not an integer; IsEnd defaults
            // to 1, so a job without that field counts as in progress.
            int IsApproval = 0;// 3-通过
            int IsEnd = 1;// 1-进行中
            int NeedSignUpConfirm = 0;
            int CheckType = 0;// 1-手动；2-扫码
            int SignUpMax = 0;
            double SubsidyWork0 = 0.0;
            int IsSubsidyWork = 0;
            int IsPrize = 0;

            // 顶部图片
            objTemp = jsonMap.get("TitleImage");
            if (objTemp != null) {
                // TitleImage keeps its "" start value when the key is missing, which later makes
                // sharing use the logo.
                TitleImage = jsonMap.get("TitleImage").toString();
                if (!TitleImage.equals("")) {
                    // 加载背景图片
                    String imageUrl = "http://test.img.sample.example/UploadFiles/Commonweal/" + TitleImage;
                    ImageManager.displayImage(imgTitleImage, imageUrl, R.mipmap.no_img);
                }
            }
            // 活动名称
            objTemp = jsonMap.get("JobName");
            if (objTemp != null) {
                JobName = jsonMap.get("JobName").toString();
                tvJobName.setText(JobName);
            }
            // 开始时间
            objTemp = jsonMap.get("BeginTimeJobDay");
            if (objTemp != null) {
                tvBeginTimeJobDay.setText(jsonMap.get("BeginTimeJobDay").toString());
            }
            // 所需人数
            try {
                // A missing or non-numeric value leaves 0, which hides the label; for "20" the
                // label reads 所需：20人, built from the raw string.
                SignUpMax = Integer.parseInt(jsonMap.get("SignUpMax").toString());
            } catch (Exception e) {
            }
            if (SignUpMax > 0) {
                tvSignUpMax.setText("所需：" + jsonMap.get("SignUpMax").toString() + "人");
            } else {
                tvSignUpMax.setVisibility(View.GONE);
            }
            objTemp = jsonMap.get("SignUpConfirmNumber");
            // Both labels keep their layout text when the count is missing or empty.
            if (objTemp != null && !jsonMap.get("SignUpConfirmNumber").toString().equals("")) {
                // 已报名多少人
                tvSignUpNumber.setText("已报名：" + jsonMap.get("SignUpConfirmNumber").toString() + "人");
                // 志愿者列表人数
                tvSignUpNumberTitle.setText("报名通过人员（" + jsonMap.get("SignUpConfirmNumber").toString()
                        + "）");
            }
            // 补贴工作
            try {
                IsSubsidyWork = Integer.parseInt(jsonMap.get("IsSubsidyWork").toString());
            } catch (Exception e) {
            }
            try {
                SubsidyWork0 = Double.parseDouble(jsonMap.get("SubsidyWork").toString());
            } catch (Exception e) {
            }
            // Rounds half-up to two decimals and converts back to double, e.g. 3.456 becomes 3.46
            // and 15.5 shows as 15.5; an amount under 0.005 becomes 0.0 and the row stays hidden.
            SubsidyWork0 = new BigDecimal(SubsidyWork0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Shown only when the flag is 1 and the rounded amount is positive; otherwise its
            // visibility is left as the layout sets it.
            if (IsSubsidyWork == 1 && SubsidyWork0 > 0) {
                // 活动补贴
                tvSubsidyWork.setText("活动补贴 " + SubsidyWork0 + " " + getResources().getString(R.string.yuan));
                layoutSubsidyWork.setVisibility(View.VISIBLE);
            }
            // 奖品信息
            try {
                IsPrize = Integer.parseInt(jsonMap.get("IsPrize").toString());
            } catch (Exception e) {
            }
            // With IsPrize 1 the name and the way to collect the prize are both read; any other
            // value leaves the prize block untouched.
            if (IsPrize == 1) {
                // 奖品名称
                tvPrizeName.setText("奖品: " + jsonMap.get("PrizeName").toString());
                // 领取奖品方式
                tvGetPrizeStep.setText(jsonMap.get("GetPrizeStepName").toString());

                layoutPrize.setVisibility(View.VISIBLE);
            }
            // 发布机构
            tvCompanyName.setText(jsonMap.get("CompanyName").toString());

            // 活动时间
            tvBeginTimeJob.setText(jsonMap.get("BeginTimeJob").toString());
            tvEndTimeJob.setText(jsonMap.get("EndTimeJob").toString());

            // 打卡方式
            try {
                // Values other than 1 or 2, including a failed parse, leave tvCheckType with its
                // layout text.
                CheckType = Integer.parseInt(jsonMap.get("CheckType").toString());
            } catch (Exception e) {
            }
            if (CheckType == 1) {
                tvCheckType.setText("手动打卡");
            } else if (CheckType == 2) {
                tvCheckType.setText("扫码打卡");
            }
            // 打卡范围
            int IsCheckRange = 0;
            try {
                IsCheckRange = Integer.parseInt(jsonMap.get("IsCheckRange").toString());
            } catch (Exception e) {
            }
            // Replaced only when IsCheckRange is 1 and CheckRange is positive, e.g. 500 shows
            // 500米; a flag of 1 with 0 metres still shows 未设置.
            tvCheckRange.setText("未设置");
            if (IsCheckRange == 1) {
                int CheckRange = 0;
                try {
                    CheckRange = Integer.parseInt(jsonMap.get("CheckRange").toString());
                } catch (Exception e) {
                }
                if (CheckRange > 0) {
                    tvCheckRange.setText(CheckRange + "米");
                }
            }

            // 活动负责人
            tvUserName.setText(jsonMap.get("ChildUserName").toString());
            tvMobilePhone.setText(jsonMap.get("ChildMobilePhone").toString());
            // 活动地址
            ChildLongitude = jsonMap.get("ChildLongitude").toString();
            ChildLatitude = jsonMap.get("ChildLatitude").toString();
            ChildAddressPosition = jsonMap.get("ChildAddressPosition").toString();
            String ChildAddress = jsonMap.get("ChildAddress").toString();
            // An empty position falls back to the plain address; when the two then match, the
            // address line is hidden so the same text does not appear twice. E.g. position "" and
            // address X gives position X and a hidden tvAddress.
            if (ChildAddressPosition.equals("")) {
                ChildAddressPosition = ChildAddress;
            }
            if (ChildAddress.equals(ChildAddressPosition)) {
                tvAddress.setVisibility(View.GONE);
            }
            tvAddress.setText(ChildAddress);
            tvAddressPosition.setText(ChildAddressPosition);
            // 内容详情
            objTemp = jsonMap.get("InfoContent");
            if (objTemp != null) {
                String InfoContent = jsonMap.get("InfoContent").toString();
                WebSettings localWebSettings = this.wvInfoContent.getSettings();
                // Scripts in the content stay off; the appended style sets grey body text and
                // breaks long words anywhere so the page wraps inside the view, and the null base
                // URL means no base is applied to relative links.
                localWebSettings.setJavaScriptEnabled(false);
                this.wvInfoContent.loadDataWithBaseURL(null, InfoContent
                        + "<style>body{color:#666666;word-break:break-all;}</style>", "text/html",
                        "utf-8", null);
            }
            objTemp = jsonMap.get("InfoContentNOHtml");
            if (objTemp != null) {
                // The plain-text form is used only as the share description.
                InfoContentNOHtml = jsonMap.get("InfoContentNOHtml").toString();
            }
            // 志愿者信息
            if (!userJsonInfo.equals("")) {
                bindVolunteerInfo();
            } else {
                layoutUserList.setVisibility(View.GONE);
            }

            // 其他图片
            String OtherImages = jsonMap.get("OtherImages").toString();
            if (!OtherImages.equals("")) {
                // Cleared first so binding again does not add the images twice.
                layoutOtherImages.removeAllViews();

                // The value is a comma-separated list of file names, e.g. a.jpg,b.jpg adds two
                // full-width images with a 20-pixel bottom margin each.
                String[] OtherImagesArr = OtherImages.split(",");
                for (String image : OtherImagesArr) {
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = 20;

                    ImageView jobImageView = new ImageView(instance);
                    jobImageView.setLayoutParams(layoutParams);

                    // 加载图片
                    String imageUrl = "http://test.img.sample.example/UploadFiles/Commonweal/" + image;
                    ImageManager.displayImage(jobImageView, imageUrl, R.mipmap.no_img);

                    layoutOtherImages.addView(jobImageView);
                }
            }

            // 报名是否需要审核
            try {
                NeedSignUpConfirm = Integer.parseInt(jsonMap.get("NeedSignUpConfirm").toString());
            } catch (Exception e) {
            }

            // 审核状态
            try {
                IsApproval = Integer.parseInt(jsonMap.get("IsApproval").toString());
            } catch (Exception e) {
            }

            // 活动状态
            try {
                IsEnd = Integer.parseInt(jsonMap.get("IsEnd").toString());
            } catch (Exception e) {
            }

            // Only an approved job (IsApproval 3) gets the menu button; scan check-in (CheckType
            // 2) adds the check entry. A running job shows end and share and drops the sign-up
            // entry when no sign-up confirmation is needed; an ended job shows the ended entry and
            // drops sign-up and check. Unapproved jobs show the bottom tip and no menu. Entries
            // not set here keep their layout visibility.
            if (IsApproval == 3) {
                imgShowOperation.setVisibility(View.VISIBLE);
                if (CheckType == 2) {
                    layoutCommonwealJobCheck.setVisibility(View.VISIBLE);
                }
                if (IsEnd == 1) {
                    layoutEndJob.setVisibility(View.VISIBLE);
                    layoutShare.setVisibility(View.VISIBLE);
                    if (NeedSignUpConfirm == 0) {
                        layoutCommonwealJobSignUpUser.setVisibility(View.GONE);
                    }
                } else {
                    layoutEndJob2.setVisibility(View.VISIBLE);
                    layoutCommonwealJobSignUpUser.setVisibility(View.GONE);
                    layoutCommonwealJobCheck.setVisibility(View.GONE);
                }
            } else {
                tvBottomTip.setVisibility(View.VISIBLE);
            }

        }
    }

    // 志愿者信息
    private void bindVolunteerInfo() {
        // Each map in the list becomes one inflated photo item, one fifth of mWidth wide, e.g. 216
        // pixels when mWidth is 1080; all items share one LayoutParams.
        List<Map<String, Object>> JsonMapList = FastJsonUtil.getJsonToListMap(userJsonInfo);

        // Cleared before the null check, so an empty or unparsed list leaves the row empty with
        // its visibility unchanged.
        layoutUserList.removeAllViews();

        if (JsonMapList != null && JsonMapList.size() > 0) {
            int photoWidth = mWidth / 5;
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(photoWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (Map<String, Object> map : JsonMapList) {
                // 志愿者
                View userPhotoTaker =
                        LayoutInflater.from(instance).inflate(R.layout.commonweal_job_user_photo_item, null);

                userPhotoTaker.setLayoutParams(layoutParams);

                TextView tvUserName = (TextView) userPhotoTaker.findViewById(R.id.tvUserName);
                tvUserName.setText(map.get("UserName").toString());

                // 头像
                CircleImageView ivUserPhoto = (CircleImageView) userPhotoTaker.findViewById(R.id.ivUserPhoto);
                // Without a head image the item keeps the avatar given in its layout.
                if (map.get("HeadImage") != null && !map.get("HeadImage").toString().equals("")) {
                    String HeadImage = "http://test.img.sample.example/UploadFiles/User/" + map.get("HeadImage").toString();
                    ImageManager.displayImage(ivUserPhoto, HeadImage, R.mipmap.default_useravatar);
                }

                // Copied into finals so the click listener can use them after the loop moves on.
                final String userId = map.get("UserID").toString();
                final String imUserId = map.get("IMUserID").toString();
                final String imUserName = map.get("IMUserName").toString();
                // 打开用户的个人信息
                userPhotoTaker.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Intent intent = new Intent(CommonwealJobDetail3.instance, IMFriendInfo.class);
                        intent.putExtra("UserIDFriend", userId);
                        intent.putExtra("IMUserIDFriend", imUserId);
                        intent.putExtra("IMUserName", imUserName);
                        CommonwealJobDetail3.instance.startActivity(intent);
                    }
                });

                layoutUserList.addView(userPhotoTaker);
            }

            layoutUserList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and consumes the key, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonwealJobDetail3.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 加载活动信息
    private class LoadCommonwealJobThread implements Runnable {
        /**
         * A Handler built without a Looper uses the looper of the thread that creates this
         * Runnable; onCreate creates it on the UI thread, so bindJobInfo runs there.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // An empty job response shows a load-error toast instead of binding; the loading
                // dialog is hidden in both cases.
                if (!jobJsonInfo.equals("")) {
                    bindJobInfo();
                } else {
                    CommonUtil.showToast(instance, getResources()
                            .getString(R.string.loaddataerror));
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            // 活动信息
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("jobid", JobID);
            // The two requests run one after the other on this worker; the second asks for the
            // first five confirmed volunteers only, and the more button opens the full list.
            jobJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB", map, EnumUtil.AuthenticationType.普通认证);

            // 志愿者信息
            map = new HashMap<String, Object>();
            map.put("jobid", JobID);
            map.put("pagesize", 5);
            map.put("startindex", 1);
            map.put("startid", "");
            userJsonInfo =
                    HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM", map, EnumUtil.AuthenticationType.普通认证);

            // The message carries no data; the Handler reads the two fields set above.
            Message m = Message.obtain();
            handler.sendMessage(m);
        }
    }

    // 紧急结束活动
    private class EndJobThread implements Runnable {
        /**
         * Like the loader's Handler, this one uses the looper of the thread that creates the
         * Runnable, here the dialog button callback.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                String errorInfo = (String) msg.obj;
                // An error type of -1 is taken as the job having ended: the menu switches to its
                // ended entries. Any other value, including the default 0 left when the response
                // was empty or unparsed, shows errorInfo in a prompt.
                if (msg.arg1 == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.activity_is_end_1));
                    layoutEndJob2.setVisibility(View.VISIBLE);
                    layoutEndJob.setVisibility(View.GONE);
                    layoutShare.setVisibility(View.GONE);
                    layoutCommonwealJobSignUpUser.setVisibility(View.GONE);
                    layoutCommonwealJobCheck.setVisibility(View.GONE);
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                            errorInfo);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("jobid", JobID);
            // Sent as businesstype 3, matching the BusinessType extra this screen passes to the
            // volunteer screens.
            map.put("businesstype", 3);
            String message;
            Message m = Message.obtain();
            message =
                    HttpUtil.getJSONArrayByPost("END_COMMONWEAL_JOB", map,
                            EnumUtil.AuthenticationType.普通认证);
            // With an empty response or no parsed model, arg1 stays 0 and obj stays null, so the
            // Handler takes the prompt branch.
            if (!message.equals("")) {
                ErrorMessageModel errorMessageModel =
                        FastJsonUtil.getJsonBean(message,
                                ErrorMessageModel.class);
                if (errorMessageModel != null) {
                    m.obj = errorMessageModel.getErrorInfo();
                    m.arg1 = errorMessageModel.getErrorType();
                }
            }
            handler.sendMessage(m);
        }
    }

    /**
     * 拦截链接点击，不唤起浏览器
     */
    class MyWebviewClient extends WebViewClient {
        /**
         * Returning true tells the WebView the load is handled, so tapped links go nowhere; the
         * old String overload is deprecated, hence the suppression.
         */
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

}
