/*
 * Searches the users signed in to one volunteer activity by keyword. The search button trims the
 * input and, if it is non-empty, stores it in searchWords and starts SearchThread. SearchThread
 * posts jobid and the keyword and hands the raw JSON string to the handler. The handler runs on
 * the main thread, shows the results through a fresh adapter and hides the loading dialog. Tapping
 * a row opens that user's friend info screen with ids taken from the row's views.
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

import com.velnoto.company.adapter.CommonwealJobCheckUserAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  志愿签到用户列表_搜索
 */
public class CommonwealJobCheckUserSearch extends BaseActivity {
	
	public static CommonwealJobCheckUserSearch instance;
	
	private String JobID; 
	/**
	 * Set by the search button before the thread starts and read by SearchThread off the main
	 * thread.
	 */
	private String searchWords;// 搜索关键字
	
	private ListView lvCheckUser;
	private EditText etSearchWords;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_check_user_search);
		
		instance = this;
		
		initControls();
	}
	
	/**
	 * 初始化
	 */
	private void initControls(){
		
		Intent intent = getIntent();
		JobID = intent.getStringExtra("JobID");
		// Only shown in the header; JobID is kept for the request.
		String JobName = intent.getStringExtra("JobName");
		TextView tvJobName = (TextView) findViewById(R.id.tvJobName);
		tvJobName.setText(JobName);
		
		lvCheckUser = (ListView) findViewById(R.id.lvCheckUser);
		lvCheckUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(CommonUtil.isNotFastClick())
				{
					TextView tvUserID = (TextView) view.findViewById(R.id.tvUserID);
		            TextView tvIMUserIDFriend = (TextView) view.findViewById(R.id.tvIMUserIDFriend);
		            TextView tvIMUserName = (TextView) view.findViewById(R.id.tvIMUserName);
		            // Rows without a tvUserID view are skipped; the other two views are expected
		            // in any row that has it.
		            if(null != tvUserID)
		            {
		            	Intent intent = new Intent(instance, IMFriendInfo.class);
		            	intent.putExtra("UserIDFriend", tvUserID.getText().toString());
		            	intent.putExtra("IMUserIDFriend", tvIMUserIDFriend.getText().toString());
			            intent.putExtra("IMUserName", tvIMUserName.getText().toString());
			            startActivity(intent);
		            }
				}
			}
		});
		
		etSearchWords = (EditText) findViewById(R.id.etSearchWords);
		
		// 搜索按钮
		findViewById(R.id.btnSearch).setOnClickListener(new NoDoubleClickListener() {
		     @Override
		     public void onNoDoubleClick(View v) {
		    	 searchWords = etSearchWords.getText().toString().trim();
		    	 // An empty or blank keyword sends no request and shows a prompt instead, with no
		    	 // loading dialog.
		    	 if(!searchWords.equals(""))
				 {
					 new Thread(new SearchThread()).start();
					 CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_searching));
				 }
				 else
				 {
					 CommonUtil.showToast(instance, getResources().getString(R.string.input_search_words));
				 }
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
	
	/**
	 * 搜索签到用户
	 */
	private class SearchThread implements Runnable{
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("jobid", JobID);
			map.put("searchwords", searchWords);
			String JSONArrayStr = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_CHECK_USER_SEARCH",map,EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = JSONArrayStr;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 处理加载用户结果
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String JSONArrayStr  = (String) msg.obj;
			if(!JSONArrayStr.equals("")){
				List<Map<String, Object>> listMap = FastJsonUtil.getJsonToListMap(JSONArrayStr);
				// Each search builds a new adapter over the returned list, so results replace the
				// previous search rather than adding to it.
				CommonwealJobCheckUserAdapter mAdapter = new CommonwealJobCheckUserAdapter(instance, listMap);
				lvCheckUser.setAdapter(mAdapter);
			}
			else
			{
				// On an empty response the previous results stay on screen.
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
			}
			// Hides the dialog on both outcomes.
			CommonUtil.hideLoadingDialog();
			return false;
		}
	}); 
	
	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the screen and consumes the event; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
}
