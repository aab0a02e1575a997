/*
 * Lists the users who signed in to one volunteer activity, one page at a time. Each load runs
 * HttpUtil on a new thread with jobid, pagesize, startindex and startid, then posts the JSON
 * string to the shared handler with what set to 0 for a refresh or 1 for a next page. The handler
 * replaces or extends userList, which the adapter displays. startIndex and startId hold the paging
 * state shared by onRefresh, onLoad and the handler. onResume reloads from the first page each
 * time the screen comes to the front.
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

import com.velnoto.company.adapter.CommonwealJobCheckUserAdapter;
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

/**
 *  志愿签到用户列表
 */
public class CommonwealJobCheckUser extends BaseActivity implements 
AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	
	public static CommonwealJobCheckUser instance;
	
	private String JobID; 
	private String JobName;
	
	private AutoListView lvCheckUser;
	private CommonwealJobCheckUserAdapter mAdapter;
	
	/**
	 * Shared with mAdapter; it is only changed in the handler on the main thread, and each change
	 * is followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> userList;
	
	private Integer pageSize;
	/**
	 * 1-based row index of the page to request; it advances by pageSize per next-page load, e.g.
	 * 1, 11, 21 with pageSize 10.
	 */
	private Integer startIndex;
	/**
	 * Empty on a reload; after a first page arrives it holds that page's first JobUserID and is
	 * sent with later page requests.
	 */
	private String startId;
	
	public CommonwealJobCheckUser() {
		userList = new ArrayList<Map<String, Object>>();
		pageSize = 10;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_check_user);
		
		instance = this;
		
		initControls();
		
	}
	
	@Override
	protected void onResume() {
		// Also serves as the first load, since onResume follows onCreate; coming back from the
		// search or friend screen reloads the list from page one.
		reLoadData();
		super.onResume();
	}
	
	/**
	 * 初始化
	 */
	private void initControls(){
		
		Intent intent = getIntent();
		JobID = intent.getStringExtra("JobID");
		JobName = intent.getStringExtra("JobName");
		TextView tvJobName = (TextView) findViewById(R.id.tvJobName);
		tvJobName.setText(JobName);
		
		mAdapter = new CommonwealJobCheckUserAdapter(instance, userList);
		
		lvCheckUser = (AutoListView) findViewById(R.id.lvCheckUser);
		lvCheckUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ids are read from the row's own views rather than from userList; a row
				// without tvUserID is ignored.
				if(CommonUtil.isNotFastClick())
				{
					TextView tvUserID = (TextView) view.findViewById(R.id.tvUserID);
		            TextView tvIMUserIDFriend = (TextView) view.findViewById(R.id.tvIMUserIDFriend);
		            TextView tvIMUserName = (TextView) view.findViewById(R.id.tvIMUserName);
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
		lvCheckUser.setOnRefreshListener(this);
		lvCheckUser.setOnLoadListener(this);
		// 列表设置适配器
		lvCheckUser.setAdapter(mAdapter);
		
		// 搜索按钮
		findViewById(R.id.btnSearch).setOnClickListener(new NoDoubleClickListener() {
		     @Override
		     public void onNoDoubleClick(View v) {
		          Intent intent = new Intent(instance, CommonwealJobCheckUserSearch.class);
		          intent.putExtra("JobID", JobID);
		          intent.putExtra("JobName", JobName);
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
	
	/**
	 * 刷新重新加载数据
	 */
	public void reLoadData(){
		startIndex = 1;
		startId = "";
		loadData(0);
	}
	
	/********下拉刷新事件********/
	@Override
	public void onRefresh() {
		startIndex = 1;
		startId = "";
		loadData(0);
	}
	
	/********读取下一页事件********/
	@Override
	public void onLoad() {
		// Advanced before the request so the thread sends the next page's index; the handler moves
		// it back if that request fails.
		startIndex = startIndex + pageSize;
		loadData(1);
	}
	
	/**
	 * 加载数据
	 * @param what 操作类型 0 刷新 1 加载
	 */
	private void loadData(final int what){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("jobid", JobID);
				map.put("pagesize", pageSize);
				map.put("startindex", startIndex);
				map.put("startid", startId);
				String JSONArrayStr = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_CHECK_USER",map,EnumUtil.AuthenticationType.普通认证);
				Message msg = Message.obtain();
				msg.obj = JSONArrayStr;
				// The request runs off the main thread; the handler field delivers results on the
				// main Looper because it was created while the activity was constructed.
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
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
				switch (msg.what) {
				case 0:
					lvCheckUser.onRefreshComplete();
					// A refresh clears the list before appending, so page one replaces all rows.
					userList.clear();
					break;
				case 1:
					lvCheckUser.onLoadComplete();
					break;
				}
				userList.addAll(listMap);
				lvCheckUser.setResultSize(listMap.size());
				mAdapter.notifyDataSetChanged();
				// Only the first page sets startId, so next-page loads keep the value taken from
				// the most recent first page.
				if(startIndex == 1 && null != listMap && listMap.size() > 0){
					startId =  listMap.get(0).get("JobUserID").toString();
				}
			}
			else
			{
				switch (msg.what) {
				case 0:
					lvCheckUser.onRefreshComplete();
					break;
				case 1:
					lvCheckUser.onLoadComplete();
					// Undoes the advance from onLoad so a retry asks for the same page: for
					// example, 11 goes back to 1.
					startIndex = startIndex - pageSize;
					break;
				}
				CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
			}
			return false;
		}
	}); 
	
	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
}
