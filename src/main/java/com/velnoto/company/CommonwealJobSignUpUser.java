/*
 * Shows the users signed up for one volunteer job in a paged list. The list reloads from page one
 * on resume or pull-to-refresh, and scrolling to the end fetches the next page. loadData sends the
 * request on a worker thread and hands the raw JSON string to handler on the main thread, tagged 0
 * to replace the list or 1 to append to it. startIndex and startId are the paging cursor that
 * these methods share. The batch-confirm button joins the IDs of pending, not logged-off users
 * into one comma-separated string and sends it from SignupConfirmAllThread, whose handler reloads
 * the list on success.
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

import com.velnoto.company.adapter.CommonwealJobSignUpUserAdapter;
import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.controls.AutoListView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 标识志愿活动点击报名人数进入的所有人员列表界面
 *
 */
public class CommonwealJobSignUpUser extends BaseActivity  implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Set in onCreate; CommonwealJobSignUpUserOperation calls instance.reLoadData() through it,
	 * and the dialogs here use it as their Context.
	 */
	public static CommonwealJobSignUpUser instance = null;

	/**
	 * startId is empty on a fresh first-page request, then holds the JobUserID of page one's first
	 * row and is sent with each later page request.
	 */
	private String JobID, JobName, startId;
	private CommonwealJobSignUpUserAdapter mAdapter;
	private AutoListView lvSignUpUser;
	private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
	/**
	 * startIndex is the 1-based offset of the first requested row; each onLoad adds pageSize, so
	 * offsets run 1, 11, 21.
	 */
	private Integer pageSize = 10, startIndex;
	/**
	 * Built on the main thread in the confirm dialog, then read by SignupConfirmAllThread on its
	 * worker thread.
	 */
	private String signUpUserIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_signup_user);
		instance = this;
		
		initControls();
	}

	@Override
	protected void onResume() {
		// 每此进入时都进行页面更新操作
		reLoadData();		
		super.onResume();
	}

	private void initControls() {
		Intent i = getIntent();
		JobID = i.getStringExtra("JobID");
		JobName = i.getStringExtra("JobName");
		// 显示活动名称
		TextView tvJobName = (TextView)findViewById(R.id.tvJobName);
		tvJobName.setText(JobName);

		// 显示报名用户列表
		mAdapter = new CommonwealJobSignUpUserAdapter(instance, userList);
		lvSignUpUser = (AutoListView)findViewById(R.id.lvSignUpUser);
		lvSignUpUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				if (CommonUtil.isNotFastClick()) {
					// The IDs are read from hidden views inside the clicked row; a row without
					// tvUserID opens nothing.
					TextView tv = (TextView)arg1.findViewById(R.id.tvUserID);
					TextView tvIMUserIDFriend = (TextView)arg1.findViewById(R.id.tvIMUserIDFriend);
					TextView tvIMUserName = (TextView)arg1.findViewById(R.id.tvIMUserName);
					if (tv != null) {
						Intent i = new Intent(instance,IMFriendInfo.class);
						i.putExtra("UserIDFriend", tv.getText().toString());
						i.putExtra("IMUserIDFriend", tvIMUserIDFriend.getText().toString());
						i.putExtra("IMUserName", tvIMUserName.getText().toString());
						startActivity(i);
					}
				}
			}
		});
		lvSignUpUser.setOnRefreshListener(this);
		lvSignUpUser.setOnLoadListener(this);
		lvSignUpUser.setAdapter(mAdapter);

		// 批量确认按钮
		View btnConfirmAll = findViewById(R.id.btnConfirmAll);
		btnConfirmAll.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				AlertDialogCustom mAlertDialogCustom = new AlertDialogCustom(instance,
																		instance.getResources().getString(R.string.prompt),
																		getResources().getString(R.string.signup_confirm_all_tip),
																		getResources().getString(R.string.sure),
																		instance.getResources().getString(R.string.cancel),
																		true,
																		new AlertDialogCustom.OnDialogButtonClickListener() {
					
					@Override
					public void onDialogButtonClick(boolean isOkButtonClick) {
						if (isOkButtonClick) {
							// 拼接确认报名的用户ID字符串
							signUpUserIds = "";
							if (userList != null && userList.size() > 0) {
								for(Map<String, Object> user : userList) {
									int isSignUpConfirm = 0;
									int isLogoff = 0;

									try {
										// A missing or non-numeric value leaves 0, so that user is
										// not counted as pending; a missing IsLogoff likewise
										// leaves 0 and counts as not logged off.
										isSignUpConfirm = Integer.parseInt(user.get("IsSignUpConfirm").toString());
									} catch (Exception ex){}

									try {
										isLogoff = Integer.parseInt(user.get("IsLogoff").toString());
									} catch (Exception ex){}
										// 只处理未确认、未注销的用户
									if(isSignUpConfirm == 1 && isLogoff == 0) {// 1：未确认
										// The first match starts the string and later ones add a
										// comma, so qualifying IDs 5 and 8 give "5,8".
										if(signUpUserIds.equals("")) {
											signUpUserIds = user.get("UserID").toString();
										} else {
											signUpUserIds += "," + user.get("UserID").toString();
										}
									}
								}
							}

							// The request is sent only when at least one user qualified; otherwise
							// a prompt is shown and no loading dialog appears.
							if (!signUpUserIds.equals("")) {
								CommonUtil.showLoadingDialog(instance, 
																														getResources().getString(R.string.wait_submit));
								Thread mThread = new Thread(new SignupConfirmAllThread());
								mThread.start();
							} else {
								CommonUtil.showPromptDialog(instance, 
																									getResources().getString(R.string.prompt), 
																									getResources().getString(R.string.no_user_confirm));
							}
						}
					}
				});
				mAlertDialogCustom.show();
			}
		});

		// 查询按钮
		View btnSearch = findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				Intent i = new Intent(instance, CommonwealJobSignUpUserSearch.class);
				i.putExtra("JobID", JobID);
				i.putExtra("JobName", JobName);
				startActivity(i);
			}
		});

		// 返回按钮
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}

	/**
	 * 初始页面数据
	 */
	public void reLoadData() {
		// Resets the cursor to page one and uses what 0, so the handler clears the list before
		// adding the new rows; onRefresh does the same.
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
		// The offset is advanced before loadData reads it; the handler takes it back if the result
		// is empty.
		startIndex += pageSize;
		loadData(1);
	}
	
	/**
	 * Created on the main thread, so results are applied to the list there. what 0 replaces the
	 * list and what 1 appends to it. An empty result ends the pending refresh or load and shows a toast.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String result = (String)msg.obj;
			if(!result.equals("")) {
				List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(result);
				switch(msg.what) {
					case 0:
							// Refresh clears the old rows first, and both cases then fall through
							// to the shared addAll below.
							lvSignUpUser.onRefreshComplete();
							userList.clear();
							break;
					case 1:
							lvSignUpUser.onLoadComplete();
							break;
				}
				userList.addAll(list);
				// 设置每页Item数量,用于判断新请求的页数是否为最后一页
				lvSignUpUser.setResultSize(list.size());
				mAdapter.notifyDataSetChanged();
				
				// 记录开始ID标识，下次请求时提交
				if(startIndex == 1 && list != null && list.size() > 0) {
					// Only a page-one result records startId, so later pages keep the first page's
					// anchor.
					startId = list.get(0).get("JobUserID").toString();
				}
			} else {
				if (msg.what == 1) {
					lvSignUpUser.onLoadComplete();
					// Undoes the advance made in onLoad, so the next scroll asks for the same page
					// again, e.g. 21 back to 11.
					startIndex -= pageSize;
				} else {
					lvSignUpUser.onRefreshComplete();
				}
				CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
			}
			return false;
		}
	});
	
	private void loadData(final int loadDataWhat) {
		Thread thread = new Thread(new Runnable() {		
			@Override
			public void run() {
				// The fields are read when run executes, so they carry whatever cursor values were
				// set just before the thread started.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("jobid", JobID);
				params.put("pagesize", pageSize);
				params.put("startindex", startIndex);
				params.put("startid", startId);
				String result = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER", 
																											params,
																											EnumUtil.AuthenticationType.普通认证);
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = loadDataWhat;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private class SignupConfirmAllThread implements Runnable {
		
		/**
		 * Created when SignupConfirmAllThread is constructed inside the click callback on the main
		 * thread, so results are handled on the main looper.
		 */
		private Handler confirmHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String result = (String)msg.obj;
				// If the response is empty or does not parse, arg1 stays at 0 from Message.obtain,
				// so the prompt branch runs with no text.
				if (msg.arg1 == -1) {
					// -1为操作成功
					reLoadData();
				} else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), result);
				}

				// The loading dialog shown before the thread started is hidden on both outcomes.
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("jobid", JobID);
			params.put("signupuserids", signUpUserIds);

			Message msg = Message.obtain();
			String result = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_SIGNUP_CONFIRM_ALL", params, EnumUtil.AuthenticationType.普通认证);
			// msg is sent in every case, so the handler always runs and always hides the dialog.
			if (!result.equals("")) {
				ErrorMessageModel model = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
				if (model != null) {
					msg.obj = model.getErrorInfo();
					msg.arg1 = model.getErrorType();
				}
			}
			confirmHandler.sendMessage(msg);
		}
	}
}
