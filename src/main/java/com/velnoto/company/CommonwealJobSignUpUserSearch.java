/*
 * Runs a one-shot keyword search over the users signed up for one job, with no paging. The search
 * button trims the keyword, rejects empty input with a toast, and otherwise starts SearchThread,
 * which posts the job ID and keyword on a worker thread. SearchThread passes the raw JSON string
 * to handler on the main thread. handler replaces the list with a fresh adapter each time and
 * hides the loading dialog. searchWords is written by the click before the thread starts, and the
 * thread reads it.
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

import com.velnoto.company.adapter.CommonwealJobSignUpUserAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标识志愿活动点击报名人数进入的查询用户列表界面
 *
 */
public class CommonwealJobSignUpUserSearch extends BaseActivity {
	public static CommonwealJobSignUpUserSearch instance = null;

	/**
	 * searchWords is written on the main thread before SearchThread starts and read by that thread
	 * during the request.
	 */
	private String JobID, searchWords;
	private ListView lvSignUpUser;
	private EditText etSearchWords;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_signup_user_search);
		instance = this;
		
		initControls();
	}

	private void initControls() {
		Intent i = getIntent();
		JobID = i.getStringExtra("JobID");
		String jobName = i.getStringExtra("JobName");
		// 显示活动名称
		TextView tvJobName = (TextView)findViewById(R.id.tvJobName);
		tvJobName.setText(jobName);

		// 显示报名用户列表
		lvSignUpUser = (ListView)findViewById(R.id.lvSignUpUser);
		lvSignUpUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (CommonUtil.isNotFastClick()) {
					TextView tv = (TextView) arg1.findViewById(R.id.tvUserID);
					TextView tvIMUserIDFriend = (TextView)arg1.findViewById(R.id.tvIMUserIDFriend);
					TextView tvIMUserName = (TextView)arg1.findViewById(R.id.tvIMUserName);
					// The IDs are read from hidden views in the clicked row; a row without
					// tvUserID opens no profile.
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

		// 搜索关键字输入框
		etSearchWords = (EditText)findViewById(R.id.etSearchWords);

		// 搜索按钮
		View btnSearch = findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// Trimming makes whitespace-only input count as empty, so "  " gives "" and shows
				// the prompt toast.
				searchWords = etSearchWords.getText().toString().trim();
				if (!searchWords.equals("")) {
					SearchThread mThread = new SearchThread();
					Thread thread = new Thread(mThread);
					thread.start();
					// Shown after the thread starts; handler hides it on both the success and the
					// error path.
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_searching));
				} else {
					CommonUtil.showToast(instance, getResources().getString(R.string.input_search_words));
				}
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private class SearchThread implements Runnable {

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("jobid", JobID);
			params.put("searchwords", searchWords);
			String result = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER_SEARCH", 
																											params, 
																											EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = result;
			// what is left at 0 because this handler has only one kind of result.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Initialised when the activity object is constructed on the main thread, so handleMessage
	 * runs on the main looper.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String result = (String)msg.obj;
			if(!result.equals("")) {
				List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(result);
				// A new adapter per search drops any earlier results instead of appending to them.
				CommonwealJobSignUpUserAdapter mAdapter = new CommonwealJobSignUpUserAdapter(instance, list);
				lvSignUpUser.setAdapter(mAdapter);
			} else {
				// An empty result keeps the previous list and shows a toast; the dialog is still
				// hidden below.
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
			}

			CommonUtil.hideLoadingDialog();
			return false;
		}
	});
}
