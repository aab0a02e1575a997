/*
 * Shows the sign-up users of one job in a paged list with pull-to-refresh and load-more, and opens
 * a per-user service-time screen when a row is tapped. The job id, name and volunteer minutes
 * arrive as intent extras and are passed on to the search screen and the time screen. Every fetch
 * runs the same POST on a background thread and hands the JSON string to the main-thread handler,
 * where what 0 means refresh (replace the rows) and 1 means load more (append them). The paging
 * state startIndex and startId is shared by the fetch thread and the handler: a refresh resets it,
 * and the first page records startId from its first row.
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

import com.velnoto.company.adapter.CommonwealJobConfirmRemedyCheckAdapter;
import com.velnoto.company.controls.AutoListView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//公益-【查看补加】报名用户查询页面
public class CommonwealJobConfirmRemedyCheck extends BaseActivity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {
	/**
	 * Static reference to the live activity, set in onCreate and used as the Context for the
	 * adapter, intents and toasts; a newer instance overwrites it.
	 */
	public static CommonwealJobConfirmRemedyCheck instance = null;

	private String JobID;
	private String JobName;
	/**
	 * Defaults to 720 (12 * 60) when the extra is missing; this screen only passes it on.
	 */
	private int VolunteerMinute;
	private AutoListView lvSignUpUser;
	private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
	private CommonwealJobConfirmRemedyCheckAdapter mAdapter;
	/**
	 * JobUserID of the first row of the latest first page, sent with every later request; the
	 * empty string means it is not known yet.
	 */
	private String startId;
	/**
	 * One-based start row of the next request, stepping by 10 per page: 1, 11, 21 and so on.
	 */
	private Integer startIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_confirm_remedy_check);
		instance = this;

		initControls();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from the time or search screen reloads page one.
		reLoadData();

		super.onResume();
	}

	private void initControls() {
		Intent intent = getIntent();
		this.JobID = intent.getStringExtra("JobID");
		this.JobName = intent.getStringExtra("JobName");
		this.VolunteerMinute = intent.getIntExtra("VolunteerMinute", 12 * 60);

		TextView tvJobName = (TextView) findViewById(R.id.tvJobName);
		tvJobName.setText(this.JobName);

		mAdapter = new CommonwealJobConfirmRemedyCheckAdapter(instance, userList);
		lvSignUpUser = (AutoListView) findViewById(R.id.lvSignUpUser);
		lvSignUpUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Drops a tap that CommonUtil.isNotFastClick rejects as coming too soon after the
				// last one.
				if (!CommonUtil.isNotFastClick()) {
					return;
				}

				TextView tvJobUserID = (TextView) view.findViewById(R.id.tvJobUserID);
				TextView tvUserID = (TextView) view.findViewById(R.id.tvUserID);
				TextView tvIsLogoff = (TextView) view.findViewById(R.id.tvIsLogoff);
				int isLogoff = 0;
				// The row's hidden logoff text becomes an int, and empty or non-numeric text falls
				// back to 0, so IsLogoff is always sent as an int.
				try {
					isLogoff = Integer.parseInt(tvIsLogoff.getText().toString());
				} catch (Exception ex) {
					isLogoff = 0;
				}

				// Row views without a tvJobUserID child open nothing.
				if (tvJobUserID != null) {
					// 跳到用户服务时长页面
					Intent intent = new Intent(instance, CommonwealJobUserTime.class);
					intent.putExtra("JobID", JobID);
					intent.putExtra("JobUserID", tvJobUserID.getText());
					intent.putExtra("UserID", tvUserID.getText());
					intent.putExtra("VolunteerMinute", VolunteerMinute);
					intent.putExtra("IsLogoff", isLogoff);
					startActivity(intent);
				}
			}
		});
		lvSignUpUser.setOnRefreshListener(this);
		lvSignUpUser.setOnLoadListener(this);
		lvSignUpUser.setAdapter(mAdapter);

		// 查询
		findViewById(R.id.btnSearch).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, CommonwealJobConfirmRemedyCheckSearch.class);
				intent.putExtra("JobID", JobID);
				intent.putExtra("JobName", JobName);
				intent.putExtra("VolunteerMinute", VolunteerMinute);
				startActivity(intent);
			}
		});

		// 返回
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}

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
		// The index moves forward before the request; if the request fails, the handler moves it
		// back, so the next load asks for the same page again. Example: 1 goes to 11, the request
		// fails, it returns to 1, and the next load asks for 11 again.
		startIndex = startIndex + 10;

		loadData(1);
	}

	/**
	 * what is 0 for a refresh and 1 for load more; the thread reads JobID, startIndex and startId
	 * when it runs, not when it is started.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("jobid", JobID);
				params.put("startindex", startIndex);
				params.put("startid", startId);

				// A blocking network call, kept off the main thread; the handler treats an empty
				// string as a failure.
				String json = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM", params,
						EnumUtil.AuthenticationType.普通认证);

				Message message = Message.obtain();
				message.obj = json;
				message.what = what;
				handler.sendMessage(message);
			}
		}).start();
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		public boolean handleMessage(Message msg) {
			String json = (String) msg.obj;
			// An empty response means the request failed. The pending refresh or load ends, a toast
			// is shown and the list is left as it was.
			if (!json.equals("")) {
				List<Map<String, Object>> tmpUserList = FastJsonUtil.getJsonToListMap(json);

				// A refresh clears the old rows before the new ones are added, while load more
				// keeps them.
				switch (msg.what) {
				// 刷新
				case 0:
					lvSignUpUser.onRefreshComplete();
					userList.clear();
					break;
				// 加载更多
				case 1:
					lvSignUpUser.onLoadComplete();
					break;
				}

				// 填充消息数据
				userList.addAll(tmpUserList);

				// 设置查询数量
				lvSignUpUser.setResultSize(tmpUserList.size());

				// 重新加载页面数据
				mAdapter.notifyDataSetChanged();

				// Only a first page that has rows sets startId, so later pages are asked for
				// relative to that row.
				if (startIndex == 1 && tmpUserList.size() > 0) {
					startId = tmpUserList.get(0).get("JobUserID").toString();
				}
			} else {
				switch (msg.what) {
				case 0:
					lvSignUpUser.onRefreshComplete();
					break;
				case 1:
					lvSignUpUser.onLoadComplete();
					// Takes back the step that onLoad added, because that page was never received.
					startIndex = startIndex - 10;
					break;
				}
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
			}

			return false;
		}
	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
