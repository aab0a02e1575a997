/*
 * Android screen that lists the volunteer records of one job, passed in by intent, for a single
 * day, and lets the company user confirm them one at a time or all at once. The shown day starts
 * as today and moves by the previous and next buttons or a calendar picker, and each change calls
 * loadData. loadData runs the server request on a new thread, and a Handler built on the main
 * thread rebuilds the list adapter from the JSON. A tap on a row opens an edit screen for
 * unconfirmed records and a read-only screen for confirmed ones. Batch confirm fills the
 * comma-joined fields from userList, and ConfirmAllThread then posts them.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.company.adapter.CommonwealJobConfirmUserAdapter;
import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;
import com.velnoto.company.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公益项目确认志愿者列表界面
 */
public class CommonwealJobConfirmUser extends BaseActivity {
	/**
	 * Set in onCreate and used as the Context by every listener and handler here.
	 */
	public static CommonwealJobConfirmUser instance = null;
	private CompanyUserInfoModel nowCompany; // 当前登录的公司
	private Button btnDate; // 日期
	private SimpleDateFormat dateFormat; // 日期格式
	private Date dateNow; // 现在时间
	/**
	 * Always held in dateFormat's "yyyy-M-d" form, so single-digit months and days have no leading
	 * zero; it is sent to the server and to the picker in that form.
	 */
	private String confirmDate; // 确认日期

	/**
	 * Read from the "JobID" intent extra; it goes with every request and into every screen opened
	 * from here.
	 */
	private String JobID; // 项目ID
	/**
	 * 标志：选择日期
	 */
	private static final Integer TO_SELECT_DATE = 1;
	/**
	 * 标志：确认志愿者
	 */
	private static final Integer TO_CONFIRM_USER = 2;
	/**
	 * 显示志愿者列表
	 */
	private ListView lvConfirmUser;
	/**
	 * 列表数据内容
	 */
	private List<Map<String, Object>> userList;
	// 用于批量确认志愿者--逗号分隔的提交参数
	private String confirmUserIds;
	/**
	 * These strings and confirmUserIds form parallel lists: the n-th comma-separated item of each
	 * belongs to the same volunteer. They are filled by the batch dialog and only read by
	 * ConfirmAllThread.
	 */
	private String jobUserIds;
	private String workIds;
	private String beginTimeJobs;
	private String endTimeJobs;
	private String volunteerMinutes;
	private String praiseOnTimeCompanys;
	private String praiseAttitudeCompanys;
	private String praiseResultCompanys;
	private String praiseCompanys;
	private String replyContentCompanys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_confirm_user);
		// Assigned before initControls and loadData, because both use instance as a Context.
		instance = this;

		initControls();
		// The first load uses today's date, which initControls has just put into confirmDate.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		Intent it = getIntent();
		JobID = it.getStringExtra("JobID");
		String jobName = it.getStringExtra("JobName");
		// Single-letter M and d make format write no leading zeros, and parse accepts both padded
		// and unpadded input.
		dateFormat = new SimpleDateFormat("yyyy-M-d");
		dateNow = new Date();
		// The default confirm day is today, formatted with the same pattern that parse later reads
		// back.
		confirmDate = dateFormat.format(dateNow);

		TextView tvJobName = (TextView) findViewById(R.id.tvJobName);
		tvJobName.setText(jobName);

		// 前一天
		findViewById(R.id.btnPreviousDay).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				try {
					// The stored text is parsed back to a Date, which gives midnight of that day;
					// on a ParseException the catch does nothing, so the day and the list stay as
					// they were.
					Date selectDate = dateFormat.parse(confirmDate);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(selectDate);
					// Calendar handles month and year rollover, so stepping back from the 1st of a
					// month gives the last day of the month before.
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					// 赋值前一天
					confirmDate = dateFormat.format(calendar.getTime());
					// btnDate is assigned further down in initControls, which is fine because this
					// code only runs on a click.
					btnDate.setText(confirmDate);

					loadData();
				} catch (ParseException e) {
				}
			}
		});
		// 后一天
		findViewById(R.id.btnNextDay).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				try {
					Date selectDate = dateFormat.parse(confirmDate);
					Calendar calendar = Calendar.getInstance();
					Calendar now = Calendar.getInstance();
					calendar.setTime(selectDate);
					calendar.add(Calendar.DAY_OF_MONTH, +1);// 让日期加1

					// The candidate is midnight of the next day and now is the current time. If
					// confirmDate is yesterday, the candidate is today's midnight, which is before
					// now and is accepted. If confirmDate is today, the candidate is tomorrow's
					// midnight, which is after now, so only the toast appears.
					if (calendar.after(now)) {
						// 判断是否超过现在日期
						CommonUtil.showToast(instance, getResources().getString(R.string.select_date_not_over_today));
					}
					else {
						// 赋值后一天
						confirmDate = dateFormat.format(calendar.getTime());
						btnDate.setText(confirmDate);

						loadData();
					}
				} catch (ParseException e) {
				}
			}
		});
		// 日期控件
		btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent it = new Intent(instance, CalendarPicker.class);
				it.putExtra("JobID", JobID);
				it.putExtra("SelectDate", confirmDate);
				// The picker gets the job and the current day; its reply comes back through
				// onActivityResult under TO_SELECT_DATE.
				startActivityForResult(it, TO_SELECT_DATE);
			}
		});
		btnDate.setText(confirmDate);

		// 志愿者列表
		lvConfirmUser = (ListView) findViewById(R.id.lvConfirmUser);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Taps too close together are dropped, so a double tap cannot open two screens.
				if (!CommonUtil.isNotFastClick()) {
					return;
				}
				// Each row carries its data in TextViews that the adapter fills, so the row layout
				// must contain every id looked up here or findViewById returns null.
				TextView tvWorkId = (TextView) arg1.findViewById(R.id.tvWorkID);
				TextView tvJobUserId = (TextView) arg1.findViewById(R.id.tvJobUserID);
				TextView tvUserId = (TextView) arg1.findViewById(R.id.tvUserID);
				TextView tvIsConfirm = (TextView) arg1.findViewById(R.id.tvIsConfirm);
				TextView tvBeginTimeJob = (TextView) arg1.findViewById(R.id.tvBeginTimeJob);
				TextView tvEndTimeJob = (TextView) arg1.findViewById(R.id.tvEndTimeJob);
				TextView tvAllMinute = (TextView) arg1.findViewById(R.id.tvAllMinute);

				TextView tvVolunteerMinute = (TextView) arg1.findViewById(R.id.tvVolunteerMinute);
				TextView tvPraiseOnTime = (TextView) arg1.findViewById(R.id.tvPraiseOnTimeCompany);
				TextView tvPraiseAttitude = (TextView) arg1.findViewById(R.id.tvPraiseAttitudeCompany);
				TextView tvPraiseResult = (TextView) arg1.findViewById(R.id.tvPraiseResultCompany);
				TextView tvPraise = (TextView) arg1.findViewById(R.id.tvPraiseCompany);
				TextView tvReplyContent = (TextView) arg1.findViewById(R.id.tvReplyContentCompany);

				TextView tvIsSubsidyWork = (TextView) arg1.findViewById(R.id.tvIsSubsidyWork);
				TextView tvSubsidyType = (TextView) arg1.findViewById(R.id.tvSubsidyType);
				TextView tvSubsidyWork = (TextView) arg1.findViewById(R.id.tvSubsidyWork);
				TextView tvSubsidyRemarks = (TextView) arg1.findViewById(R.id.tvSubsidyRemarks);

				TextView tvIsPrize = (TextView) arg1.findViewById(R.id.tvIsPrize);
				TextView tvPrizeId = (TextView) arg1.findViewById(R.id.tvPrizeID);
				TextView tvPrizeName = (TextView) arg1.findViewById(R.id.tvPrizeName);
				TextView tvPrizeRemarks = (TextView) arg1.findViewById(R.id.tvPrizeRemarks);

				// Each numeric field falls back to 0 when its text is empty or not an integer; the
				// parse exception is swallowed.
				int isConfirm = 0;
				try {
					isConfirm = Integer.parseInt(tvIsConfirm.getText().toString());
				} catch (Exception e) {
				}

				int allMinute = 0;
				try {
					allMinute = Integer.parseInt(tvAllMinute.getText().toString());
				} catch (Exception e) {
				}
				int volunteerMinute = 0;
				try {
					volunteerMinute = Integer.parseInt(tvVolunteerMinute.getText().toString());
				} catch (Exception e) {
				}
				int praiseOnTime = 0;
				try {
					praiseOnTime = Integer.parseInt(tvPraiseOnTime.getText().toString());
				} catch (Exception e) {
				}
				int praiseAttitude = 0;
				try {
					praiseAttitude = Integer.parseInt(tvPraiseAttitude.getText().toString());
				} catch (Exception e) {
				}
				int praiseResult = 0;
				try {
					praiseResult = Integer.parseInt(tvPraiseResult.getText().toString());
				} catch (Exception e) {
				}
				int praise = 0;
				try {
					praise = Integer.parseInt(tvPraise.getText().toString());
				} catch (Exception e) {
				}
				int isSubsidyWork = 0;
				try {
					isSubsidyWork = Integer.parseInt(tvIsSubsidyWork.getText().toString());
				} catch (Exception e) {
				}
				int isSubsidyType = 0;
				try {
					isSubsidyType = Integer.parseInt(tvSubsidyType.getText().toString());
				} catch (Exception e) {
				}
				String subsidyWork = tvSubsidyWork.getText().toString();
				String subsidyRemarks = tvSubsidyRemarks.getText().toString();

				int isPrize = 0;
				try {
					isPrize = Integer.parseInt(tvIsPrize.getText().toString());
				} catch (Exception e) {
				}
				String prizeId = tvPrizeId.getText().toString();
				String prizeName = tvPrizeName.getText().toString();
				String prizeRemarks = tvPrizeRemarks.getText().toString();

				// A 0 in IsConfirm means the record is unconfirmed. It opens the edit screen and
				// waits for a result; any other value opens the view screen, which also gets the
				// subsidy and prize fields.
				if (isConfirm == 0) {
					Intent it = new Intent(instance, CommonwealJobConfirmUserInfo.class);
					it.putExtra("JobID", JobID);
					it.putExtra("WorkID", tvWorkId.getText());
					it.putExtra("JobUserID", tvJobUserId.getText());
					it.putExtra("UserID", tvUserId.getText());
					it.putExtra("BeginTimeJob", tvBeginTimeJob.getText());
					it.putExtra("EndTimeJob", tvEndTimeJob.getText());
					it.putExtra("AllMinute", allMinute);

					it.putExtra("VolunteerMinute", volunteerMinute);
					it.putExtra("ConfirmDate", confirmDate);
					it.putExtra("PraiseOnTimeCompany", praiseOnTime);
					it.putExtra("PraiseAttitudeCompany", praiseAttitude);
					it.putExtra("PraiseResultCompany", praiseResult);
					it.putExtra("PraiseCompany", praise);
					it.putExtra("ReplyContentCompany",tvReplyContent.getText());
					// The edit screen is always opened here with IsEditTimeJob set to 0.
					it.putExtra("IsEditTimeJob", 0);
					// When this screen returns RESULT_OK, onActivityResult reloads the list so the
					// new confirmation shows.
					startActivityForResult(it, TO_CONFIRM_USER);
				}
				else {
					Intent it = new Intent(instance, CommonwealJobConfirmUserView.class);
					it.putExtra("JobID", JobID);
					it.putExtra("UserID", tvUserId.getText());
					it.putExtra("BeginTimeJob", tvBeginTimeJob.getText());
					it.putExtra("EndTimeJob", tvEndTimeJob.getText());
					it.putExtra("AllMinute", allMinute);

					it.putExtra("ConfirmDate", confirmDate);
					it.putExtra("PraiseOnTimeCompany", praiseOnTime);
					it.putExtra("PraiseAttitudeCompany", praiseAttitude);
					it.putExtra("PraiseResultCompany", praiseResult);
					it.putExtra("PraiseCompany", praise);
					it.putExtra("ReplyContentCompany", tvReplyContent.getText());

					it.putExtra("IsSubsidyWork", isSubsidyWork);
					it.putExtra("SubsidyType", isSubsidyType);
					it.putExtra("SubsidyWork", subsidyWork);
					it.putExtra("SubsidyRemarks", subsidyRemarks);

					it.putExtra("IsPrize", isPrize);
					it.putExtra("PrizeID", prizeId);
					it.putExtra("PrizeName", prizeName);
					it.putExtra("PrizeRemarks", prizeRemarks);

					// Started without a request code, so coming back from the view screen does not
					// reload the list.
					startActivity(it);
				}
			}
		};
		lvConfirmUser.setOnItemClickListener(listener);
		// 批量确认志愿者
		findViewById(R.id.btnConfirmAll).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View arg0) {
				AlertDialogCustom alertDialog = new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt),
						getResources().getString(R.string.submit_commonweal_job_confirm_all_tip), getResources().getString(R.string.sure),
						instance.getResources().getString(R.string.cancel), true, new AlertDialogCustom.OnDialogButtonClickListener() {

							@Override
							public void onDialogButtonClick(boolean isOkButtonClicked) {
								// All lists are cleared first, so values from an earlier batch or
								// an earlier day cannot carry into this one.
								if (isOkButtonClicked) {
									confirmUserIds = "";
									jobUserIds = "";
									workIds = "";
									beginTimeJobs = "";
									endTimeJobs = "";
									volunteerMinutes = "";
									praiseOnTimeCompanys = "";
									praiseAttitudeCompanys = "";
									praiseResultCompanys = "";
									praiseCompanys = "";
									replyContentCompanys = "";
									if (userList != null && userList.size() > 0) {
										for (Map<String, Object> map : userList) {
											int tmpIsConfirm = 0;
											try {
												tmpIsConfirm = Integer.parseInt(map.get("IsConfirm").toString());
											} catch (Exception e) {
											}
											int tmpMinutes = 0;
											try {
												tmpMinutes = Integer.parseInt(map.get("Minutes").toString());
											} catch (Exception e) {
											}
											int tmpVolunteerMinute = 0;
											try {
												tmpVolunteerMinute = Integer.parseInt(map.get("VolunteerMinute").toString());
											} catch (Exception e) {
											}

											// Rating fields default to 5 when missing or not
											// numeric, whereas the row-tap path above defaults
											// them to 0.
											int tmpPraiseOnTime = 5;
											try {
												tmpPraiseOnTime = Integer.parseInt(map.get("PraiseOnTimeCompany").toString());
											} catch (Exception e) {
											}
											int tmpPraiseAttitude = 5;
											try {
												tmpPraiseAttitude = Integer.parseInt(map.get("PraiseAttitudeCompany").toString());
											} catch (Exception e) {
											}
											int tmpPraiseResult = 5;
											try {
												tmpPraiseResult = Integer.parseInt(map.get("PraiseResultCompany").toString());
											} catch (Exception e) {
											}
											int tmpPraise = 5;
											try {
												tmpPraise = Integer.parseInt(map.get("PraiseCompany").toString());
											} catch (Exception e) {
											}

											// The smaller of the two durations is submitted. For
											// example, Minutes 90 and VolunteerMinute 120 give 90;
											// a missing Minutes gives 0, and that record is
											// skipped by the check below.
											int volunteerMinute = Math.min(tmpMinutes, tmpVolunteerMinute);
											int tmpIsLogoff = 0;
											try {
												tmpIsLogoff = Integer.parseInt(map.get("IsLogoff").toString());
											} catch (Exception e) {
											}
											// 未确认 and 志愿时长大于0 and 未注销账号
											if (tmpIsConfirm == 0 && volunteerMinute > 0 && tmpIsLogoff == 0) {
												// An empty confirmUserIds marks the first eligible
												// record, so no leading comma is written; for
												// eligible users 7 and then 9 the id list becomes
												// "7,9".
												if (confirmUserIds.equals("")) {
													confirmUserIds = map.get("UserID").toString();
													jobUserIds = map.get("JobUserID").toString();
													workIds = map.get("WorkID").toString();
													beginTimeJobs = map.get("BeginTimeJob").toString();
													endTimeJobs = map.get("EndTimeJob").toString();
													volunteerMinutes = String.valueOf(volunteerMinute);
													praiseOnTimeCompanys = String.valueOf(tmpPraiseOnTime);
													praiseAttitudeCompanys = String.valueOf(tmpPraiseAttitude);
													praiseResultCompanys = String.valueOf(tmpPraiseResult);
													praiseCompanys = String.valueOf(tmpPraise);
													replyContentCompanys = StringUtil.valueOrEmpty(map.get("ReplyContentCompany"));
												}
												else {
													confirmUserIds += "," + map.get("UserID").toString();
													jobUserIds += "," + map.get("JobUserID").toString();
													workIds += "," + map.get("WorkID").toString();
													beginTimeJobs += "," + map.get("BeginTimeJob").toString();
													endTimeJobs += "," + map.get("EndTimeJob").toString();
													volunteerMinutes += "," + volunteerMinute;
													praiseOnTimeCompanys += "," + tmpPraiseOnTime;
													praiseAttitudeCompanys += "," + tmpPraiseAttitude;
													praiseResultCompanys += "," + tmpPraiseResult;
													praiseCompanys += "," + tmpPraise;
													replyContentCompanys += "," + StringUtil.valueOrEmpty(map.get("ReplyContentCompany"));
												}
											}
										}
									}
									// An empty confirmUserIds after the loop means no record was
									// eligible, or userList was null or empty, so a prompt is
									// shown and nothing is sent.
									if (!confirmUserIds.equals("")) {
										// The thread starts before the loading dialog is shown;
										// the ConfirmAllThread handler hides the dialog when the
										// reply arrives.
										Thread thread = new Thread(new ConfirmAllThread());
										thread.start();
										CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
									}
									else {
										CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
												getResources().getString(R.string.no_user_confirm));
									}
								}
							}
						});
				alertDialog.show();
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

		// The logged-in company is read here, and ConfirmAllThread uses its id as "companyid".
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
		nowCompany = sharedPreferencesUtil.getLoginCompany();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled picker, change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_SELECT_DATE) {
				String selectDateText = data.getStringExtra("SelectDate");

				try {
					Date selectDate = dateFormat.parse(selectDateText);
					// 判断日期是否小于现在日期，否则不作操作
					if (selectDate.before(dateNow)) {
						confirmDate = selectDateText;
						btnDate.setText(confirmDate);
						loadData();
					}
					else {
						// 提示日期不能超过此时此刻日期
						CommonUtil.showToast(instance, getResources().getString(R.string.select_date_not_over_today));
					}
				} catch (ParseException e) {
				}
			}
			else if (requestCode == TO_CONFIRM_USER) {
				loadData();
			}
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Every call starts a new thread and shows the loading dialog; the handler of that thread
		// hides it once the response is handled.
		Thread thread = new Thread(new LoadFromServerThread());
		thread.start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}

	// 从服务器拉取数据
	private class LoadFromServerThread implements Runnable {
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("jobid", JobID);
			map.put("confirmdate", confirmDate);
			// Only jobid and confirmdate are sent. The handler takes an empty string as failure.
			String json = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_CONFIRM_USER_DAY", map, EnumUtil.AuthenticationType.普通认证);
			Message message = Message.obtain();
			message.obj = json;
			handler.sendMessage(message);
		}

		/**
		 * The Handler has no Looper argument, so it binds to the thread that builds this object.
		 * loadData builds it on the main thread, so handleMessage can touch the views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String json = (String) msg.obj;
				if (!json.equals("")) {
					// userList is replaced only on a non-empty reply, and the batch confirm reads
					// this list, so a failed load keeps the previous day's data.
					userList = FastJsonUtil.getJsonToListMap(json);
					CommonwealJobConfirmUserAdapter adapter = new CommonwealJobConfirmUserAdapter(instance, userList);
					lvConfirmUser.setAdapter(adapter);
				}
				else {
					CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));

				}
				CommonUtil.hideLoadingDialog();
				// Returning false lets the Handler's own handleMessage run too; nothing else is
				// done with the message.
				return false;
			}
		});
	}

	// 批量确认志愿者
	private class ConfirmAllThread implements Runnable {

		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("companyid", nowCompany.getCompanyID());
			map.put("jobid", JobID);
			map.put("confirmdate", confirmDate);

			map.put("confirmuserids", confirmUserIds);
			map.put("jobuserids", jobUserIds);
			map.put("workids", workIds);
			map.put("begintimejobs", beginTimeJobs);

			map.put("endtimejobs", endTimeJobs);
			map.put("volunteerminutes", volunteerMinutes);
			map.put("praiseontimecompanys", praiseOnTimeCompanys);
			map.put("praiseattitudecompanys", praiseAttitudeCompanys);

			map.put("praiseresultcompanys", praiseResultCompanys);
			map.put("praisecompanys", praiseCompanys);
			map.put("replycontentcompanys", replyContentCompanys);
			// If the reply is empty or does not parse, obj stays null and arg1 stays 0, so the
			// handler takes the prompt branch.
			Message message = Message.obtain();
			String json = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_CONFIRM_ALL", map, EnumUtil.AuthenticationType.普通认证);
			if (!json.equals("")) {
				ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(json, ErrorMessageModel.class);
				if (errorMessageModel != null) {
					message.obj = errorMessageModel.getErrorInfo();
					message.arg1 = errorMessageModel.getErrorType();
				}
			}
			handler.sendMessage(message);
		}

		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message message) {
				String errorInfo = (String) message.obj;
				// An error type of -1 counts as success and reloads the day's list. Any other
				// value shows the server's error text in a prompt.
				if (message.arg1 == -1) {
					loadData();
				}
				else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorInfo);
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and consumes the event; all other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
