/*
 * Shows one volunteer job's details and, while the job awaits confirmation, a button that opens
 * the confirm screen. The job ID comes from the JobID extra. onResume shows a loading dialog and
 * starts LoadDataThread every time the screen comes to the front, so returning from the confirm
 * screen reloads the job's state. The thread posts the job ID under
 * "GET_RECIPIENT_COMMONWEAL_JOB_INFO" and sends the reply to a UI-thread Handler. The handler
 * fills the text views and formats the volunteer minutes. It maps the state code to a label, to
 * the button and to the reason view, and loads the job's HTML into a WebView with JavaScript off
 * and link navigation blocked.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 公益详情
 *
 */
public class RecipientCommonwealJobDetail extends BaseActivity{
	/**
	 * Set in onCreate and used as the Context for listeners and the confirm Intent.
	 */
	public static RecipientCommonwealJobDetail instance = null;
	
	private String jobId;//获取信息
	private WebView wvInfoContent;
	private TextView tvJobName, tvTypeName, tvAddress, tvVolunteerHour, tvStateType, tvIsReason;//控件
	private Button btnConfirmJob;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recipient_commonweal_job_detail);
		
		instance = this;
		
		initControls();
	}

	@Override
	protected void onResume() {
		// Runs on the first resume after onCreate and on every later one, so each return to this
		// screen refetches the job.
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));
		new Thread(new LoadDataThread()).start();
		super.onResume();
	}
	/**
	 * 初始化控件
	 */
	private void initControls() {
		jobId = this.getIntent().getStringExtra("JobID");
				
		tvJobName = (TextView) findViewById(R.id.tvJobName);
		tvTypeName = (TextView) findViewById(R.id.tvTypeName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvVolunteerHour = (TextView) findViewById(R.id.tvVolunteerHour);
		tvStateType = (TextView) findViewById(R.id.tvStateType);
		tvIsReason = (TextView) findViewById(R.id.tvIsReason);
		
		wvInfoContent = (WebView) findViewById(R.id.wvInfoContent);
		wvInfoContent.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Consuming the long press keeps the WebView from starting text selection.
				return true;//屏蔽 WebView 长按事件
			}
		});
		wvInfoContent.setWebViewClient(new MyWebviewClient());
		
		btnConfirmJob = (Button) findViewById(R.id.btnConfirmJob);
		btnConfirmJob.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, RecipientCommonwealJobConfirm.class);
				// Passes the job ID under the same "JobID" key the confirm screen reads.
				intent.putExtra("JobID", jobId);
				startActivity(intent);
			}
		});
		
		// 返回按钮事件
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){	
			instance.finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	class MyWebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels the navigation, so tapped links neither load here nor open
			// another app.
			return true; // 点击网页链接阻止系统调用浏览器
		}
	}
	private class LoadDataThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				String strJson = (String) msg.obj;
				if (!strJson.equals("")) {
					Map<String, Object> map = FastJsonUtil.getJsonToMap(strJson);
					if (map != null && map.size() > 0) { 
						// These keys are read without null checks, so each must be present in the
						// reply.
						tvJobName.setText(map.get("JobName").toString());
						tvTypeName.setText(map.get("TypeName").toString());
						tvAddress.setText(map.get("ChildAddress").toString());
						
						int volunteerMinute = 0;
						try{ volunteerMinute = Integer.parseInt(map.get("VolunteerMinute").toString()); }catch(Exception e){}
						// Minutes split into hours and remainder: 135 gives "2 小时 15 分", 120 gives
						// "2 小时", and 45 gives "45 分钟". A value of 0 sets no text, so the view
						// keeps what it had.
						int volunteerHour = volunteerMinute / 60;
						int volunteerMinutes = volunteerMinute % 60;
						if (volunteerHour > 0 && volunteerMinutes > 0) {
							tvVolunteerHour.setText(volunteerHour + " 小时 " + volunteerMinutes + " 分");
						} else if (volunteerHour > 0) {
							tvVolunteerHour.setText(volunteerHour + " 小时");
						} else if (volunteerMinutes > 0) {
							tvVolunteerHour.setText(volunteerMinutes + " 分钟");
						}
						// Both views are hidden before the switch so a reload resets them; only
						// state 2 shows the button and only state 5 shows the reason.
						btnConfirmJob.setVisibility(View.GONE);
						tvIsReason.setVisibility(View.GONE);
						
						int stateType = 0;
						try{ stateType = Integer.parseInt(map.get("StateType").toString()); }catch(Exception e){}
						// An unknown code, including the 0 fallback, leaves the state label
						// unchanged.
						switch (stateType){
						case 1: tvStateType.setText("进行中"); break;
						case 2: tvStateType.setText("未确认"); btnConfirmJob.setVisibility(View.VISIBLE); break;
						case 3: tvStateType.setText("已确认"); break;
						case 4: tvStateType.setText("审核中"); break;
						// The IsReason key is read only in the failed state and must be present
						// then.
						case 5: tvStateType.setText("审核失败"); tvIsReason.setText(map.get("IsReason").toString()); tvIsReason.setVisibility(View.VISIBLE); break;
						case 6: tvStateType.setText("已过期"); break;
						case 7: tvStateType.setText("已关闭"); break;
						}
						// InfoContent is optional; when it is absent, the WebView keeps its
						// previous page.
						if(map.get("InfoContent") != null){
							String infoContent = map.get("InfoContent").toString();
							wvInfoContent.getSettings().setJavaScriptEnabled(false);
							// The appended style greys the body text and breaks long words. The
							// null base URL means there is no origin to resolve relative links
							// against.
							wvInfoContent.loadDataWithBaseURL(null, 
									(infoContent + "<style>body{color:#999999;word-break:break-all;}</style>"), "text/html", "utf-8", null);//设置网页内容
						}
					}
				}
				// The dialog is hidden even when the reply is empty or the map is empty.
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("jobid", jobId);
			// Blocking network call, made on the worker thread.
			String postResult = HttpUtil.getJSONArrayByPost("GET_RECIPIENT_COMMONWEAL_JOB_INFO", params, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = postResult;
			handler.sendMessage(msg);
		}
	};
	
}
