/*
 * Provides one screen that creates or edits an activity record of business type 3. On start it
 * loads the company's sign-up cap and, when the intent carries a job ID, the stored record. The
 * user then edits fields and picks a branch, prize, prize step and images through child screens
 * before saving, submitting or deleting through HTTP posts. Values live in instance fields that
 * click listeners, text watchers and onActivityResult update, and each edit sets isInfoChange,
 * which blocks submitting and triggers a confirmation before leaving. Network calls run on plain
 * threads whose Handlers, built on the UI thread, apply the results to the views.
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
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.controls.AlertDialogCustom.OnDialogButtonClickListener;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 公益活动信息编辑界面3
 */
public class CommonwealJobEdit3 extends BaseActivity {
	/**
	 * Static handle to the running screen, used as the Context in listeners, dialogs and worker
	 * Handlers. onCreate assigns it before initInfo, which needs it at once for preferences and
	 * the loading dialog.
	 */
	public static CommonwealJobEdit3 instance = null;
	
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult, so each
	 * child screen needs its own value. This one is a boxed Integer and is unboxed when compared
	 * with the int requestCode.
	 */
	private final static Integer TO_SELECT_COMPANY_CHILD = 0x01;	//分部选择
	private static int TO_SELECT_TITLE_IMAGE = 4;	//标题图片
	private static int TO_SELECT_OTHER_IMAGES = 5;	//其他照片上传
	private static int TO_SELECT_PRIZE = 8;	//领取奖品信息
	private static int TO_SELECT_PRIZE_STEP = 9;	//领取奖品步骤
	// 变量
	private String jsonCompanyInfo;//企业信息返回JSON数据
	/**
	 * Together with jsonCompanyInfo above, written by LoadInitInfoThread on its worker thread and
	 * read by that thread's Handler. The Message carries no payload, so both must be assigned
	 * before sendMessage. An empty string means no record was loaded.
	 */
	private String jsonJobInfo;//活动信息返回JSON数据
	/**
	 * Read from the IsRePub extra; when it is 1, SaveJobThread sends an empty jobid instead of the
	 * loaded one.
	 */
	private int isRePub;//是否是重新发布
	private CompanyUserInfoModel nowCompany;//当前登录用户
	private SimpleDateFormat dfForPicker;
	/**
	 * Set to true by every edit path and cleared only by a successful save. While it is true,
	 * submitting is refused and leaving asks for confirmation.
	 */
	private boolean isInfoChange;//活动信息是否改变了
	
	private String jobId;//活动ID
	/**
	 * Fixed at 3 by initInfo. It is sent with the save request and passed to the prize-step
	 * picker.
	 */
	private int businessType;//活动类型
	private String jobName;//活动名称
	private String jobNameColor;//活动名称颜色
	private String selectedChildId;//所选子企业ID
	/**
	 * 1 shows layoutSignUpMax and makes checkJob validate signUpMax. 0 hides the input and skips
	 * that check.
	 */
	private int hasSignUpMax;//是否设置了活动人数上限
	/**
	 * Defaults to 100 until the company info supplies SignUpMax. checkJob uses it as the inclusive
	 * upper bound for signUpMax.
	 */
	private int companySignUpMax;//企业最大可招募人数
	private int signUpMax;//招募人数
	/**
	 * After loading, these two fields hold the server text as yyyy-MM-dd HH:mm. checkJob
	 * overwrites them with a yyyy-MM-dd HH:mm:ss form built from the visible fields, and that form
	 * is what gets saved.
	 */
	private String beginTimeJob;// 活动开始时间
	private String endTimeJob;// 活动结束时间
	/**
	 * Only the values 1 and 2 are produced here. bindJobInfo turns any loaded value other than 2
	 * into 1.
	 */
	private int checkType;//打卡方式：1 自主打卡； 2 联动打卡；
	private int isCheckRange;//是否设置了打卡范围
	/**
	 * When isCheckRange is 1, checkJob fills this from etCheckRange and accepts only 1000 to 1500
	 * inclusive.
	 */
	private int checkRange;//打卡范围
	/**
	 * Switching this value clears a chosen prize step that no longer fits: step 1 is cleared when
	 * it becomes 1, and step 2 when it becomes 0.
	 */
	private int needSignUpConfirm;//是否需要报名确认
	private double subsidyWork;//补贴工时
	private String prizeDistributeId;//领取奖品条件ID
	private String prizeName;//领取奖品条件名称
	/**
	 * 0 means no step is chosen. checkJob rejects 0 whenever a prize ID is set.
	 */
	private int getPrizeStep;//领取奖品步骤
	private String infoContent;//活动内容
	/**
	 * Holds a file name, not image data. It is the stored name after loading, or a fresh random
	 * UUID plus .png after a local pick. checkJob requires it to be non-empty.
	 */
	private String titleImage;//标题图片
	/**
	 * Non-null only after a local pick. Only then does SaveJobThread encode and send image data.
	 */
	private Bitmap bitmapTitleImage;//标题图片Bitmap数据
	/**
	 * These two lists are parallel: both have the same length and index i pairs a name with its
	 * bitmap. A null bitmap marks an image already stored under that name, which is fetched by URL
	 * for display and sent with an empty data slot.
	 */
	private List<String> photoNameOtherImagesList;//其他图片数据列表
	private List<Bitmap> bitmapOtherImagesList;//其他图片Bitmap数据列表
	//运行时辅助变量
	private int isApproval;
	////////////////////////// 控件
	private RelativeLayout layoutIsReason;// 未通过原因
	private TextView tvIsReason;// 未通过原因文本
	private EditText etJobName;//活动名称输入框
	private TextView tvJobNameColor1;//活动名称颜色1
	private TextView tvJobNameColor2;//活动名称颜色2
	private TextView tvChildCompany;//选择分部
	private EditText etBeginTimeJob;// 活动开始时间输入框
	private EditText etEndTimeJob;// 活动结束时间输入框
	private TextView rbCheckType1;//自主打卡
	private TextView rbCheckType2;//联动打卡
	private TextView rbIsCheckRange1;//设置了打卡范围
	private TextView rbIsCheckRange0;//未设置打卡范围
	private RelativeLayout layoutCheckRange;//打卡范围布局
	private EditText etCheckRange;//打卡范围输入框
	private TextView rbNeedSignUpConfirm1;//需要报名确认
	private TextView rbNeedSignUpConfirm0;//不需要报名确认
	private TextView rbHasSignUpMax1;//设置了最大报名人数
	private TextView rbHasSignUpMax0;//未设置最大报名人数
	private RelativeLayout layoutSignUpMax;//最大报名人数布局
	private EditText etSignUpMax;//最大报名人数输入框
	private TextView tvSignUpMaxUnit;//最大报名人数备注文本
	private EditText etSubsidyWork;//企业补贴金额输入框
	private TextView tvPrizeSelect;//奖品选择
	private RelativeLayout layoutGetPrizeStep;//领取奖品步骤布局
	private TextView tvGetPrizeStep;//领取奖品步骤选择
	private EditText etInfoContent;//活动内容输入框
	private ImageView imgTitleImage;//标题图片显示控件
	private LinearLayout layoutOtherImages;//图片上传布局
	private Button btnAddOtherImages;//新增加其他图片按钮
	private Button btnSubmitApproval;//提交审核按钮
	private Button btnDelete;//删除活动按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_edit_3);
		setTheme(android.R.style.Theme_Holo_Light);
		// Assigned before initInfo runs, because initInfo passes instance to the preferences
		// helper and the loading dialog immediately.
		instance = this;

		// initControls must run first: initInfo and the loader's Handler write into the views it
		// looks up.
		this.initControls();
		this.initInfo();
	}

	/**
	 * 初始化UI控件
	 */
	private void initControls() {
		// 活动名称输入框获得焦点，添加文字改变监听器
		etJobName = (EditText) this.findViewById(R.id.etJobName);
		// The watcher is attached only once the field gains focus. Text that bindJobInfo writes
		// before the first focus therefore does not update jobName or mark the record changed.
		etJobName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etJobName.addTextChangedListener(watcherJobName);
				}
			}
		});
		//活动名称颜色选择
		tvJobNameColor1 = (TextView) this.findViewById(R.id.tvJobNameColor1);
		View rbJobNameColor1 = this.findViewById(R.id.rbJobNameColor1);
		// Picks the first colour option. The two tick icons on tvJobNameColor1 and tvJobNameColor2
		// act as a radio pair, so both are redrawn on each choice.
		rbJobNameColor1.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				jobNameColor = "#FFFFFF";
				
				Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvJobNameColor1.setCompoundDrawables(drawable, null, null, null);
				
				drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvJobNameColor2.setCompoundDrawables(drawable, null, null, null);
				
				isInfoChange = true;
			}
		});
		tvJobNameColor2 = (TextView) this.findViewById(R.id.tvJobNameColor2);
		View rbJobNameColor2 = this.findViewById(R.id.rbJobNameColor2);
		rbJobNameColor2.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				jobNameColor = "#333333";
				
				Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvJobNameColor1.setCompoundDrawables(drawable, null, null, null);
				
				drawable = getResources().getDrawable(R.mipmap.icon_selected);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvJobNameColor2.setCompoundDrawables(drawable, null, null, null);
				
				isInfoChange = true;
			}
		});
		
		//选择分部
		tvChildCompany = (TextView) this.findViewById(R.id.tvChildCompany);
		// Opens the branch picker with the current ChildID. The returned ChildID and CompanyName
		// are applied in onActivityResult under TO_SELECT_COMPANY_CHILD.
		tvChildCompany.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, CompanyChildSelect.class);
				intent.putExtra("ChildID", selectedChildId);
				startActivityForResult(intent, TO_SELECT_COMPANY_CHILD);
			}
		});

		etBeginTimeJob = (EditText) findViewById(R.id.etBeginTimeJob);
		etBeginTimeJob.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// If the field holds text in the dfForPicker pattern, the dialog opens at that
				// time. Otherwise, for example an empty field on a new record, it opens at today's
				// date with the time fixed by the literal 08:00 in the fallback pattern.
				Calendar c = Calendar.getInstance();
				
				String dateAndTime = null;
				try {
					String value = etBeginTimeJob.getText().toString().trim();
					c.setTime(dfForPicker.parse(value));
					dateAndTime = dfForPicker.format(c.getTime());
				} catch (Exception e) {
					SimpleDateFormat today = new SimpleDateFormat("yyyy年MM月dd日 08:00");
					dateAndTime = today.format(c.getTime());
				}
				
				// 时间选择器
				DateTimePickerUtil timePicker = new DateTimePickerUtil(instance, dateAndTime);
				timePicker.dateTimePicKDialog(etBeginTimeJob);
				
				// Set as soon as the dialog opens, whether or not a new time is then chosen.
				isInfoChange = true;
			}
		});
				
		etEndTimeJob = (EditText) findViewById(R.id.etEndTimeJob);
		etEndTimeJob.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Same seeding as the start-time field: the parsed current text, or today at 08:00
				// when the text cannot be parsed.
				Calendar c = Calendar.getInstance();
				
				String dateAndTime = null;
				try {
					String value = etEndTimeJob.getText().toString().trim();
					c.setTime(dfForPicker.parse(value));
					dateAndTime = dfForPicker.format(c.getTime());
				} catch (Exception e) {
					SimpleDateFormat today = new SimpleDateFormat("yyyy年MM月dd日 08:00");
					dateAndTime = today.format(c.getTime());
				}
				
				// 时间选择器
				DateTimePickerUtil timePicker = new DateTimePickerUtil(instance, dateAndTime);
				timePicker.dateTimePicKDialog(etEndTimeJob);
				
				isInfoChange = true;
			}
		});
		//自主打卡
		rbCheckType1 = (TextView) this.findViewById(R.id.rbCheckType1);
		rbCheckType1.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The tick icons mirror checkType. Both TextViews are redrawn so exactly one shows
				// as selected.
				checkType = 1;
				
				Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbCheckType1.setCompoundDrawables(drawable, null, null, null);
				
				drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbCheckType2.setCompoundDrawables(drawable, null, null, null);
				
				isInfoChange = true;
			}
		});
		//联动打卡
		rbCheckType2 = (TextView) this.findViewById(R.id.rbCheckType2);
		rbCheckType2.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				checkType = 2;
				
				Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbCheckType1.setCompoundDrawables(drawable, null, null, null);
				
				drawable = getResources().getDrawable(R.mipmap.icon_selected);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbCheckType2.setCompoundDrawables(drawable, null, null, null);
				
				isInfoChange = true;
			}
		});
		//设置了打卡范围
		rbIsCheckRange1 = (TextView) this.findViewById(R.id.rbIsCheckRange1);
		rbIsCheckRange1.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				isCheckRange = 1;
				
				Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbIsCheckRange1.setCompoundDrawables(drawable, null, null, null);
				
				drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbIsCheckRange0.setCompoundDrawables(drawable, null, null, null);
				
				// Showing the range input matters because checkJob reads etCheckRange only while
				// isCheckRange is 1.
				layoutCheckRange.setVisibility(View.VISIBLE);
				
				isInfoChange = true;
			}
		});
		//未设置打卡范围
		rbIsCheckRange0 = (TextView) this.findViewById(R.id.rbIsCheckRange0);
		rbIsCheckRange0.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				isCheckRange = 0;
				
				Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbIsCheckRange1.setCompoundDrawables(drawable, null, null, null);
				
				drawable = getResources().getDrawable(R.mipmap.icon_selected);
				
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbIsCheckRange0.setCompoundDrawables(drawable, null, null, null);
				
				layoutCheckRange.setVisibility(View.GONE);
				
				isInfoChange = true;
			}
		});
		//打卡范围布局
		layoutCheckRange = (RelativeLayout) this.findViewById(R.id.layoutCheckRange);
		//打卡范围输入框
		etCheckRange = (EditText) this.findViewById(R.id.etCheckRange);
		//需要报名确认
		rbNeedSignUpConfirm1 = (TextView) this.findViewById(R.id.rbNeedSignUpConfirm1);
		rbNeedSignUpConfirm1.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				needSignUpConfirm = 1;

				Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);

				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbNeedSignUpConfirm1.setCompoundDrawables(drawable, null, null, null);

				drawable = getResources().getDrawable(R.mipmap.icon_selected_no);

				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbNeedSignUpConfirm0.setCompoundDrawables(drawable, null, null, null);

				// 领取奖品步骤为1时，重置为未选择
				if (getPrizeStep == 1) {
					getPrizeStep = 0;
					// Clearing the label together with the value means that, if a prize is still
					// set, checkJob will demand a new step.
					tvGetPrizeStep.setText("");
				}

				isInfoChange = true;
			}
		});
		//不需要报名确认
		rbNeedSignUpConfirm0 = (TextView) this.findViewById(R.id.rbNeedSignUpConfirm0);
		rbNeedSignUpConfirm0.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				needSignUpConfirm = 0;

				Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);

				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbNeedSignUpConfirm1.setCompoundDrawables(drawable, null, null, null);

				drawable = getResources().getDrawable(R.mipmap.icon_selected);

				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbNeedSignUpConfirm0.setCompoundDrawables(drawable, null, null, null);

				// 领取奖品步骤为2时，重置为未选择
				if (getPrizeStep == 2) {
					getPrizeStep = 0;
					// Mirrors the reset above: step 2 is dropped when confirmation is turned off,
					// so checkJob asks for a new step if a prize remains.
					tvGetPrizeStep.setText("");
				}

				isInfoChange = true;
			}
		});
		//设置了最大报名人数
		rbHasSignUpMax1 = (TextView) this.findViewById(R.id.rbHasSignUpMax1);
		rbHasSignUpMax1.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				hasSignUpMax = 1;

				Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);

				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbHasSignUpMax1.setCompoundDrawables(drawable, null, null, null);

				drawable = getResources().getDrawable(R.mipmap.icon_selected_no);

				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbHasSignUpMax0.setCompoundDrawables(drawable, null, null, null);

				// The input becomes visible and its text is validated against companySignUpMax on
				// the next save or submit.
				layoutSignUpMax.setVisibility(View.VISIBLE);

				isInfoChange = true;
			}
		});
		//未设置最大报名人数
		rbHasSignUpMax0 = (TextView) this.findViewById(R.id.rbHasSignUpMax0);
		rbHasSignUpMax0.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				hasSignUpMax = 0;

				Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);

				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbHasSignUpMax1.setCompoundDrawables(drawable, null, null, null);

				drawable = getResources().getDrawable(R.mipmap.icon_selected);

				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rbHasSignUpMax0.setCompoundDrawables(drawable, null, null, null);

				layoutSignUpMax.setVisibility(View.GONE);

				isInfoChange = true;
			}
		});
		//最大报名人数布局
		layoutSignUpMax = (RelativeLayout) this.findViewById(R.id.layoutSignUpMax);
		//最大报名人数输入框
		etSignUpMax = (EditText) this.findViewById(R.id.etSignUpMax);
		// 最大报名人数输入框获得焦点，添加文字改变监听器
		etSignUpMax.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Attached on focus, like the name watcher, so the value bindJobInfo writes
					// does not by itself mark the record changed.
					etSignUpMax.addTextChangedListener(watcherSignUpMax);
				}
			}
		});
		//最大报名人数备注文本
		tvSignUpMaxUnit = (TextView) this.findViewById(R.id.tvSignUpMaxUnit);
		//企业补贴金额
		etSubsidyWork = (EditText) this.findViewById(R.id.etSubsidyWork);
		// 企业补贴金额输入框获得焦点，添加文字改变监听器
		etSubsidyWork.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The watcher also trims the typed amount to two decimals as the user types
					// (see watcherSubsidyWork).
					etSubsidyWork.addTextChangedListener(watcherSubsidyWork);
				}
			}
		});
		//奖品选择
		tvPrizeSelect = (TextView) this.findViewById(R.id.tvPrizeSelect);
		tvPrizeSelect.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// PrizeType 1 and ShowPrizeType 0 are fixed here. The result comes back under
				// TO_SELECT_PRIZE with PrizeDistributeID and PrizeName.
				Intent intent = new Intent(instance, CommonwealJobPrizeSelect.class);
				intent.putExtra("PrizeDistributeID", prizeDistributeId);
				intent.putExtra("PrizeName", prizeName);
				intent.putExtra("PrizeType", 1);
				intent.putExtra("ShowPrizeType", 0);
				startActivityForResult(intent, TO_SELECT_PRIZE);
			}
		});
		//领取奖品步骤布局
		layoutGetPrizeStep = (RelativeLayout) this.findViewById(R.id.layoutGetPrizeStep);
		//领取奖品步骤选择
		tvGetPrizeStep = (TextView) this.findViewById(R.id.tvGetPrizeStep);
		tvGetPrizeStep.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Passes the current step, business type and confirmation setting. The picker
				// returns StepName and StepValue under TO_SELECT_PRIZE_STEP.
				Intent intent = new Intent(instance, CommonwealJobPrizeStepSelect.class);
				intent.putExtra("GetPrizeStep", getPrizeStep);
				intent.putExtra("BusinessType", businessType);
				intent.putExtra("NeedSignUpConfirm", needSignUpConfirm);
				intent.putExtra("PrizeType", 1);
				startActivityForResult(intent, TO_SELECT_PRIZE_STEP);
			}
		});
		//活动内容输入框
		etInfoContent = (EditText) this.findViewById(R.id.etInfoContent);
		// 活动内容输入框获得焦点，添加文字改变监听器
		etInfoContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etInfoContent.addTextChangedListener(watcherInfoContent);
				}
			}
		});
		
		//标题图片显示
		imgTitleImage = (ImageView) this.findViewById(R.id.imgTitleImage);
		imgTitleImage.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// PhotoTaker returns the picture as a Uri in the output extra, which
				// onActivityResult decodes into bitmapTitleImage.
				Intent intent = new Intent(instance, PhotoTaker.class);
				startActivityForResult(intent, TO_SELECT_TITLE_IMAGE);
			}
		});
		//图片上传布局
		layoutOtherImages =  (LinearLayout) findViewById(R.id.layoutOtherImages);
		//新增加其他图片上传按钮
		btnAddOtherImages = (Button) findViewById(R.id.btnAddOtherImages);
		btnAddOtherImages.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, PhotoTaker.class);
				// Each successful pick appends one entry to both other-image lists, so repeated
				// taps add images until bindOtherImages hides this button.
				startActivityForResult(intent, TO_SELECT_OTHER_IMAGES);
			}
		});
		
		// 未通过原因
		layoutIsReason = (RelativeLayout) this.findViewById(R.id.layoutIsReason);
		tvIsReason = (TextView) this.findViewById(R.id.tvIsReason);
		
		// /***** 设置点击事件 ****/
		View btnSave = this.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 1 保存
				isApproval = 1;
				// isApproval is set to 1 before saveJob so the saved payload carries isapproval 1.
				saveJob();
			}
		});
		// 2 提交审核
		btnSubmitApproval = (Button) this.findViewById(R.id.btnSubmitApproval);
		btnSubmitApproval.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Submitting is allowed only when nothing is unsaved. Otherwise the user is told
				// to save first. The confirmed path sets isApproval to 2 and calls
				// submitApprovalJob, which runs checkJob again.
				if (!isInfoChange) {
					AlertDialogCustom alertDialogCustom = new AlertDialogCustom(instance, 
							instance.getResources().getString(R.string.prompt),
							getResources().getString(R.string.submit_approval_tip), 
							getResources().getString(R.string.sure), 
							instance.getResources().getString(R.string.cancel),
							true, new OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(boolean isOk) {
							if (isOk) {
								isApproval = 2;
								submitApprovalJob();
							}
						}
					});
					alertDialogCustom.show();
				} else {
					CommonUtil.showPromptDialog(instance, 
							getResources().getString(R.string.prompt), 
							getResources().getString(R.string.not_save_tip));
				}
			}
		});
		//3 删除该活动
		btnDelete = (Button) this.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Deletion happens only after the user confirms the dialog. deleteJob then checks
				// that a job ID exists.
				AlertDialogCustom alertDialogCustom = new AlertDialogCustom(instance, 
						instance.getResources().getString(R.string.prompt),
						getResources().getString(R.string.delete_commonweal_job_tip), 
						getResources().getString(R.string.sure), 
						instance.getResources().getString(R.string.cancel),
						true, new OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(boolean isOk) {
						if (isOk) {
							deleteJob();
						}
					}
				});
				alertDialogCustom.show();
			}
		});
		
		View btnBack = this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Leaving with unsaved edits needs confirmation; with no edits the screen closes
				// at once. onKeyDown applies the same rule to the hardware back key.
				if (isInfoChange) {
					AlertDialogCustom alertDialogCustom = new AlertDialogCustom(instance, 
							instance.getResources().getString(R.string.prompt),
							getResources().getString(R.string.edit_sure_back), 
							getResources().getString(R.string.sure), 
							instance.getResources().getString(R.string.cancel),
							true, new OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(boolean isOk) {
							if (isOk) {
								instance.finish();
							}
						}
					});
					alertDialogCustom.show();
				} else {
					instance.finish();
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initInfo() {
		Intent currIntent = this.getIntent();
		this.jobId = currIntent.getStringExtra("JobID");
		// Defaults to 0 when the extra is absent, so only an explicit 1 switches saving to
		// re-publish mode.
		this.isRePub = currIntent.getIntExtra("IsRePub", 0);
		businessType = 3;
		// Submit and delete need a stored record, so they appear only for an existing job here, or
		// after the first successful save in SaveJobThread's Handler.
		if (this.jobId != null && !this.jobId.equals("")) {
			btnSubmitApproval.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnSubmitApproval.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
		}
		// Defaults for a new record. bindJobInfo overwrites each field it can read, and numeric
		// fields whose parsing fails keep these values.
		jobName = "";
		jobNameColor = "#333333";
		selectedChildId = "";
		hasSignUpMax = 1;
		companySignUpMax = 100;
		signUpMax = 0;
		beginTimeJob = "";
		endTimeJob = "";
		checkType = 1;
		isCheckRange = 1;
		checkRange = 0;
		needSignUpConfirm = 1;
		subsidyWork = 0;
		prizeDistributeId = "";
		prizeName = "";
		getPrizeStep = 0;
		infoContent = "";
		titleImage = "";
		// Both lists start empty together, which keeps them the same length from the outset.
		photoNameOtherImagesList = new ArrayList<String>();
		bitmapOtherImagesList = new ArrayList<Bitmap>();

		this.isApproval = 0;
		this.isInfoChange = false;
		
		// 当前登录用户
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
		this.nowCompany = sharedPreferencesUtil.getLoginCompany();
		// 日期格式化器
		dfForPicker = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

		// 启动信息加载线程
		LoadInitInfoThread loadThread = new LoadInitInfoThread();
		// The thread starts before the loading dialog is shown. The loader's Handler hides the
		// dialog once results are applied.
		new Thread(loadThread).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, leaves all state unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_SELECT_COMPANY_CHILD) {
				selectedChildId = data.getStringExtra("ChildID");
				String childCompanyName = data.getStringExtra("CompanyName");
				tvChildCompany.setText(childCompanyName);
				
				isInfoChange = true;
			}else if (requestCode == TO_SELECT_PRIZE) {
				String prizeDistributeIdTemp = data.getStringExtra("PrizeDistributeID");
				prizeName = data.getStringExtra("PrizeName");
				// The label and the change flag are updated only when the ID differs, so choosing
				// the same prize again does not mark the record changed. prizeName itself is
				// always replaced.
				if (!prizeDistributeIdTemp.equals(prizeDistributeId)) {
					prizeDistributeId = prizeDistributeIdTemp;
					tvPrizeSelect.setText(prizeName);
					
					isInfoChange = true;
				}
				// An empty ID means the prize was removed. The step row is hidden and the step
				// cleared so checkJob does not demand one.
				if (!prizeDistributeIdTemp.equals("")) {
					layoutGetPrizeStep.setVisibility(View.VISIBLE);
				} else {
					layoutGetPrizeStep.setVisibility(View.GONE);
					getPrizeStep = 0;
					tvGetPrizeStep.setText("");
				}
			}else if (requestCode == TO_SELECT_PRIZE_STEP) {
				String stepName = data.getStringExtra("StepName");
				int stepValue = data.getIntExtra("StepValue", 0);
				// Compares by value, so choosing the already-selected step neither relabels nor
				// marks a change.
				if (stepValue != getPrizeStep) {
					getPrizeStep = stepValue;
					tvGetPrizeStep.setText(stepName);
					
					isInfoChange = true;
				}
			} else if (requestCode == TO_SELECT_TITLE_IMAGE) {
				try {
					Bundle extras = data.getExtras();
					// The picked image arrives as a Uri in the output extra. A failure to decode
					// it is swallowed, and the name below is generated only if bitmapTitleImage is
					// non-null.
					Uri uri = (Uri) extras.get("output");

					try {
						bitmapTitleImage = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), uri);
					} catch (Exception e) {
						
					}
					
					if (bitmapTitleImage != null) {
						// A new random name on every pick means a replaced title image is uploaded
						// under a fresh file name instead of the stored one.
						titleImage = UUID.randomUUID().toString() + ".png";
						imgTitleImage.setImageBitmap(bitmapTitleImage);
						
						isInfoChange = true;
					}

				} catch (Exception e) {
					
				}
			} else if (requestCode == TO_SELECT_OTHER_IMAGES) {
				try {
					Bundle extras = data.getExtras();
					Uri uri = (Uri) extras.get("output");
					
					// The name is generated first, but nothing is added until getBitmap succeeds.
					// If decoding throws, neither list grows and the two stay aligned.
					String photoNameOtherImages = UUID.randomUUID().toString() + ".png";
					
					Bitmap bitmapOtherImages = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), uri);
					
					// Both entries are appended at the same index, and then the whole strip is
					// rebuilt.
					photoNameOtherImagesList.add(photoNameOtherImages);
					bitmapOtherImagesList.add(bitmapOtherImages);
					bindOtherImages();
					
					isInfoChange = true;
				} catch (Exception e) {
					
				}
			}
		}
	}

	/**
	 * 绑定公益活动信息
	 * 
	 * @param data
	 */
	private void bindJobInfo(Map<String, Object> data) {
		// Every key read here with toString is expected to be in the map. Only the numeric fields
		// sit in try blocks, so a parse failure there keeps the default set in initInfo.
		jobName = data.get("JobName").toString();
		etJobName.setText(jobName);
		jobNameColor = data.get("JobNameColor").toString();
		// Only the exact string #FFFFFF ticks the first colour. Any other value ticks the second,
		// while jobNameColor keeps whatever the server sent.
		if (jobNameColor.equals("#FFFFFF")) {
			Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvJobNameColor1.setCompoundDrawables(drawable, null, null, null);
			
			drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvJobNameColor2.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvJobNameColor1.setCompoundDrawables(drawable, null, null, null);
			
			drawable = getResources().getDrawable(R.mipmap.icon_selected);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvJobNameColor2.setCompoundDrawables(drawable, null, null, null);
		}
		selectedChildId = data.get("ChildID").toString();
		String childCompanyName = data.get("ChildCompanyName").toString();
		tvChildCompany.setText(childCompanyName);
		beginTimeJob = data.get("BeginTimeJob").toString();
		if (!beginTimeJob.equals("")) {
			try {
				// Stored times come as yyyy-MM-dd HH:mm and are shown in the dfForPicker pattern.
				// A parse failure leaves the field empty, and checkJob then reports a missing
				// time.
				SimpleDateFormat sfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date dt = sfDate.parse(beginTimeJob);
				etBeginTimeJob.setText(dfForPicker.format(dt));
			} catch (Exception e) {
				
			}
		}
		endTimeJob = data.get("EndTimeJob").toString();
		if (!endTimeJob.equals("")) {
			try {
				SimpleDateFormat sfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date dt = sfDate.parse(endTimeJob);
				etEndTimeJob.setText(dfForPicker.format(dt));
			} catch (Exception e) {
				
			}
		}
		try {
			checkType = Integer.parseInt(data.get("CheckType").toString());
		} catch (Exception e) {
			
		}
		// Any loaded value other than 2, including a parse failure, is treated and stored as 1.
		if (checkType == 2) {
			Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbCheckType2.setCompoundDrawables(drawable, null, null, null);
			
			drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbCheckType1.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbCheckType2.setCompoundDrawables(drawable, null, null, null);
			
			drawable = getResources().getDrawable(R.mipmap.icon_selected);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbCheckType1.setCompoundDrawables(drawable, null, null, null);
			
			checkType = 1;
		}
		try {
			isCheckRange = Integer.parseInt(data.get("IsCheckRange").toString());
		} catch (Exception e) {
			
		}
		try {
			checkRange = Integer.parseInt(data.get("CheckRange").toString());
		} catch (Exception e) {
			
		}
		// Only 1 counts as a set range. On that branch the input shows checkRange, which stays 0
		// if CheckRange could not be parsed.
		if (isCheckRange == 1) {
			Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbIsCheckRange1.setCompoundDrawables(drawable, null, null, null);
			
			drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbIsCheckRange0.setCompoundDrawables(drawable, null, null, null);
			
			layoutCheckRange.setVisibility(View.VISIBLE);
			etCheckRange.setText(String.valueOf(checkRange));
		} else {
			Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbIsCheckRange1.setCompoundDrawables(drawable, null, null, null);
			
			drawable = getResources().getDrawable(R.mipmap.icon_selected);
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbIsCheckRange0.setCompoundDrawables(drawable, null, null, null);
			
			layoutCheckRange.setVisibility(View.GONE);
			etCheckRange.setText("");
		}
		try {
			needSignUpConfirm = Integer.parseInt(data.get("NeedSignUpConfirm").toString());
		} catch (Exception e) {

		}
		// Only 1 ticks the confirmation option; any other value ticks the no-confirmation option.
		if (needSignUpConfirm == 1) {
			Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);

			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbNeedSignUpConfirm1.setCompoundDrawables(drawable, null, null, null);

			drawable = getResources().getDrawable(R.mipmap.icon_selected_no);

			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbNeedSignUpConfirm0.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);

			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbNeedSignUpConfirm1.setCompoundDrawables(drawable, null, null, null);

			drawable = getResources().getDrawable(R.mipmap.icon_selected);

			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbNeedSignUpConfirm0.setCompoundDrawables(drawable, null, null, null);
		}
		try {
			hasSignUpMax = Integer.parseInt(data.get("HasSignUpMax").toString());
		} catch (Exception e) {

		}
		try {
			signUpMax = Integer.parseInt(data.get("SignUpMax").toString());
		} catch (Exception e) {

		}
		// With a cap set, the input shows signUpMax; otherwise the input is hidden and its text
		// cleared.
		if (hasSignUpMax == 1) {
			Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);

			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbHasSignUpMax1.setCompoundDrawables(drawable, null, null, null);

			drawable = getResources().getDrawable(R.mipmap.icon_selected_no);

			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbHasSignUpMax0.setCompoundDrawables(drawable, null, null, null);

			layoutSignUpMax.setVisibility(View.VISIBLE);
			etSignUpMax.setText(String.valueOf(signUpMax));
		} else {
			Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);

			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbHasSignUpMax1.setCompoundDrawables(drawable, null, null, null);

			drawable = getResources().getDrawable(R.mipmap.icon_selected);

			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rbHasSignUpMax0.setCompoundDrawables(drawable, null, null, null);

			layoutSignUpMax.setVisibility(View.GONE);
			etSignUpMax.setText("");
		}
		try {
			subsidyWork = Double.parseDouble(data.get("SubsidyWork").toString());
		} catch (Exception e) {
			
		}
		// Positive amounts are rounded half-up to two decimals for display, for example 3.456
		// becomes 3.46. Zero leaves the field empty.
		if (subsidyWork > 0) {
			BigDecimal bigDecimal = new BigDecimal(subsidyWork);
			subsidyWork = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			etSubsidyWork.setText(String.valueOf(subsidyWork));
		}
		
		int isPrize = 0;
		try {
			isPrize = Integer.parseInt(data.get("IsPrize").toString());
		} catch (Exception e) {
			
		}
		// Prize fields are read only when IsPrize is 1. Otherwise prizeDistributeId stays empty
		// from initInfo and checkJob forces the step to 0.
		if (isPrize == 1) {
			prizeDistributeId = data.get("PrizeDistributeID").toString();
			prizeName = data.get("PrizeName").toString();
			tvPrizeSelect.setText(prizeName);
			layoutGetPrizeStep.setVisibility(View.VISIBLE);
			tvGetPrizeStep.setText(data.get("GetPrizeStepName").toString());
			try {
				getPrizeStep = Integer.parseInt(data.get("GetPrizeStep").toString());
			} catch (Exception e) {
				
			}
		} else {
			layoutGetPrizeStep.setVisibility(View.GONE);
			tvGetPrizeStep.setText("");
		}
		
		// The plain-text variant of the content is what gets edited and later sent back as
		// infocontent.
		infoContent = data.get("InfoContentNOHtml").toString();
		etInfoContent.setText(infoContent);
		titleImage = data.get("TitleImage").toString();
		// A stored title is loaded by name from the image server with icon_add as the placeholder.
		// bitmapTitleImage stays null, so saving sends the name with no image data.
		if (!titleImage.equals("")) {
			String imageUrl = "http://img.example/UploadFiles/Commonweal/" + titleImage;
			ImageManager.displayImage(imgTitleImage, imageUrl, R.mipmap.icon_add);
		}
		String otherImages = data.get("OtherImages").toString();
		if (!otherImages.equals("")) {
			// Names are comma-separated. Each is paired with a null bitmap so bindOtherImages
			// fetches it by URL and the save sends an empty data slot for it.
			String[] imageArr = otherImages.split(",");
			for (String img : imageArr) {
				photoNameOtherImagesList.add(img);
				bitmapOtherImagesList.add(null);
			}
			bindOtherImages();
		}
		
		int iApproval = 0;
		try {
			iApproval = Integer.parseInt(data.get("IsApproval").toString());
		} catch (Exception e) {
			
		}
		// Only status 4 reveals the reason row and its text from IsReason.
		if (iApproval == 4) {
			layoutIsReason.setVisibility(View.VISIBLE);
			tvIsReason.setText(data.get("IsReason").toString());
		}
	}
	
	/**
	 * 验证活动是否符合条件
	 * @return
	 */
	protected boolean checkJob() {
		// Checks fields in screen order and stops at the first failure with a prompt. As a side
		// effect it writes the validated values into the fields that SaveJobThread sends, and it
		// does this even when a later check fails.
		String companySignUpMaxStr = etSignUpMax.getText().toString().trim();
		beginTimeJob = etBeginTimeJob.getText().toString().trim();
		endTimeJob = etEndTimeJob.getText().toString().trim();
		String checkRangeName = etCheckRange.getText().toString().trim();
		infoContent = etInfoContent.getText().toString().trim();
		// jobName comes from the name watcher or from bindJobInfo, not from the field here, and is
		// compared untrimmed.
		if (jobName.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请输入活动名称");
			return false;
		}
		if (selectedChildId.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请选择活动地点");
			return false;
		}
		if (beginTimeJob.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请选择活动开始时间");
			return false;
		}
		// Turns the picker text into the server pattern: yyyy年MM月dd日 HH:mm loses its date markers,
		// becomes yyyy-MM-dd HH:mm, and gains :00 for seconds.
		beginTimeJob = beginTimeJob.replace("年", "-").replace("月", "-").replace("日", "");
		beginTimeJob += ":00";
		if (endTimeJob.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请选择活动结束时间");
			return false;
		}
		endTimeJob = endTimeJob.replace("年", "-").replace("月", "-").replace("日", "");
		endTimeJob += ":00";
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date now = new Date();
			
			Date beginTime = dateFormat.parse(beginTimeJob);
			Date endTime = dateFormat.parse(endTimeJob);
			// Equal start and end times are rejected as well as reversed ones.
			if (beginTime.getTime() >= endTime.getTime()) {
				CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "活动结束时间必须大于活动开始时间");
				return false;
			}
			
			// Only the end time must not be in the past; a start time already passed is accepted.
			if (endTime.getTime() < now.getTime()) {
				CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "活动结束时间必须大于当前时间");
				return false;
			}
		} catch (Exception e) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.time_error_tip));
			return false;
		}
		if (isCheckRange == 1) {
			if (checkRangeName.equals("")) {
				CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请输入打卡范围");
				return false;
			}
			try {
				checkRange = Integer.parseInt(checkRangeName);
			} catch (Exception e) {
				CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请正确输入打卡范围数值");
				return false;
			}
			// The bounds are inclusive, so 1000 and 1500 pass while 999 and 1501 are rejected.
			if (checkRange < 1000 || checkRange > 1500) {
				CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "打卡范围必须在1000米 - 1500米之间");
				return false;
			}
		}
		if (hasSignUpMax == 1) {
			if (companySignUpMaxStr.equals("")) {
				CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_signup_max));
				return false;
			}			
			try {
				signUpMax = Integer.parseInt(companySignUpMaxStr);
			} catch (Exception e) {
				CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请正确输入所需人数");
				return false;
			}
			// The cap must be positive and at most companySignUpMax. With the default cap, 100
			// passes and 101 is rejected.
			if (signUpMax <= 0) {
				CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_signup_max_3));
				return false;
			}
			if (signUpMax > companySignUpMax ) {
				CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_signup_max_4));
				return false;
			}
		}
		// A chosen prize needs a chosen step. Without a prize, any leftover step is forced to 0 so
		// it is not sent.
		if (!prizeDistributeId.equals("")) {
			if (getPrizeStep == 0) {
				CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请选择领取奖品条件");
				return false;
			}
		} else {
			getPrizeStep = 0;
		}
		
		// Either a stored name from loading or a freshly picked image satisfies this check.
		if (titleImage.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请上传标题图片");
			return false;
		}
		
		return true;
	}
	
	/**
	 * 暂存修改 / 重新发布
	 */
	protected void saveJob() {
		// The worker starts only when validation passes, so the loading dialog never appears for
		// invalid input.
		if (checkJob()) {
			//启动保存线程
			SaveJobThread saveJobThread = new SaveJobThread();
			new Thread(saveJobThread).start();
			CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_saving));
		}
	}

	private class SaveJobThread implements Runnable {
		/**
		 * The Handler is created when saveJob builds this Runnable on the UI thread, so
		 * handleMessage runs there and may touch views. arg1 equal to -1 means success.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String errorMessage = (String) msg.obj;
				int errorType = msg.arg1;
				if (errorType == -1) {
					CommonUtil.showToast(
							instance, getResources().getString(R.string.save_success));
					// On success the ErrorInfo text carries the record's ID. Later saves, submits
					// and deletes use it, and the buttons that need an ID are shown.
					jobId = errorMessage;
					isInfoChange = false;
					
					btnSubmitApproval.setVisibility(View.VISIBLE);
					btnDelete.setVisibility(View.VISIBLE);
				} else {
					CommonUtil.showPromptDialog(instance, 
							getResources().getString(R.string.prompt),
							errorMessage);
				}
				// The loading dialog is hidden on both outcomes.
				CommonUtil.hideLoadingDialog();
				
				return false;
			}
		});

		public void run() {
			// 请求参数
			Map<String, Object> params = new HashMap<String, Object>();
			// Re-publishing sends an empty jobid regardless of the ID loaded from the intent.
			if (isRePub == 1) {//重新发布
				params.put("jobid", "");
			} else {
				params.put("jobid", jobId);
			}
			params.put("businesstype", businessType);
			params.put("companyid", nowCompany.getCompanyID());
			params.put("jobname", jobName);
			params.put("jobnamecolor", jobNameColor);
			params.put("childid", selectedChildId);
			// These keys carry constant values from this screen.
			params.put("iscompany", 0);
			params.put("enterpriseid", "");
			params.put("typeids", "");
			params.put("checktype", checkType);
			params.put("ischeckrange", isCheckRange);
			params.put("checkrange", checkRange);
			params.put("needsignupconfirm", needSignUpConfirm);
			params.put("hassignupmax", hasSignUpMax);
			params.put("signupmax", signUpMax);
			params.put("begintimejob", beginTimeJob);
			params.put("endtimejob", endTimeJob);
			params.put("subsidywork", subsidyWork);
			params.put("subsidytype", 1);
			params.put("prizedistributeid", prizeDistributeId);
			params.put("prizetype", 1);
			params.put("getprizestep", getPrizeStep);
			params.put("volunteerminute", 0);
			params.put("volunteervalue", 0);
			params.put("infocontent", infoContent);
			params.put("titleimage", titleImage);
			// Image data is sent only for a locally picked bitmap. A stored title sends its name
			// with an empty data string.
			String titleimagedata = "";
			if (!titleImage.equals("") && bitmapTitleImage != null) {
				try {
					titleimagedata = CommonUtil.bitmap2StringByBase64(bitmapTitleImage);
				} catch (Exception e) {
				}
			}
			params.put("titleimagedata", titleimagedata);
			String otherImages = "";
			String otherImagesData = "";
			if (photoNameOtherImagesList != null 
					&& photoNameOtherImagesList.size() > 0) {
				// Names join with commas and data with {,} markers, leaving empty slots for stored
				// images. For example, names a,b,c with bitmaps null,X,null give otherimages a,b,c
				// and otherimagesdata {,}X{,}, which splits back into three aligned slots.
				for (int i = 0; i < photoNameOtherImagesList.size(); i++) {
					if (i == 0) {
						otherImages = photoNameOtherImagesList.get(i);
						if (bitmapOtherImagesList.get(i) != null) {
							otherImagesData = CommonUtil.bitmap2StringByBase64(bitmapOtherImagesList.get(i));
						}
					} else {
						otherImages += "," + photoNameOtherImagesList.get(i);
						if (bitmapOtherImagesList.get(i) != null) {
							otherImagesData += "{,}" + CommonUtil.bitmap2StringByBase64(bitmapOtherImagesList.get(i));
						} else {
							otherImagesData += "{,}";
						}
					}
				}
			}
			params.put("otherimages", otherImages);
			params.put("otherimagesdata", otherImagesData);
			params.put("isapproval", isApproval);
			// 发送信息
			Message msg = Message.obtain();
			// Saving uses the normal authentication type, like load, submit and delete.
			String response = HttpUtil.getJSONArrayByPost(
					"EDIT_COMMONWEAL_JOB", params,
					EnumUtil.AuthenticationType.普通认证);
			// If the response is empty or cannot be parsed, arg1 keeps the 0 from Message.obtain
			// and the Handler takes the failure branch.
			if (!response.equals("")) {
				// 解析返回
				ErrorMessageModel errorMessageModel = FastJsonUtil
						.getJsonBean(response, ErrorMessageModel.class);
				if (errorMessageModel != null) {
					msg.obj = errorMessageModel.getErrorInfo();
					msg.arg1 = errorMessageModel.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 提交审核
	 */
	private void submitApprovalJob() {
		// checkJob runs again, so a submission also refreshes the converted times and the other
		// validated fields.
		if (checkJob()) {
			//启动保存线程
			SubmitApprovalJobThread saveJobThread = new SubmitApprovalJobThread();
			new Thread(saveJobThread).start();
			CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
		}
	}
	
	private class SubmitApprovalJobThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String errorMessage = (String) msg.obj;
				int errorType = msg.arg1;
				// A successful submission closes the screen.
				if (errorType == -1) {
					CommonUtil.showToast(
							instance, getResources().getString(R.string.submit_success));
					instance.finish();
				} else {
					CommonUtil.showPromptDialog(instance, 
							getResources().getString(R.string.prompt),
							errorMessage);
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		public void run() {
			// 请求参数
			Map<String, Object> params = new HashMap<String, Object>();
			// Only the job ID is sent; the record content comes from the last save.
			params.put("jobid", jobId);
			// 发送信息
			Message msg = Message.obtain();
			String response = HttpUtil.getJSONArrayByPost(
					"SUBMIT_APPROVAL_COMMONWEAL_JOB", params,
					EnumUtil.AuthenticationType.普通认证);
			if (!response.equals("")) {
				// 解析返回
				ErrorMessageModel errorMessageModel = FastJsonUtil
						.getJsonBean(response, ErrorMessageModel.class);
				if (errorMessageModel != null) {
					msg.obj = errorMessageModel.getErrorInfo();
					msg.arg1 = errorMessageModel.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 删除公益活动
	 */
	protected void deleteJob() {
		// Guards against deleting a record that has no stored ID.
		if (this.jobId.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "信息有误");
			return;
		}
		// 启动删除线程
		DeleteJobThread deleteJobThread = new DeleteJobThread();
		new Thread(deleteJobThread).start();
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_delete));
	}
	
	private class DeleteJobThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String errorMessage = (String) msg.obj;
				int errorType = msg.arg1;
				if (errorType == -1) {
					CommonUtil.showToast(
							instance, getResources().getString(R.string.delete_success));
					// A successful deletion closes the screen.
					instance.finish();
				} else {
					CommonUtil.showPromptDialog(instance, 
							getResources().getString(R.string.prompt),
							errorMessage);
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		public void run() {
			// 请求参数
			Map<String, Object> params = new HashMap<String, Object>();
			// The company ID is sent together with the job ID.
			params.put("jobid", jobId);
			params.put("companyid", nowCompany.getCompanyID());
			// 发送信息
			Message msg = Message.obtain();
			String response = HttpUtil.getJSONArrayByPost(
					"DELETE_COMMONWEAL_JOB", params,
					EnumUtil.AuthenticationType.普通认证);
			if (!response.equals("")) {
				// 解析返回
				ErrorMessageModel errorMessageModel = FastJsonUtil
						.getJsonBean(response, ErrorMessageModel.class);
				if (errorMessageModel != null) {
					msg.obj = errorMessageModel.getErrorInfo();
					msg.arg1 = errorMessageModel.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Opens PhotoCropper on the given image with an aspect ratio of width to height. The result
	 * returns to onActivityResult under the requestCode the caller chose.
	 */
	public void startCutPhotoZoom(Uri uri, int requestCode, int width, int height) {
		Intent intent = new Intent(instance, PhotoCropper.class);
		intent.setDataAndType(uri, "image/*");
		// 裁剪宽高比
		intent.putExtra("AspectRatioX", width);
		intent.putExtra("AspectRatioY", height);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 绑定其他图片
	 */
	private void bindOtherImages() {
		try {
			// The strip is rebuilt from scratch each time, so view IDs always match current list
			// indexes.
			layoutOtherImages.removeAllViews();

			// The add button hides once there are more than 4 images, that is at 5 or more, and
			// reappears after a deletion brings the count back to 4.
			if (photoNameOtherImagesList.size() > 4) {
				btnAddOtherImages.setVisibility(View.GONE);
			} else {
				btnAddOtherImages.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < photoNameOtherImagesList.size(); i++) {
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
						btnAddOtherImages.getLayoutParams());
				mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				// The gap between thumbnails is one fifth of the add button's layout width, for
				// example 40 for a width of 200.
				mLayoutParams.rightMargin = btnAddOtherImages.getLayoutParams().width / 5;

				final ImageView imageView = new ImageView(instance);
				// The view ID stores the list index that the delete handler removes. Rebuilding
				// afterwards renumbers the remaining views.
				imageView.setId(i);
				imageView.setLayoutParams(mLayoutParams);
				imageView.setLongClickable(true);
				imageView.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						AlertDialogCustom alertDialogCustom = new AlertDialogCustom(instance,
								instance.getResources().getString(R.string.prompt),
								getResources().getString(R.string.delete_image_tip),
								getResources().getString(R.string.sure),
								instance.getResources().getString(R.string.cancel),
								true, new OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(boolean isOk) {
								if (isOk) {
									int position = imageView.getId();
									// Both lists lose the same index, keeping names and bitmaps
									// aligned.
									photoNameOtherImagesList.remove(position);
									bitmapOtherImagesList.remove(position);
									bindOtherImages();
								}
							}
						});
						alertDialogCustom.show();

						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
				// Local picks show their bitmap directly; stored images load by name with no_img
				// as the placeholder.
				if (bitmapOtherImagesList.get(i) != null) {
					imageView.setImageBitmap(bitmapOtherImagesList.get(i));
				} else {
					String imageUrl = "http://img.example/UploadFiles/Commonweal/" + photoNameOtherImagesList.get(i);
					ImageManager.displayImage(imageView, imageUrl, R.mipmap.no_img);
				}
				layoutOtherImages.addView(imageView);
			}
		} catch (Exception e) {
		}
	}
	
	// 活动名称文字改变监听器
	private TextWatcher watcherJobName = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// The raw text is stored untrimmed, so a name made only of spaces is not empty to
			// checkJob.
			jobName = s.toString();
			isInfoChange = true;
		}
	};
	// 企业补贴金额文字改变监听器
	private TextWatcher watcherSubsidyWork = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps at most two decimals: 12.345 is cut back to 12.34 and the cursor moves to the
			// end.
			if (s.toString().contains(".")) {
	            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
	                s = s.toString().subSequence(0,
	                        s.toString().indexOf(".") + 3);
	                etSubsidyWork.setText(s);
	                etSubsidyWork.setSelection(s.length());
	            }
	        }
	        // A lone dot becomes 0. with the cursor placed after it.
	        if (s.toString().trim().substring(0).equals(".")) {
	            s = "0" + s;
	            etSubsidyWork.setText(s);
	            etSubsidyWork.setSelection(2);
	        }
	 
	        // A leading zero followed by another digit collapses to 0, so 05 becomes 0, while 0.5
	        // is kept.
	        if (s.toString().startsWith("0")
	                && s.toString().trim().length() > 1) {
	            if (!s.toString().substring(1, 2).equals(".")) {
	            	etSubsidyWork.setText(s.subSequence(0, 1));
	            	etSubsidyWork.setSelection(1);
	                return;
	            }
	        }
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			try {
				// Unparseable text such as an empty field stores 0.
				subsidyWork = Double.parseDouble(s.toString());
			} catch (Exception e) {
				subsidyWork = 0;
			}
			isInfoChange = true;
		}
	};
	// 活动最大报名人数文字改变监听器
	private TextWatcher watcherSignUpMax = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			try {
				// An empty or non-numeric value stores 0, which checkJob rejects when a cap is
				// set.
				signUpMax = Integer.parseInt(s.toString());
			} catch (Exception e) {
				signUpMax = 0;
			}
			isInfoChange = true;
		}
	};
	// 活动内容文字改变监听器
	private TextWatcher watcherInfoContent = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// Stored untrimmed here; checkJob stores the trimmed field text before saving.
			infoContent = s.toString();
			isInfoChange = true;
		}
	};
	
	/**
	 * 启动信息加载线程
	 *
	 */
	private class LoadInitInfoThread implements Runnable {
		/**
		 * Created when initInfo builds this Runnable on the UI thread, so binding runs there.
		 * Company info is applied before the record.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				
				if (!jsonCompanyInfo.equals("")) {
					// 解析返回的JSON
					Map<String, Object> companyInfoMap = FastJsonUtil.getJsonToMap(jsonCompanyInfo);
					if (companyInfoMap != null && companyInfoMap.size() > 0) {
						try {
							companySignUpMax = Integer.parseInt(companyInfoMap.get("SignUpMax").toString());
						} catch (Exception e) {
							
						}
						// Replaces the $$$ placeholder in input_signup_max_2 with the cap, for
						// example 100.
						tvSignUpMaxUnit.setText(getResources().getString(R.string.input_signup_max_2).replace("$$$", String.valueOf(companySignUpMax)));
					}
				}
				
				if (!jsonJobInfo.equals("")) {
					// 解析返回的JSON
					Map<String, Object> jobMap = FastJsonUtil.getJsonToMap(jsonJobInfo);
					if (jobMap != null && jobMap.size() > 0) {
						// Skipped for a new record, because run leaves jsonJobInfo empty.
						bindJobInfo(jobMap);
					}
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		public void run() {
			// 请求参数
			Map<String, Object> params = new HashMap<String, Object>();
			// Company info is always requested, for both new and existing records.
			params.put("companyid", nowCompany.getCompanyID());
			params.put("companyuserid", nowCompany.getCompanyUserID());
			jsonCompanyInfo = HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO",
					params, EnumUtil.AuthenticationType.普通认证);
			
			// Only an existing record triggers the second request; a new one leaves jsonJobInfo
			// empty.
			if (jobId != null && !jobId.equals("")) {//编辑
				Map<String, Object> params2 = new HashMap<String, Object>();
				params2.put("jobid", jobId);
				jsonJobInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB",
						params2, EnumUtil.AuthenticationType.普通认证);
			} else {//新建
				jsonJobInfo = "";
			}
			
			// 发送信息
			Message msg = Message.obtain();
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the hardware back key the same unsaved-changes confirmation as btnBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if (isInfoChange) {
				AlertDialogCustom alertDialogCustom = new AlertDialogCustom(instance, 
						instance.getResources().getString(R.string.prompt),
						getResources().getString(R.string.edit_sure_back), 
						getResources().getString(R.string.sure), 
						instance.getResources().getString(R.string.cancel),
						true, new OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(boolean isOk) {
						if (isOk) {
							instance.finish();
						}
					}
				});
				alertDialogCustom.show();
			} else {
				instance.finish();
			}
            // Returning true consumes the key so the default back handling does not also close the
            // screen.
            return true; 
        } 
		
		return super.onKeyDown(keyCode, event);
	}
}
