/*
 * Shows a read-only summary of one user's confirmed work on a job. initControls fills the time,
 * ratings, subsidy paid and prize straight from the launching intent's extras. LoadDataThread then
 * fetches the user's profile and the job's details in two server calls off the main thread. Once
 * both calls are done, its handler binds each reply that is not empty and closes the loading
 * dialog opened in onCreate. A link opens the check-in details for the same job, user and date.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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

import java.util.HashMap;
import java.util.Map;

public class CommonwealJobConfirmUserView extends BaseActivity {
    /**
     * Set in onCreate and used as the Context by the listeners and intents.
     */
    public static CommonwealJobConfirmUserView instance;
    /**
     * Logged-in company read from shared preferences in initControls; LoadDataThread sends its id
     * with the user request, so initControls must run before the thread starts.
     */
    private CompanyUserInfoModel nowCompany;

    private String jobId; private String userId; private String confirmDate; private String headImage;
    private CircleImageView imgHeadImage;
    private TextView tvShowName; private TextView tvLevelName; private TextView tvVolunteerCode; private TextView tvMobilePhone;
    private TextView tvSubsidyWorkMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_confirm_user_view);

        setTheme(android.R.style.Theme_Holo_Light);

        instance = this;

        initControls(); //初始化控件

        // The thread starts before the dialog is shown. The handler's callback runs on the main
        // thread only after onCreate returns, so the dialog is already up when hideLoadingDialog
        // is called.
        new Thread(new LoadDataThread()).start();
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));
    }

    private void initControls() {
        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(instance);
        nowCompany = spUtil.getLoginCompany();

        Intent intent= getIntent();
        jobId = intent.getStringExtra("JobID");
        userId = intent.getStringExtra("UserID");
        confirmDate = intent.getStringExtra("ConfirmDate");
        String beginTimeJob = intent.getStringExtra("BeginTimeJob");
        String endTimeJob = intent.getStringExtra("EndTimeJob");
        // Numeric extras default to 0 when absent, which leaves the rating bars at zero and the
        // hour text unset.
        final int allMinute = intent.getIntExtra("AllMinute", 0);
        final int praiseOnTimeCompany = intent.getIntExtra("PraiseOnTimeCompany", 0);
        final int praiseAttitudeCompany = intent.getIntExtra("PraiseAttitudeCompany", 0);
        final int praiseResultCompany = intent.getIntExtra("PraiseResultCompany", 0);
        final int praiseCompany = intent.getIntExtra("PraiseCompany", 0);
        final String replyContentCompany = intent.getStringExtra("ReplyContentCompany");

        int IsSubsidyWork = intent.getIntExtra("IsSubsidyWork", 0);
        final String SubsidyWork = intent.getStringExtra("SubsidyWork");
        int IsPrize = intent.getIntExtra("IsPrize", 0);
        final String PrizeID = intent.getStringExtra("PrizeID");
        final String PrizeName = intent.getStringExtra("PrizeName");
        final String PrizeRemarks = intent.getStringExtra("PrizeRemarks");

        headImage = "";
        imgHeadImage = (CircleImageView) findViewById(R.id.imgHeadImage);
        tvShowName = (TextView) findViewById(R.id.tvShowName);
        tvLevelName = (TextView) findViewById(R.id.tvLevelName);
        tvVolunteerCode = (TextView) findViewById(R.id.tvVolunteerCode);
        tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);
        TextView tvTimeJob = (TextView) findViewById(R.id.tvTimeJob);
        TextView tvBeginTimeJob = (TextView) findViewById(R.id.tvBeginTimeJob);
        TextView tvEndTimeJob = (TextView) findViewById(R.id.tvEndTimeJob);
        TextView tvVolunteerHour = (TextView) findViewById(R.id.tvVolunteerHour);
        tvSubsidyWorkMoney = (TextView) findViewById(R.id.tvSubsidyWorkMoney);
        TextView tvSubsidyWorkMoneyGet = (TextView) findViewById(R.id.tvSubsidyWorkMoneyGet);
        TextView tvPrize = (TextView) findViewById(R.id.tvPrize);

        tvTimeJob.setText(confirmDate);

        // A non-empty time is split on spaces and only its second part is shown, the time of day
        // when the value has the form date, space, time.
        if (!beginTimeJob.equals("")) {
            String[] arrTempBeginTime = beginTimeJob.split(" ");
            tvBeginTimeJob.setText(arrTempBeginTime[1]);
        }

        if (!endTimeJob.equals("")) {
            String[] arrTempEndTime = endTimeJob.split(" ");
            tvEndTimeJob.setText(arrTempEndTime[1]);
        }

        // Splits the total minutes for display: 135 gives 2 hours and 15 minutes, 120 shows hours
        // only, 45 shows minutes only, and 0 matches no branch, so the view keeps its layout text.
        int hours = 0; int minutes = 0;
        hours = allMinute / 60;
        minutes = allMinute % 60;

        if (hours > 0 && minutes > 0) {
            tvVolunteerHour.setText(hours + " 小时 " + minutes + " 分");
        } else if (hours > 0) {
            tvVolunteerHour.setText(hours + " 小时");
        } else if (minutes > 0) {
            tvVolunteerHour.setText(minutes + " 分钟");
        }

        XLHRatingBar rbPraiseOnTimeCompany = (XLHRatingBar) findViewById(R.id.rbPraiseOnTimeCompany);
        // Each rating bar is disabled so it only displays the score passed in the intent.
        rbPraiseOnTimeCompany.setEnabled(false);
        rbPraiseOnTimeCompany.setRating(praiseOnTimeCompany);

        XLHRatingBar rbPraiseAttitudeCompany = (XLHRatingBar) findViewById(R.id.rbPraiseAttitudeCompany);
        rbPraiseAttitudeCompany.setEnabled(false);
        rbPraiseAttitudeCompany.setRating(praiseAttitudeCompany);

        XLHRatingBar rbPraiseResultCompany = (XLHRatingBar) findViewById(R.id.rbPraiseResultCompany);
        rbPraiseResultCompany.setEnabled(false);
        rbPraiseResultCompany.setRating(praiseResultCompany);

        XLHRatingBar rbPraiseCompany = (XLHRatingBar) findViewById(R.id.rbPraiseCompany);
        rbPraiseCompany.setEnabled(false);
        rbPraiseCompany.setRating(praiseCompany);

        ((TextView)findViewById(R.id.tvReplyContentCompany)).setText(replyContentCompany);

        // The subsidy actually paid is shown only when IsSubsidyWork is 1; any other value shows
        // zero in the same yuan unit.
        if (IsSubsidyWork == 1) {
            tvSubsidyWorkMoneyGet.setText(SubsidyWork + " " + getResources().getString(R.string.yuan));
        } else {
            tvSubsidyWorkMoneyGet.setText("0 " + getResources().getString(R.string.yuan));
        }

        // With a prize, a non-empty PrizeID means a listed prize and its name is shown; an empty
        // one falls back to the free-text remarks.
        if (IsPrize == 1) {
            if (!PrizeID.equals("")) {
                tvPrize.setText(PrizeName);
            } else {
                tvPrize.setText(PrizeRemarks);
            }
        } else {
            // Fixed text shown whenever IsPrize is not 1.
            tvPrize.setText("无");
        }

        // Passes the same job, user and confirm date on to the check-in details screen.
        findViewById(R.id.tvJobCheckInfo).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent myIntent = new Intent(instance, CommonwealJobUserCheckInfo.class);
                myIntent.putExtra("JobID", jobId);
                myIntent.putExtra("UserID", userId);
                myIntent.putExtra("ConfirmDate", confirmDate);
                startActivity(myIntent);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * Called on the main thread by the handler once jsonUserInfo has been fetched; if the parsed
     * map is null or empty, nothing changes.
     */
    protected void bindUserInfo() {
        Map<String, Object> dataMap = FastJsonUtil.getJsonToMap(jsonUserInfo);
        if (dataMap != null && dataMap.size() > 0) {
            headImage = dataMap.get("HeadImage").toString();
            // An empty HeadImage shows the default avatar directly; otherwise the file name is
            // appended to the image folder address and loaded, with the default avatar passed
            // along as well.
            if (!headImage.equals("")) {
                String imageUrl = "http://test.img.example/UploadFiles/User/" + headImage;
                ImageManager.displayImage(imgHeadImage, imageUrl, R.mipmap.default_useravatar);
            } else {
                imgHeadImage.setImageResource(R.mipmap.default_useravatar);
            }

            String userName = dataMap.get("UserName").toString();
            String loginName = dataMap.get("LoginName").toString();
            String nickName = dataMap.get("Nickname").toString();

            // The name shown is the first non-empty one of user name, nickname and login name, in
            // that order.
            if (!userName.equals("")) {
                tvShowName.setText(userName);
            } else if (!nickName.equals("")){
                tvShowName.setText(nickName);
            } else {
                tvShowName.setText(loginName);
            }

            tvLevelName.setText(dataMap.get("LevelName").toString());
            tvVolunteerCode.setText(getResources().getString(R.string.volunteer_code) + ": " + dataMap.get("VolunteerCode").toString());
            tvMobilePhone.setText(getResources().getString(R.string.mobile_phone) + ": " + dataMap.get("MobilePhone").toString());
        }
    }

    /**
     * Shows the job's subsidy rate, as opposed to the amount actually paid, which initControls
     * shows from the intent.
     */
    protected void bindJobInfo() {
        Map<String, Object> dataMap = FastJsonUtil.getJsonToMap(jsonJobInfo);
        if (dataMap != null && dataMap.size() > 0) {
            int IsSubsidyWork = 0; int SubsidyType = 0; String TimeType = "";
            // An unparsable IsSubsidyWork stays 0, so the none text is shown.
            try { IsSubsidyWork = Integer.parseInt(dataMap.get("IsSubsidyWork").toString());} catch (Exception ex) { }
            if (IsSubsidyWork==1) {
                try { SubsidyType = Integer.parseInt(dataMap.get("SubsidyType").toString());} catch (Exception ex) { }
                // SubsidyType picks the unit suffix: 1 gives per times, 2 gives per hour, and
                // anything else gives no suffix; for example 30 with type 2 shows 30, the yuan
                // text, then a slash and the hour text.
                if (SubsidyType == 1) { TimeType = " / " + getResources().getString(R.string.times); }
                else if (SubsidyType == 2) { TimeType = " / " + getResources().getString(R.string.hour); }
                tvSubsidyWorkMoney.setText(dataMap.get("SubsidyWork").toString() + " " + getResources().getString(R.string.yuan) + TimeType);
            } else {
                tvSubsidyWorkMoney.setText(getResources().getString(R.string.none));
            }
        }
    }

    //捕获返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Written by LoadDataThread on its worker thread before it sends the message, and read by the
     * handler on the main thread afterwards.
     */
    private String jsonUserInfo; private String jsonJobInfo;
    private class LoadDataThread implements Runnable {
        @Override
        public void run() {
            // The two requests run one after the other on this thread, and the single message is
            // sent only after both have returned.
            Map<String, Object> userParams = new HashMap<String, Object>();
            userParams.put("companyid", nowCompany.getCompanyID());
            userParams.put("userid", userId);
            jsonUserInfo = HttpUtil.getJSONArrayByPost("GET_USER_INFO", userParams, EnumUtil.AuthenticationType.普通认证);

            Map<String, Object> jobParams = new HashMap<String, Object>();
            jobParams.put("jobid", jobId);
            jsonJobInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB", jobParams, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            // The message carries no data; the handler reads the two reply fields instead.
            handler.sendMessage(msg);
        }

        /**
         * Built when the LoadDataThread object is created in onCreate on the main thread, so its
         * callback runs there and may update views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Each reply is checked on its own, so one failed request does not stop the other
                // from being bound.
                if (!jsonUserInfo.equals("")) {
                    bindUserInfo();
                }

                if (!jsonJobInfo.equals("")) {
                    bindJobInfo();
                }

                // Closes the dialog even when both replies are empty, and no error is shown in
                // that case.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }
}
