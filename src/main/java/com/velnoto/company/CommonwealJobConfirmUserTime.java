/*
 * Shows the paged list of users taking part in one commonweal job and lets the company open each
 * user's confirm or view screen. Each request runs on a worker thread and is passed back to the UI
 * thread through a Handler, with message.what telling a refresh (0) from a next page (1).
 * onResume, pull-to-refresh and an OK result from the confirm screen all reset paging to the first
 * page, while scrolling to the end moves startIndex on by pageSize. confirmAll builds parallel
 * comma-joined strings from userList, one entry per qualifying user, and ConfirmAllThread posts
 * them in one request.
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
import android.widget.TextView;

import com.velnoto.company.adapter.CommonwealJobConfirmUserTimeAdapter;
import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.controls.AutoListView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公益岗位确认用户参与时间
 */
public class CommonwealJobConfirmUserTime extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Set to the most recently created activity in onCreate. It is used as the Context for
	 * intents, the adapter, dialogs and toasts, and by the back button and key handler to finish
	 * the screen.
	 */
	public static CommonwealJobConfirmUserTime instance;
	/**
	 * Request code for the confirm screen. onActivityResult compares it to the int requestCode by
	 * unboxing.
	 */
	private static final Integer TO_CONFIRM_USER = 1;// 确认用户参与时间
	private String JobID;// 公益岗位ID
	private String JobName;// 公益岗位名称
	private AutoListView lvConfirmUser;// 用户列表
	private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();// 用户数据
	private CommonwealJobConfirmUserTimeAdapter mAdapter;// 参与情况
	/**
	 * 1-based offset of the first record requested. onLoad adds pageSize, so pages start at 1, 11,
	 * 21 and so on, and a failed page load takes it back.
	 */
	private Integer startIndex;// 开始索引
	private Integer pageSize = 10;// 每页记录数
	/**
	 * Empty on every reset. After the first page arrives it holds that page's first JobUserID and
	 * is sent as startid with each later page request.
	 */
	private String startId;// 开始ID
	private CompanyUserInfoModel nowCompany;// 当前登录企业信息

	/**
	 * Filled by confirmAll and read by ConfirmAllThread. In these nine strings the entry at the
	 * same comma position always refers to the same user.
	 */
	private String confirmUserIds;// 确认用户ID
	private String jobUserIds;// 参与用户ID
	private String workIds;// 参与工作ID
	private String volunteerMinutes;// 志愿时间
	private String praiseOnTimeCompanys;// 准时赞扬
	private String praiseAttitudeCompanys;// 态度赞扬
	private String praiseResultCompanys;// 成果赞扬
	private String praiseCompanys;// 赞扬评分
	private String replyContentCompanys;// 赞扬评语

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_confirm_user_time);
		instance = this;
		initControls();
	}

	@Override
	protected void onResume() {
		// Runs each time the activity comes to the foreground, including right after onCreate, so
		// coming back from the search or view screens also reloads the first page.
		reLoadData();
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		Intent intent = getIntent();
		JobID = intent.getStringExtra("JobID");
		JobName = intent.getStringExtra("JobName");

		TextView tvJobName = (TextView) findViewById(R.id.tvJobName);
		tvJobName.setText(JobName);

		// The adapter is given the same userList object, so the handler's clear/addAll followed by
		// notifyDataSetChanged is how the rows on screen change.
		mAdapter = new CommonwealJobConfirmUserTimeAdapter(instance, userList);

		lvConfirmUser = (AutoListView) findViewById(R.id.lvConfirmUser);
		lvConfirmUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row values are read back from TextViews inside the tapped row view, not from
				// userList, so the row layout must provide every id looked up below.
				if (CommonUtil.isNotFastClick()) {
					TextView tvJobUserID = (TextView) view
							.findViewById(R.id.tvJobUserID);
					TextView tvWorkID = (TextView) view
							.findViewById(R.id.tvWorkID);
					TextView tvUserID = (TextView) view
							.findViewById(R.id.tvUserID);
					TextView tvIsConfirm = (TextView) view
							.findViewById(R.id.tvIsConfirm);
					TextView tvTimeJob = (TextView) view
							.findViewById(R.id.tvTimeJob);
					TextView tvBeginTimeJob = (TextView) view
							.findViewById(R.id.tvBeginTimeJob);
					TextView tvEndTimeJob = (TextView) view
							.findViewById(R.id.tvEndTimeJob);
					TextView tvAllMinute = (TextView) view
							.findViewById(R.id.tvAllMinute);
					TextView tvPraiseCompany = (TextView) view
							.findViewById(R.id.tvPraiseCompany);
					TextView tvReplyContentCompany = (TextView) view
							.findViewById(R.id.tvReplyContentCompany);
					TextView tvIsSubsidyWork = (TextView) view
							.findViewById(R.id.tvIsSubsidyWork);
					TextView tvSubsidyType = (TextView) view
							.findViewById(R.id.tvSubsidyType);
					TextView tvSubsidyWork = (TextView) view
							.findViewById(R.id.tvSubsidyWork);
					TextView tvSubsidyRemarks = (TextView) view
							.findViewById(R.id.tvSubsidyRemarks);
					TextView tvIsPrize = (TextView) view
							.findViewById(R.id.tvIsPrize);
					TextView tvPrizeID = (TextView) view
							.findViewById(R.id.tvPrizeID);
					TextView tvPrizeName = (TextView) view
							.findViewById(R.id.tvPrizeName);
					TextView tvPrizeRemarks = (TextView) view
							.findViewById(R.id.tvPrizeRemarks);
					TextView tvGetValue = (TextView) view
							.findViewById(R.id.tvGetValue);
					TextView tvVolunteerValue = (TextView) view
							.findViewById(R.id.tvVolunteerValue);
					TextView tvSubmitState = (TextView) view
							.findViewById(R.id.tvSubmitState);
					TextView tvSubmitContent = (TextView) view
							.findViewById(R.id.tvSubmitContent);
					TextView tvSubmitImages = (TextView) view
							.findViewById(R.id.tvSubmitImages);
					TextView tvSubmitTime = (TextView) view
							.findViewById(R.id.tvSubmitTime);
					TextView tvSubmitFailReason = (TextView) view
							.findViewById(R.id.tvSubmitFailReason);
					TextView tvSubmitReviewTime = (TextView) view
							.findViewById(R.id.tvSubmitReviewTime);

					// Each numeric field is parsed from the row text. Empty or non-numeric text
					// leaves the default 0, so a row with no IsConfirm value counts as unconfirmed
					// and opens the confirm screen.
					int iIsConfirm = 0;
					try {
						iIsConfirm = Integer
								.parseInt(tvIsConfirm.getText().toString());
					} catch (Exception e) {

					}
					int iAllMinute = 0;
					try {
						iAllMinute = Integer
								.parseInt(tvAllMinute.getText().toString());
					} catch (Exception e) {

					}
					int iPraiseCompany = 0;
					try {
						iPraiseCompany = Integer.parseInt(tvPraiseCompany
								.getText().toString());
					} catch (Exception e) {

					}
					int iIsSubsidyWork = 0;
					try {
						iIsSubsidyWork = Integer.parseInt(tvIsSubsidyWork
								.getText().toString());
					} catch (Exception e) {

					}
					int iSubsidyType = 0;
					try {
						iSubsidyType = Integer.parseInt(tvSubsidyType
								.getText().toString());
					} catch (Exception e) {

					}
					String sSubsidyWork = tvSubsidyWork.getText().toString();
					String sSubsidyRemarks = tvSubsidyRemarks.getText()
							.toString();
					int iIsPrize = 0;
					try {
						iIsPrize = Integer.parseInt(tvIsPrize.getText()
								.toString());
					} catch (Exception e) {

					}
					String sPrizeID = tvPrizeID.getText().toString();
					String sPrizeName = tvPrizeName.getText().toString();
					String sPrizeRemarks = tvPrizeRemarks.getText().toString();
					// GetValue is parsed as a double, while VolunteerValue further down is passed
					// on as its raw text.
					double dGetValue = 0;
					try {
						dGetValue = Double.parseDouble(tvGetValue.getText()
								.toString());
					} catch (Exception e) {

					}
					int iSubmitState = 0;
					try {
						iSubmitState = Integer.parseInt(tvSubmitState
								.getText().toString());
					} catch (Exception e) {

					}

					// IsConfirm 0 opens the confirm screen with WorkID, JobUserID, GetValue,
					// SubmitState and SubmitFailReason. Any other value opens the view screen,
					// which gets the subsidy and prize fields instead.
					if (iIsConfirm == 0) {
						Intent intent = new Intent(instance,
								CommonwealJobConfirmUserInfoTime.class);
						intent.putExtra("JobID", JobID);
						intent.putExtra("WorkID", tvWorkID.getText());
						intent.putExtra("JobUserID", tvJobUserID.getText());
						intent.putExtra("UserID", tvUserID.getText());
						intent.putExtra("BeginTimeJob",
								tvBeginTimeJob.getText());
						intent.putExtra("EndTimeJob", tvEndTimeJob.getText());
						intent.putExtra("AllMinute", iAllMinute);
						intent.putExtra("TimeJob", tvTimeJob.getText());
						intent.putExtra("PraiseCompany", iPraiseCompany);
						intent.putExtra("ReplyContentCompany",
								tvReplyContentCompany.getText());
						intent.putExtra("GetValue", dGetValue);
						intent.putExtra("SubmitState", iSubmitState);
						intent.putExtra("SubmitContent",
								tvSubmitContent.getText());
						intent.putExtra("SubmitImages",
								tvSubmitImages.getText());
						intent.putExtra("SubmitTime", tvSubmitTime.getText());
						intent.putExtra("SubmitFailReason",
								tvSubmitFailReason.getText());
						intent.putExtra("SubmitReviewTime",
								tvSubmitReviewTime.getText());

						// This is the only launch that uses a request code, so only a confirm
						// screen that returns RESULT_OK causes a reload in onActivityResult.
						startActivityForResult(intent,
								TO_CONFIRM_USER.intValue());
					} else {
						Intent intent = new Intent(instance,
								CommonwealJobConfirmUserViewTime.class);
						intent.putExtra("JobID", JobID);
						intent.putExtra("UserID", tvUserID.getText());
						intent.putExtra("BeginTimeJob",
								tvBeginTimeJob.getText());
						intent.putExtra("EndTimeJob", tvEndTimeJob.getText());
						intent.putExtra("AllMinute", iAllMinute);
						intent.putExtra("TimeJob", tvTimeJob.getText());
						intent.putExtra("PraiseCompany", iPraiseCompany);
						intent.putExtra("ReplyContentCompany",
								tvReplyContentCompany.getText());
						intent.putExtra("IsSubsidyWork", iIsSubsidyWork);
						intent.putExtra("SubsidyType", iSubsidyType);
						intent.putExtra("SubsidyWork", sSubsidyWork);
						intent.putExtra("SubsidyRemarks", sSubsidyRemarks);
						intent.putExtra("IsPrize", iIsPrize);
						intent.putExtra("PrizeID", sPrizeID);
						intent.putExtra("PrizeName", sPrizeName);
						intent.putExtra("PrizeRemarks", sPrizeRemarks);
						intent.putExtra("VolunteerValue",
								tvVolunteerValue.getText().toString());
						intent.putExtra("SubmitContent",
								tvSubmitContent.getText());
						intent.putExtra("SubmitImages",
								tvSubmitImages.getText());
						intent.putExtra("SubmitTime", tvSubmitTime.getText());
						intent.putExtra("SubmitReviewTime",
								tvSubmitReviewTime.getText());

						// Started without a result, so the list is refreshed by onResume when the
						// user comes back.
						startActivity(intent);
					}
				}
			}
		});
		lvConfirmUser.setOnRefreshListener(this);
		lvConfirmUser.setOnLoadListener(this);
		lvConfirmUser.setAdapter(mAdapter);

		// The search screen gets the same job ID and name this screen was opened with.
		View btnSearch = findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance,
						CommonwealJobConfirmUserTimeSearch.class);
				intent.putExtra("JobID", JobID);
				intent.putExtra("JobName", JobName);
				startActivity(intent);
			}
		});

		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

		// The logged-in company is read once here and used only by ConfirmAllThread to fill
		// companyid.
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(instance);
		nowCompany = spUtil.getLoginCompany();
	}

	/**
	 * Resets paging the same way onRefresh does: page 1, no anchor ID, and message.what 0, so the
	 * handler replaces the list instead of appending to it.
	 */
	public void reLoadData() {
		startIndex = 1;
		startId = "";
		loadData(0);
	}

	@Override
	public void onRefresh() {
		startIndex = 1;
		startId = "";
		loadData(0);
	}

	@Override
	public void onLoad() {
		// Moves forward one page before the request, for example from 1 to 11 with pageSize 10. If
		// the reply comes back empty, the handler subtracts it back to 1.
		startIndex += pageSize;
		loadData(1);
	}

	/**
	 * 加载数据
	 * 
	 * @param pageIndex
	 *            索引=0刷新，=1翻页
	 */
	private void loadData(final int pageIndex) {
		// The network call runs off the main thread. startIndex and startId are read when the
		// thread runs, and the refresh/page flag travels back as message.what.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("jobid", JobID);
				map.put("pagesize", pageSize);
				map.put("startindex", startIndex);
				map.put("startid", startId);
				String sJson = HttpUtil.getJSONArrayByPost(
						"GET_COMMONWEAL_JOB_CONFIRM_USER_TIME",
						map, EnumUtil.AuthenticationType.普通认证);
				Message message = Message.obtain();
				message.obj = sJson;
				message.what = pageIndex;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Created during field initialisation, so it uses the Looper of the thread that builds the
	 * activity, and list and adapter updates happen there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String json = (String) msg.obj;
			// On an empty reply the list stays as it was, the pending refresh or load ends, a failed
			// next page takes startIndex back, and a toast is shown.
			if (!json.equals("")) {
				List<Map<String, Object>> list = FastJsonUtil
						.getJsonToListMap(json);
				switch (msg.what) {
				// userList is cleared only after a non-empty reply, so the old rows stay on screen
				// if a refresh fails.
				case 0:
					lvConfirmUser.onRefreshComplete();
					userList.clear();
					break;
				case 1:
					lvConfirmUser.onLoadComplete();
					break;
				}
				userList.addAll(list);
				// The view is told how many rows this page returned.
				lvConfirmUser.setResultSize(list.size());
				mAdapter.notifyDataSetChanged();
				// Sets the anchor only on the first page. For example, if the first row's
				// JobUserID is 57, later page requests send startid 57 until the next reset.
				if (startIndex == 1 && list != null && list.size() > 0) {
					startId = list.get(0).get("JobUserID").toString();
				}
			} else {
				switch (msg.what) {
				case 0:
					lvConfirmUser.onRefreshComplete();
					break;
				case 1:
					lvConfirmUser.onLoadComplete();
					// Undoes the advance made in onLoad, so the next load asks for the same page
					// again.
					startIndex -= pageSize;
					break;
				}
				CommonUtil.showToast(
						instance,
						instance.getResources().getString(
								R.string.loaddataerror));
			}
			return false;
		}
	});

	/**
	 * 一键确认
	 */
	private void confirmAll() {
		AlertDialogCustom adialog = new AlertDialogCustom(instance,
				instance.getResources().getString(R.string.prompt),
				getResources().getString(R.string.submit_commonweal_job_confirm_all_tip),
				getResources().getString(R.string.sure), instance
						.getResources().getString(R.string.cancel), true,
				new AlertDialogCustom.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(boolean isRightButton) {
						if (isRightButton) {
							// All nine strings are cleared each time the user confirms, so a
							// previous run's values are not carried over.
							confirmUserIds = "";
							jobUserIds = "";
							workIds = "";
							volunteerMinutes = "";
							praiseOnTimeCompanys = "";
							praiseAttitudeCompanys = "";
							praiseResultCompanys = "";
							praiseCompanys = "";
							replyContentCompanys = "";
							if (userList != null && userList.size() > 0) {
								for (Map<String, Object> map : userList) {
									int iIsConfirm = 0;
									try {
										iIsConfirm = Integer.parseInt(map.get(
												"IsConfirm").toString());
									} catch (Exception e) {

									}
									int iMinutes = 0;
									try {
										iMinutes = Integer.parseInt(map.get(
												"Minutes").toString());
									} catch (Exception e) {

									}
									// Praise scores default to 5 when missing or not numeric.
									// IsConfirm, Minutes and IsLogoff default to 0, so a row with
									// no Minutes is skipped below.
									int iPraiseOnTimeCompany = 5;
									try {
										iPraiseOnTimeCompany = Integer
												.parseInt(map.get(
														"PraiseOnTimeCompany")
														.toString());
									} catch (Exception e) {

									}
									int iPraiseAttitudeCompany = 5;
									try {
										iPraiseAttitudeCompany = Integer
												.parseInt(map.get(
														"PraiseAttitudeCompany")
														.toString());
									} catch (Exception e) {

									}
									int iPraiseResultCompany = 5;
									try {
										iPraiseResultCompany = Integer
												.parseInt(map.get(
														"PraiseResultCompany")
														.toString());
									} catch (Exception e) {

									}
									int iPraiseCompany = 5;
									try {
										iPraiseCompany = Integer.parseInt(map
												.get("PraiseCompany").toString());
									} catch (Exception e) {

									}
									int iIsLogoff = 0;
									try {
										iIsLogoff = Integer.parseInt(map.get(
												"IsLogoff").toString());
									} catch (Exception e) {

									}
									// Only users who are unconfirmed, have more than zero minutes
									// and are not logged off are collected. For example, with rows
									// a, b and c where b is confirmed, confirmUserIds becomes
									// "a,c".
									if (iIsConfirm == 0 && iMinutes > 0
											&& iIsLogoff == 0) {
										// An empty confirmUserIds marks the first match, so that
										// entry gets no leading comma and later entries are joined
										// with ",".
										if (confirmUserIds.equals("")) {
											confirmUserIds = map.get("UserID")
													.toString();
											jobUserIds = map.get("JobUserID")
													.toString();
											workIds = map.get("WorkID")
													.toString();
											volunteerMinutes = String
													.valueOf(iMinutes);
											praiseOnTimeCompanys = String
													.valueOf(iPraiseOnTimeCompany);
											praiseAttitudeCompanys = String
													.valueOf(iPraiseAttitudeCompany);
											praiseResultCompanys = String
													.valueOf(iPraiseResultCompany);
											praiseCompanys = String
													.valueOf(iPraiseCompany);
											replyContentCompanys = map.get(
													"ReplyContentCompany")
													.toString();
										} else {
											confirmUserIds += ","
													+ map.get("UserID")
															.toString();
											jobUserIds += ","
													+ map.get("JobUserID")
															.toString();
											workIds += ","
													+ map.get("WorkID")
															.toString();
											volunteerMinutes += ","
													+ iMinutes;
											praiseOnTimeCompanys += ","
													+ iPraiseOnTimeCompany;
											praiseAttitudeCompanys += ","
													+ iPraiseAttitudeCompany;
											praiseResultCompanys += ","
													+ iPraiseResultCompany;
											praiseCompanys += ","
													+ iPraiseCompany;
											replyContentCompanys += ","
													+ map.get(
															"ReplyContentCompany")
															.toString();
										}
									}
								}
							}

							// If confirmUserIds is still empty, no user qualified, so a prompt is
							// shown instead of sending a request.
							if (!confirmUserIds.equals("")) {
								// The request thread is started and the loading dialog shown. The
								// reply handler hides the dialog whether the confirm succeeds or
								// not.
								new Thread(new ConfirmAllThread()).start();
								CommonUtil
										.showLoadingDialog(
												instance,
												getResources()
														.getString(
																R.string.wait_submit));
							} else {
								CommonUtil.showPromptDialog(
										instance,
										getResources().getString(
												R.string.prompt),
										getResources().getString(
												R.string.no_user_confirm));
							}
						}
					}
				});
		adialog.show();
	}

	/**
	 * 一键确认线程
	 */
	private class ConfirmAllThread implements Runnable {
		@Override
		public void run() {
			// confirmdate, begintimejobs and endtimejobs are sent empty. The list parameters carry
			// the strings built in confirmAll.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("companyid", nowCompany.getCompanyID());
			map.put("jobid", JobID);
			map.put("confirmdate", "");
			map.put("confirmuserids", confirmUserIds);
			map.put("jobuserids", jobUserIds);
			map.put("workids", workIds);
			map.put("begintimejobs", "");
			map.put("endtimejobs", "");
			map.put("volunteerminutes", volunteerMinutes);
			map.put("praiseontimecompanys", praiseOnTimeCompanys);
			map.put("praiseattitudecompanys", praiseAttitudeCompanys);
			map.put("praiseresultcompanys", praiseResultCompanys);
			map.put("praisecompanys", praiseCompanys);
			map.put("replycontentcompanys", replyContentCompanys);

			// If the reply is empty or does not parse, arg1 stays 0 and obj stays null, and the
			// handler takes the prompt branch.
			Message message = Message.obtain();

			String sJson = HttpUtil.getJSONArrayByPost(
					"COMMONWEAL_JOB_CONFIRM_ALL", map,
					EnumUtil.AuthenticationType.普通认证);
			if (!sJson.equals("")) {
				ErrorMessageModel error = FastJsonUtil.getJsonBean(sJson,
						ErrorMessageModel.class);
				if (error != null) {
					message.obj = error.getErrorInfo();
					message.arg1 = error.getErrorType();
				}
			}
			handler.sendMessage(message);
		}

		/**
		 * Created when the ConfirmAllThread object is constructed, so it uses the Looper of the
		 * thread running confirmAll's dialog callback, not the worker thread it starts.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String message = (String) msg.obj;
				// An error type of -1 reloads the list from the first page. Any other value shows
				// the server's error text in a prompt.
				if (msg.arg1 == -1) {
					reLoadData();
				} else {
					CommonUtil.showPromptDialog(instance,
							getResources().getString(R.string.prompt), message);
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code and the request code must both match before the list is reloaded.
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_CONFIRM_USER) {
				reLoadData();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key finishes the screen directly and consumes the event. Other keys go to the
		// default handling.
		case KeyEvent.KEYCODE_BACK: {
			instance.finish();
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
}
