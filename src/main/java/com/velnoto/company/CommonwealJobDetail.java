/*
 * Shows one charity job's details, with a second tab of rated replies and a guest book under the
 * details. onCreate wires every view and listener, then starts a worker thread. That thread
 * fetches the job, a page of confirmed volunteers, the replies and the guest book into string
 * fields, then posts one message. The message's Handler runs on the UI thread and binds each
 * non-empty result. The floating operation panel either passes the job ID to management screens
 * or, after a confirm dialog, runs a worker that ends sign-up or the job and updates the panel
 * from the returned error type.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnoto.company.adapter.CommonwealJobGuestBookAdapter;
import com.velnoto.company.adapter.CommonwealJobReplyAdapter;
import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.controls.CircleImageView;
import com.velnoto.company.controls.ListViewForScrollView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公益工作详情界面
 */
public class CommonwealJobDetail extends BaseActivity {
    /**
     * Holds the running screen. Listeners, dialogs, worker Handlers and the animation loader use
     * it as their Context, and the back paths call finish() on it, so onCreate assigns it before
     * anything else reads it.
     */
    public static CommonwealJobDetail instance;

    private ScrollView viewJobDetail;
    private RelativeLayout viewJobReply;
    private ImageView imgTitleImage;//主图
    private String TitleImage;//主图
    private TextView tvJobName;//工作名称
    private String JobName;//工作名称
    /**
     * Set by bindJobInfo, which falls back to 1 when the field is missing or not a number. It is
     * passed to the volunteer list and map screens, and it chooses which confirm screen the
     * confirm button opens.
     */
    private int businessType;//公益类型（1：公益工作，2：公益时间）
    private TextView tvBeginTimeJobDay;//公益日期
    private TextView tvSignUpMax;//所需人数
    private TextView tvSignUpNumber;//已报名人数
    private TextView tvSignUpNumberTitle;//报名通过人员标题
    private LinearLayout layoutRedPacket;//红包奖励
    private LinearLayout layoutSubsidyWork;//服务补贴
    private TextView tvSubsidyWork;//服务补贴
    private LinearLayout layoutPrize;//奖品
    private TextView tvPrizeName;//奖品名称
    private TextView tvPrizeType;//奖励方式
    /**
     * Filled from GetPrizeStepName when the prize block is shown.
     */
    private TextView tvGetPrizeStep;
    private TextView tvCompanyName;//机构名称
    private LinearLayout layoutIsCompany;//普通工作/团体工作
    private TextView tvIsCompany;//普通工作/团体工作
    private TextView tvTypeNames;//类别
    private TextView tvBeginTimeSignUp;//开始报名时间
    private TextView tvTimeJob;//公益时间
    private LinearLayout layoutVolunteerHour;//志愿者时长
    private TextView tvVolunteerHourTitle;//志愿者时长标题
    private TextView tvVolunteerHour;//志愿者时长
    private LinearLayout layoutIsUploadImage;//是否上传图片
    private TextView tvIsUploadImage;//是否上传图片
    private LinearLayout layoutCheck;//打卡
    private TextView tvCheckType;//打卡方式
    private TextView tvCheckRange;//打卡范围
    private TextView tvUserName;//联系人
    private TextView tvMobilePhone;//联系方式
    private TextView tvAddress;//详细地址
    private TextView tvAddressPosition;//地址
    private TextView tvBottomTip;//底部提示
    private TextView tvShare;//分享
    private TextView tvEndSignUp;//结束报名(报名中)
    private TextView tvEndSignUp2;//报名已结束
    private TextView tvEndJob;//结束公益(公益中)
    private TextView tvEndJob2;//公益已结束
    private TextView tvCommonwealJobCheck;//打卡管理
    private TextView tvCommonwealJobSignUpUser;//报名管理
    private TextView tvCommonwealJobConfirmRemedyCheck;//调整时长/批量补卡
    private TextView tvCommonwealJobConfirmUser;//确认时长/确认上岗
    private TextView tvCommonwealJobRePublish;//重新发布
    private RelativeLayout layoutShare;//分享
    private RelativeLayout layoutEndSignUp;//结束报名
    private RelativeLayout layoutEndSignUp2;//报名已结束
    private RelativeLayout layoutEndJob;//结束公益
    private RelativeLayout layoutEndJob2;//公益已结束
    private RelativeLayout layoutCommonwealJobCheck;//打卡管理
    private RelativeLayout layoutCommonwealJobSignUpUser;//报名管理
    private RelativeLayout layoutCommonwealJobConfirmRemedyCheck;//调整时长/批量补卡
    private RelativeLayout layoutOperation;//操作按钮层
    private ImageView imgShowOperation;//显示操作按钮
    /**
     * Bound after imgShowOperation's listener is set. That listener reads this field only when
     * tapped, and initControls has finished by then.
     */
    private ImageView imgCloseOperation;//关闭操作按钮

    private WebView wvInfoContent;//介绍

    private LinearLayout layoutUserList;//用户列表
    private LinearLayout layoutOtherImages;//其他图片

    private ListView lvJobReply;
    private TextView tvJobReplyTab1;
    private TextView tvJobReplyTab2;
    private TextView tvJobReplyTab3;
    private TextView tvJobReplyTab4;
    private RelativeLayout layoutJobReplyTabLine1;
    private RelativeLayout layoutJobReplyTabLine2;
    private RelativeLayout layoutJobReplyTabLine3;
    private RelativeLayout layoutJobReplyTabLine4;

    private TextView tvGuestBookTitle;
    private RelativeLayout layoutGuestBookNoData;
    private ListViewForScrollView lvGuestBook;

    /**
     * Read from the launching intent in initControls. Every request and every screen opened from
     * here sends it, so a missing extra leaves it null everywhere.
     */
    private String JobID;
    /**
     * The worker thread writes this raw response, and the UI Handler reads it. The message post
     * between them orders the write before the read.
     */
    private String jobJsonInfo;
    /**
     * Plain-text description used as the share text. It starts empty so the share length check
     * works even if the job never binds.
     */
    private String InfoContentNOHtml;

    private RelativeLayout layoutJobDetailLine;
    private RelativeLayout layoutJobReplyLine;

    private Animation animBtnOperationIn;
    private Animation animBtnOperationOut;
    private Animation animBtnOperationCloseRotate;

    /**
     * Raw confirmed-volunteer response. bindJobInfo checks it for emptiness and bindVolunteerInfo
     * parses it, so it must be loaded before the job binds.
     */
    private String userJsonInfo;
    /**
     * listJobReply1 holds every parsed reply. Lists 2, 3 and 4 hold the good, middle and bad
     * subsets that bindJobReply builds for the matching tab.
     */
    private List<Map<String, Object>> listJobReply1;
    private List<Map<String, Object>> listJobReply2;
    private List<Map<String, Object>> listJobReply3;
    private List<Map<String, Object>> listJobReply4;
    /**
     * Selected reply tab, from 1 to 4. Only the tab listeners change it, and each change is
     * followed by bindJobReplyData.
     */
    private int replyType;
    private String jobReplyJsonInfo;

    /**
     * Raw guest book response. The load Handler parses it into listGuestBook only when it is
     * non-empty.
     */
    private String jobGuestBookJsonInfo;
    private List<Map<String, Object>> listGuestBook;
    /**
     * Coordinates are kept as text from the job data. The address tap parses them only when both
     * are non-empty, and the volunteer map receives them as strings.
     */
    private String ChildLongitude;//经度
    private String ChildLatitude;//纬度
    private String ChildAddressPosition;//地址
    /**
     * Whole minutes from the job data, or 0 when absent. It is shown as hours and minutes and
     * forwarded to the duration adjustment screen.
     */
    private int VolunteerMinute;//志愿者时长

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call
        // cannot move below it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_detail);
        // initAnimation loads its animations with instance as the Context, so this assignment has
        // to come before it.
        instance = this;

        initControls();
        initAnimation();

        // The dialog stays up until the load Handler has bound whatever came back, and that
        // Handler hides it whether or not the requests returned data.
        CommonUtil.showLoadingDialog(this, this.getResources().getString(R.string.wait_loading));
        // The Runnable's Handler is built here on the UI thread, so it binds to the main Looper.
        // The four network calls then run off that thread, while the binding runs back on it.
        new Thread(new LoadCommonwealJobThread()).start();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 初始化界面控件
     */
    private void initControls() {
        Intent intent = getIntent();
        JobID = intent.getStringExtra("JobID");
        JobName = "";
        TitleImage = "";
        InfoContentNOHtml = "";
        // Starts on the "all" tab, so the first reply binding highlights tab 1 and lists every
        // reply.
        replyType = 1;

        ((RelativeLayout) this.findViewById(R.id.layoutJobDetail)).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Detail and reply tabs each toggle through their own method, and the two
                // shown-flags keep the pair in step.
                jobDetailClick();
            }
        });
        layoutJobDetailLine = (RelativeLayout) this.findViewById(R.id.layoutJobDetailLine);
        ((RelativeLayout) this.findViewById(R.id.layoutJobReply)).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                jobReplyClick();
            }
        });
        layoutJobReplyLine = (RelativeLayout) this.findViewById(R.id.layoutJobReplyLine);

        viewJobDetail = (ScrollView) this.findViewById(R.id.viewJobDetail);
        viewJobReply = (RelativeLayout) this.findViewById(R.id.viewJobReply);

        imgTitleImage = (ImageView) this.findViewById(R.id.imgTitleImage);
        tvJobName = (TextView) this.findViewById(R.id.tvJobName);
        tvBeginTimeJobDay = (TextView) this.findViewById(R.id.tvBeginTimeJobDay);

        tvSignUpMax = (TextView) this.findViewById(R.id.tvSignUpMax);
        tvSignUpNumber = (TextView) this.findViewById(R.id.tvSignUpNumber);
        layoutRedPacket = (LinearLayout) this.findViewById(R.id.layoutRedPacket);

        layoutSubsidyWork = (LinearLayout) this.findViewById(R.id.layoutSubsidyWork);
        tvSubsidyWork = (TextView) this.findViewById(R.id.tvSubsidyWork);
        
        layoutPrize = (LinearLayout) this.findViewById(R.id.layoutPrize);
        tvPrizeName = (TextView) this.findViewById(R.id.tvPrizeName);
        tvPrizeType = (TextView) this.findViewById(R.id.tvPrizeType);
        tvGetPrizeStep = (TextView) this.findViewById(R.id.tvGetPrizeStep);
        tvCompanyName = (TextView) this.findViewById(R.id.tvCompanyName);
        layoutIsCompany = (LinearLayout) this.findViewById(R.id.layoutIsCompany);
        tvIsCompany = (TextView) this.findViewById(R.id.tvIsCompany);
        tvTypeNames = (TextView) this.findViewById(R.id.tvTypeNames);
        tvBeginTimeSignUp = (TextView) this.findViewById(R.id.tvBeginTimeSignUp);
        tvTimeJob = (TextView) this.findViewById(R.id.tvTimeJob);
        layoutVolunteerHour = (LinearLayout) this.findViewById(R.id.layoutVolunteerHour);
        tvVolunteerHourTitle = (TextView) this.findViewById(R.id.tvVolunteerHourTitle);
        tvVolunteerHour = (TextView) this.findViewById(R.id.tvVolunteerHour);
        layoutIsUploadImage = (LinearLayout) this.findViewById(R.id.layoutIsUploadImage);
        tvIsUploadImage = (TextView) this.findViewById(R.id.tvIsUploadImage);
        tvCheckType = (TextView) this.findViewById(R.id.tvCheckType);
        tvCheckRange = (TextView) this.findViewById(R.id.tvCheckRange);
        tvUserName = (TextView) this.findViewById(R.id.tvUserName);
        tvMobilePhone = (TextView) this.findViewById(R.id.tvMobilePhone);
        tvAddress = (TextView) this.findViewById(R.id.tvAddress);
        tvAddressPosition = (TextView) this.findViewById(R.id.tvAddressPosition);
        // Tapping the position label opens the map at the job's coordinates.
        tvAddressPosition.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //地图定位
                if (ChildLongitude == null || ChildLongitude.equals("") || ChildLatitude == null || ChildLatitude.equals("")) {
                    // Both coordinates must be present, because parseDouble below throws on null
                    // or empty text; without them the tap does nothing.
                    return;
                }
                Intent intent = new Intent(CommonwealJobDetail.instance, MapTaker.class);
                // The label sent here falls back to the detailed address in bindJobInfo when the
                // position text is empty.
                intent.putExtra("AddressPosition", ChildAddressPosition);
                intent.putExtra("Longitude", Double.parseDouble(ChildLongitude));
                intent.putExtra("Latitude", Double.parseDouble(ChildLatitude));
                startActivity(intent);
            }
        });

        tvSignUpNumberTitle = (TextView) this.findViewById(R.id.tvSignUpNumberTitle);
        this.findViewById(R.id.btnCommonwealJobUserMore).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //更多
                Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobUser.class);
                // The list on this screen shows the first page, and the load asks for five. The
                // full list screen gets the job ID and its business type.
                intent.putExtra("JobID", JobID);
                intent.putExtra("BusinessType", businessType);
                startActivity(intent);
            }
        });
        this.findViewById(R.id.layoutCommonwealJobUserMap).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //志愿者地图
                Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobUserMap.class);
                // The coordinates are sent as the raw strings. Before the job binds they are still
                // null.
                intent.putExtra("JobID", JobID);
                intent.putExtra("BusinessType", businessType);
                intent.putExtra("ChildLongitude", ChildLongitude);
                intent.putExtra("ChildLatitude", ChildLatitude);
                startActivity(intent);
            }
        });

        wvInfoContent = (WebView)this.findViewById(R.id.wvInfoContent);
        wvInfoContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the web content shows no selection or
                // context menu.
                return true;//禁止长按网页
            }
        });
        // Links inside the description are swallowed by MyWebviewClient instead of navigating
        // away.
        wvInfoContent.setWebViewClient(new MyWebviewClient());//拦截网页内的链接跳转

        layoutUserList = (LinearLayout) this.findViewById(R.id.layoutUserList);
        layoutOtherImages = (LinearLayout) this.findViewById(R.id.layoutOtherImages);
        layoutCheck = (LinearLayout) this.findViewById(R.id.layoutCheck);

        this.findViewById(R.id.layoutJobReplyTab1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Each tab only stores its number and redraws. The four lists are built once in
                // bindJobReply and reused on every tap.
                replyType = 1;
                bindJobReplyData();
            }
        });
        this.findViewById(R.id.layoutJobReplyTab2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                replyType = 2;
                bindJobReplyData();
            }
        });
        this.findViewById(R.id.layoutJobReplyTab3).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                replyType = 3;
                bindJobReplyData();
            }
        });
        this.findViewById(R.id.layoutJobReplyTab4).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                replyType = 4;
                bindJobReplyData();
            }
        });

        layoutJobReplyTabLine1 = (RelativeLayout) this.findViewById(R.id.layoutJobReplyTabLine1);
        layoutJobReplyTabLine2 = (RelativeLayout) this.findViewById(R.id.layoutJobReplyTabLine2);
        layoutJobReplyTabLine3 = (RelativeLayout) this.findViewById(R.id.layoutJobReplyTabLine3);
        layoutJobReplyTabLine4 = (RelativeLayout) this.findViewById(R.id.layoutJobReplyTabLine4);
        tvJobReplyTab1 = (TextView) this.findViewById(R.id.tvJobReplyTab1);
        tvJobReplyTab2 = (TextView) this.findViewById(R.id.tvJobReplyTab2);
        tvJobReplyTab3 = (TextView) this.findViewById(R.id.tvJobReplyTab3);
        tvJobReplyTab4 = (TextView) this.findViewById(R.id.tvJobReplyTab4);

        lvJobReply = (ListView) this.findViewById(R.id.lvJobReply);

        tvBottomTip = (TextView) this.findViewById(R.id.tvBottomTip);

        layoutShare = (RelativeLayout) this.findViewById(R.id.layoutShare);
        tvShare = (TextView) this.findViewById(R.id.tvShare);
        tvShare.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Every panel action first animates the buttons out. The out-animation's listener
                // then hides the whole panel.
                closeOperation();

                String shareImageUrl = "";
                // Without a title image the share falls back to a default logo path. Otherwise it
                // uses the job's own image under the commonweal upload folder.
                if (TitleImage == null || TitleImage.equals("")) {
                    shareImageUrl = "http://test.img.sample.example/UploadFiles/Share/logo.png";
                } else {
                    shareImageUrl = "http://test.img.sample.example/UploadFiles/Commonweal/" + TitleImage;
                }
                String shareDescription = "";
                shareDescription = InfoContentNOHtml;
                // The share text is cut to its first 64 characters. For example, a 100-character
                // description sends characters 0 to 63, and shorter text passes unchanged.
                if (shareDescription.length() > 64)
                    shareDescription = shareDescription.substring(0, 64);
                Intent intent = new Intent(CommonwealJobDetail.instance, ShareTaker.class);
                intent.putExtra("ShareImageUrl", shareImageUrl);
                intent.putExtra("ShareTitle", JobName);
                intent.putExtra("ShareDescription", shareDescription);
                // The shared page is addressed by the job ID alone.
                intent.putExtra("WebPageUrl", "http://test.m.sample.example/Commonweal/CommonwealJob?jobid=" + JobID);
                startActivity(intent);
            }
        });

        layoutEndSignUp = (RelativeLayout) this.findViewById(R.id.layoutEndSignUp);
        tvEndSignUp = (TextView) this.findViewById(R.id.tvEndSignUp);
        tvEndSignUp.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeOperation();

                // Ending sign-up needs confirmation. Only the positive button starts the request,
                // and cancel leaves everything as it is.
                new AlertDialogCustom(CommonwealJobDetail.instance, CommonwealJobDetail.instance.getResources()
                        .getString(R.string.prompt), getResources().getString(R.string.end_signup_tip),
                        getResources().getString(R.string.sure), CommonwealJobDetail.instance.getResources().getString(R.string.cancel)
                        , true, new AlertDialogCustom.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(boolean isPositiveBtnClick) {
                        if (isPositiveBtnClick) {
                            // The Handler posts to this same UI thread and cannot run until this
                            // callback returns. That keeps the loading dialog shown next from
                            // being hidden before it appears.
                            new Thread(new EndSignUpThread()).start();
                            CommonUtil.showLoadingDialog(CommonwealJobDetail.instance, getResources().getString(R.string.wait_submit));
                        }
                    }
                }).show();
            }
        });
        layoutEndSignUp2 = (RelativeLayout) this.findViewById(R.id.layoutEndSignUp2);
        tvEndSignUp2 = (TextView) this.findViewById(R.id.tvEndSignUp2);

        layoutEndJob = (RelativeLayout) this.findViewById(R.id.layoutEndJob);
        tvEndJob = (TextView) this.findViewById(R.id.tvEndJob);
        tvEndJob.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeOperation();

                // Ending the whole job uses the same confirm-then-request pattern as ending
                // sign-up, with its own prompt text.
                new AlertDialogCustom(CommonwealJobDetail.instance, CommonwealJobDetail.instance.getResources()
                        .getString(R.string.prompt), getResources().getString(R.string.end_job_tip),
                        getResources().getString(R.string.sure), CommonwealJobDetail.instance.getResources().getString(R.string.cancel)
                        , true, new AlertDialogCustom.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(boolean isPositiveBtnClick) {
                        if (isPositiveBtnClick) {
                            // As with sign-up, the Runnable is built here on the UI thread, so its
                            // Handler delivers the result there.
                            new Thread(new EndJobThread()).start();
                            CommonUtil.showLoadingDialog(CommonwealJobDetail.instance, getResources().getString(R.string.wait_submit));
                        }
                    }
                }).show();
            }
        });
        layoutEndJob2 = (RelativeLayout) this.findViewById(R.id.layoutEndJob2);
        tvEndJob2 = (TextView) this.findViewById(R.id.tvEndJob2);

        layoutCommonwealJobCheck = (RelativeLayout) this.findViewById(R.id.layoutCommonwealJobCheck);
        tvCommonwealJobCheck = (TextView) this.findViewById(R.id.tvCommonwealJobCheck);
        // Check management appears only for work-type jobs that use scan check, and it is hidden
        // again once the job has ended.
        tvCommonwealJobCheck.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeOperation();
                Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobCheck.class);
                // Only the job ID is passed. The check screen loads the rest itself.
                intent.putExtra("JobID", JobID);
                startActivity(intent);
            }
        });

        layoutCommonwealJobSignUpUser = (RelativeLayout) this.findViewById(R.id.layoutCommonwealJobSignUpUser);
        tvCommonwealJobSignUpUser = (TextView) this.findViewById(R.id.tvCommonwealJobSignUpUser);
        tvCommonwealJobSignUpUser.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeOperation();

                //报名管理
                Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobSignUpUser.class);
                // The name goes along with the ID so the next screen can show it without another
                // request.
                intent.putExtra("JobID", JobID);
                intent.putExtra("JobName", JobName);
                startActivity(intent);
            }
        });
        tvCommonwealJobConfirmUser = (TextView) this.findViewById(R.id.tvCommonwealJobConfirmUser);
        tvCommonwealJobConfirmUser.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeOperation();

                // Type 1 opens the on-duty confirmation screen and type 2 opens the duration
                // confirmation screen. Any other value closes the panel and opens nothing.
                if (businessType == 1) {//工作
                    //确认上岗
                    Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobConfirmUser.class);
                    intent.putExtra("JobID", JobID);
                    intent.putExtra("JobName", JobName);
                    startActivity(intent);
                } else if (businessType == 2) {//时间
                    //确认时长
                    Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobConfirmUserTime.class);
                    intent.putExtra("JobID", JobID);
                    intent.putExtra("JobName", JobName);
                    startActivity(intent);
                }
            }
        });

        layoutCommonwealJobConfirmRemedyCheck = (RelativeLayout) this.findViewById(R.id.layoutCommonwealJobConfirmRemedyCheck);
        tvCommonwealJobConfirmRemedyCheck = (TextView) this.findViewById(R.id.tvCommonwealJobConfirmRemedyCheck);
        tvCommonwealJobConfirmRemedyCheck.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeOperation();

                //确认时长/调整时长/批量补卡
                Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobConfirmRemedyCheck.class);
                // The job's volunteer minutes travel with the ID, so the adjustment screen starts
                // from the configured duration.
                intent.putExtra("JobID", JobID);
                intent.putExtra("JobName", JobName);
                intent.putExtra("VolunteerMinute", VolunteerMinute);
                startActivity(intent);
            }
        });

        tvCommonwealJobRePublish = (TextView) this.findViewById(R.id.tvCommonwealJobRePublish);
        tvCommonwealJobRePublish.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeOperation();

                //重新发布
                Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobEdit.class);
                intent.putExtra("JobID", JobID);
                // IsRePub set to 1 opens the editor in republish mode for this job.
                intent.putExtra("IsRePub", 1);
                startActivity(intent);
                // This screen closes right after starting the editor, so it is not left under the
                // editor on the back stack.
                CommonwealJobDetail.instance.finish();
            }
        });

        layoutOperation = (RelativeLayout) this.findViewById(R.id.layoutOperation);
        imgShowOperation = (ImageView) this.findViewById(R.id.imgShowOperation);
        imgShowOperation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The panel becomes visible before the buttons animate in. Layouts that
                // bindJobInfo hid stay hidden inside it, so only the allowed actions appear.
                layoutOperation.setVisibility(View.VISIBLE);
                tvShare.startAnimation(animBtnOperationIn);
                tvEndSignUp.startAnimation(animBtnOperationIn);
                tvEndSignUp2.startAnimation(animBtnOperationIn);
                tvEndJob.startAnimation(animBtnOperationIn);
                tvEndJob2.startAnimation(animBtnOperationIn);
                tvCommonwealJobSignUpUser.startAnimation(animBtnOperationIn);
                tvCommonwealJobConfirmUser.startAnimation(animBtnOperationIn);
                tvCommonwealJobCheck.startAnimation(animBtnOperationIn);
                tvCommonwealJobConfirmRemedyCheck.startAnimation(animBtnOperationIn);
                tvCommonwealJobRePublish.startAnimation(animBtnOperationIn);
                // The close icon spins while the buttons enter. closeOperation does not animate it
                // back.
                imgCloseOperation.startAnimation(animBtnOperationCloseRotate);
            }
        });
        imgCloseOperation = (ImageView) this.findViewById(R.id.imgCloseOperation);
        imgCloseOperation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeOperation();
            }
        });

        tvGuestBookTitle = (TextView) this.findViewById(R.id.tvGuestBookTitle);
        lvGuestBook = (ListViewForScrollView) this.findViewById(R.id.lvGuestBook);
        layoutGuestBookNoData = (RelativeLayout) this.findViewById(R.id.layoutGuestBookNoData);

        this.findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Same as the hardware back key: the screen finishes with no further checks.
                instance.finish();
            }
        });
    }

    /**
     * 初始化动画效果
     */
    private void initAnimation() {
        // One Animation instance of each kind is shared by all ten panel buttons.
        animBtnOperationIn = AnimationUtils.loadAnimation(instance, R.anim.btn_operation_in);
        animBtnOperationOut = AnimationUtils.loadAnimation(instance, R.anim.btn_operation_out);
        animBtnOperationCloseRotate = AnimationUtils.loadAnimation(instance, R.anim.btn_operation_close_rotate);

        // Only the out-animation has a listener. The panel stays visible while the buttons slide
        // out, then its end callback sets it to GONE.
        animBtnOperationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs once the shared animation ends, which removes the panel from layout after
                // every close.
                layoutOperation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 关闭操作按钮
     */
    private void closeOperation() {
        // Hiding the panel is left to the out-animation's end callback rather than done here, so
        // the buttons can finish sliding out first.
        tvShare.startAnimation(animBtnOperationOut);
        tvEndSignUp.startAnimation(animBtnOperationOut);
        tvEndSignUp2.startAnimation(animBtnOperationOut);
        tvEndJob.startAnimation(animBtnOperationOut);
        tvEndJob2.startAnimation(animBtnOperationOut);
        tvCommonwealJobSignUpUser.startAnimation(animBtnOperationOut);
        tvCommonwealJobConfirmUser.startAnimation(animBtnOperationOut);
        tvCommonwealJobCheck.startAnimation(animBtnOperationOut);
        tvCommonwealJobConfirmRemedyCheck.startAnimation(animBtnOperationOut);
        tvCommonwealJobRePublish.startAnimation(animBtnOperationOut);
    }

    /**
     * Both tab flags start false, so the first tap on either tab always applies its layout. After
     * that, tapping the tab already shown does nothing.
     */
    private boolean isJobDetailShow;

    /**
     * 工作详情/工作评价选择切换
     */
    protected void jobDetailClick() {
        // Switching shows the detail underline and scroll view, hides the reply side, and flips
        // both flags so the reply tab can switch back.
        if (!isJobDetailShow) {
            layoutJobDetailLine.setVisibility(View.VISIBLE);
            layoutJobReplyLine.setVisibility(View.GONE);
            viewJobDetail.setVisibility(View.VISIBLE);
            viewJobReply.setVisibility(View.GONE);
            isJobDetailShow = true;
            isJobReplyShow = false;
        }
    }

    private boolean isJobReplyShow;

    /**
     * 工作详情/工作评价选择切换
     */
    protected void jobReplyClick() {
        // The mirror of jobDetailClick. It shows the reply list and underline and hides the
        // details.
        if (!isJobReplyShow) {
            layoutJobDetailLine.setVisibility(View.GONE);
            layoutJobReplyLine.setVisibility(View.VISIBLE);
            viewJobDetail.setVisibility(View.GONE);
            viewJobReply.setVisibility(View.VISIBLE);
            isJobDetailShow = false;
            isJobReplyShow = true;
        }
    }

    /**
     * 绑定工作信息
     */
    private void bindJobInfo() {
        // Integer fields are read inside try blocks that keep a preset default when the key is
        // missing or not a number. Many text fields are read with toString directly. The method
        // ends by deciding which operation buttons the panel offers.
        Map<String, Object> map = FastJsonUtil.getJsonToMap(jobJsonInfo);
        // When the response does not parse to a non-empty map, nothing is bound and the layout
        // keeps its XML state.
        if (map != null && map.size() > 0) {
            //BusinessType
            businessType = 1;
            try {
                businessType = Integer.parseInt(map.get("BusinessType").toString());
            }
            catch (Exception ex) {

            }
            //TitleImage
            if (map.get("TitleImage") != null) {
                String jobImage = map.get("TitleImage").toString();
                // The bare file name is kept for sharing. Only a non-empty name is turned into a
                // full image path and handed to ImageManager, together with the no_img resource.
                TitleImage = jobImage;
                if (!jobImage.equals("")) {
                    jobImage = "http://test.img.sample.example/UploadFiles/Commonweal/" + jobImage;
                    ImageManager.displayImage(imgTitleImage, jobImage, R.mipmap.no_img);
                }
            }
            //JobName
            if (map.get("JobName") != null) {
                String jobName = map.get("JobName").toString();
                // Kept in a field as well as shown, because share, sign-up management and the
                // confirm screens send it on.
                JobName = jobName;
                tvJobName.setText(jobName);
            }
            //BeginTimeJobDay
            if (map.get("BeginTimeJobDay") != null) {
                String longDate = map.get("BeginTimeJobDay").toString();
                tvBeginTimeJobDay.setText(longDate);
            }
            //SignUpMax
            int signUpMax = 0;
            try {
                signUpMax = Integer.parseInt(map.get("SignUpMax").toString());
            }
            catch (Exception ex) {

            }
            // A count of zero or unparseable text hides the line. For example, 20 shows as 所需：20人,
            // built from the raw map text.
            if (signUpMax > 0) {
                String signUpMaxtxt = "所需：" + map.get("SignUpMax").toString() + "人";
                tvSignUpMax.setText(signUpMaxtxt);
            } else {
                tvSignUpMax.setVisibility(View.GONE);
            }
            //SignUpConfirmNumber
            if (map.get("SignUpConfirmNumber") != null && !map.get("SignUpConfirmNumber").toString().equals("")) {
                // The same confirmed count fills both the header figure and the volunteer list
                // title, e.g. 8 gives 已报名：8人 and 报名通过人员（8）.
                String signUpNumbertxt = "已报名：" + map.get("SignUpConfirmNumber").toString() + "人";
                tvSignUpNumber.setText(signUpNumbertxt);

                String signUpNumberTitle = "报名通过人员（" + map.get("SignUpConfirmNumber").toString() + "）";
                tvSignUpNumberTitle.setText(signUpNumberTitle);
            }
            //IsRedPacket
            int isRedPacket = 0;
            try {
                isRedPacket = Integer.parseInt(map.get("IsRedPacket").toString());
            }
            catch (Exception ex) {

            }
            // The red packet row is only ever turned on here. Any value other than 1 leaves it in
            // its layout state.
            if (isRedPacket == 1) {
                layoutRedPacket.setVisibility(View.VISIBLE);
            }
            //IsSubsidyWork
            int isSubsidyWork = 0;
            try {
                isSubsidyWork = Integer.parseInt(map.get("IsSubsidyWork").toString());
            }
            catch (Exception ex) {

            }
            double subsidyWork = 0.0d;
            try {
                subsidyWork = Double.parseDouble(map.get("SubsidyWork").toString());
            }
            catch (Exception ex) {

            }
            // The amount is rounded to two decimals half-up and then concatenated as a double, so
            // 15.0 shows as 15.0 and 12.5 as 12.5.
            subsidyWork = new BigDecimal(subsidyWork).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // The subsidy line needs both the flag set to 1 and an amount above zero. SubsidyType
            // 1 appends a per-time unit, 2 a per-hour unit, and any other value appends no unit.
            if (isSubsidyWork == 1 && subsidyWork > 0) {
                //SubsidyType
                int subsidyType = 0;
                try {
                    subsidyType = Integer.parseInt(map.get("SubsidyType").toString());
                }
                catch (Exception ex) {

                }
                String subsidyTypeTxt = "";
                if (subsidyType == 1)
                    subsidyTypeTxt = " / " + getResources().getString(R.string.times);
                else if (subsidyType == 2)
                    subsidyTypeTxt = " / " + getResources().getString(R.string.hour);
                tvSubsidyWork.setText(getResources().getString(R.string.subsidy_work) + subsidyWork + getResources().getString(R.string.yuan) + subsidyTypeTxt);
                layoutSubsidyWork.setVisibility(View.VISIBLE);
            }
            //IsPrize
            int isPrize = 0;
            try {
                isPrize = Integer.parseInt(map.get("IsPrize").toString());
            }
            catch (Exception ex) {

            }
            // The prize block shows only when IsPrize is 1. PrizeType 1 means a one-off reward and
            // 2 means a reward per completed job; other values leave the type text unset.
            if (isPrize == 1) {
                tvPrizeName.setText("奖品: " + map.get("PrizeName").toString());
                //PrizeType
                int prizeType = 0;
                try {
                    prizeType = Integer.parseInt(map.get("PrizeType").toString());
                }
                catch (Exception ex) {

                }
                if (prizeType == 1) {
                    tvPrizeType.setText("方式: " + "一次性奖励");
                } else if (prizeType == 2) {
                    tvPrizeType.setText("方式: " + "每完成一次工作奖励一次");
                }
                tvGetPrizeStep.setText(map.get("GetPrizeStepName").toString());
                layoutPrize.setVisibility(View.VISIBLE);
            }

            //CompanyName
            tvCompanyName.setText(map.get("CompanyName").toString());
            // The normal or group label applies only to work-type jobs. Its row becomes visible
            // even when IsCompany is neither 1 nor 2, in which case the text is left as laid out.
            if (businessType == 1) {//公益工作
                //IsCompany
                int isCompany = 0;
                try {
                    isCompany = Integer.parseInt(map.get("IsCompany").toString());
                }
                catch (Exception ex) {

                }
                if (isCompany == 1)
                    tvIsCompany.setText("普通工作");
                else if (isCompany == 2)
                    tvIsCompany.setText("团体工作");
                layoutIsCompany.setVisibility(View.VISIBLE);
            }
            //TypeNames
            if (map.get("TypeNames") != null && !map.get("TypeNames").toString().equals("")) {
                // Empty or missing categories show 无 instead of a blank line.
                tvTypeNames.setText(map.get("TypeNames").toString());
            } else {
                tvTypeNames.setText("无");
            }
            //BeginTimeSignUp
            tvBeginTimeSignUp.setText(map.get("BeginTimeSignUp").toString());
            // The work period is shown as begin ~ end, using both raw strings.
            String timeJobText = map.get("BeginTimeJob").toString() + " ~ " + map.get("EndTimeJob").toString();
            tvTimeJob.setText(timeJobText);
            //VolunteerMinute
            int volunteerMinute = 0;
            try {
                volunteerMinute = Integer.parseInt(map.get("VolunteerMinute").toString());
            }
            catch (Exception ex) {

            }
            VolunteerMinute = volunteerMinute;
            // Minutes are split into hours and remainder. For example, 135 shows 2 小时15 分, 120
            // shows 2 小时, and 45 shows 45 分. Zero or a missing value keeps the row hidden.
            if (volunteerMinute > 0) {
                int hour = volunteerMinute / 60;
                int min = volunteerMinute % 60;
                if (hour > 0 && min > 0)
                    tvVolunteerHour.setText(hour + " 小时" + min + " 分");
                else if (hour > 0)
                    tvVolunteerHour.setText(hour + " 小时");
                else if (min > 0)
                    tvVolunteerHour.setText(min + " 分");
                layoutVolunteerHour.setVisibility(View.VISIBLE);
            }
            // The same minutes mean an upper limit for work jobs and a fixed length for time jobs.
            // Only time jobs also show whether photo upload is required.
            if (businessType == 1) {//公益工作
                tvVolunteerHourTitle.setText("上限时长");
            } else if (businessType == 2) {//公益时间
                tvVolunteerHourTitle.setText("固定时长");
                layoutIsUploadImage.setVisibility(View.VISIBLE);
                //IsUploadImage
                int isUploadImage = 0;
                try {
                    isUploadImage = Integer.parseInt(map.get("IsUploadImage").toString());
                }
                catch (Exception ex) {

                }
                if (isUploadImage == 1)
                    tvIsUploadImage.setText("需要");
                else
                    tvIsUploadImage.setText("不需要");
            }
            // Time-type jobs hide the whole check section. The check type and range texts below
            // are still filled, but they are not visible for these jobs.
            if (businessType == 2) {//公益时间
                layoutCheck.setVisibility(View.GONE);
            }
            //CheckType
            int checkType = 0;
            try {
                checkType = Integer.parseInt(map.get("CheckType").toString());
            }
            catch (Exception ex) {

            }
            if (checkType == 1)
                tvCheckType.setText("手动打卡");
            else if (checkType == 2)
                tvCheckType.setText("扫码打卡");
            //IsCheckRange
            int isCheckRange = 0;
            try {
                isCheckRange = Integer.parseInt(map.get("IsCheckRange").toString());
            }
            catch (Exception ex) {

            }
            // The range text defaults to 未设置. It changes only when IsCheckRange is 1 and the range
            // is positive, e.g. 300 gives 300米.
            tvCheckRange.setText("未设置");
            if (isCheckRange == 1) {
                //CheckRange
                int checkRange = 0;
                try {
                    checkRange = Integer.parseInt(map.get("CheckRange").toString());
                }
                catch (Exception ex) {

                }
                if (checkRange > 0)
                    tvCheckRange.setText(checkRange + "米");
            }
            //ChildUserName
            tvUserName.setText(map.get("ChildUserName").toString());
            //ChildMobilePhone
            tvMobilePhone.setText(map.get("ChildMobilePhone").toString());
            //ChildAddressDetail
            ChildLongitude = map.get("ChildLongitude").toString();
            // Both coordinates are kept for the map tap and the volunteer map. Empty values make
            // the map tap do nothing.
            ChildLatitude = map.get("ChildLatitude").toString();
            ChildAddressPosition = map.get("ChildAddressPosition").toString();
            String addressDetail = map.get("ChildAddress").toString();
            if (ChildAddressPosition.equals("")) {
                // An empty position label falls back to the detailed address, so the map and the
                // label always have some text.
                ChildAddressPosition = addressDetail;
            }
            if (addressDetail.equals(ChildAddressPosition)) {
                // When both texts match, including after the fallback above, the detail line is
                // hidden so the same address is not shown twice.
                tvAddress.setVisibility(View.GONE);
            }
            tvAddress.setText(addressDetail);
            tvAddressPosition.setText(ChildAddressPosition);
            //InfoContent
            if (map.get("InfoContent") != null) {
                String infoContent = map.get("InfoContent").toString();
                // JavaScript is off, and a style block is appended after the content to grey the
                // text and break long words. With a null base URL, relative links have no origin.
                wvInfoContent.getSettings().setJavaScriptEnabled(false);
                wvInfoContent.loadDataWithBaseURL(null, infoContent + "<style>body{color:#666666;word-break:break-all;}</style>", "text/html", "utf-8", null);
            }
            //InfoContentNOHtml
            if (map.get("InfoContentNOHtml") != null) {
                InfoContentNOHtml = map.get("InfoContentNOHtml").toString();
            }
            //UserJsonInfo
            if (!userJsonInfo.equals("")) {
                // The volunteer avatars bind only when the second request returned text. An empty
                // response hides the list row instead.
                bindVolunteerInfo();
            } else {
                layoutUserList.setVisibility(View.GONE);
            }
            //OtherImages
            String otherImages = map.get("OtherImages").toString();
            // OtherImages is a comma-separated list of file names. Each name becomes a full-width
            // ImageView with a 20-pixel bottom margin, stacked in order.
            if (!otherImages.equals("")) {
                // The container is cleared first, so binding again does not stack duplicate
                // images.
                layoutOtherImages.removeAllViews();
                String[] strs = otherImages.split(",");
                for (String img : strs) {
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imgParams.bottomMargin = 20;
                    ImageView imgLogo = new ImageView(instance);
                    imgLogo.setLayoutParams(imgParams);
                    ImageManager.displayImage(imgLogo, "http://test.img.sample.example/UploadFiles/Commonweal/" + img, R.mipmap.no_img);

                    layoutOtherImages.addView(imgLogo);
                }
            }

            //NeedSignUpConfirm
            int needSignUpConfirm = 0;
            try {
                needSignUpConfirm = Integer.parseInt(map.get("NeedSignUpConfirm").toString());
            }
            catch (Exception ex) {

            }
            //IsApproval
            int isApproval = 0;
            try {
                isApproval = Integer.parseInt(map.get("IsApproval").toString());
            }
            catch (Exception ex) {

            }
            //IsSignUp
            int isSignUp = 1;
            // IsSignUp and IsEnd default to 1, so missing or unparseable values treat sign-up and
            // the job as still open.
            try {
                isSignUp = Integer.parseInt(map.get("IsSignUp").toString());
            }
            catch (Exception ex) {

            }
            //IsEnd
            int isEnd = 1;
            try {
                isEnd = Integer.parseInt(map.get("IsEnd").toString());
            }
            catch (Exception ex) {

            }
            // The operation panel button and its actions appear only when IsApproval is 3. Any
            // other value shows the bottom tip instead, and none of the end or management buttons
            // are offered.
            if (isApproval == 3) {
                imgShowOperation.setVisibility(View.VISIBLE);

                if (businessType == 1) {//公益工作
                    // Work-type jobs get duration adjustment, and those using scan check (type 2)
                    // also get check management.
                    layoutCommonwealJobConfirmRemedyCheck.setVisibility(View.VISIBLE);
                    if (checkType == 2) {//公益工作扫码打卡
                        layoutCommonwealJobCheck.setVisibility(View.VISIBLE);
                    }
                }

                //没有结束报名
                if (isSignUp == 1) {
                    // While sign-up is open, the button keeps its tap listener and uses the active
                    // style at 12sp.
                    tvEndSignUp.setText("结束报名");
                    tvEndSignUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvEndSignUp.setBackground(getResources().getDrawable(R.drawable.layout_textview_bg_60_3));
                } else {
                    tvEndSignUp.setText("报名已结束");
                    tvEndSignUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tvEndSignUp.setBackground(getResources().getDrawable(R.drawable.layout_textview_bg_60_gray));
                    // When sign-up has already ended, the label turns grey at 10sp and loses its
                    // listener, so tapping it does nothing.
                    tvEndSignUp.setOnClickListener(null);
                }
                //没有结束公益
                if (isEnd == 1) {
                    // A job still running offers end sign-up, end job and share. If sign-ups need
                    // no confirmation, sign-up management is hidden as there is nothing to
                    // approve.
                    layoutEndSignUp.setVisibility(View.VISIBLE);
                    layoutEndJob.setVisibility(View.VISIBLE);
                    layoutShare.setVisibility(View.VISIBLE);

                    if (needSignUpConfirm == 0) {//报名无需确认
                        layoutCommonwealJobSignUpUser.setVisibility(View.GONE);//报名管理
                    }
                } else {
                    // An ended job shows the ended-state labels and hides check and sign-up
                    // management, overriding the check layout that may have been shown just above.
                    layoutEndSignUp2.setVisibility(View.VISIBLE);
                    layoutEndJob2.setVisibility(View.VISIBLE);

                    layoutCommonwealJobCheck.setVisibility(View.GONE);
                    layoutCommonwealJobSignUpUser.setVisibility(View.GONE);
                }
            } else {
                tvBottomTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 绑定志愿者数据
     */
    private void bindVolunteerInfo() {
        // The list is parsed again on each call, and earlier avatars are removed first so that
        // rebinding does not duplicate them.
        List<Map<String, Object>> ls = FastJsonUtil.getJsonToListMap(userJsonInfo);
        layoutUserList.removeAllViews();
        if (ls != null && ls.size() > 0) {
            // Every avatar item is a fifth of mWidth wide and shares one LayoutParams instance.
            int bLength = mWidth / 5;
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(bLength, LinearLayout.LayoutParams.WRAP_CONTENT);

            for (Map<String, Object> map : ls) {
                //IsLogoff
                int isLogoff = 0;
                try {
                    isLogoff = Integer.parseInt(map.get("IsLogoff").toString());
                }
                catch (Exception ex) {

                }
                // Users whose IsLogoff is anything but 0 are skipped, including those whose flag
                // parsed to a non-zero value.
                if (isLogoff == 0) {
                    View view = LayoutInflater.from(instance).inflate(R.layout.commonweal_job_user_photo_item, null);
                    view.setLayoutParams(btnParams);

                    TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
                    tvUserName.setText(map.get("UserName").toString());
                    CircleImageView ivUserPhoto = (CircleImageView)view.findViewById(R.id.ivUserPhoto);
                    // The head image loads only when a non-empty file name is given. Otherwise the
                    // item keeps whatever its layout shows.
                    if (map.get("HeadImage") != null && !map.get("HeadImage").toString().equals("")) {
                        String headImg = "http://test.img.sample.example/UploadFiles/User/" + map.get("HeadImage").toString();
                        ImageManager.displayImage(ivUserPhoto, headImg, R.mipmap.default_useravatar);
                    }

                    // These values are copied into finals so the click listener can open the
                    // friend info screen for this exact user.
                    final String userId = map.get("UserID").toString();
                    final String imUserId = map.get("IMUserID").toString();
                    final String imUserName = map.get("IMUserName").toString();
                    view.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            Intent intent = new Intent(CommonwealJobDetail.instance, IMFriendInfo.class);
                            intent.putExtra("UserIDFriend", userId);
                            intent.putExtra("IMUserIDFriend", imUserId);
                            intent.putExtra("IMUserName", imUserName);
                            instance.startActivity(intent);
                        }
                    });
                    layoutUserList.addView(view);
                }
            }
            // The list becomes visible whenever the response had entries, even if every entry was
            // skipped as logged off.
            layoutUserList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定公益工作评价
     */
    private void bindJobReply() {
        //解析工作评价数据
        listJobReply1 = FastJsonUtil.getJsonToListMap(jobReplyJsonInfo);

        // The three subset lists are rebuilt empty on every call, so counts never carry over from
        // an earlier binding.
        listJobReply2 = new ArrayList<>();
        listJobReply3 = new ArrayList<>();
        listJobReply4 = new ArrayList<>();

        int allNumber = 0;
        int numberTab1 = 0;
        int numberTab2 = 0;
        int numberTab3 = 0;
        int numberTab4 = 0;
        if (listJobReply1 != null && listJobReply1.size() > 0) {
            int praiseVolunteer;
            for (Map<String, Object> map : listJobReply1) {
                // Scores of 4 or 5 count as good, 3 as middle, and below 3 as bad. A score above 5
                // appears only under "all".
                praiseVolunteer = Integer.parseInt(map.get("PraiseVolunteer").toString());
                if (praiseVolunteer == 5 || praiseVolunteer == 4) {
                    listJobReply2.add(map);
                } else if (praiseVolunteer == 3) {
                    listJobReply3.add(map);
                } else if (praiseVolunteer < 3) {
                    listJobReply4.add(map);
                }
            }
            // For example, scores 5, 3, 1 and 4 give tab labels 全部(4), 好评(2), 中评(1) and 差评(1).
            // With no replies, all four counts stay 0.
            allNumber = listJobReply1.size();
            numberTab1 = allNumber;
            numberTab2 = listJobReply2.size();
            numberTab3 = listJobReply3.size();
            numberTab4 = listJobReply4.size();
        }
        tvJobReplyTab1.setText("全部(" + numberTab1 + ")");
        tvJobReplyTab2.setText("好评(" + numberTab2 + ")");
        tvJobReplyTab3.setText("中评(" + numberTab3 + ")");
        tvJobReplyTab4.setText("差评(" + numberTab4 + ")");

        // The list is redrawn for whichever tab replyType already holds, which is 1 on the first
        // load.
        bindJobReplyData();
    }

    /**
     * 绑定工作评价数据(全部、好评、中评、差评)
     */
    private void bindJobReplyData() {
        // Every underline and tab colour is reset first, then only the selected tab is
        // highlighted. A replyType outside 1 to 4 leaves all tabs grey and the list unchanged.
        layoutJobReplyTabLine1.setVisibility(View.INVISIBLE);
        layoutJobReplyTabLine2.setVisibility(View.INVISIBLE);
        layoutJobReplyTabLine3.setVisibility(View.INVISIBLE);
        layoutJobReplyTabLine4.setVisibility(View.INVISIBLE);
        tvJobReplyTab1.setTextColor(getResources().getColor(R.color.text_999));
        tvJobReplyTab2.setTextColor(getResources().getColor(R.color.text_999));
        tvJobReplyTab3.setTextColor(getResources().getColor(R.color.text_999));
        tvJobReplyTab4.setTextColor(getResources().getColor(R.color.text_999));

        if (replyType == 1) {
            CommonwealJobReplyAdapter jobAdapter = new CommonwealJobReplyAdapter(instance, listJobReply1);
            lvJobReply.setAdapter(jobAdapter);
            layoutJobReplyTabLine1.setVisibility(View.VISIBLE);
            tvJobReplyTab1.setTextColor(getResources().getColor(R.color.text_blue));
        } else if (replyType == 2) {
            CommonwealJobReplyAdapter jobAdapter = new CommonwealJobReplyAdapter(instance, listJobReply2);
            lvJobReply.setAdapter(jobAdapter);
            layoutJobReplyTabLine2.setVisibility(View.VISIBLE);
            tvJobReplyTab2.setTextColor(getResources().getColor(R.color.text_blue));
        } else if (replyType == 3) {
            CommonwealJobReplyAdapter jobAdapter = new CommonwealJobReplyAdapter(instance, listJobReply3);
            lvJobReply.setAdapter(jobAdapter);
            layoutJobReplyTabLine3.setVisibility(View.VISIBLE);
            tvJobReplyTab3.setTextColor(getResources().getColor(R.color.text_blue));
        } else if (replyType == 4) {
            CommonwealJobReplyAdapter jobAdapter = new CommonwealJobReplyAdapter(instance, listJobReply4);
            lvJobReply.setAdapter(jobAdapter);
            layoutJobReplyTabLine4.setVisibility(View.VISIBLE);
            tvJobReplyTab4.setTextColor(getResources().getColor(R.color.text_blue));
        }
    }

    /**
     * 绑定留言本
     */
    private void bindJobGuestBook() {
        // When there are entries, the title shows the count, e.g. three entries give 评论（3）. An
        // empty or unparsed list shows the no-data view instead.
        if (listGuestBook != null && listGuestBook.size() > 0) {
            int guestBookCount = listGuestBook.size();
            String guestBookTitle = "评论（" + guestBookCount + "）";
            tvGuestBookTitle.setText(guestBookTitle);

            CommonwealJobGuestBookAdapter jobAdapter = new CommonwealJobGuestBookAdapter(instance, listGuestBook);
            lvGuestBook.setAdapter(jobAdapter);
            lvGuestBook.setVisibility(View.VISIBLE);
            layoutGuestBookNoData.setVisibility(View.GONE);
        } else {
            lvGuestBook.setVisibility(View.GONE);
            layoutGuestBookNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回按钮事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen directly and returns true, so the default back handling
        // does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 结束工作
     */
    private class EndJobThread implements Runnable {
        /**
         * This Handler is created when the Runnable is built in the dialog callback on the UI
         * thread. handleMessage therefore runs there and can touch views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String returnValue = (String) msg.obj;//消息
                int errorType = msg.arg1;
                // Error type -1 is treated as success. The panel switches to the ended-state
                // labels and drops end, share, check and sign-up management.
                if (errorType == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.job_is_end));
                    layoutEndSignUp2.setVisibility(View.VISIBLE);
                    layoutEndSignUp.setVisibility(View.GONE);
                    layoutEndJob2.setVisibility(View.VISIBLE);
                    layoutEndJob.setVisibility(View.GONE);
                    layoutShare.setVisibility(View.GONE);
                    layoutCommonwealJobCheck.setVisibility(View.GONE);
                    layoutCommonwealJobSignUpUser.setVisibility(View.GONE);
                } else {
                    // Any other result shows the returned text in a prompt. When the request or
                    // parsing failed, arg1 stays 0 and obj null, so this branch runs then too.
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), returnValue);
                }
                // The loading dialog shown after the thread started is hidden on both outcomes.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            params.put("jobid", JobID);
            // The business type is always sent as 0, whatever the job's own type is.
            params.put("businesstype", 0);

            // A fresh Message has arg1 0 and obj null. Those values reach the Handler unchanged
            // unless the response parses into an ErrorMessageModel.
            Message msg = Message.obtain();//消息
            String url = "END_COMMONWEAL_JOB";
            String result = HttpUtil.getJSONArrayByPost(url, params, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                ErrorMessageModel obj = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (obj != null) {
                    msg.obj = obj.getErrorInfo();
                    msg.arg1 = obj.getErrorType();
                }
            }
            // The Message is sent even when nothing was parsed, so the Handler always hides the
            // loading dialog.
            handler.sendMessage(msg);
        }
    }

    /**
     * 结束报名
     */
    private class EndSignUpThread implements Runnable {
        /**
         * Built alongside the Runnable on the UI thread, so the result is applied there.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String returnValue = (String) msg.obj;//消息
                int errorType = msg.arg1;
                // On success (-1), the end sign-up button takes the same grey ended look as
                // bindJobInfo gives, and its listener is removed so it cannot be sent twice.
                if (errorType == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.signup_is_end));
                    tvEndSignUp.setText("报名已结束");
                    tvEndSignUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tvEndSignUp.setBackground(getResources().getDrawable(R.drawable.layout_textview_bg_60_gray));
                    tvEndSignUp.setOnClickListener(null);
                } else {
                    // Failures and unparsed responses show the returned text, which is null when
                    // nothing was parsed.
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), returnValue);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            params.put("jobid", JobID);

            // Only the job ID is posted. The reply fields default the same way as in EndJobThread.
            Message msg = Message.obtain();//消息
            String url = "END_COMMONWEAL_JOB_SIGNUP";
            String result = HttpUtil.getJSONArrayByPost(url, params, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                ErrorMessageModel obj = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (obj != null) {
                    msg.obj = obj.getErrorInfo();
                    msg.arg1 = obj.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 加载公益工作详情
     */
    private class LoadCommonwealJobThread implements Runnable {
        /**
         * The Runnable is constructed in onCreate on the UI thread, so this Handler binds to the
         * main Looper and its callback can update views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //加载公益工作详情
                if (!jobJsonInfo.equals("")) {
                    // The job binds first. bindJobInfo reads userJsonInfo, which the worker filled
                    // before sending the message. An empty response shows a load error toast
                    // instead.
                    bindJobInfo();
                } else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }

                //加载公益工作评论
                if (!jobReplyJsonInfo.equals("")) {
                    // The reply tab is bound only when its response is non-empty. Otherwise the
                    // tab labels keep their layout text.
                    bindJobReply();
                }

                //加载留言本
                if (!jobGuestBookJsonInfo.equals("")) {
                    // The guest book list is parsed here, and bindJobGuestBook then decides
                    // between list and no-data.
                    listGuestBook = FastJsonUtil.getJsonToListMap(jobGuestBookJsonInfo);
                    bindJobGuestBook();
                }

                // The dialog is hidden after all three bindings, whatever each request returned.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            //加载公益工作
            Map<String, Object> params = new HashMap<>();  
            params.put("jobid", JobID);
            String url = "GET_COMMONWEAL_JOB";
            // The four requests run one after another on this thread. Each result lands in a field
            // that the Handler reads after the single message below.
            jobJsonInfo = HttpUtil.getJSONArrayByPost(url, params, EnumUtil.AuthenticationType.普通认证);

            //    获取公益工作志愿者信息  
            Map<String, Object> params1 = new HashMap<>();
            params1.put("jobid", JobID);  
            // Only the first page of five confirmed volunteers is asked for, starting at index 1
            // with no start ID. The full list is on the volunteer list screen.
            params1.put("pagesize", 5);
            params1.put("startindex", 1);  
            params1.put("startid", "");
            userJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM", params1, EnumUtil.AuthenticationType.普通认证);

            //加载公益工作评论
            Map<String, Object> params2 = new HashMap<>();
            params2.put("jobid", JobID);
            jobReplyJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_REPLY", params2, EnumUtil.AuthenticationType.普通认证);

            //获取公益工作留言本
            Map<String, Object> params3 = new HashMap<>();
            params3.put("jobid", JobID);
            jobGuestBookJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_GUEST_BOOK", params3, EnumUtil.AuthenticationType.普通认证);

            // The message carries no data. It only signals that all four fields are set.
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }

    /**
     * 自定义WebViewClient
     */
    class MyWebviewClient extends WebViewClient {
        //拦截所有链接点击，不做跳转
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app handled the URL, so the description never
            // navigates away from its loaded content.
            return true;
        }
    }

}
