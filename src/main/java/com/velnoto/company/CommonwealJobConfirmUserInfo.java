/*
 * Shows one volunteer's participation in a community-service job so the company can confirm it:
 * the work date, the start and end times, the credited hours and minutes, four star ratings and a
 * reply text. onCreate reads the job, work and user identifiers and any existing values from the
 * launching Intent, wires up the pickers and buttons, then fetches user and job details on a
 * background thread and binds them on the main thread through a Handler. The date and time pickers
 * rebuild the beginTimeJob and endTimeJob strings and call setVolunteerHour, which stores the
 * parsed start and end Calendars that jobConfirm later checks against. jobConfirm runs its checks
 * in sequence and, if all pass, posts everything from a second background thread and finishes with
 * RESULT_OK on success.
 */
package com.velnoto.company;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velnoto.company.controls.AlertDialogCustom;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The static instance set in onCreate serves as the Context for listeners, dialogs and the
 * worker-thread handlers.
 */
public class CommonwealJobConfirmUserInfo extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws, so
        // this order matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_confirm_user_info);
        setTheme(android.R.style.Theme_Holo_Light);
        // Assigned before initControls because its listeners, dialogs and SharedPreferencesUtil
        // all use instance as their Context.
        CommonwealJobConfirmUserInfo.instance = this;
        initControls();
        //加载用户和岗位数据
        new Thread(new LoadDataThread()).start();
        // The loading dialog is hidden by LoadDataThread's handler once both requests have
        // returned, whether or not they produced data.
        CommonUtil.showLoadingDialog(this,getResources().getString(R.string.wait_loading));
    }

    private void initControls(){
        lastIntent = getIntent();
        // Callers are expected to pass ConfirmDate, BeginTimeJob and EndTimeJob as strings,
        // possibly empty, because later code calls equals("") on them directly.
        jobId = lastIntent.getStringExtra("JobID");
        workId = lastIntent.getStringExtra("WorkID");
        jobUserId = lastIntent.getStringExtra("JobUserID");
        userId = lastIntent.getStringExtra("UserID");
        confirmDate = lastIntent.getStringExtra("ConfirmDate");
        beginTimeJob = lastIntent.getStringExtra("BeginTimeJob");
        endTimeJob = lastIntent.getStringExtra("EndTimeJob");
        // AllMinute is only used at the end of this method to seed the hour and minute fields,
        // while VolunteerMinute acts as the cap on credited minutes in setVolunteerHour and
        // jobConfirm.
        int allMinute = lastIntent.getIntExtra("AllMinute", 0);
        volunteerMinute = lastIntent.getIntExtra("VolunteerMinute", 0);
        praiseOnTimeCompany = lastIntent.getIntExtra("PraiseOnTimeCompany",0);
        praiseAttitudeCompany = lastIntent.getIntExtra("PraiseAttitudeCompany",0);
        praiseResultCompany = lastIntent.getIntExtra("PraiseResultCompany",0);
        praiseCompany = lastIntent.getIntExtra("PraiseCompany",0);
        replyContentCompany = lastIntent.getStringExtra("ReplyContentCompany");
        // A value of 1 makes the date editable through a DatePicker in etTimeJob; any other value
        // shows it read-only in tvTimeJob.
        int isEditTimeJob = lastIntent.getIntExtra("IsEditTimeJob",0);
        headImage = "";
        // The pattern has an unpadded month and day so it matches the dates onDateSet builds, e.g.
        // "2020-3-5 08:30".
        dateTimeFormat = new SimpleDateFormat("yyyy-M-d HH:mm");

        imgHeadImage = (CircleImageView)findViewById(R.id.imgHeadImage);
        tvShowName = (TextView)findViewById(R.id.tvShowName);
        tvLevelName = (TextView)findViewById(R.id.tvLevelName);
        tvVolunteerCode = (TextView)findViewById(R.id.tvVolunteerCode);
        tvMobilePhone = (TextView)findViewById(R.id.tvMobilePhone);
        TextView tvTimeJob = (TextView)findViewById(R.id.tvTimeJob);
        etTimeJob = (EditText)findViewById(R.id.etTimeJob);

        // Opens the check-in and check-out details for this user, job and date.
        findViewById(R.id.tvJobCheckInfo).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                //签到签退信息
                Intent nowIntent = new Intent(instance,CommonwealJobUserCheckInfo.class);
                nowIntent.putExtra("JobID", jobId);
                nowIntent.putExtra("UserID", userId);
                nowIntent.putExtra("ConfirmDate", confirmDate);
                startActivity(nowIntent);
            }
        });

        if (isEditTimeJob == 1) {
            //编辑公益岗信息
            etTimeJob.setText(confirmDate);
            etTimeJob.setVisibility(View.VISIBLE);
            etTimeJob.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    String dateText = etTimeJob.getText().toString().trim();
                    // These are the values the picker falls back to if parsing fails; the month is
                    // zero-based, as Calendar and DatePickerDialog expect.
                    int tmpYear = 2017,tmpMonth = 0,tmpDay = 1;
                    String[] arrConfirmDate = null;
                    if(!dateText.equals("")){
                        try {
                            // "2020-3-5" splits into 2020, 3 and 5, and the month becomes 2 after
                            // subtracting 1; a parse error is swallowed, keeping whatever parts
                            // were already read.
                            arrConfirmDate = dateText.split("-");
                            tmpYear = Integer.parseInt(arrConfirmDate[0]);
                            tmpMonth = Integer.parseInt(arrConfirmDate[1]) - 1;
                            tmpDay = Integer.parseInt(arrConfirmDate[2]);
                        }
                        catch (Exception ex){}
                    } else {
                        // An empty field opens the picker on today's date.
                        Calendar currentCalendar = Calendar.getInstance();
                        tmpYear = currentCalendar.get(Calendar.YEAR);
                        tmpMonth = currentCalendar.get(Calendar.MONTH);
                        tmpDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
                    }

                    DatePickerDialog dialogDate = new DatePickerDialog(CommonwealJobConfirmUserInfo.this.instance, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // Adds 1 back to the zero-based month, without zero padding, so year
                            // 2020, month 2, day 5 becomes "2020-3-5".
                            confirmDate = year + "-" + (month + 1) + "-" + day;
                            etTimeJob.setText(confirmDate);

                            // Existing times are re-prefixed with the new date so both timestamps
                            // stay on the chosen day before the span is recalculated.
                            String beginTime = etBeginTimeJob.getText().toString().trim();
                            String endTime = etEndTimeJob.getText().toString().trim();
                            if (!beginTime.equals("")) {
                                beginTimeJob = confirmDate + " " + beginTime;
                            }
                            if (!endTime.equals("")) {
                                endTimeJob = confirmDate + " " + endTime;
                            }
                            setVolunteerHour();
                        }
                    }, tmpYear, tmpMonth, tmpDay);
                    dialogDate.show();
                }
            });
        }
        else {
            tvTimeJob.setText(confirmDate);
            tvTimeJob.setVisibility(View.VISIBLE);
        }

        etBeginTimeJob = (EditText)findViewById(R.id.etBeginTimeJob);
        etBeginTimeJob.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                String beginTime = etBeginTimeJob.getText().toString().trim();
                // The picker opens at 08:00 when the field is empty or unparsable; if only the
                // hour parses, the minute stays 0.
                int tmpHour = 8,tmpMinute = 0;
                String[] arrBeginTime = null;
                if(!beginTime.equals("")){
                    try {
                        arrBeginTime = beginTime.split(":");
                        tmpHour = Integer.parseInt(arrBeginTime[0]);
                        tmpMinute = Integer.parseInt(arrBeginTime[1]);
                    }
                    catch (Exception ex){}
                }

                TimePickerDialog dialog = new TimePickerDialog(CommonwealJobConfirmUserInfo.this.instance, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Zero-pads both parts, e.g. hour 8 and minute 5 give "08:05", so the
                        // split(":") above and the HH:mm pattern read it back unchanged.
                        String beginTime = "";
                        if(hour < 10){
                            beginTime += "0"+hour+":";
                        } else {
                            beginTime += hour+":";
                        }
                        if(minute < 10) {
                            beginTime += "0"+minute;
                        } else {
                            beginTime += minute;
                        }
                        etBeginTimeJob.setText(beginTime);
                        // Without a chosen date, a fixed date is prefixed so setVolunteerHour can
                        // still parse a full timestamp; jobConfirm refuses an empty confirmDate
                        // and rebuilds both strings from it before sending.
                        if(!confirmDate.equals("")){
                            beginTimeJob = confirmDate + " " + beginTime;
                        }
                        else {
                            beginTimeJob = "2000-01-01 " + beginTime;
                        }
                        setVolunteerHour();
                    }
                },tmpHour,tmpMinute,true);
                dialog.show();
            }
        });

        etEndTimeJob = (EditText)findViewById(R.id.etEndTimeJob);
        // Mirrors the start-time handler, but fills etEndTimeJob and endTimeJob.
        etEndTimeJob.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                String endTime = etEndTimeJob.getText().toString().trim();
                int tmpHour = 8,tmpMinute = 0;
                String[] arrEndTime = null;
                if(!endTime.equals("")){
                    try {
                        arrEndTime = endTime.split(":");
                        tmpHour = Integer.parseInt(arrEndTime[0]);
                        tmpMinute = Integer.parseInt(arrEndTime[1]);
                    }
                    catch (Exception ex){}
                }

                TimePickerDialog dialog = new TimePickerDialog(CommonwealJobConfirmUserInfo.this.instance, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        String endTime = "";
                        if(hour < 10){
                            endTime += "0"+hour+":";
                        } else {
                            endTime += hour+":";
                        }
                        if(minute < 10) {
                            endTime += "0"+minute;
                        } else {
                            endTime += minute;
                        }
                        etEndTimeJob.setText(endTime);
                        // Same date-prefix rule as for the start time, so both timestamps share a
                        // day whenever confirmDate is set.
                        if(!confirmDate.equals("")){
                            endTimeJob = confirmDate + " " + endTime;
                        }
                        else {
                            endTimeJob = "2000-01-01 " + endTime;
                        }

                        // Recomputes the credited hours and the stored Calendars whenever the end
                        // time changes.
                        setVolunteerHour();
                    }
                },tmpHour,tmpMinute,true);
                dialog.show();
            }
        });

        etVolunteerHour = (EditText)findViewById(R.id.etVolunteerHour);
        etVolunteerMinute = (EditText)findViewById(R.id.etVolunteerMinute);

        tvSubsidyWorkMoney = (TextView)findViewById(R.id.tvSubsidyWorkMoney);
        tvPrizeName = (TextView)findViewById(R.id.tvPrizeName);

        // Each rating bar starts from its Intent value and writes back its rating rounded up to a
        // whole number, e.g. 3.5 becomes 4, into the field JobConfirmThread sends.
        XLHRatingBar rbPraiseOnTimeCompany = (XLHRatingBar)findViewById(R.id.rbPraiseOnTimeCompany);
        rbPraiseOnTimeCompany.setRating(praiseOnTimeCompany);
        rbPraiseOnTimeCompany.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float ratingCount, int i) {
                praiseOnTimeCompany = (int)Math.ceil(ratingCount);
            }
        });
        XLHRatingBar rbPraiseAttitudeCompany = (XLHRatingBar)findViewById(R.id.rbPraiseAttitudeCompany);
        rbPraiseAttitudeCompany.setRating(praiseAttitudeCompany);
        rbPraiseAttitudeCompany.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float ratingCount, int i) {
                praiseAttitudeCompany = (int)Math.ceil(ratingCount);
            }
        });
        XLHRatingBar rbPraiseResultCompany = (XLHRatingBar)findViewById(R.id.rbPraiseResultCompany);
        rbPraiseResultCompany.setRating(praiseResultCompany);
        rbPraiseResultCompany.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float ratingCount, int i) {
                praiseResultCompany = (int)Math.ceil(ratingCount);
            }
        });
        XLHRatingBar rbPraiseCompany = (XLHRatingBar)findViewById(R.id.rbPraiseCompany);
        rbPraiseCompany.setRating(praiseCompany);
        rbPraiseCompany.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float ratingCount, int i) {
                praiseCompany = (int)Math.ceil(ratingCount);
            }
        });

        etReplyContentCompany =(EditText)findViewById(R.id.etReplyContentCompany);
        etReplyContentCompany.setText(replyContentCompany);

        // Confirmation asks first; only the positive button runs jobConfirm, which may still stop
        // at one of its checks.
        findViewById(R.id.btnConfirm).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                //确认后提交岗位参与信息
                AlertDialogCustom dialog = new AlertDialogCustom(instance,
                        instance.getResources().getString(R.string.prompt),
                        getResources().getString(R.string.submit_commonweal_job_confirm_tip),
                        getResources().getString(R.string.sure),
                        instance.getResources().getString(R.string.cancel),true, new AlertDialogCustom.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(boolean isPositiveBtn) {
                        if(isPositiveBtn){
                            jobConfirm();
                        }
                    }
                });
                dialog.show();
            }
        });

        // The on-screen back button closes the screen without submitting anything.
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                CommonwealJobConfirmUserInfo.instance.finish();
            }
        });

        // Timestamps from the Intent are "date time"; only the second space-separated token is
        // shown, so "2020-3-5 08:30" shows "08:30".
        if (!beginTimeJob.equals("")){
            String[] arrBeginTimeJob = beginTimeJob.split(" ");
            etBeginTimeJob.setText(arrBeginTimeJob[1]);
        }
        if (!endTimeJob.equals("")){
            String[] arrEndTimeJob = endTimeJob.split(" ");
            etEndTimeJob.setText(arrEndTimeJob[1]);
        }

        // setVolunteerHour fills the hour and minute fields from the time span and sets the
        // Calendars; the block below then overrides the fields with the smaller of AllMinute and
        // VolunteerMinute when that is positive, e.g. 90 and 120 give 1 hour 30 minutes.
        setVolunteerHour();
        int realOrDeclareHour = Math.min(allMinute, volunteerMinute);
        if (realOrDeclareHour > 0){
            int _hour = realOrDeclareHour / 60;
            int _minute = realOrDeclareHour % 60;
            etVolunteerHour.setText(String.valueOf(_hour));
            // setSelection moves the cursor to the end of the text just set.
            etVolunteerHour.setSelection(String.valueOf(_hour).length());
            etVolunteerMinute.setText(String.valueOf(_minute));
            etVolunteerMinute.setSelection(String.valueOf(_minute).length());
        }

        // The logged-in company supplies the companyid for both the load request and the confirm
        // request.
        SharedPreferencesUtil util = new SharedPreferencesUtil(instance);
        nowCompany = util.getLoginCompany();
    }

    /**
     * Parses jsonUserInfo into a map; an empty or unparsed result leaves the header views as they
     * were.
     */
    protected void bindUserInfo(){
        Map<String,Object> mapUser = FastJsonUtil.getJsonToMap(jsonUserInfo);
        if(mapUser != null && mapUser.size() > 0){
            headImage = mapUser.get("HeadImage").toString();
            // A non-empty HeadImage is appended to the upload path and loaded, with the default
            // avatar as the fallback image.
            if(!headImage.equals("")){
                String headImageUrl = "http://test.img.app-host.example/UploadFiles/User/"+headImage;
                ImageManager.displayImage(imgHeadImage, headImageUrl, R.mipmap.default_useravatar);
            }
            else{
                imgHeadImage.setImageResource(R.mipmap.default_useravatar);
            }
            String userName = mapUser.get("UserName").toString();
            String loginName = mapUser.get("LoginName").toString();
            String nickName = mapUser.get("Nickname").toString();
            // The displayed name prefers UserName, then Nickname, then LoginName, taking the first
            // non-empty one.
            if(!userName.equals("")){
                tvShowName.setText(userName);
            }
            else if(!nickName.equals("")){
                tvShowName.setText(nickName);
            }
            else{
                tvShowName.setText(loginName);
            }

            tvLevelName.setText(mapUser.get("LevelName").toString());
            // Volunteer code and phone are shown with a localized label prefix.
            tvVolunteerCode.setText(getResources().getString(R.string.volunteer_code)+": "+mapUser.get("VolunteerCode").toString());
            tvMobilePhone.setText(getResources().getString(R.string.mobile_phone)+": "+mapUser.get("MobilePhone").toString());
        }
    }

    /**
     * Parses jsonJobInfo and shows the subsidy and prize lines; an empty or unparsed result
     * changes nothing.
     */
    protected void bindJobInfo(){
        Map<String,Object> mapJob = FastJsonUtil.getJsonToMap(jsonJobInfo);
        if(mapJob != null && mapJob.size() > 0){
            int isSubsidyWork = 0;
            // Flags come back as text; any parse failure leaves 0, which shows the "none" text.
            try{
                isSubsidyWork = Integer.parseInt(mapJob.get("IsSubsidyWork").toString());
            }
            catch (Exception ex){ }
            if(isSubsidyWork == 1){
                int subsidyType = 0;
                try{
                    subsidyType = Integer.parseInt(mapJob.get("SubsidyType").toString());
                }
                catch (Exception ex){ }
                String subsidyUnit = "";
                // SubsidyType 1 adds a per-time unit, 2 a per-hour unit, and anything else no
                // unit; e.g. SubsidyWork 50 with type 2 shows 50 yuan per hour using the localized
                // strings.
                if(subsidyType == 1){
                    subsidyUnit = " / "+getResources().getString(R.string.times);
                }
                else if(subsidyType == 2){
                    subsidyUnit = " / "+getResources().getString(R.string.hour);
                }
                tvSubsidyWorkMoney.setText(mapJob.get("SubsidyWork").toString()+" "+getResources().getString(R.string.yuan)+subsidyUnit);
            }
            else{
                tvSubsidyWorkMoney.setText(getResources().getString(R.string.none));
            }
            int isPrize = 0;
            try {
                isPrize = Integer.parseInt(mapJob.get("IsPrize").toString());
            }catch (Exception ex){}
            // The prize name is shown only when IsPrize parses to 1.
            if(isPrize == 1) {
                tvPrizeName.setText(mapJob.get("PrizeName").toString());
            }
            else {
                tvPrizeName.setText(getResources().getString(R.string.none));
            }
        }
    }

    /**
     * Runs only when both timestamps are non-empty; otherwise the Calendars and fields are left
     * untouched, so the Calendars may still be null. Each run creates fresh Calendars at the
     * current time, and a timestamp that fails to parse keeps that current time.
     */
    protected void setVolunteerHour(){
        if(!beginTimeJob.equals("") && !endTimeJob.equals("")){
            sTimeCalendar = Calendar.getInstance();
            eTimeCalendar = Calendar.getInstance();
            try {
                Date dStartTime = dateTimeFormat.parse(beginTimeJob);
                sTimeCalendar.setTime(dStartTime);
            }
            catch (Exception ex){
            }
            try {
                Date dEndTime = dateTimeFormat.parse(endTimeJob);
                eTimeCalendar.setTime(dEndTime);
            }
            catch (Exception ex){
            }
            // The span is in whole seconds and then truncated to minutes; 08:30 to 11:15 gives
            // 9900 seconds and 165 minutes.
            long allTimeSecond = (eTimeCalendar.getTime().getTime() -sTimeCalendar.getTime().getTime())/1000;
            long allTimeMinute = allTimeSecond/60;
            // When the span is below the cap, the span itself is shown: with a cap of 240, 165
            // minutes shows 2 hours 45 minutes. A span that is not positive shows a toast instead.
            if (allTimeMinute < volunteerMinute){
                if(allTimeSecond > 0){
                    long _hour = allTimeSecond / 3600;
                    // % 3600 / 60 takes the leftover minutes: 9900 % 3600 is 2700, and 2700 / 60
                    // is 45.
                    long _minute = allTimeSecond % 3600 / 60;
                    etVolunteerHour.setText(String.valueOf(_hour));
                    etVolunteerHour.setSelection(String.valueOf(_hour).length());
                    etVolunteerMinute.setText(String.valueOf(_minute));
                    etVolunteerMinute.setSelection(String.valueOf(_minute).length());
                }
                else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.start_orver_end_time));
                }
            }
            else {
                // When the span reaches or exceeds the cap, the cap is shown instead; a cap of 120
                // shows 2 hours 0 minutes.
                int realOrDeclareHour = volunteerMinute;
                int _hour = realOrDeclareHour / 60;
                int _minute = realOrDeclareHour % 60;
                etVolunteerHour.setText(String.valueOf(_hour));
                etVolunteerHour.setSelection(String.valueOf(_hour).length());
                etVolunteerMinute.setText(String.valueOf(_minute));
                etVolunteerMinute.setSelection(String.valueOf(_minute).length());
            }
        }
    }

    /**
     * The checks run in order, and the first that fails shows a prompt and returns; submission
     * starts only when all pass. The span checks rely on sTimeCalendar and eTimeCalendar from the
     * most recent setVolunteerHour run.
     */
    protected void jobConfirm(){
        String beginTime = etBeginTimeJob.getText().toString().trim();
        String endTime = etEndTimeJob.getText().toString().trim();
        if(confirmDate.equals("")){
            CommonUtil.showPromptDialog(CommonwealJobConfirmUserInfo.instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.select_job_date));
            return;
        }
        if(beginTime.equals("")){
            CommonUtil.showPromptDialog(CommonwealJobConfirmUserInfo.instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.select_begin_time_job));
            return;
        }
        else {
            // Seconds are appended to the value sent, e.g. "2020-3-5 08:30:00"; the Calendars are
            // not re-parsed from these strings.
            beginTimeJob = confirmDate + " " + beginTime + ":00";
        }
        if(endTime.equals("")){
            CommonUtil.showPromptDialog(CommonwealJobConfirmUserInfo.instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.select_end_time_job));
            return;
        }
        else {
            endTimeJob = confirmDate + " " + endTime + ":00";
        }
        // An end before the start is rejected here; equal times pass this test but fail the span
        // check below, since a zero-minute span is smaller than any positive credit.
        if(eTimeCalendar.before(sTimeCalendar)){
            CommonUtil.showPromptDialog(CommonwealJobConfirmUserInfo.instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.start_orver_end_time));
            return;
        }
        nowCalendar = Calendar.getInstance();
        // An end time later than the present moment is rejected.
        if (nowCalendar.before(eTimeCalendar)){
            CommonUtil.showPromptDialog(CommonwealJobConfirmUserInfo.instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.end_time_over_now));
            return;
        }
        //工作实际分钟数
        allMinutes = 0;
        // The credit is hours times 60 plus minutes, and each part that fails to parse counts as
        // 0; "2" and "45" give 165.
        try {
            allMinutes = Integer.parseInt(etVolunteerHour.getText().toString().trim())*60;
        }
        catch (Exception ex){}
        try {
            allMinutes += Integer.parseInt(etVolunteerMinute.getText().toString().trim());
        }
        catch (Exception ex){}
        // Zero or negative credited time is rejected.
        if (allMinutes <= 0){
            CommonUtil.showPromptDialog(CommonwealJobConfirmUserInfo.instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.job_hours_error));
            return;
        }
        // The credit may not exceed the cap; a cap of 150 formats as 2 hours 30 minutes in the
        // message, and a cap of 0 leaves the time text empty.
        int maxHours = volunteerMinute;
        if (allMinutes > maxHours){
            int maxHour = maxHours / 60;
            int maxMinute = maxHours % 60;
            String maxTime = "";
            if(maxHour > 0 && maxMinute > 0){
                maxTime = maxHour+" 小时 "+maxMinute+" 分";
            }
            else if(maxHour > 0){
                maxTime = maxHour+" 小时";
            }
            else if(maxMinute > 0){
                maxTime = maxMinute+" 分";
            }
            CommonUtil.showPromptDialog(CommonwealJobConfirmUserInfo.instance, getResources().getString(R.string.prompt),
                    "工作时长不能超过上限时长 "+maxTime);
            return;
        }
        // The credit may not exceed the span between start and end; with a 165-minute span, a
        // credit of 170 is rejected.
        long allTimeSecond = (eTimeCalendar.getTime().getTime() -sTimeCalendar.getTime().getTime())/1000;
        long allTimeMinute = allTimeSecond/60;
        if (allMinutes > allTimeMinute){
            CommonUtil.showPromptDialog(CommonwealJobConfirmUserInfo.instance, getResources().getString(R.string.prompt),
                    "工作时长不能大于开始结束时间差");
            return;
        }

        //编辑评价和意见
        replyContentCompany = etReplyContentCompany.getText().toString().trim();
        // The loading dialog shown next is hidden by JobConfirmThread's handler when the response
        // arrives.
        new Thread(new JobConfirmThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes the screen, and returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonwealJobConfirmUserInfo.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Overwritten by each onCreate, and read by listeners and handlers as their Context.
     */
    public static CommonwealJobConfirmUserInfo instance = null;
    /**
     * Kept so the success handler can return the launching Intent through setResult.
     */
    private Intent lastIntent;
    //公益岗数据
    private String jobId,workId,jobUserId,userId,jsonJobInfo, jsonUserInfo;
    //岗位参与确认数据
    private String confirmDate, beginTimeJob, endTimeJob, replyContentCompany, headImage;
    /**
     * volunteerMinute is the cap on credited minutes; allMinutes is the credit jobConfirm computes
     * and sends as volunteerminute; the praise fields default to 0 when the Intent has none.
     */
    private int volunteerMinute,allMinutes, praiseOnTimeCompany, praiseAttitudeCompany, praiseResultCompany, praiseCompany;

    /**
     * Read at the end of initControls and used by both worker threads for companyid.
     */
    private CompanyUserInfoModel nowCompany;
    private CircleImageView imgHeadImage;
    private TextView tvShowName,tvLevelName,tvVolunteerCode,tvMobilePhone;
    private EditText etTimeJob, etBeginTimeJob, etEndTimeJob, etVolunteerHour, etVolunteerMinute, etReplyContentCompany;
    private TextView tvSubsidyWorkMoney,tvPrizeName;
    /**
     * Shared by setVolunteerHour for parsing both timestamps.
     */
    private SimpleDateFormat dateTimeFormat;
    /**
     * setVolunteerHour writes the start and end Calendars, and jobConfirm reads them; nowCalendar
     * holds the time of the last confirm attempt.
     */
    private Calendar sTimeCalendar, eTimeCalendar, nowCalendar;

    /**
     * Runs two POST requests one after the other on a worker thread, stores the raw responses in
     * fields, then signals the handler. The Handler is built when this Runnable is constructed in
     * onCreate, on the main thread, so its callback runs on the main looper and may touch views.
     */
    private class LoadDataThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // An empty response skips binding for that part, and the loading dialog is hidden
                // in every case.
                if(!CommonwealJobConfirmUserInfo.this.jsonUserInfo.equals("")){//获取绑定用户信息
                    CommonwealJobConfirmUserInfo.this.bindUserInfo();
                }
                if(!CommonwealJobConfirmUserInfo.this.jsonJobInfo.equals("")){//获取绑定岗位信息
                    CommonwealJobConfirmUserInfo.this.bindJobInfo();
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String,Object> paras = new HashMap<>();
            paras.put("companyid", nowCompany.getCompanyID());
            paras.put("userid", userId);
            // These fields are written on the worker thread and read in the handler only after
            // sendMessage.
            CommonwealJobConfirmUserInfo.this.jsonUserInfo = HttpUtil.getJSONArrayByPost("GET_USER_INFO", paras, EnumUtil.AuthenticationType.普通认证);

            Map<String,Object> paras2 = new HashMap<>();
            paras2.put("jobid", jobId);
            CommonwealJobConfirmUserInfo.this.jsonJobInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB", paras2, EnumUtil.AuthenticationType.普通认证);

            Message message = Message.obtain();
            handler.sendMessage(message);
        }
    }

    /**
     * Posts the confirmation on a worker thread; its Handler is built on the main thread, because
     * jobConfirm runs from a dialog click, so the result is shown there.
     */
    private class JobConfirmThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String errorMsg = (String) msg.obj;
                // An arg1 of -1 is the success error type; success shows a toast, returns
                // RESULT_OK with the original Intent and closes the screen.
                if(msg.arg1 == -1){
                    //提交成功
                    CommonUtil.showToast(CommonwealJobConfirmUserInfo.instance, getResources().getString(R.string.confirm_success));
                    CommonwealJobConfirmUserInfo.this.setResult(RESULT_OK, lastIntent);
                    CommonwealJobConfirmUserInfo.instance.finish();
                }
                else{
                    // When the response was empty or unparsable, arg1 stays 0 from Message.obtain
                    // and obj stays null, so this branch runs.
                    CommonUtil.showPromptDialog(CommonwealJobConfirmUserInfo.instance, getResources().getString(R.string.prompt), errorMsg);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String,Object> paras2 = new HashMap<>();
            // volunteerminute carries the computed credit allMinutes, not the cap; the time
            // strings carry the seconds-suffixed values built in jobConfirm.
            paras2.put("companyid", nowCompany.getCompanyID());
            paras2.put("workid", workId);
            paras2.put("jobuserid", jobUserId);
            paras2.put("jobid", jobId);
            paras2.put("userid", userId);
            paras2.put("confirmdate", confirmDate);
            paras2.put("begintimejob", beginTimeJob);
            paras2.put("endtimejob", endTimeJob);
            paras2.put("volunteerminute", allMinutes);
            paras2.put("praiseontimecompany", praiseOnTimeCompany);
            paras2.put("praiseattitudecompany", praiseAttitudeCompany);
            paras2.put("praiseresultcompany", praiseResultCompany);
            paras2.put("praisecompany", praiseCompany);
            paras2.put("replycontentcompany", replyContentCompany);
            Message message = Message.obtain();
            // The network call runs here, off the main thread.
            String jsonJobConfirm = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_CONFIRM", paras2, EnumUtil.AuthenticationType.普通认证);
            if(!jsonJobConfirm.equals("")){
                // ErrorMessageModel supplies the error type for arg1 and the error text for obj.
                ErrorMessageModel error = FastJsonUtil.getJsonBean(jsonJobConfirm, ErrorMessageModel.class);
                if(error != null){
                    message.obj = error.getErrorInfo();
                    message.arg1 = error.getErrorType();//-1表示正常
                }
            }
            handler.sendMessage(message);
        }
    }
}
