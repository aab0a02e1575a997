/*
 * Runs the screen for creating or editing one volunteer job. On start it fetches the company's
 * limits on a worker thread and, when a job ID was passed in, the job itself. It then fills the
 * form on the UI thread from the returned JSON. Picker screens return their choices through
 * onActivityResult, keyed by the request-code constants. The paired option TextViews swap selected
 * and unselected icons while writing a matching int field, and most edits set isInfoChange, which
 * controls leaving the screen and submitting. Save, submit and delete each post to a named server
 * action from a Runnable whose Handler brings the result back to the UI thread.
 */
package com.velnoto.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.DateTimePickerUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form state lives in fields, not in the views. checkJobInput copies the remaining view text into
 * those fields just before a request, so the worker Runnables read only fields and never touch
 * views off the UI thread.
 */
public class CommonwealJobEdit extends BaseActivity {
    /**
     * Static handle to the current screen, assigned in onCreate before any listener is built.
     * Listeners, dialogs and Handlers use it as the Context and to call finish. Each new copy of
     * the screen overwrites it with itself.
     */
    public static CommonwealJobEdit instance = null;
    /**
     * Request codes passed to startActivityForResult by the pickers in initControls and matched in
     * onActivityResult. All values across both declarations must stay distinct, or a result would
     * reach the wrong branch. These are Integer objects and are unboxed when compared with the int
     * requestCode.
     */
    private static final Integer TO_SELECT_COMPANY_CHILD = 1, TO_SELECT_BASE_COMPANY = 2, TO_SELECT_COMMONWEAL_JOB_TYPE = 3, TO_SELECT_COMMONWEAL_JOB_TYPE2 = 6;
    /**
     * Codes 4 and 5 both open PhotoTaker; only the code tells a title image from an extra image on
     * return. Codes 7 to 9 are the subsidy, prize and prize-step pickers.
     */
    private static int TO_SELECT_TITLE_IMAGE = 4, TO_SELECT_OTHER_IMAGES = 5, TO_SELECT_SUBSIDY = 7, TO_SELECT_PRIZE = 8, TO_SELECT_PRIZE_STEP = 9;
    /**
     * Holds a title image picked in this session. It stays null when the title image already
     * exists on the server by name, and then SaveJobThread sends empty image data with that name.
     */
    private Bitmap bitmapTitleImage;
    /**
     * Kept parallel to photoNameOtherImagesList, index for index: a Bitmap for an image picked
     * here, or null for one already stored on the server. Both lists must grow and shrink
     * together, or the shown thumbnails and the uploaded data fall out of step.
     */
    private List<Bitmap> bitmapOtherImagesList;
    /**
     * Raw JSON strings written by LoadInitInfoThread on its worker thread and read by its Handler
     * on the UI thread. jsonJobInfo is set to an empty string when there is no job to load.
     */
    private String jsonCompanyInfo, jsonJobInfo;
    /**
     * Logged-in company read from shared preferences in initInfo. Its company ID and company-user
     * ID go into every request.
     */
    private CompanyUserInfoModel nowCompany;
    /**
     * Display pattern for the three time fields. The pickers and bindJobInfo both use it, so text
     * written by one can be parsed back by the other.
     */
    private SimpleDateFormat dfForPicker;
    private EditText etJobName, etVolunteerHour, etVolunteerMinute,etSignUpMax, etBeginTimeSignUp, etBeginTimeJob, etEndTimeJob,
            etInfoContent,etCheckRange;
    private ImageView imgTitleImage;
    private RelativeLayout layoutForCompany, layoutIsUploadImage,layoutCheckRange,
            layoutSignUpMax, layoutGetPrizeStep, layoutIsReason;
    private LinearLayout layoutOtherImages,layoutCheck;
    private TextView tvIsCompanyName, tvForCompany,tvChildCompany, tvJobType, tvJobNameColor1, tvJobNameColor2,
            rbBusinessType1, rbBusinessType2,tvVolunteerHourTitle,tvVolunteerValue,tvVolunteerValueTip,
            rbIsUploadImage1,rbIsUploadImage0,rbCheckType1,rbCheckType2,rbIsCheckRange1,rbIsCheckRange0,rbNeedSignUpConfirm1,rbNeedSignUpConfirm0,
            rbHasSignUpMax1,rbHasSignUpMax0,tvSignUpMaxUnit, tvSubsidySelect, tvPrizeSelect,
            tvGetPrizeStep, tvIsReason;
    private Button btnAddOtherImages, btnSubmitApproval, btnDelete;
    /**
     * Most of these are choice codes (1/0 or 1/2) written by the option listeners and sent to the
     * server unchanged. volunteerMinute is the total duration in minutes. maxDayWorkTime and
     * companySignUpMax are company caps that checkJobInput enforces.
     */
    private int businessType,maxDayWorkTime,volunteerMinute,isUploadImage,checkType,isCheckRange,checkRange,needSignUpConfirm,isCompany,hasSignUpMax,
            companySignUpMax,signUpMax,subsidyType,prizeType,getPrizeStep,isRePub,isApproval;
    /**
     * minuteToHeartNum is the V-point rate per minute, so points = minutes × rate. volunteerValue
     * caches that product for the save request. subsidyWork is the subsidy amount shown with the 元
     * unit.
     */
    private double minuteToHeartNum,volunteerValue,subsidyWork;
    /**
     * The hour and minute strings mirror the two duration fields. Each duration watcher reads the
     * other one's string, and checkJobInput parses both. checkJobInput rewrites the three time
     * strings into the server's date format.
     */
    private String volunteerHourString,volunteerMinuteString,maxDayWorkTimeString,jobId,jobName,jobNameColor,selectedChildId,enterpriseId,enterpriseName,typeIds,typeNames,
            beginTimeSignUp,beginTimeJob,endTimeJob,infoContent,titleImage,prizeDistributeId,prizeName;
    /**
     * File names of the extra images in display order: server names for loaded images, and random
     * UUID names ending in .png for new ones.
     */
    private List<String> photoNameOtherImagesList;
    /**
     * Unsaved-edit flag, set by nearly every edit and cleared only after a successful save or at
     * load. While it is true, leaving asks for confirmation and Submit for approval refuses to
     * run, since the server copy would not match the form.
     */
    private boolean isInfoChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before any content is set, so this call must stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_edit);
        setTheme(android.R.style.Theme_Holo_Light);
        // Must be set before initControls and initInfo, because the listeners, dialogs and the
        // load thread's Handler all refer to instance.
        instance = this;
        // Views are looked up first because initInfo shows or hides btnSubmitApproval and
        // btnDelete, and the load Handler writes into many views.
        initControls();
        initInfo();
    }

    /**
     * Looks up each view and attaches its listener. The listeners run only after this method
     * returns, so a listener may refer to a view that is looked up further down.
     */
    private void initControls() {
        etJobName = (EditText) this.findViewById(R.id.etJobName);
        // The job-name watcher is attached only once the field gains focus. The setText in
        // bindJobInfo therefore does not mark a freshly loaded job as edited.
        etJobName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etJobName.addTextChangedListener(watcherJobName);
                }
            }
        });
        tvJobNameColor1 = (TextView) this.findViewById(R.id.tvJobNameColor1);
        // First of the two name-color options: it stores white as a hex string and swaps the icons
        // on the two labels. setBounds is needed because setCompoundDrawables draws a drawable
        // only within bounds that have already been set.
        this.findViewById(R.id.rbJobNameColor1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                jobNameColor = "#FFFFFF";
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvJobNameColor1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvJobNameColor2.setCompoundDrawables(drawable, null, null, null);
                isInfoChange = true;
            }
        });
        tvJobNameColor2 = (TextView) this.findViewById(R.id.tvJobNameColor2);
        // Second color option; it stores the dark grey that initInfo also uses as the default.
        this.findViewById(R.id.rbJobNameColor2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                jobNameColor = "#333333";
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvJobNameColor1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvJobNameColor2.setCompoundDrawables(drawable, null, null, null);
                isInfoChange = true;
            }
        });
        tvJobType = (TextView) this.findViewById(R.id.tvJobType);
        // Passes the current type IDs and names to the type picker. The reply arrives under
        // TO_SELECT_COMMONWEAL_JOB_TYPE.
        tvJobType.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, CommonwealJobTypeSelect.class);
                intent.putExtra("JobID", jobId);
                intent.putExtra("TypeIDs", typeIds);
                intent.putExtra("TypeNames", typeNames);
                startActivityForResult(intent, TO_SELECT_COMMONWEAL_JOB_TYPE);
            }
        });
        tvIsCompanyName = (TextView) this.findViewById(R.id.tvIsCompanyName);
        // Picks the IsCompany value. onActivityResult shows the enterprise row for any result
        // other than 1.
        tvIsCompanyName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, CommonwealJobType2Select.class);
                intent.putExtra("JobID", jobId);
                intent.putExtra("IsCompany", isCompany);
                startActivityForResult(intent, TO_SELECT_COMMONWEAL_JOB_TYPE2);
            }
        });
        layoutForCompany = (RelativeLayout) this.findViewById(R.id.layoutForCompany);
        tvForCompany = (TextView) this.findViewById(R.id.tvForCompany);
        // Enterprise picker. Its ID is required by checkJobInput when isCompany is 2.
        tvForCompany.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, EnterpriseSelect.class);
                intent.putExtra("EnterpriseID", enterpriseId);
                intent.putExtra("EnterpriseName", enterpriseName);
                startActivityForResult(intent, TO_SELECT_BASE_COMPANY);
            }
        });
        tvChildCompany = (TextView) this.findViewById(R.id.tvChildCompany);
        // Picker for the child company, whose ID is stored as selectedChildId. checkJobInput
        // rejects an empty selectedChildId.
        tvChildCompany.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, CompanyChildSelect.class);
                intent.putExtra("ChildID", selectedChildId);
                startActivityForResult(intent, TO_SELECT_COMPANY_CHILD);
            }
        });
        rbBusinessType2 = (TextView) this.findViewById(R.id.rbBusinessType2);
        // Business type 2: the entered duration is the exact time credited. The points preview and
        // the per-hour rate tip appear, the upload-image choice is shown and the check-in block is
        // hidden. With the default rate, 0.0166666666666667 × 60 rounds at three places to 1.0
        // point per hour.
        rbBusinessType2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                businessType = 2;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbBusinessType2.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbBusinessType1.setCompoundDrawables(drawable, null, null, null);
                tvVolunteerHourTitle.setText("固定时长");
                tvVolunteerValue.setVisibility(View.VISIBLE);
                BigDecimal bigDecimal= new BigDecimal(minuteToHeartNum * 60);
                tvVolunteerValueTip.setText("此类工作根据分钟计算V积分，1小时 = "  +  bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() + " V积分");
                layoutIsUploadImage.setVisibility(View.VISIBLE);
                layoutCheck.setVisibility(View.GONE);
                isInfoChange = true;
            }
        });
        rbBusinessType1 = (TextView) this.findViewById(R.id.rbBusinessType1);
        // Business type 1: the duration is a per-day upper limit. The points preview is hidden and
        // the tip quotes maxDayWorkTimeString, which stays empty until company info has loaded.
        rbBusinessType1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                businessType = 1;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbBusinessType2.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbBusinessType1.setCompoundDrawables(drawable, null, null, null);
                tvVolunteerHourTitle.setText("上限时长");
                tvVolunteerValue.setVisibility(View.GONE);
                tvVolunteerValueTip.setText("工作确认每天时长数量（最大" + maxDayWorkTimeString + "）");
                layoutIsUploadImage.setVisibility(View.GONE);
                layoutCheck.setVisibility(View.VISIBLE);
                isInfoChange = true;
            }
        });
        tvVolunteerHourTitle = (TextView) this.findViewById(R.id.tvVolunteerHourTitle);
        etVolunteerHour = (EditText) this.findViewById(R.id.etVolunteerHour);
        etVolunteerMinute = (EditText) this.findViewById(R.id.etVolunteerMinute);
        tvVolunteerValue = (TextView) this.findViewById(R.id.tvVolunteerValue);
        tvVolunteerValueTip = (TextView) this.findViewById(R.id.tvVolunteerValueTip);
        // Recomputes the points preview from both duration fields: hours × 60 plus the minute
        // string stored by the other watcher. Text that does not parse counts as 0. Example: hours
        // "2" and minutes "30" give 150 minutes, and at the default rate the preview reads 2.5
        // points.
        etVolunteerHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stored in a field because the minute watcher and checkJobInput read it rather
                // than the view.
                volunteerHourString = etVolunteerHour.getText().toString().trim();
                int hour = 0, tempNumber = 0;
                if (!volunteerHourString.equals("")) {
                    try {
                        hour = Integer.parseInt(volunteerHourString);
                    } catch (Exception error) {
                    }
                    // From here on, hour holds minutes, not hours.
                    hour = hour * 60;
                }
                if (!volunteerMinuteString.equals("")) {
                    try {
                        tempNumber = Integer.parseInt(volunteerMinuteString);
                    } catch (Exception error) {
                    }
                    hour = hour + tempNumber;
                }
                // A total of 0 shows the prompt text in place of a value, and volunteerValue keeps
                // its last computed amount.
                if (hour == 0) {
                    tvVolunteerValue.setText("请输入固定时长");
                } else {
                    volunteerValue = hour * minuteToHeartNum;
                    BigDecimal bigDecimal= new BigDecimal(volunteerValue);
                    tvVolunteerValue.setText("可获得" + bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() + " V积分");
                }
                isInfoChange = true;
            }
        });
        // Mirror of the hour watcher with the roles swapped. It also caps the minute field at 59.
        etVolunteerMinute.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                volunteerMinuteString = etVolunteerMinute.getText().toString().trim();
                int hour = 0, tempNumber = 0;
                if (!volunteerMinuteString.equals("")) {
                    try {
                        hour = Integer.parseInt(volunteerMinuteString);
                    } catch (Exception error) {
                    }
                    // Minutes above 59 are cut to 59. The setText re-enters this watcher, which
                    // then parses 59 and does not cut again, so the re-entry stops after one extra
                    // pass. Example: typing "75" leaves "59".
                    if (hour > 59) {
                        volunteerMinuteString = "59";
                        etVolunteerMinute.setText(volunteerMinuteString);
                        hour = 59;
                    }
                }
                if (!volunteerHourString.equals("")) {
                    try {
                        tempNumber = Integer.parseInt(volunteerHourString);
                    } catch (Exception error) {
                    }
                    // Hours from the other field are added as minutes, e.g. "1" hour plus 59
                    // minutes gives 119.
                    hour = hour + tempNumber * 60;
                }
                if (hour == 0) {
                    tvVolunteerValue.setText("请输入固定时长");
                } else {
                    volunteerValue = hour * minuteToHeartNum;
                    BigDecimal bigDecimal= new BigDecimal(volunteerValue);
                    tvVolunteerValue.setText("可获得" + bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() + " V积分");
                }
                isInfoChange = true;
            }
        });
        layoutIsUploadImage = (RelativeLayout) this.findViewById(R.id.layoutIsUploadImage);
        rbIsUploadImage1 = (TextView) this.findViewById(R.id.rbIsUploadImage1);
        // Upload-image option 1. Its row is visible only for business type 2, but the value is
        // sent for both types.
        rbIsUploadImage1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                isUploadImage = 1;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbIsUploadImage1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbIsUploadImage0.setCompoundDrawables(drawable, null, null, null);
                isInfoChange = true;
            }
        });
        rbIsUploadImage0 = (TextView) this.findViewById(R.id.rbIsUploadImage0);
        // Upload-image option 0. It swaps the icons the other way.
        rbIsUploadImage0.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                isUploadImage = 0;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbIsUploadImage1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbIsUploadImage0.setCompoundDrawables(drawable, null, null, null);
                isInfoChange = true;
            }
        });
        etBeginTimeSignUp = (EditText) this.findViewById(R.id.etBeginTimeSignUp);
        // Seeds the picker with the field's text when it parses with dfForPicker. Empty or
        // unparseable text throws, and the fallback uses today at 08:00, because digits in a
        // SimpleDateFormat pattern are copied as literal text. The picker writes the chosen time
        // into the field, and the form counts as edited as soon as the picker opens.
        etBeginTimeSignUp.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String time = "";
                Calendar calendar = Calendar.getInstance();
                try {
                    time = etBeginTimeSignUp.getText().toString().trim();
                    calendar.setTime(dfForPicker.parse(time));
                    time = dfForPicker.format(calendar.getTime());
                } catch (Exception error) {
                    time = new SimpleDateFormat("yyyy年MM月dd日 08:00").format(calendar.getTime());
                }
                DateTimePickerUtil cdp = new DateTimePickerUtil(instance, time);
                cdp.dateTimePicKDialog(etBeginTimeSignUp);
                isInfoChange = true;
            }
        });
        etBeginTimeJob = (EditText) this.findViewById(R.id.etBeginTimeJob);
        // Same seeding as the sign-up start. checkJobInput rejects a job start earlier than the
        // sign-up start.
        etBeginTimeJob.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String time = "";
                Calendar calendar = Calendar.getInstance();
                try {
                    time = etBeginTimeJob.getText().toString().trim();
                    calendar.setTime(dfForPicker.parse(time));
                    time = dfForPicker.format(calendar.getTime());
                } catch (Exception error) {
                    time = new SimpleDateFormat("yyyy年MM月dd日 08:00").format(calendar.getTime());
                }
                DateTimePickerUtil cdp = new DateTimePickerUtil(instance, time);
                cdp.dateTimePicKDialog(etBeginTimeJob);
                isInfoChange = true;
            }
        });
        etEndTimeJob = (EditText) this.findViewById(R.id.etEndTimeJob);
        // Same seeding again. checkJobInput requires the end to be after the job start and not
        // earlier than the current time.
        etEndTimeJob.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String time = "";
                Calendar calendar = Calendar.getInstance();
                try {
                    time = etEndTimeJob.getText().toString().trim();
                    calendar.setTime(dfForPicker.parse(time));
                    time = dfForPicker.format(calendar.getTime());
                } catch (Exception error) {
                    time = new SimpleDateFormat("yyyy年MM月dd日 08:00").format(calendar.getTime());
                }
                DateTimePickerUtil cdp = new DateTimePickerUtil(instance, time);
                cdp.dateTimePicKDialog(etEndTimeJob);
                isInfoChange = true;
            }
        });
        // Block holding the check-type and check-range choices. The business-type listeners show
        // it for type 1 and hide it for type 2.
        layoutCheck = (LinearLayout) this.findViewById(R.id.layoutCheck);
        rbCheckType1 = (TextView) this.findViewById(R.id.rbCheckType1);
        // Check type 1. bindJobInfo maps every loaded value other than 2 to this option.
        rbCheckType1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                checkType = 1;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbCheckType1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbCheckType2.setCompoundDrawables(drawable, null, null, null);
                isInfoChange = true;
            }
        });
        rbCheckType2 = (TextView) this.findViewById(R.id.rbCheckType2);
        // Check type 2. It swaps the icons so that only this option shows as selected.
        rbCheckType2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                checkType = 2;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbCheckType1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbCheckType2.setCompoundDrawables(drawable, null, null, null);
                isInfoChange = true;
            }
        });
        rbIsCheckRange1 = (TextView) this.findViewById(R.id.rbIsCheckRange1);
        // Turns the range check on and shows the range input. For type 1 jobs checkJobInput then
        // requires a value from 1000 to 1500.
        rbIsCheckRange1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                isCheckRange = 1;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbIsCheckRange1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbIsCheckRange0.setCompoundDrawables(drawable, null, null, null);
                layoutCheckRange.setVisibility(View.VISIBLE);
                isInfoChange = true;
            }
        });
        rbIsCheckRange0 = (TextView) this.findViewById(R.id.rbIsCheckRange0);
        // Turns the range check off and hides its input. checkRange keeps its last value and is
        // still sent with the save.
        rbIsCheckRange0.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                isCheckRange = 0;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbIsCheckRange1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbIsCheckRange0.setCompoundDrawables(drawable, null, null, null);
                layoutCheckRange.setVisibility(View.GONE);
                isInfoChange = true;
            }
        });
        layoutCheckRange = (RelativeLayout) this.findViewById(R.id.layoutCheckRange);
        etCheckRange = (EditText) this.findViewById(R.id.etCheckRange);
        rbNeedSignUpConfirm1 = (TextView) this.findViewById(R.id.rbNeedSignUpConfirm1);
        // Sign-up confirmation on. A prize step of 1 is cleared under this setting, while choosing
        // confirmation off clears step 2 instead. needSignUpConfirm is also passed to the step
        // picker.
        rbNeedSignUpConfirm1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                needSignUpConfirm = 1;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbNeedSignUpConfirm1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbNeedSignUpConfirm0.setCompoundDrawables(drawable, null, null, null);
                if (getPrizeStep == 1) {
                    getPrizeStep = 0;
                    tvGetPrizeStep.setText("");
                }
                isInfoChange = true;
            }
        });
        rbNeedSignUpConfirm0 = (TextView) this.findViewById(R.id.rbNeedSignUpConfirm0);
        rbNeedSignUpConfirm0.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                needSignUpConfirm = 0;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbNeedSignUpConfirm1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbNeedSignUpConfirm0.setCompoundDrawables(drawable, null, null, null);
                if (getPrizeStep == 2) {
                    getPrizeStep = 0;
                    tvGetPrizeStep.setText("");
                }
                isInfoChange = true;
            }
        });
        rbHasSignUpMax1 = (TextView) this.findViewById(R.id.rbHasSignUpMax1);
        // Turns the sign-up cap on and shows its input. checkJobInput then requires a number from
        // 1 to companySignUpMax.
        rbHasSignUpMax1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                hasSignUpMax = 1;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbHasSignUpMax1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbHasSignUpMax0.setCompoundDrawables(drawable, null, null, null);
                layoutSignUpMax.setVisibility(View.VISIBLE);
                isInfoChange = true;
            }
        });
        rbHasSignUpMax0 = (TextView) this.findViewById(R.id.rbHasSignUpMax0);
        // Turns the sign-up cap off and hides the input. signUpMax is left as it was and still
        // sent.
        rbHasSignUpMax0.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                hasSignUpMax = 0;
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbHasSignUpMax1.setCompoundDrawables(drawable, null, null, null);
                drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbHasSignUpMax0.setCompoundDrawables(drawable, null, null, null);
                layoutSignUpMax.setVisibility(View.GONE);
                isInfoChange = true;
            }
        });
        layoutSignUpMax = (RelativeLayout) this.findViewById(R.id.layoutSignUpMax);
        etSignUpMax = (EditText) this.findViewById(R.id.etSignUpMax);
        // Watcher attached on focus, as with the job name, so loading a job with a cap does not
        // mark the form as edited.
        etSignUpMax.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etSignUpMax.addTextChangedListener(watcherSignUpMax);
                }
            }
        });
        // Unit label; its text is replaced with the company cap once company info arrives.
        tvSignUpMaxUnit = (TextView) this.findViewById(R.id.tvSignUpMaxUnit);
        tvSubsidySelect = (TextView) this.findViewById(R.id.tvSubsidySelect);
        // Sends the current amount and type so the subsidy picker starts from them. The reply
        // arrives under TO_SELECT_SUBSIDY.
        tvSubsidySelect.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, CommonwealJobSubsidySelect.class);
                intent.putExtra("SubsidyWork", subsidyWork);
                intent.putExtra("SubsidyType", subsidyType);
                startActivityForResult(intent, TO_SELECT_SUBSIDY);
            }
        });
        tvPrizeSelect = (TextView) this.findViewById(R.id.tvPrizeSelect);
        tvPrizeSelect.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, CommonwealJobPrizeSelect.class);
                intent.putExtra("PrizeDistributeID", prizeDistributeId);
                intent.putExtra("PrizeName", prizeName);
                intent.putExtra("PrizeType", prizeType);
                // ShowPrizeType is 1 for daily-limit jobs and 0 for fixed-duration jobs. Any other
                // businessType sends no ShowPrizeType extra.
                if (businessType == 1) {
                    //上限时长
                    intent.putExtra("ShowPrizeType", 1);
                } else if (businessType == 2) {
                    //固定时长
                    intent.putExtra("ShowPrizeType", 0);
                }
                startActivityForResult(intent, TO_SELECT_PRIZE);
            }
        });
        layoutGetPrizeStep = (RelativeLayout) this.findViewById(R.id.layoutGetPrizeStep);
        tvGetPrizeStep = (TextView) this.findViewById(R.id.tvGetPrizeStep);
        tvGetPrizeStep.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The step picker receives every setting that the step rules depend on: business
                // type, confirmation setting and prize type.
                Intent intent = new Intent(instance, CommonwealJobPrizeStepSelect.class);
                intent.putExtra("GetPrizeStep", getPrizeStep);
                intent.putExtra("BusinessType", businessType);
                intent.putExtra("NeedSignUpConfirm", needSignUpConfirm);
                intent.putExtra("PrizeType", prizeType);
                startActivityForResult(intent, TO_SELECT_PRIZE_STEP);
            }
        });
        etInfoContent = (EditText) this.findViewById(R.id.etInfoContent);
        // Same focus-attached pattern for the description. checkJobInput later overwrites
        // infoContent with the trimmed text.
        etInfoContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etInfoContent.addTextChangedListener(watcherInfoContent);
                }

            }
        });
        imgTitleImage = (ImageView) this.findViewById(R.id.imgTitleImage);
        imgTitleImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Title image; the reply is handled under TO_SELECT_TITLE_IMAGE in
                // onActivityResult.
                Intent intent = new Intent(instance, PhotoTaker.class);
                startActivityForResult(intent, TO_SELECT_TITLE_IMAGE);
            }
        });
        layoutOtherImages = (LinearLayout) this.findViewById(R.id.layoutOtherImages);
        btnAddOtherImages = (Button) this.findViewById(R.id.btnAddOtherImages);
        btnAddOtherImages.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Adds one extra image per trip to the photo screen. bindOtherImages hides this
                // button once five images are listed.
                Intent intent = new Intent(instance, PhotoTaker.class);
                startActivityForResult(intent, TO_SELECT_OTHER_IMAGES);
            }
        });
        layoutIsReason = (RelativeLayout) this.findViewById(R.id.layoutIsReason);
        tvIsReason = (TextView) this.findViewById(R.id.tvIsReason);
        this.findViewById(R.id.btnSave).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Save sends isApproval 1 as part of the edit request.
                isApproval = 1;
                saveJob();
            }
        });
        btnSubmitApproval = (Button) this.findViewById(R.id.btnSubmitApproval);
        btnSubmitApproval.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Submission is allowed only when nothing is unsaved. The submit request carries
                // only the job ID, so the server copy must already match the form; otherwise a
                // prompt asks the user to save first.
                if (!isInfoChange) {
                    AlertDialogCustom dialogCustom = new AlertDialogCustom(CommonwealJobEdit.instance, CommonwealJobEdit.instance.getResources().getString(R.string.prompt),
                            getResources().getString(R.string.submit_approval_tip),
                            getResources().getString(R.string.sure), CommonwealJobEdit.instance.getResources().getString(R.string.cancel), true,
                            new AlertDialogCustom.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(boolean isYes) {
                                    if (isYes) {
                                        // The flag is set before submitApprovalJob, which re-runs
                                        // checkJobInput on the current form before starting the
                                        // thread.
                                        CommonwealJobEdit.this.isApproval = 2;
                                        submitApprovalJob();
                                    }
                                }
                            });
                    dialogCustom.show();
                } else {
                    CommonUtil.showPromptDialog(CommonwealJobEdit.instance, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.not_save_tip));
                }
            }
        });
        btnDelete = (Button) this.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Deletion always asks first; deleteJob runs only on confirmation.
                AlertDialogCustom dialogCustom = new AlertDialogCustom(CommonwealJobEdit.instance, CommonwealJobEdit.instance.getResources().getString(R.string.prompt),
                        getResources().getString(R.string.delete_commonweal_job_tip),
                        getResources().getString(R.string.sure), CommonwealJobEdit.instance.getResources().getString(R.string.cancel), true,
                        new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isYes) {
                                if (isYes) {
                                    deleteJob();
                                }
                            }
                        });
                dialogCustom.show();
            }
        });
        this.findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Same rule as the Back key in onKeyDown: confirm when unsaved edits exist,
                // otherwise close at once.
                if (isInfoChange) {
                    AlertDialogCustom dialogCustom = new AlertDialogCustom(CommonwealJobEdit.instance, CommonwealJobEdit.instance.getResources().getString(R.string.prompt),
                            getResources().getString(R.string.edit_sure_back), getResources().getString(R.string.sure),
                            CommonwealJobEdit.instance.getResources().getString(R.string.cancel), true,
                            new AlertDialogCustom.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(boolean isYes) {
                                    if (isYes) {
                                        CommonwealJobEdit.instance.finish();
                                    }
                                }
                            });
                    dialogCustom.show();
                } else {
                    CommonwealJobEdit.instance.finish();
                }
            }
        });
    }

    /**
     * Reads the job ID and the IsRePub flag from the launching Intent, resets every form field to
     * its new-job value, and then starts the load thread. The resets must come first, because
     * bindJobInfo overwrites only what it can parse, and the duration watchers read
     * volunteerHourString and volunteerMinuteString, which must not be null.
     */
    private void initInfo() {
        Intent intent = getIntent();
        jobId = intent.getStringExtra("JobID");
        isRePub = intent.getIntExtra("IsRePub", 0);
        // Submit and Delete need a job on the server, so they are hidden for a new job.
        // SaveJobThread shows them after the first successful save.
        if (jobId != null && !jobId.equals("")) {
            btnSubmitApproval.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnSubmitApproval.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }
        businessType = 1;
        isUploadImage = 1;
        //每分钟兑换V积分的数值
        minuteToHeartNum = 0.0166666666666667;
        //每天工作时长上限（分钟）
        maxDayWorkTime = 12;
        maxDayWorkTimeString = "";
        //时长输入框
        volunteerHourString = "";
        volunteerMinuteString = "";
        volunteerMinute = 0;
        volunteerValue = 0;
        jobName = "";
        jobNameColor = "#333333";
        selectedChildId = "";
        isCompany = 1;
        enterpriseId = "";
        //工作类型ID
        typeIds = "";
        checkType = 1;
        isCheckRange = 1;
        checkRange = 0;
        hasSignUpMax = 1;
        // Default sign-up cap, replaced by the company's SignUpMax on load.
        companySignUpMax = 100;
        signUpMax = 0;
        beginTimeSignUp = "";
        beginTimeJob = "";
        endTimeJob = "";
        needSignUpConfirm = 1;
        subsidyType = 0;
        subsidyWork = 0;
        prizeType = 0;
        prizeDistributeId = "";
        prizeName = "";
        getPrizeStep = 0;
        infoContent = "";
        titleImage = "";
        photoNameOtherImagesList = new ArrayList<String>();
        bitmapOtherImagesList = new ArrayList<Bitmap>();
        isApproval = 0;
        // Starts unedited. Field defaults are set directly and do not trigger any watcher.
        isInfoChange = false;
        nowCompany = new SharedPreferencesUtil(instance).getLoginCompany();
        dfForPicker = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // The Runnable, and with it its Handler, is built here on the UI thread, so the Handler's
        // callback runs on the UI thread. That callback hides the loading dialog shown on the next
        // line; the hide cannot run first, because it waits in the UI queue behind this method.
        new Thread(new LoadInitInfoThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A cancelled picker returns a different code and changes
        // nothing.
        if (resultCode == -1) {
            if (requestCode == TO_SELECT_COMPANY_CHILD) {
                selectedChildId = data.getStringExtra("ChildID");
                String childCompanyName = data.getStringExtra("CompanyName");
                tvChildCompany.setText(childCompanyName);
                isInfoChange = true;
            } else if (requestCode == TO_SELECT_BASE_COMPANY) {
                enterpriseId = data.getStringExtra("EnterpriseID");
                enterpriseName = data.getStringExtra("EnterpriseName");
                tvForCompany.setText(enterpriseName);
                isInfoChange = true;
            } else if (requestCode == TO_SELECT_COMMONWEAL_JOB_TYPE) {
                typeIds = data.getStringExtra("TypeIDs");
                typeNames = data.getStringExtra("TypeNames");
                // Type names come back comma-joined, and a space is added after each comma for
                // display. Example: "A,B" shows as "A, B".
                tvJobType.setText(typeNames.replace(",", ", "));
                isInfoChange = true;
            } else if (requestCode == TO_SELECT_COMMONWEAL_JOB_TYPE2) {
                String typeName = data.getStringExtra("IsComapnyName");
                isCompany = data.getIntExtra("IsCompany", 1);
                tvIsCompanyName.setText(typeName);
                // IsCompany 1 hides the enterprise row. Any other value shows it, and
                // checkJobInput then requires an enterprise only when the value is 2.
                if (isCompany == 1) {
                    layoutForCompany.setVisibility(View.GONE);
                } else {
                    layoutForCompany.setVisibility(View.VISIBLE);
                }
                isInfoChange = true;
            }  else if (requestCode == TO_SELECT_SUBSIDY) {
                double tempSubsidyWork = data.getDoubleExtra("SubsidyWork", 0);
                int tempSubsidyType = data.getIntExtra("SubsidyType", 0);
                // Only a real change marks the form as edited. Subsidy type 1 shows the one-off
                // text, type 2 the hourly text, and any other type clears the label.
                if (tempSubsidyWork != subsidyWork || tempSubsidyType != subsidyType) {
                    subsidyWork = tempSubsidyWork;
                    subsidyType = tempSubsidyType;
                    if (subsidyType == 1) {
                        tvSubsidySelect.setText("一次性补贴 " + subsidyWork + " 元");
                    } else if (subsidyType == 2) {
                        tvSubsidySelect.setText("按小时补贴 " + subsidyWork + " 元");
                    } else {
                        tvSubsidySelect.setText("");
                    }
                    isInfoChange = true;
                }
            } else if (requestCode == TO_SELECT_PRIZE) {
                String distributeId = data.getStringExtra("PrizeDistributeID");
                prizeName = data.getStringExtra("PrizeName");
                int tempPrizeType = data.getIntExtra("PrizeType", 0);
                // The prize label and the edited flag change only when the distribution ID or
                // prize type differs from before.
                if (!distributeId.equals(prizeDistributeId) || tempPrizeType != prizeType) {
                    prizeDistributeId = distributeId;
                    prizeType = tempPrizeType;
                    tvPrizeSelect.setText(prizeName);
                    isInfoChange = true;
                }
                // An empty distribution ID means no prize, so the step row is hidden and the step
                // cleared.
                if (!distributeId.equals("")) {
                    layoutGetPrizeStep.setVisibility(View.VISIBLE);
                } else {
                    layoutGetPrizeStep.setVisibility(View.GONE);
                    getPrizeStep = 0;
                    tvGetPrizeStep.setText("");
                }
                // With prize type 2, steps below 5 are cleared, so checkJobInput will ask for a
                // new step. Example: step 3 becomes 0, while step 5 is kept.
                if (prizeType == 2) {
                    //奖品类型为2时，领取条件小于5则重置
                    if (getPrizeStep < 5) {
                        getPrizeStep = 0;
                        tvGetPrizeStep.setText("");
                    }
                }
            } else if (requestCode == TO_SELECT_PRIZE_STEP) {
                String stepName = data.getStringExtra("StepName");
                int stepValue = data.getIntExtra("StepValue", 0);
                // The step label and the edited flag change only when the step value actually
                // differs.
                if (stepValue != getPrizeStep) {
                    getPrizeStep = stepValue;
                    tvGetPrizeStep.setText(stepName);
                    isInfoChange = true;
                }
            } else if (requestCode == TO_SELECT_TITLE_IMAGE) {
                // The result's "output" extra is read as the image Uri and loaded through the
                // content resolver. A successful load gets a new random name ending in .png, which
                // SaveJobThread sends together with the image data. A null data Intent or a failed
                // read is swallowed, and titleImage stays as it was.
                Uri uri = null;
                try {
                    uri = (Uri) data.getExtras().get("output");
                    try {
                        bitmapTitleImage = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), uri);
                    } catch (Exception error) {
                    }
                    if (bitmapTitleImage != null) {
                        String photoName = java.util.UUID.randomUUID().toString();
                        titleImage = photoName + ".png";
                        imgTitleImage.setImageBitmap(bitmapTitleImage);
                        isInfoChange = true;
                    }
                } catch (Exception error) {
                }
            } else if (requestCode == TO_SELECT_OTHER_IMAGES) {
                // A name and a bitmap are appended only after the bitmap has loaded, which keeps
                // the two lists the same length.
                Uri uri = null;
                String photoName = "";
                Bitmap bitmap = null;
                try {
                    uri = (Uri) data.getExtras().get("output");
                    try {
                        photoName = java.util.UUID.randomUUID().toString();
                        photoName = photoName + ".png";
                        bitmap = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), uri);
                        photoNameOtherImagesList.add(photoName);
                        bitmapOtherImagesList.add(bitmap);
                        bindOtherImages();
                        isInfoChange = true;
                    } catch (Exception error) {
                    }

                } catch (Exception error) {
                }
            }
        }
    }

    /**
     * Copies a loaded job map into fields and views. Numeric fields are parsed in try blocks, so a
     * missing or non-numeric value keeps the initInfo default, while string fields are read with
     * toString and need their keys present. It must run after the company settings are applied,
     * because it uses maxDayWorkTimeString and minuteToHeartNum.
     */
    private void bindJobInfo(Map<String, Object> infoMap) {
        try {
            businessType = Integer.parseInt(infoMap.get("BusinessType").toString());
        } catch (Exception error) {
        }
        // Draws the same icons and labels as the business-type listeners, without marking the form
        // as edited.
        if (businessType == 1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbBusinessType1.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbBusinessType2.setCompoundDrawables(drawable, null, null, null);
            tvVolunteerHourTitle.setText("上限时长");
            tvVolunteerValue.setVisibility(View.GONE);
            tvVolunteerValueTip.setText("工作确认每天时长数量（最大" + maxDayWorkTimeString + "）");
            layoutIsUploadImage.setVisibility(View.GONE);
        } else if (businessType == 2) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbBusinessType2.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbBusinessType1.setCompoundDrawables(drawable, null, null, null);
            tvVolunteerHourTitle.setText("固定时长");
            tvVolunteerValue.setVisibility(View.VISIBLE);
            BigDecimal bigDecimal= new BigDecimal(minuteToHeartNum * 60);
            tvVolunteerValueTip.setText("此类工作根据分钟计算V积分，1小时 = "  +  bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() + " V积分");
            layoutIsUploadImage.setVisibility(View.VISIBLE);
            layoutCheck.setVisibility(View.GONE);
        }
        try {
            isUploadImage = Integer.parseInt(infoMap.get("IsUploadImage").toString());
        } catch (Exception error) {
        }
        if (isUploadImage == 1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbIsUploadImage1.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbIsUploadImage0.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbIsUploadImage1.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbIsUploadImage0.setCompoundDrawables(drawable, null, null, null);
        }
        jobName = infoMap.get("JobName").toString();
        etJobName.setText(jobName);
        jobNameColor = infoMap.get("JobNameColor").toString();
        // Any stored color other than exactly "#FFFFFF" shows the second option as selected.
        if (jobNameColor.equals("#FFFFFF")) {
            Drawable drawable = CommonwealJobEdit.this.getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvJobNameColor1.setCompoundDrawables(drawable, null, null, null);
            drawable = CommonwealJobEdit.this.getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvJobNameColor2.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = CommonwealJobEdit.this.getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvJobNameColor1.setCompoundDrawables(drawable, null, null, null);
            drawable = CommonwealJobEdit.this.getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvJobNameColor2.setCompoundDrawables(drawable, null, null, null);
        }
        selectedChildId = infoMap.get("ChildID").toString();
        tvChildCompany.setText(infoMap.get("ChildCompanyName").toString());
        try {
            isCompany = Integer.parseInt(infoMap.get("IsCompany").toString());
        } catch (Exception error) {
        }
        // Only IsCompany 2 loads the enterprise and shows its row. Other values leave the
        // IsCompany label and the row as the layout defines them.
        if (isCompany == 2) {
            tvIsCompanyName.setText(getString(R.string.is_company_job_2));
            enterpriseId = infoMap.get("EnterpriseID").toString();
            enterpriseName = infoMap.get("EnterpriseName").toString();
            tvForCompany.setText(enterpriseName);
            layoutForCompany.setVisibility(View.VISIBLE);
        }
        typeIds = infoMap.get("TypeIDs").toString();
        typeNames = infoMap.get("TypeNames").toString();
        tvJobType.setText(typeNames);
        volunteerMinute = 0;
        try {
            volunteerMinute = Integer.parseInt(infoMap.get("VolunteerMinute").toString());
        } catch (Exception error) {
        }
        // setText fires both duration watchers, and they set isInfoChange, so the flag is saved
        // and restored to keep a freshly loaded job unedited. Each string field is assigned before
        // its setText so that the other watcher reads the new value. Example: 150 minutes shows as
        // hours "2" and minutes "30".
        if (volunteerMinute > 0) {
            boolean wasInfoChange = isInfoChange;
            volunteerHourString = String.valueOf((volunteerMinute / 60));
            etVolunteerHour.setText(volunteerHourString);
            volunteerMinuteString = String.valueOf((volunteerMinute % 60));
            etVolunteerMinute.setText(volunteerMinuteString);
            isInfoChange = wasInfoChange;
        }
        try {
            volunteerValue = Integer.parseInt(infoMap.get("VolunteerValue").toString());
        } catch (Exception error) {
        }
        // A stored value that is not positive, or that fails to parse as an integer and so stays 0
        // on first load, is recomputed as minutes × rate. Example: 90 minutes at the default rate
        // gives 1.5.
        if (volunteerValue <= 0) {
            volunteerValue = volunteerMinute * minuteToHeartNum;
        }
        if (volunteerValue > 0) {
            BigDecimal bigDecimal= new BigDecimal(volunteerValue);
            tvVolunteerValue.setText("可获得" + bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() + " V积分");
        } else {
            tvVolunteerValue.setText("请输入固定时长");
        }
        beginTimeSignUp = infoMap.get("BeginTimeSignUp").toString();
        if (!beginTimeSignUp.equals("")) {
            try {
                // The server sends "yyyy-MM-dd HH:mm"; this is reformatted into the display
                // pattern. A value that fails to parse leaves the field as it was.
                Date tempTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).parse(beginTimeSignUp);
                etBeginTimeSignUp.setText(dfForPicker.format(tempTime));
            } catch (Exception error) {

            }
        }
        beginTimeJob = infoMap.get("BeginTimeJob").toString();
        if (!beginTimeJob.equals("")) {
            try {
                Date tempTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).parse(beginTimeJob);
                etBeginTimeJob.setText(dfForPicker.format(tempTime));
            } catch (Exception error) {

            }
        }
        endTimeJob = infoMap.get("EndTimeJob").toString();
        if (!endTimeJob.equals("")) {
            try {
                Date tempTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).parse(endTimeJob);
                etEndTimeJob.setText(dfForPicker.format(tempTime));
            } catch (Exception error) {
            }
        }
        try {
            checkType = Integer.parseInt(infoMap.get("CheckType").toString());
        } catch (Exception error) {
        }
        if (checkType == 2) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbCheckType2.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbCheckType1.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbCheckType2.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbCheckType1.setCompoundDrawables(drawable, null, null, null);
            // Normalises every value other than 2 to 1, so the field and the icons always agree.
            checkType = 1;
        }
        try {
            isCheckRange = Integer.parseInt(infoMap.get("IsCheckRange").toString());
        } catch (Exception error) {
        }
        try {
            checkRange = Integer.parseInt(infoMap.get("CheckRange").toString());
        } catch (Exception error) {
        }
        // The range input shows the loaded number only when the range check is on; otherwise it is
        // emptied and hidden.
        if (isCheckRange == 1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbIsCheckRange1.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbIsCheckRange0.setCompoundDrawables(drawable, null, null, null);
            layoutCheckRange.setVisibility(View.VISIBLE);
            etCheckRange.setText(String.valueOf(checkRange));
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbIsCheckRange1.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbIsCheckRange0.setCompoundDrawables(drawable, null, null, null);
            layoutCheckRange.setVisibility(View.GONE);
            etCheckRange.setText("");
        }
        try {
            needSignUpConfirm = Integer.parseInt(infoMap.get("NeedSignUpConfirm").toString());
        } catch (Exception error) {
        }
        if (needSignUpConfirm == 1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbNeedSignUpConfirm1.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbNeedSignUpConfirm0.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbNeedSignUpConfirm1.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbNeedSignUpConfirm0.setCompoundDrawables(drawable, null, null, null);
        }
        try {
            hasSignUpMax = Integer.parseInt(infoMap.get("HasSignUpMax").toString());
        } catch (Exception error) {
        }
        try {
            signUpMax = Integer.parseInt(infoMap.get("SignUpMax").toString());
        } catch (Exception error) {
        }
        // The cap input is filled and shown only when the cap is on. This setText does not mark
        // the form as edited, because the cap watcher attaches on focus.
        if (hasSignUpMax == 1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbHasSignUpMax1.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbHasSignUpMax0.setCompoundDrawables(drawable, null, null, null);
            layoutSignUpMax.setVisibility(View.VISIBLE);
            etSignUpMax.setText(String.valueOf(signUpMax));
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbHasSignUpMax1.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbHasSignUpMax0.setCompoundDrawables(drawable, null, null, null);
            layoutSignUpMax.setVisibility(View.GONE);
            etSignUpMax.setText("");
        }
        int isPrize = 0;
        try {
            isPrize = Integer.parseInt(infoMap.get("IsPrize").toString());
        } catch (Exception error) {
        }
        // IsPrize 1 loads the distribution, type, step and step label, and shows the step row.
        // Otherwise the row is hidden and the prize fields keep their empty defaults.
        if (isPrize == 1) {
            prizeDistributeId = infoMap.get("PrizeDistributeID").toString();
            try {
                prizeType = Integer.parseInt(infoMap.get("PrizeType").toString());
            } catch (Exception error) {
            }
            prizeName = infoMap.get("PrizeName").toString();
            tvPrizeSelect.setText(prizeName);
            layoutGetPrizeStep.setVisibility(View.VISIBLE);
            tvGetPrizeStep.setText(infoMap.get("GetPrizeStepName").toString());
            try {
                getPrizeStep = Integer.parseInt(infoMap.get("GetPrizeStep").toString());
            } catch (Exception error) {
            }
        } else {
            layoutGetPrizeStep.setVisibility(View.GONE);
            tvGetPrizeStep.setText("");
        }
        try {
            subsidyWork = Double.parseDouble(infoMap.get("SubsidyWork").toString());
        } catch (Exception error) {
        }
        try {
            subsidyType = Integer.parseInt(infoMap.get("SubsidyType").toString());
        } catch (Exception error) {
        }
        // The subsidy label appears only for a positive amount. Here every type other than 1 is
        // labelled as hourly.
        if (subsidyWork > 0) {
            if (subsidyType == 1) {
                tvSubsidySelect.setText("一次性补贴 " + subsidyWork + " 元");
            } else {
                tvSubsidySelect.setText("按小时补贴 " + subsidyWork + " 元");
            }
        }
        infoContent = infoMap.get("InfoContentNOHtml").toString();
        etInfoContent.setText(infoContent);
        // An existing title image is shown from the server by name. bitmapTitleImage stays null,
        // so a save sends the name without data.
        titleImage = infoMap.get("TitleImage").toString();
        if (!titleImage.equals("")) {
            String remoteFile = "http://test.img.example/UploadFiles/Commonweal/" + titleImage;
            ImageManager.displayImage(imgTitleImage, remoteFile, R.mipmap.icon_add);
        }
        String otherImages = infoMap.get("OtherImages").toString();
        // Stored names are comma-separated. Each one gets a null bitmap, so bindOtherImages loads
        // it remotely and SaveJobThread sends an empty data slot for it.
        if (!otherImages.equals("")) {
            String[] photoNameArray = otherImages.split(",");
            for (String defaultPhotoName : photoNameArray) {
                photoNameOtherImagesList.add(defaultPhotoName);
                bitmapOtherImagesList.add(null);
            }
            bindOtherImages();
        }
        int tempIsApproval = 0;
        try {
            tempIsApproval = Integer.parseInt(infoMap.get("IsApproval").toString());
        } catch (Exception error) {
        }
        // Approval status 4 shows the reason text that came back with the job.
        if (tempIsApproval == 4) {
            layoutIsReason.setVisibility(View.VISIBLE);
            tvIsReason.setText(infoMap.get("IsReason").toString());
        }
    }

    /**
     * Attached on first focus, not at creation, and copies the whole text into jobName.
     * checkJobInput rejects an empty jobName.
     */
    private TextWatcher watcherJobName = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            jobName = s.toString();
            isInfoChange = true;
        }
    };
    /**
     * Empty or non-numeric text stores 0. checkJobInput re-reads and re-validates the field before
     * any save.
     */
    private TextWatcher watcherSignUpMax = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                signUpMax = Integer.parseInt(s.toString());
            } catch (Exception error) {
                signUpMax = 0;
            }
            isInfoChange = true;
        }
    };
    /**
     * Keeps infoContent current while typing. checkJobInput replaces it with the trimmed text.
     */
    private TextWatcher watcherInfoContent = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            infoContent = s.toString();
            isInfoChange = true;
        }
    };

    /**
     * Validates in a fixed order and stops at the first problem, showing a prompt and returning
     * false. Along the way it writes derived values back into fields: server-format time strings,
     * volunteerMinute, checkRange, signUpMax, and cleared prize and subsidy codes when those are
     * unused. Save and submit must therefore call it just before starting their threads.
     */
    protected boolean checkJobInput() {
        beginTimeSignUp = etBeginTimeSignUp.getText().toString().trim();
        beginTimeJob = etBeginTimeJob.getText().toString().trim();
        endTimeJob = etEndTimeJob.getText().toString().trim();
        infoContent = etInfoContent.getText().toString().trim();
        if (jobName.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.input_job_name));
            return false;
        }
        if (isCompany == 2 && enterpriseId.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.select_for_company));
            return false;
        }
        if (selectedChildId.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.select_job_address));
            return false;
        }
        //整理服务时长相关数据
        if (volunteerHourString.equals("") && volunteerMinuteString.equals("")) {
            if (businessType == 1) {
                //每日上限
                CommonUtil.showPromptDialog(CommonwealJobEdit.instance, getResources().getString(R.string.prompt), "请输入上限时长");
            } else if (businessType == 2) {
                //固定时长
                CommonUtil.showPromptDialog(CommonwealJobEdit.instance, getResources().getString(R.string.prompt), "请输入固定时长");
            }
            return false;
        } else {
            int tempInt = 0;
            if (!volunteerHourString.equals("")) {
                try {
                    tempInt = Integer.parseInt(volunteerHourString);
                } catch (Exception error) {
                    CommonUtil.showPromptDialog(CommonwealJobEdit.instance, getResources().getString(R.string.prompt), "请正确输入小时数");
                    return false;
                }
            }
            int tempMinute = 0;
            if (!volunteerMinuteString.equals("")) {
                try {
                    tempMinute = Integer.parseInt(volunteerMinuteString);
                } catch (Exception error) {
                    CommonUtil.showPromptDialog(CommonwealJobEdit.instance, getResources().getString(R.string.prompt), "请正确输入分钟数");
                    return false;
                }
            }
            // Total minutes, e.g. "1" hour and "45" minutes give 105.
            volunteerMinute = tempInt * 60 + tempMinute;
            // Zero is allowed for a daily-limit job and stored as 0. A fixed-duration job must be
            // longer than zero.
            if (volunteerMinute <= 0) {
                if (businessType == 1) {
                    //每日上限
                    volunteerMinute = 0;
                } else if (businessType == 2) {
                    //固定时长
                    CommonUtil.showPromptDialog(CommonwealJobEdit.instance, getResources().getString(R.string.prompt), "固定时长必须大于0");
                    return false;
                }
            } else {
                if (businessType == 1) {
                    //每日上限
                    if (volunteerMinute > maxDayWorkTime) {
                        CommonUtil.showPromptDialog(CommonwealJobEdit.instance, getResources().getString(R.string.prompt), "上限时长不能大于" + maxDayWorkTimeString);
                        return false;
                    }
                }
            }
        }
        if (beginTimeSignUp.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.select_begin_time_signup));
            return false;
        }
        // Turns the display form "yyyy年MM月dd日 HH:mm" into "yyyy-MM-dd HH:mm:ss": the year and
        // month marks become hyphens, the day mark is dropped and ":00" is appended. This string
        // is also what the save request sends.
        beginTimeSignUp = beginTimeSignUp.replace("年", "-").replace("月", "-").replace("日", "") + ":00";
        if (beginTimeJob.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.select_begin_time_job));
            return false;
        }
        beginTimeJob = beginTimeJob.replace("年", "-").replace("月", "-").replace("日", "") + ":00";
        if (endTimeJob.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.select_end_time_job));
            return false;
        }
        endTimeJob = endTimeJob.replace("年", "-").replace("月", "-").replace("日", "") + ":00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date beginTimeMust = new Date();
            Date beginTimeSignUpDate = sdf.parse(beginTimeSignUp);
            Date beginTimeJobDate = sdf.parse(beginTimeJob);
            Date endTimeJobDate = sdf.parse(endTimeJob);
            // The sign-up start may equal the job start but not come after it. The job start must
            // be strictly before the end, and the end must not already be in the past.
            if (beginTimeSignUpDate.getTime() > beginTimeJobDate.getTime()) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        getResources().getString(R.string.begin_time_job_must_over_begin_time_signup));
                return false;
            }
            if (beginTimeJobDate.getTime() >= endTimeJobDate.getTime()) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        getResources().getString(R.string.end_time_job_must_over_begin_time_job));
                return false;
            }
            if (endTimeJobDate.getTime() < beginTimeMust.getTime()) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        getResources().getString(R.string.end_time_job_must_over_now));
                return false;
            }
            // Job span in whole minutes; the duration may not exceed it. Example: 09:00 to 11:00
            // gives 120, so a duration of 150 minutes is rejected.
            long mustTime = (endTimeJobDate.getTime() - beginTimeJobDate.getTime()) / (1000 * 60);
            if (volunteerMinute > mustTime) {
                if (businessType == 1) {
                    //每日上限
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "上限时长不能大于工作开始时间与工作结束时间差");
                    return false;
                } else if (businessType == 2) {
                    //固定时长
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "固定时长不能大于工作开始时间与工作结束时间差");
                    return false;
                }
            }
        } catch (Exception error) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.time_error_tip));
            return false;
        }
        // The range is validated only for daily-limit jobs with the check on. The bounds 1000 and
        // 1500 are both accepted.
        if (businessType == 1 && isCheckRange == 1) {
            String rangeString = etCheckRange.getText().toString().trim();
            if (rangeString.equals("")) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        "请输入打卡范围");
                return false;
            }
            try {
                checkRange = Integer.parseInt(rangeString);
            } catch (Exception error) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        "请正确输入打卡范围数值");
                return false;
            }
            if (checkRange < 1000 || checkRange > 1500) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        "打卡范围必须在1000米 - 1500米之间");
                return false;
            }
        }
        // The cap must parse and lie from 1 to companySignUpMax. Example: with the default of 100,
        // entering 120 is rejected.
        if (hasSignUpMax == 1) {
            String maxString = etSignUpMax.getText().toString().trim();
            if (maxString.equals("")) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        getResources().getString(R.string.input_signup_max));
                return false;
            }
            try {
                signUpMax = Integer.parseInt(maxString);
            } catch (Exception error) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        "请正确输入所需人数");
                return false;
            }
            if (signUpMax <= 0) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        getResources().getString(R.string.input_signup_max_3));
                return false;
            }
            if (signUpMax > companySignUpMax) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        getResources().getString(R.string.input_signup_max_4) + companySignUpMax);
                return false;
            }
        }
        // A chosen prize needs both a type and a step. With no prize, both are forced to 0 so
        // stale choices are not sent.
        if (!prizeDistributeId.equals("")) {
            if (prizeType == 0) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        "请选择工作奖品类型");
                return false;
            } else {
                if (getPrizeStep == 0) {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                            "请选择领取奖品条件");
                    return false;
                }
            }
        } else {
            prizeType = 0;
            getPrizeStep = 0;
        }
        // A positive subsidy needs a type. A zero amount forces the type to 0.
        if (subsidyWork > 0) {
            if (subsidyType == 0) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                        getResources().getString(R.string.input_subsidy_type));
                return false;
            }
        } else {
            subsidyType = 0;
        }
        // Either a newly picked image name or a loaded server name satisfies this check.
        if (titleImage.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                    "请上传标题图片");
            return false;
        }
        return true;
    }

    protected void saveJob() {
        if (checkJobInput()) {
            // The thread is started before the dialog is shown. The Handler's hide call waits in
            // the UI queue behind this method, so it always comes after the show.
            new Thread(new SaveJobThread()).start();
            CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_saving));
        }
    }

    private void submitApprovalJob() {
        if (checkJobInput()) {
            new Thread(new SubmitApprovalJobThread()).start();
            CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
        }
    }

    /**
     * Delete is offered only for a job with an ID. An empty ID shows an error prompt instead of
     * starting the thread.
     */
    protected void deleteJob() {
        if (jobId.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                    "信息有误");
        } else {
            new Thread(new DeleteJobThread()).start();
            CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_delete));
        }
    }

    /**
     * Opens PhotoCropper on the given image with the requested aspect ratio and returns the result
     * under the caller's request code.
     */
    public void startCutPhotoZoom(Uri uri, int requestCode, int aspectXValue, int aspectYValue) {
        Intent intent = new Intent(instance, PhotoCropper.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("AspectRatioX", aspectXValue);
        intent.putExtra("AspectRatioY", aspectYValue);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Rebuilds the extra-image row from scratch on each call. Each ImageView's id is its list
     * index, and the ids are reassigned on every rebuild, so they stay aligned after a removal.
     * Example: deleting index 1 from [a, b, c] leaves [a, c] with ids 0 and 1. Any exception is
     * swallowed.
     */
    private void bindOtherImages() {
        try {
            layoutOtherImages.removeAllViews();
            // The add button is hidden once the list holds five or more names.
            if (photoNameOtherImagesList.size() > 4) {
                btnAddOtherImages.setVisibility(View.GONE);
            } else {
                btnAddOtherImages.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < photoNameOtherImagesList.size(); i++) {
                // Thumbnails copy the add button's size, with a right margin of one fifth of its
                // width.
                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(btnAddOtherImages.getLayoutParams());
                imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                imageViewParams.rightMargin = btnAddOtherImages.getLayoutParams().width / 5;
                ImageView imageView = new ImageView(instance);
                imageView.setId(i);
                imageView.setLayoutParams(imageViewParams);
                imageView.setLongClickable(true);
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialogCustom dialogCustom = new AlertDialogCustom(CommonwealJobEdit.instance, CommonwealJobEdit.instance.getResources().getString(R.string.prompt),
                                getResources().getString(R.string.delete_image_tip),
                                getResources().getString(R.string.sure), CommonwealJobEdit.instance.getResources().getString(R.string.cancel), true,
                                new AlertDialogCustom.OnDialogButtonClickListener() {
                                    @Override
                                    public void onDialogButtonClick(boolean isYes) {
                                        if (isYes) {
                                            // The index is read from the view id when the dialog
                                            // answers, and the entry is removed from both lists at
                                            // the same index.
                                            int id = imageView.getId();
                                            photoNameOtherImagesList.remove(id);
                                            bitmapOtherImagesList.remove(id);
                                            bindOtherImages();
                                        }
                                    }
                                });
                        dialogCustom.show();
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                // A local bitmap is shown directly. A null bitmap means the image is stored
                // remotely, so it is loaded by name with a fallback icon.
                if (bitmapOtherImagesList.get(i) != null) {
                    imageView.setImageBitmap(bitmapOtherImagesList.get(i));
                } else {
                    String remoteFile = "http://test.img.example/UploadFiles/Commonweal/" + photoNameOtherImagesList.get(i);
                    ImageManager.displayImage(imageView, remoteFile, R.mipmap.no_img);
                }
                layoutOtherImages.addView(imageView);
            }
        } catch (Exception error) {
        }
    }

    /**
     * The Back key is always consumed: with unsaved edits it asks before finishing, otherwise it
     * finishes at once. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInfoChange) {
                AlertDialogCustom dialogCustom = new AlertDialogCustom(CommonwealJobEdit.instance, CommonwealJobEdit.instance.getResources().getString(R.string.prompt),
                        getResources().getString(R.string.edit_sure_back), getResources().getString(R.string.sure),
                        CommonwealJobEdit.instance.getResources().getString(R.string.cancel), true,
                        new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isYes) {
                                if (isYes) {
                                    CommonwealJobEdit.instance.finish();
                                }
                            }
                        });
                dialogCustom.show();
            } else {
                CommonwealJobEdit.instance.finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The worker fetches company info, then the job only when jobId is set, and sends one empty
     * Message. The Handler applies the company settings before binding the job, because the job's
     * texts use the company rate and cap.
     */
    private class LoadInitInfoThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!jsonCompanyInfo.equals("")) {
                    Map<String, Object> infoMap = FastJsonUtil.getJsonToMap(jsonCompanyInfo);
                    if (infoMap != null && infoMap.size() > 0) {
                        // All company settings are read in one try block, so a failure at any key
                        // skips the ones after it and those keep their defaults.
                        try {
                            companySignUpMax = Integer.parseInt(infoMap.get("SignUpMax").toString());
                            tvSignUpMaxUnit.setText(getResources().getString(R.string.input_signup_max_2).replace("$$$", String.valueOf(companySignUpMax)));
                            minuteToHeartNum = Double.parseDouble(infoMap.get("GetValue").toString());
                            maxDayWorkTime = Integer.parseInt(infoMap.get("MaxDayWorkTime").toString());
                            if (maxDayWorkTime > 0) {
                                // Formats minutes as hours and minutes. Examples: 90 gives
                                // "1小时30分", 480 gives "8小时", 45 gives "45分钟".
                                int hour = maxDayWorkTime / 60;
                                int minute = maxDayWorkTime % 60;
                                if (hour > 0 && minute > 0) {
                                    maxDayWorkTimeString = hour + "小时" + minute + "分";
                                } else if (hour > 0) {
                                    maxDayWorkTimeString = hour + "小时";
                                } else if (minute > 0) {
                                    maxDayWorkTimeString = minute + "分钟";
                                }
                            }
                            tvVolunteerValueTip.setText("工作确认每天时长数量（最大" + maxDayWorkTimeString + "）");
                        } catch (Exception error) {
                        }
                    }
                }
                if (!jsonJobInfo.equals("")) {
                    Map<String, Object> infoMap = FastJsonUtil.getJsonToMap(jsonJobInfo);
                    if (infoMap != null && infoMap.size() > 0) {
                        bindJobInfo(infoMap);
                    }
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("companyid", nowCompany.getCompanyID());
            params.put("companyuserid", nowCompany.getCompanyUserID());
            jsonCompanyInfo = HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO", params, EnumUtil.AuthenticationType.普通认证);
            if (jobId != null && !jobId.equals("")) {
                // The same map is reused for the job request, so the company keys are cleared
                // first.
                params.clear();
                params.put("jobid", jobId);
                jsonJobInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB", params, EnumUtil.AuthenticationType.普通认证);
            } else {
                jsonJobInfo = "";
            }
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }

    private class SaveJobThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // arg1 -1 means success, and obj then holds the saved job's ID. That ID becomes
                // jobId so later saves update the same job. An empty or unparsable response leaves
                // arg1 at 0 and obj null, which takes the failure branch.
                String resultString = (String) msg.obj;
                int resultCode = msg.arg1;
                if (resultCode == -1) {
                    CommonUtil.showToast(CommonwealJobEdit.instance, getResources().getString(R.string.save_success));
                    jobId = resultString;
                    // After the first successful save, IsRePub is cleared, so later saves send the
                    // new ID instead of an empty one.
                    isRePub = 0;
                    isInfoChange = false;
                    btnSubmitApproval.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);
                } else {
                    CommonUtil.showPromptDialog(CommonwealJobEdit.instance, getResources().getString(R.string.prompt), resultString);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            // With IsRePub 1 the request carries an empty job ID, so the loaded job is not
            // overwritten.
            if (isRePub == 1) {
                params.put("jobid", "");
            } else {
                params.put("jobid", jobId);
            }
            params.put("businesstype", businessType);
            params.put("isuploadimage", isUploadImage);
            params.put("companyid", nowCompany.getCompanyID());
            params.put("jobname", jobName);
            params.put("jobnamecolor", jobNameColor);
            params.put("childid", selectedChildId);
            params.put("iscompany", isCompany);
            params.put("enterpriseid", enterpriseId);
            params.put("typeids", typeIds);
            params.put("checktype", checkType);
            params.put("ischeckrange", isCheckRange);
            params.put("checkrange", checkRange);
            params.put("needsignupconfirm", needSignUpConfirm);
            params.put("hassignupmax", hasSignUpMax);
            params.put("signupmax", signUpMax);
            params.put("begintimesignup", beginTimeSignUp);
            params.put("begintimejob", beginTimeJob);
            params.put("endtimejob", endTimeJob);
            params.put("subsidywork", subsidyWork);
            params.put("subsidytype", subsidyType);
            params.put("prizedistributeid", prizeDistributeId);
            params.put("prizetype", prizeType);
            params.put("getprizestep", getPrizeStep);
            params.put("volunteerminute", volunteerMinute);
            params.put("volunteervalue", volunteerValue);
            params.put("infocontent", infoContent);
            params.put("titleimage", titleImage);
            String photoDataBase64 = "";
            // Image data is sent only for a title image picked in this session. A name loaded from
            // the server goes with an empty data string.
            if (!CommonwealJobEdit.this.titleImage.equals("") && CommonwealJobEdit.this.bitmapTitleImage != null) {
                try {
                    photoDataBase64 = CommonUtil.bitmap2StringByBase64(CommonwealJobEdit.this.bitmapTitleImage);
                } catch (Exception error) {
                    photoDataBase64 = "";
                }
            }
            params.put("titleimagedata", photoDataBase64);
            String otherImages = "", otherImagesBase64 = "";
            // Names are joined with commas, and image data is joined with "{,}". A server-side
            // image leaves an empty slot, so positions match. Example: [a from the server, b new]
            // sends "a,b" and "{,}" followed by b's data.
            if (photoNameOtherImagesList != null && photoNameOtherImagesList.size() > 0) {
                for (int i = 0; i < photoNameOtherImagesList.size(); i++) {
                    if (i == 0) {
                        otherImages = photoNameOtherImagesList.get(i);
                        if (bitmapOtherImagesList.get(i) != null) {
                            otherImagesBase64 = CommonUtil.bitmap2StringByBase64(bitmapOtherImagesList.get(i));
                        }
                    } else {
                        otherImages = otherImages + "," + photoNameOtherImagesList.get(i);
                        if (bitmapOtherImagesList.get(i) != null) {
                            otherImagesBase64 = otherImagesBase64 + "{,}" + CommonUtil.bitmap2StringByBase64(bitmapOtherImagesList.get(i));
                        } else {
                            otherImagesBase64 = otherImagesBase64 + "{,}";
                        }
                    }
                }
            }
            params.put("otherimages", otherImages);
            params.put("otherimagesdata", otherImagesBase64);
            params.put("isapproval", isApproval);
            Message msg = Message.obtain();
            // The request runs on this worker thread. msg keeps arg1 0 unless a result model is
            // parsed.
            String jsonResult = HttpUtil.getJSONArrayByPost("EDIT_COMMONWEAL_JOB", params, EnumUtil.AuthenticationType.普通认证);
            if (!jsonResult.equals("")) {
                ErrorMessageModel errModel = FastJsonUtil.getJsonBean(jsonResult, ErrorMessageModel.class);
                if (errModel != null) {
                    msg.obj = errModel.getErrorInfo();
                    msg.arg1 = errModel.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

    private class SubmitApprovalJobThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String resultString = (String) msg.obj;
                int resultCode = msg.arg1;
                if (resultCode == -1) {
                    CommonUtil.showToast(CommonwealJobEdit.instance, getResources().getString(R.string.submit_success));
                    CommonwealJobEdit.instance.finish();
                } else {
                    CommonUtil.showPromptDialog(CommonwealJobEdit.instance, getResources().getString(R.string.prompt), resultString);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            // Only the job ID is sent, so the server's saved copy is what gets submitted. That is
            // why the submit button requires no unsaved edits.
            params.put("jobid", jobId);
            Message msg = Message.obtain();
            String jsonResult = HttpUtil.getJSONArrayByPost("SUBMIT_APPROVAL_COMMONWEAL_JOB", params, EnumUtil.AuthenticationType.普通认证);
            if (!jsonResult.equals("")) {
                ErrorMessageModel errModel = FastJsonUtil.getJsonBean(jsonResult, ErrorMessageModel.class);
                if (errModel != null) {
                    msg.obj = errModel.getErrorInfo();
                    msg.arg1 = errModel.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

    private class DeleteJobThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String resultString = (String) msg.obj;
                int resultCode = msg.arg1;
                // On success the screen closes. Otherwise the returned error text is shown, and
                // the loading dialog is hidden in either case.
                if (resultCode == -1) {
                    CommonUtil.showToast(CommonwealJobEdit.instance, getResources().getString(R.string.delete_success));
                    CommonwealJobEdit.instance.finish();
                } else {
                    CommonUtil.showPromptDialog(CommonwealJobEdit.instance, getResources().getString(R.string.prompt), resultString);
                }
                CommonUtil.hideLoadingDialog();

                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            // The company ID is sent together with the job ID.
            params.put("jobid", jobId);
            params.put("companyid", nowCompany.getCompanyID());
            Message msg = Message.obtain();
            String jsonResult = HttpUtil.getJSONArrayByPost("DELETE_COMMONWEAL_JOB", params, EnumUtil.AuthenticationType.普通认证);
            if (!jsonResult.equals("")) {
                ErrorMessageModel errModel = FastJsonUtil.getJsonBean(jsonResult, ErrorMessageModel.class);
                if (errModel != null) {
                    msg.obj = errModel.getErrorInfo();
                    msg.arg1 = errModel.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }
}
