/*
 * Searches the sign-up users of one job by a typed keyword and lists the matches in a single list
 * without paging. The search button trims the input, refuses an empty word, starts SearchThread
 * and shows a loading dialog. SearchThread posts jobid and searchwords and hands the JSON to the
 * main-thread handler. The handler builds a new adapter over the rows or shows a load-error toast,
 * and in both cases hides the dialog. Tapping a row opens the service-time screen with the job and
 * user extras.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.company.adapter.CommonwealJobConfirmRemedyCheckAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//公益-【查看补加】报名用户查询页面
public class CommonwealJobConfirmRemedyCheckSearch extends BaseActivity {
	/**
	 * Static reference to the live activity, used as the Context for the adapter, intents, toasts
	 * and the dialog.
	 */
	public static CommonwealJobConfirmRemedyCheckSearch instance = null;

	private String JobID;
	private int VolunteerMinute;
	private ListView lvSignUpUser;
	private EditText etSearchWords;
	/**
	 * Written on the main thread by the search button and read by SearchThread when it runs.
	 */
	private String searchWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_confirm_remedy_check_search);
		instance = this;

		initControls();
	}

	private void initControls() {
		Intent intent = getIntent();
		this.JobID = intent.getStringExtra("JobID");
		String JobName = intent.getStringExtra("JobName");
		this.VolunteerMinute = intent.getIntExtra("VolunteerMinute", 12 * 60);

		TextView tvJobName = (TextView) findViewById(R.id.tvJobName);
		tvJobName.setText(JobName);

		lvSignUpUser = (ListView) findViewById(R.id.lvSignUpUser);
		lvSignUpUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Drops a tap that CommonUtil.isNotFastClick rejects as too soon after the last
				// one.
				if (!CommonUtil.isNotFastClick()) {
					return;
				}

				TextView tvJobUserID = (TextView) view.findViewById(R.id.tvJobUserID);
				TextView tvUserID = (TextView) view.findViewById(R.id.tvUserID);
				TextView tvIsLogoff = (TextView) view.findViewById(R.id.tvIsLogoff);
				if (tvJobUserID != null) {
					// 跳到用户服务时长页面
					Intent intent = new Intent(instance, CommonwealJobUserTime.class);
					intent.putExtra("JobID", JobID);
					intent.putExtra("JobUserID", tvJobUserID.getText());
					intent.putExtra("UserID", tvUserID.getText());
					intent.putExtra("VolunteerMinute", VolunteerMinute);
					// IsLogoff is passed as the row's displayed text, not parsed to an int.
					intent.putExtra("IsLogoff", tvIsLogoff.getText());
					startActivity(intent);
				}
			}
		});

		etSearchWords = (EditText) findViewById(R.id.etSearchWords);

		// 查询
		findViewById(R.id.btnSearch).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				searchWords = etSearchWords.getText().toString().trim();
				// 检查查询词
				if (searchWords.equals("")) {
					CommonUtil.showToast(instance, getResources().getString(R.string.input_search_words));
					return;
				}

				// The reply reaches the main-thread handler only after this click callback
				// returns, so the loading dialog is shown before hideLoadingDialog can run.
				new Thread(new SearchThread()).start();

				CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_searching));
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

	private class SearchThread implements Runnable {
		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("jobid", JobID);
			params.put("searchwords", searchWords);

			// A blocking network call on the worker thread; an empty string signals a failure.
			String json = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM_SEARCH", params,
					EnumUtil.AuthenticationType.普通认证);

			Message message = Message.obtain();
			message.obj = json;
			handler.sendMessage(message);
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String json = (String) msg.obj;

			if (!json.equals("")) {
				List<Map<String, Object>> userList = FastJsonUtil.getJsonToListMap(json);
				// Each search replaces the list's adapter with a new one over the latest rows, so
				// earlier results are dropped.
				CommonwealJobConfirmRemedyCheckAdapter adapter = new CommonwealJobConfirmRemedyCheckAdapter(instance,
						userList);
				lvSignUpUser.setAdapter(adapter);
			} else {
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
			}

			// Runs after both success and failure, so the dialog shown by the search button always
			// closes.
			CommonUtil.hideLoadingDialog();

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
