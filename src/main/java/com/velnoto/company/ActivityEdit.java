/*
 * Lets a logged-in organization create or edit one project record: it loads the record named by
 * the ActivityID extra, binds it into the form, validates input, and sends save,
 * submit-for-approval and delete requests. Each request runs on a plain Thread through a Runnable.
 * That Runnable's Handler is built on the main thread, receives the single reply Message and
 * updates the UI; -1 in arg1 means success. Form values live in fields shared between the UI
 * thread and these workers. checkActivity must run before a save because it rewrites beginTime and
 * endTime into the server format. The isInfoChange flag tracks unsaved edits and gates leaving the
 * screen and submitting. Two parallel lists hold the extra images: a name, plus a Bitmap or null
 * for an image already on the server.
 */
package com.velnoto.company;

import android.content.Intent;
import android.graphics.Bitmap;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ActivityEdit extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so they must
     * stay distinct; this Integer is unboxed when compared with the int requestCode.
     */
    private static final Integer TO_SELECT_COMPANY_CHILD = 1;//跳转到选择专业团队
    private static int TO_SELECT_TITLE_IMAGE = 4;//跳转到标题图片
    private static int TO_SELECT_OTHER_IMAGES = 5;//跳转到其他图片

    /**
     * Set on every onCreate and used as the Context by listeners, dialogs and worker Handlers
     * throughout the class.
     */
    public static ActivityEdit instance = null;
    private String activityId;//项目Id
    /**
     * Read from the ActivityType extra, 0 when absent; 2 and 3 pick the screen title, and the
     * value is sent unchanged with every save.
     */
    private int activityType;//项目类型
    /**
     * Sent as isapproval by SaveJobThread: 0 after initInfo, 1 once the Save button is used; the
     * submit flow sets 2, but its request carries only the activity id.
     */
    private int isApproval;//审批类型
    private CompanyUserInfoModel nowCompany;//当前登录机构
    /**
     * Pattern yyyy年MM月dd日 HH:mm for the text shown in both time fields; checkActivity depends on
     * exactly this shape when rewriting it for the server.
     */
    private SimpleDateFormat dfForPicker;//日期控件显示用
    /**
     * Reply of the load request, written on the worker thread before it posts the message that
     * reads it; the empty string stands for a new record or an empty reply.
     */
    private String jsonActivityInfo;//项目Json

    private TextView tvTitle;//标题
    private EditText etActivityName;//项目名称
    private TextView tvChildCompany;//所属专业团队
    private EditText etBeginTime;//开始时间
    private EditText etEndTime;//结束时间
    private EditText etInfoContent;//详细信息
    private ImageView imgTitleImage;//标题图片
    private LinearLayout layoutOtherImages;//其他图片父布局
    private Button btnAddOtherImages;//新增其他图片
    private RelativeLayout layoutIsReason;//审批拒绝原因父布局
    private TextView tvIsReason;//审批拒绝原因
    private Button btnSubmitApproval;//提交审批
    private Button btnDelete;//删除

    private String activityName;//项目名称
    private String selectedChildId;//所属专业团队ID
    private String beginTime;//开始时间
    private String endTime;//结束时间
    private String infoContent;//详细信息
    private Bitmap bitmapTitleImage;//标题图片
    /**
     * Title image file name: the server name after loading, or a fresh UUID name ending in .png
     * once a new photo is picked; empty means there is no title image.
     */
    private String titleImage;//标题图片路径
    /**
     * Parallel to bitmapOtherImagesList: entry i names an image, and the other list holds its
     * Bitmap, or null when it is already on the server and shown by URL. Both lists must always be
     * added to and removed from together.
     */
    private List<String> photoNameOtherImagesList;//其他图片路径
    private List<Bitmap> bitmapOtherImagesList;//其他图片
    /**
     * Set by edits, picks and opening a time picker, and cleared only after a successful save;
     * while true, leaving asks for confirmation and submission is refused.
     */
    private boolean isInfoChange;//信息是否发生变化

    /**
     * Copies the field text into activityName after each edit and marks the form changed.
     */
    private TextWatcher watcherActivityName = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            activityName = s.toString();
            isInfoChange = true;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };
    /**
     * Same pattern as the name watcher, for the detail text.
     */
    private TextWatcher watcherInfoContent = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            infoContent = s.toString();
            isInfoChange = true;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_edit);

        setTheme(android.R.style.Theme_Holo_Light);

        instance = this;

        // initControls must run first, because initInfo sets the title and button visibility on
        // the views it looks up.
        initControls();

        initInfo();
    }

    /**
     * 初始化控件
     */
    private void initControls() {

        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.etActivityName = (EditText) findViewById(R.id.etActivityName);
        // The watcher is attached only once the field gains focus, so text set by code before the
        // user focuses it does not mark the form changed.
        this.etActivityName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etActivityName.addTextChangedListener(watcherActivityName);
                }
            }
        });

        this.tvChildCompany = (TextView) findViewById(R.id.tvChildCompany);
        this.tvChildCompany.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The current child id goes along so the picker can show the existing choice; the
                // reply under this request code carries ChildID and CompanyName.
                Intent intent = new Intent(instance, CompanyChildSelect.class);
                intent.putExtra("ChildID", selectedChildId);
                startActivityForResult(intent, TO_SELECT_COMPANY_CHILD);
            }
        });

        this.etBeginTime = (EditText) findViewById(R.id.etBeginTime);
        this.etBeginTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Starts the picker from the field's text when it parses with dfForPicker.
                // Otherwise it falls back to today at 08:00, since the digits and colon in that
                // pattern are literal text rather than pattern letters.
                Calendar c = Calendar.getInstance();
                String date;
                try {
                    String dateString = etBeginTime.getText().toString().trim();
                    Date d = dfForPicker.parse(dateString);
                    c.setTime(d);
                    date = dfForPicker.format(c.getTime());
                } catch (Exception e) {
                    date = new SimpleDateFormat("yyyy年MM月dd日 08:00").format(c.getTime());
                }
                new DateTimePickerUtil(instance, date).dateTimePicKDialog(etBeginTime);
                // The form counts as changed as soon as the picker opens, whether or not a time is
                // then chosen.
                isInfoChange = true;
            }
        });

        this.etEndTime = (EditText) findViewById(R.id.etEndTime);
        // Same picker logic as the start field, applied to the end time.
        this.etEndTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Calendar c = Calendar.getInstance();
                String date;
                try {
                    String dateString = etEndTime.getText().toString().trim();
                    Date d = dfForPicker.parse(dateString);
                    c.setTime(d);
                    date = dfForPicker.format(c.getTime());
                } catch (Exception e) {
                    date = new SimpleDateFormat("yyyy年MM月dd日 08:00").format(c.getTime());
                }
                new DateTimePickerUtil(instance, date).dateTimePicKDialog(etEndTime);
                isInfoChange = true;
            }
        });

        this.etInfoContent = (EditText) findViewById(R.id.etInfoContent);
        // Same focus-gated attachment as the name field, for the same reason.
        this.etInfoContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etInfoContent.addTextChangedListener(watcherInfoContent);
                }
            }
        });

        this.imgTitleImage = (ImageView) findViewById(R.id.imgTitleImage);
        this.imgTitleImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // PhotoTaker returns the image Uri in the MediaStore.EXTRA_OUTPUT extra, which
                // onActivityResult reads under this request code.
                Intent intent = new Intent(instance, PhotoTaker.class);
                startActivityForResult(intent, TO_SELECT_TITLE_IMAGE);
            }
        });

        // Holds the thumbnails that bindOtherImages rebuilds; the add button below also serves as
        // the size template for each thumbnail.
        layoutOtherImages = (LinearLayout) findViewById(R.id.layoutOtherImages);
        this.btnAddOtherImages = (Button) findViewById(R.id.btnAddOtherImages);
        this.btnAddOtherImages.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, PhotoTaker.class);
                startActivityForResult(intent, TO_SELECT_OTHER_IMAGES);
            }
        });

        this.layoutIsReason = (RelativeLayout) findViewById(R.id.layoutIsReason);
        this.tvIsReason = (TextView) findViewById(R.id.tvIsReason);

        this.findViewById(R.id.btnSave).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Marks this as a plain save (1) before validation runs; SaveJobThread sends the
                // value.
                isApproval = 1;
                saveActivity();
            }
        });
        this.btnSubmitApproval = (Button) findViewById(R.id.btnSubmitApproval);
        this.btnSubmitApproval.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Submission is allowed only with nothing unsaved, so the server works from what
                // was last saved; otherwise a prompt asks the user to save first.
                if (!isInfoChange) {
                    AlertDialogCustom dialog = new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt),
                            instance.getResources().getString(R.string.submit_approval_tip),
                            instance.getResources().getString(R.string.sure),
                            instance.getResources().getString(R.string.cancel), true,
                            new AlertDialogCustom.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(boolean isConfirm) {
                                    if (isConfirm) {
                                        // Set only after the user confirms, just before validation
                                        // and the request start.
                                        isApproval = 2;
                                        submitApprovalJob();
                                    }
                                }
                            });
                    dialog.show();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.not_save_tip));
                }
            }
        });
        this.btnDelete = (Button) findViewById(R.id.btnDelete);
        this.btnDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Deletion always needs a confirmation; the request itself starts in deleteJob.
                AlertDialogCustom dialog = new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt),
                        instance.getResources().getString(R.string.delete_tip),
                        instance.getResources().getString(R.string.sure),
                        instance.getResources().getString(R.string.cancel), true,
                        new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isConfirm) {
                                if (isConfirm) {
                                    deleteJob();
                                }
                            }
                        });
                dialog.show();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Same rule as the hardware back key in onKeyDown: close at once when nothing
                // changed, otherwise confirm first.
                if (!isInfoChange) {
                    instance.finish();
                } else {
                    AlertDialogCustom dialog = new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt),
                            instance.getResources().getString(R.string.edit_sure_back),
                            instance.getResources().getString(R.string.sure),
                            instance.getResources().getString(R.string.cancel), true,
                            new AlertDialogCustom.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(boolean isConfirm) {
                                    if (isConfirm) {
                                        instance.finish();
                                    }
                                }
                            });
                    dialog.show();
                }
            }
        });
    }

    /**
     * 初始化信息
     */
    private void initInfo() {
        Intent intent = getIntent();
        this.activityId = intent.getStringExtra("ActivityID");
        // A missing extra gives 0, which leaves the title text from the layout.
        this.activityType = intent.getIntExtra("ActivityType", 0);
        if (activityType == 2) {
            tvTitle.setText(getResources().getString(R.string.activity2_add));
        } else if (activityType == 3) {
            tvTitle.setText(getResources().getString(R.string.activity3_add));
        }
        // A missing or empty id means a new record, so submit and delete stay hidden until a save
        // returns an id.
        if (this.activityId == null || this.activityId.equals("")) {
            this.btnSubmitApproval.setVisibility(View.GONE);
            this.btnDelete.setVisibility(View.GONE);
        } else {
            this.btnSubmitApproval.setVisibility(View.VISIBLE);
            this.btnDelete.setVisibility(View.VISIBLE);
        }
        // Resets all form state to empty strings and empty lists before loading, so checkActivity
        // and SaveJobThread never see null for untouched values.
        this.activityName = "";
        this.selectedChildId = "";
        this.beginTime = "";
        this.endTime = "";
        this.infoContent = "";
        this.titleImage = "";
        this.photoNameOtherImagesList = new ArrayList<>();
        this.bitmapOtherImagesList = new ArrayList<>();
        this.isApproval = 0;
        this.isInfoChange = false;

        // The logged-in company supplies companyid for both the save and delete requests.
        this.nowCompany = new SharedPreferencesUtil(instance).getLoginCompany();
        this.dfForPicker = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

        // The load runs off the main thread. The loading dialog is hidden by the thread's Handler,
        // including for a new record where no request is made.
        Thread loadInitInfoThread = new Thread(new LoadInitInfoThread());
        loadInitInfoThread.start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, leaves the form as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_SELECT_COMPANY_CHILD) {
                this.selectedChildId = data.getStringExtra("ChildID");
                String selectedChildName = data.getStringExtra("CompanyName");
                tvChildCompany.setText(selectedChildName);
                isInfoChange = true;
            } else if (requestCode == TO_SELECT_TITLE_IMAGE) {
                try {
                    // Any failure, from a missing extra to an unreadable image, is swallowed; the
                    // name and change flag are set only when a bitmap is present.
                    Uri uri = (Uri) data.getExtras().get(MediaStore.EXTRA_OUTPUT);
                    try {
                        bitmapTitleImage = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), uri);
                    } catch (Exception ex) {
                    }
                    if (bitmapTitleImage != null) {
                        // Each pick gets a new UUID file name, so the server receives a fresh name
                        // with its data in SaveJobThread.
                        this.titleImage = UUID.randomUUID().toString() + ".png";
                        imgTitleImage.setImageBitmap(bitmapTitleImage);
                        isInfoChange = true;
                    }
                } catch (Exception e) {
                }
            } else if (requestCode == TO_SELECT_OTHER_IMAGES) {
                try {
                    Uri uri = (Uri) data.getExtras().get(MediaStore.EXTRA_OUTPUT);
                    // The name and bitmap are added only after getBitmap succeeds, so an exception
                    // leaves both lists the same length.
                    String pName = UUID.randomUUID().toString() + ".png";
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), uri);
                    photoNameOtherImagesList.add(pName);
                    bitmapOtherImagesList.add(bitmap);
                    bindOtherImages();
                    isInfoChange = true;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 绑定项目信息
     *
     * @param activityModel 项目Model
     */
    private void bindActivityInfo(Map<String, Object> activityModel) {
        // Fills the form from the server map, then adds the server image names to the two image
        // lists, each paired with a null bitmap.
        this.etActivityName.setText(activityModel.get("ActivityName").toString());
        this.selectedChildId = activityModel.get("ChildID").toString();
        this.tvChildCompany.setText(activityModel.get("ChildCompanyName").toString());
        this.beginTime = activityModel.get("BeginTime").toString();
        if (!this.beginTime.equals("")) {
            try {
                // DateFormat.parse(String) reads only a leading match, so a server value with
                // trailing seconds also parses. A parse error leaves the field empty while
                // beginTime keeps the raw text until checkActivity overwrites it.
                Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(this.beginTime);
                this.etBeginTime.setText(dfForPicker.format(d));
            } catch (Exception e) {
            }
        }
        this.endTime = activityModel.get("EndTime").toString();
        if (!this.endTime.equals("")) {
            try {
                Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(this.endTime);
                this.etEndTime.setText(dfForPicker.format(d));
            } catch (Exception e) {
            }
        }
        this.etInfoContent.setText(activityModel.get("InfoContentNOHtml").toString());
        this.titleImage = activityModel.get("TitleImage").toString();
        if (!this.titleImage.equals("")) {
            // Existing images are loaded from the upload folder by file name, with the add icon as
            // the placeholder.
            String imgUrl = "http://img.test.example/UploadFiles/Activity/" + this.titleImage;
            ImageManager.displayImage(this.imgTitleImage, imgUrl, R.mipmap.icon_add);
        }
        String otherImages = activityModel.get("OtherImages").toString();
        if (!otherImages.equals("")) {
            // Each server name gets a null bitmap, which bindOtherImages reads as "load by URL"
            // and SaveJobThread as "no new data"; a value of a.png,b.png adds two entries to each
            // list.
            for (String pName : otherImages.split(",")) {
                photoNameOtherImagesList.add(pName);
                bitmapOtherImagesList.add(null);
            }
            bindOtherImages();
        }
        // Stays 0 when IsApproval is missing or not a number; only the value 4 shows the rejection
        // reason panel.
        int tempIsApproval = 0;
        try {
            tempIsApproval = Integer.parseInt(activityModel.get("IsApproval").toString());
        } catch (Exception ex) {
        }
        if (tempIsApproval == 4) {
            layoutIsReason.setVisibility(View.VISIBLE);
            tvIsReason.setText(activityModel.get("IsReason").toString());
        }
    }

    /**
     * 检查项目信息
     *
     * @return 检查结果
     */
    protected boolean checkActivity() {
        // Reads fresh text from the views instead of relying on watcher-updated fields, then
        // checks name, team, start, end and the order of the times; the first failure shows a
        // prompt and returns false.
        activityName = this.etActivityName.getText().toString().trim();
        beginTime = this.etBeginTime.getText().toString().trim();
        endTime = this.etEndTime.getText().toString().trim();
        infoContent = this.etInfoContent.getText().toString().trim();
        if (activityName.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_name));
            return false;
        } else if (selectedChildId.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.select_address2));
            return false;
        } else if (beginTime.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.select_start_time));
            return false;
        } else {
            // Turns picker text into the server format: 年 and 月 become hyphens, 日 is dropped and
            // :00 is appended, so a date followed by 09:30 becomes yyyy-MM-dd 09:30:00. beginTime
            // keeps this rewrite even if a later check fails.
            beginTime = beginTime.replace("年", "-").replace("月", "-").replace("日", "") + ":00";
            if (endTime.equals("")) {
                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.select_end_time));
                return false;
            } else {
                endTime = endTime.replace("年", "-").replace("月", "-").replace("日", "") + ":00";
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date now = new Date();
                    Date begin = df.parse(beginTime);
                    Date end = df.parse(endTime);
                    // Equal times are rejected too; an end time already in the past is refused,
                    // while a start time in the past is accepted.
                    if (begin.getTime() >= end.getTime()) {
                        CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "结束时间必须大于开始时间");
                        return false;
                    } else if (end.getTime() < now.getTime()) {
                        CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "结束时间必须大于当前时间");
                        return false;
                    }
                } catch (Exception ex) {
                    // Any text the new pattern cannot parse, for example a field edited into
                    // another shape, ends here with the generic time error.
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.time_error_tip));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 保存项目信息
     */
    protected void saveActivity() {
        // Validation runs on the main thread first and writes the rewritten times that the worker
        // thread then reads.
        if (checkActivity()) {
            Thread saveJobThread = new Thread(new SaveJobThread());
            saveJobThread.start();
            CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_saving));
        }
    }

    /**
     * 提交审批项目信息
     */
    private void submitApprovalJob() {
        // Runs the same checks as saving, so an end time that has passed since the last save
        // blocks submission.
        if (checkActivity()) {
            Thread submitApprovalJobThread = new Thread(new SubmitApprovalJobThread());
            submitApprovalJobThread.start();
            CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
        }
    }

    /**
     * 删除项目信息
     */
    protected void deleteJob() {
        // The delete button is visible only once activityId is non-empty, either from the intent
        // or after a successful save.
        if (this.activityId.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "信息有误");
            return;
        }
        Thread deleteJobThread = new Thread(new DeleteJobThread());
        deleteJobThread.start();
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_delete));
    }

    /**
     * 跳转到裁剪页面
     *
     * @param uri         ImageUri
     * @param requestCode 请求标识
     */
    public void startCutPhotoZoom(Uri uri, int requestCode) {
        // Asks PhotoCropper for a square crop, since a 640 by 640 ratio is 1:1, and returns its
        // result under the caller's request code.
        Intent intent = new Intent(instance, PhotoCropper.class);
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("AspectRatioX", 640);
        intent.putExtra("AspectRatioY", 640);

        startActivityForResult(intent, requestCode);
    }

    /**
     * 绑定其他图片
     */
    private void bindOtherImages() {
        try {
            // Rebuilds every thumbnail from the two lists, so this must be called after each add
            // or remove.
            this.layoutOtherImages.removeAllViews();
            // The add button hides at five or more images: with 5 names, 5 > 4 hides it, and
            // deleting one brings it back.
            if (photoNameOtherImagesList.size() > 4) {
                this.btnAddOtherImages.setVisibility(View.GONE);
            } else {
                this.btnAddOtherImages.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < photoNameOtherImagesList.size(); i++) {
                // Each thumbnail copies the add button's layout size, with a right margin of a
                // fifth of its width, for example 20 px beside a 100 px button.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(btnAddOtherImages.getLayoutParams());
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.rightMargin = btnAddOtherImages.getLayoutParams().width / 5;
                final ImageView imageView = new ImageView(instance);
                // The view id is the list index that the delete dialog removes; every removal
                // rebuilds the row, so ids always match the current indexes.
                imageView.setId(i);
                imageView.setLayoutParams(lp);
                imageView.setLongClickable(true);
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialogCustom dialog = new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt),
                                instance.getResources().getString(R.string.delete_image_tip),
                                instance.getResources().getString(R.string.sure),
                                instance.getResources().getString(R.string.cancel), true,
                                new AlertDialogCustom.OnDialogButtonClickListener() {
                                    @Override
                                    public void onDialogButtonClick(boolean isConfirm) {
                                        if (isConfirm) {
                                            int index = imageView.getId();
                                            photoNameOtherImagesList.remove(index);
                                            bitmapOtherImagesList.remove(index);
                                            bindOtherImages();
                                        }
                                    }
                                });
                        dialog.show();
                        // Returning false leaves the long click unconsumed; the dialog has already
                        // been shown.
                        return false;
                    }
                });
                // A bitmap means a new picture not yet uploaded; null means a server image fetched
                // by name, with no_img as the placeholder.
                if (bitmapOtherImagesList.get(i) != null) {
                    imageView.setImageBitmap(bitmapOtherImagesList.get(i));
                } else {
                    String imgUrl = "http://img.test.example/UploadFiles/Activity/" + photoNameOtherImagesList.get(i);
                    ImageManager.displayImage(imageView, imgUrl, R.mipmap.no_img);
                }
                this.layoutOtherImages.addView(imageView);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, whether the screen closes at once or only after
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isInfoChange) {
                instance.finish();
            } else {
                AlertDialogCustom dialog = new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt),
                        instance.getResources().getString(R.string.edit_sure_back),
                        instance.getResources().getString(R.string.sure),
                        instance.getResources().getString(R.string.cancel), true,
                        new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isConfirm) {
                                if (isConfirm) {
                                    instance.finish();
                                }
                            }
                        });
                dialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取初始化信息线程
     */
    private class LoadInitInfoThread implements Runnable {
        /**
         * Created together with the Runnable on the main thread, so this Handler uses the main
         * Looper and may touch views in handleMessage.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // An empty or unparsable reply leaves the form as initInfo reset it, and the
                // loading dialog is hidden in every case.
                if (!jsonActivityInfo.equals("")) {
                    Map<String, Object> activityModel = FastJsonUtil.getJsonToMap(jsonActivityInfo);
                    if (activityModel != null && activityModel.size() > 0) {
                        bindActivityInfo(activityModel);
                    }
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            // Only an existing record is fetched; for a new one the empty string still passes
            // through the Handler so the dialog closes.
            if (activityId != null && !activityId.equals("")) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("activityid", activityId);
                jsonActivityInfo = HttpUtil.getJSONArrayByPost("GET_ACTIVITY", params, EnumUtil.AuthenticationType.普通认证);
            } else {
                jsonActivityInfo = "";
            }
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }

    /**
     * 保存项目信息线程
     */
    private class SaveJobThread implements Runnable {
        /**
         * The three write threads share one reply rule: arg1 -1 is success, and obj holds the
         * server text, which here is the saved record's id. An empty or unparsable reply leaves
         * arg1 at 0 and obj null, which takes the prompt branch.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                String data = (String) msg.obj;
                if (msg.arg1 == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.save_success));
                    // Storing the returned id turns a new record into an existing one: later saves
                    // send it, and submit and delete become available.
                    activityId = data;
                    isInfoChange = false;
                    btnSubmitApproval.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), data);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            // Reads the fields that checkActivity rewrote on the main thread just before this
            // thread was started.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("activityid", activityId);
            params.put("activitytype", activityType);
            params.put("companyid", nowCompany.getCompanyID());
            params.put("activityname", activityName);
            params.put("childid", selectedChildId);
            params.put("begintime", beginTime);
            params.put("endtime", endTime);
            params.put("infocontent", infoContent);
            params.put("titleimage", titleImage);
            String titleFile = "";
            // Image data is sent only for a newly picked title photo; an unchanged server image is
            // sent by name with empty data.
            if (!titleImage.equals("") && bitmapTitleImage != null) {
                try {
                    titleFile = CommonUtil.bitmap2StringByBase64(bitmapTitleImage);
                } catch (Exception ex) {
                    titleFile = "";
                }
            }
            params.put("titleimagedata", titleFile);
            String otherImages = "";
            String otherFiles = "";
            // Names are joined with commas and data with {,}, keeping one data slot per name,
            // empty for server images. For bitmaps X, null, Y the data is X{,}{,}Y, and a null
            // first entry leaves the first slot empty.
            if (photoNameOtherImagesList != null && photoNameOtherImagesList.size() > 0) {
                for (int i = 0; i < photoNameOtherImagesList.size(); i++) {
                    if (i == 0) {
                        otherImages = photoNameOtherImagesList.get(i);
                        if (bitmapOtherImagesList.get(i) != null) {
                            otherFiles = CommonUtil.bitmap2StringByBase64(bitmapOtherImagesList.get(i));
                        }
                    } else {
                        otherImages += "," + photoNameOtherImagesList.get(i);
                        if (bitmapOtherImagesList.get(i) != null) {
                            otherFiles += "{,}" + CommonUtil.bitmap2StringByBase64(bitmapOtherImagesList.get(i));
                        } else {
                            otherFiles += "{,}";
                        }
                    }
                }
            }
            params.put("otherimages", otherImages);
            params.put("otherimagesdata", otherFiles);
            // Carries the 0 or 1 set before the save, telling the server this is a plain save.
            params.put("isapproval", isApproval);
            Message msg = Message.obtain();
            // The blocking HTTP call runs here on the worker thread; only the finished Message
            // goes back to the main thread.
            String jsonData = HttpUtil.getJSONArrayByPost("EDIT_ACTIVITY", params, EnumUtil.AuthenticationType.普通认证);
            if (!jsonData.equals("")) {
                ErrorMessageModel errorModel = FastJsonUtil.getJsonBean(jsonData, ErrorMessageModel.class);
                if (errorModel != null) {
                    msg.obj = errorModel.getErrorInfo();
                    msg.arg1 = errorModel.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 提交审批项目信息
     */
    private class SubmitApprovalJobThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                String data = (String) msg.obj;
                if (msg.arg1 == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.submit_success));
                    instance.finish();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), data);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("activityid", activityId);
            // Sends only the id, so approval applies to the record as last saved on the server.
            Message msg = Message.obtain();
            String jsonData = HttpUtil.getJSONArrayByPost("SUBMIT_APPROVAL_ACTIVITY", params, EnumUtil.AuthenticationType.普通认证);
            if (!jsonData.equals("")) {
                ErrorMessageModel errorModel = FastJsonUtil.getJsonBean(jsonData, ErrorMessageModel.class);
                if (errorModel != null) {
                    msg.obj = errorModel.getErrorInfo();
                    msg.arg1 = errorModel.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 删除项目信息
     */
    private class DeleteJobThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                String data = (String) msg.obj;
                // On success the screen closes, because the record it was editing has been
                // deleted.
                if (msg.arg1 == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.delete_success));
                    instance.finish();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), data);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("activityid", activityId);
            // Both the record id and the logged-in company id are sent with the delete request.
            params.put("companyid", nowCompany.getCompanyID());
            Message msg = Message.obtain();
            String jsonData = HttpUtil.getJSONArrayByPost("DELETE_ACTIVITY", params, EnumUtil.AuthenticationType.普通认证);
            if (!jsonData.equals("")) {
                ErrorMessageModel errorModel = FastJsonUtil.getJsonBean(jsonData, ErrorMessageModel.class);
                if (errorModel != null) {
                    msg.obj = errorModel.getErrorInfo();
                    msg.arg1 = errorModel.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }
}
