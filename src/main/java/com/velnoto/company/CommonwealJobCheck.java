/*
 * Shows one volunteer activity's sign-in screen. On creation it starts two background requests:
 * one fetches the activity's name and sign-in QR code image, the other fetches today's sign-in
 * count and time. Each request posts its raw JSON string back through a Handler whose callback
 * updates the views. Two tabs switch between the QR code panel and a scan panel. A scanned code
 * that holds the expected marker is posted to the server for sign-in, and the count is then
 * requested again. JobID, read from the launching Intent, is sent with every request.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 志愿活动签到
 */
public class CommonwealJobCheck extends BaseActivity{
	
	/**
	 * Set in onCreate and used as the Context for dialogs, toasts and intents from listeners and
	 * handler callbacks; each new onCreate overwrites it.
	 */
	public static CommonwealJobCheck instance;
	/**选择二维码扫描标识*/
	private static final Integer TO_SCAN_QRCODE = 1;
	
	private String JobID;// 活动ID
	private TextView tvJobName;// 活动名称
	private TextView tvCheckCount;// 今日签到人数
	private TextView tvCheckTime;// 活动签到时间

	private RelativeLayout layoutTabQRCode;// 显示二维码Tab
	private RelativeLayout layoutTabScan;// 扫描Tab
	private RelativeLayout layoutBodyQRCode;// 显示二维码layout
	private RelativeLayout layoutBodyScan;// 扫描layout
	private ImageView imgQRCodeImageIn;// 二维码(In)
	
	/**
	 * Written in onActivityResult on the main thread and read by CommonwealJobCheckThread when its
	 * request runs.
	 */
	private String QRCode;// 二维码内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_check);
		
		instance = this;
		
		initControls();
		
		// Each Runnable is built here on the main thread, so the Handler it creates in a field
		// initializer is bound to the main Looper and its callback may touch views.
		new Thread(new LoadCommonwealJobThread()).start();
		
		// Only the job-info handler hides this dialog; the count handler leaves it alone, so the
		// dialog stays until the job-info request answers, whichever request finishes first.
		CommonUtil.showLoadingDialog(CommonwealJobCheck.this, getResources().getString(R.string.wait_loading));
		
		new Thread(new GetCommonwealJobCheckCountTodayThread()).start();
		
	}
	
	/**
	 * 初始化
	 */
	private void initControls()
	{
		Intent intent = getIntent();
		// Every server request on this screen sends this value as jobid; it is null if the
		// launcher left out the extra.
		JobID = intent.getStringExtra("JobID");
		
		tvJobName = (TextView) findViewById(R.id.tvJobName);
		tvCheckCount = (TextView) findViewById(R.id.tvCheckCount);
		tvCheckTime = (TextView) findViewById(R.id.tvCheckTime);
		
		layoutTabQRCode = (RelativeLayout) findViewById(R.id.layoutTabQRCode);
		// The listener reads layoutTabScan and the body layouts only when clicked, after all of
		// them are assigned below, so wiring it before those lookups works.
		layoutTabQRCode.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutTabQRCode.setBackground(getResources().getDrawable(R.drawable.layout_tab_bg_pressed));
				layoutTabScan.setBackground(getResources().getDrawable(R.drawable.layout_tab_bg_normal));
				
				layoutBodyQRCode.setVisibility(View.VISIBLE);
				layoutBodyScan.setVisibility(View.GONE);
			}
		});
		
		layoutTabScan = (RelativeLayout) findViewById(R.id.layoutTabScan);
		layoutTabScan.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutTabQRCode.setBackground(getResources().getDrawable(R.drawable.layout_tab_bg_normal));
				layoutTabScan.setBackground(getResources().getDrawable(R.drawable.layout_tab_bg_pressed));
				
				layoutBodyQRCode.setVisibility(View.GONE);
				layoutBodyScan.setVisibility(View.VISIBLE);
			}
		});
		
		layoutBodyQRCode = (RelativeLayout) findViewById(R.id.layoutBodyQRCode);
		layoutBodyScan = (RelativeLayout) findViewById(R.id.layoutBodyScan);
		imgQRCodeImageIn = (ImageView) findViewById(R.id.imgQRCodeImageIn);
		
		findViewById(R.id.btnScan).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance,QRCodeReader.class);
				intent.putExtra("ScanType", "COMMONWEAL_JOB_CHECK");
				startActivityForResult(intent, TO_SCAN_QRCODE);
			}
		});
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
		
	}
	
	/**
	 * 处理二维码扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(resultCode == RESULT_OK)
		{
			switch (requestCode) {
			case 1:// 二维码扫描结果
				QRCode = intent.getStringExtra("QRCode");
				// Only a non-empty code containing the user marker is sent for sign-in; any other
				// code is dropped without a toast or dialog.
				if(null != QRCode && !QRCode.equals("") && QRCode.contains("YGSJ-USER"))
				{
					new Thread(new CommonwealJobCheckThread()).start();
					CommonUtil.showLoadingDialog(CommonwealJobCheck.this, getResources().getString(R.string.wait_checking));
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 加载志愿活动信息
	 */
	private class LoadCommonwealJobThread implements Runnable{
		/**
		 * Runs on the main thread; an empty string from HttpUtil is treated as a load failure, and
		 * a toast is shown instead of binding.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String JSONArrayStr  = (String) msg.obj;
				if(!JSONArrayStr.equals("")){
					Map<String, Object> model = FastJsonUtil.getJsonToMap(JSONArrayStr);
					bindJobInfo(model);
				}
				else
				{
					CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
				}
				// Hides the dialog shown in onCreate on both success and failure.
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("jobid", JobID);
			String JSONArrayStr = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB",map,EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = JSONArrayStr;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 活动二维码签到
	 */
	private class CommonwealJobCheckThread implements Runnable{
		
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				CommonUtil.hideLoadingDialog();
				
				String ErrorInfo  = (String) msg.obj;
				
				// The server's error type -1 means success. If the response was empty or did not
				// parse, arg1 keeps the default 0 from Message.obtain, so the failure branch runs.
				if(msg.arg1 == -1){// 成功
					CommonUtil.showToast(instance, getResources().getString(R.string.commonweal_job_check_success));
					// Requests the count again so the new sign-in shows in the labels.
					new Thread(new GetCommonwealJobCheckCountTodayThread()).start();
				}
				else{// 失败
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), ErrorInfo);
				}
				
				return false;
			}
		});
		
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("qrcode", QRCode);
			map.put("jobid", JobID);
			Message msg = Message.obtain();
			String JSONArrayStr = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_CHECK",map,EnumUtil.AuthenticationType.普通认证);
			if(!JSONArrayStr.equals(""))
			{
				ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(JSONArrayStr, ErrorMessageModel.class);
				if(null != errorMessageModel)
				{
					msg.obj = errorMessageModel.getErrorInfo();
					msg.arg1 = errorMessageModel.getErrorType();// 获取错误类型
				}
			}
			
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 获取志愿活动今日签到统计
	 */
	private class GetCommonwealJobCheckCountTodayThread implements Runnable{
		/**
		 * Updates the two labels only when the response parses into a non-empty map; on an empty
		 * response it does nothing and shows no error.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String JSONArrayStr  = (String) msg.obj;
				if(!JSONArrayStr.equals("")){
					Map<String, Object> map = FastJsonUtil.getJsonToMap(JSONArrayStr);
					if(null != map && map.size() > 0)
					{
						// Both keys must be present in the map, since toString is called on each
						// value directly.
						tvCheckCount.setText(map.get("CheckCount").toString());
						tvCheckTime.setText(map.get("CheckTime").toString());
					}
				}
				return false;
			}
		});
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("jobid", JobID);
			String JSONArrayStr = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_CHECK_COUNT_TODAY",map,EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = JSONArrayStr;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 初始化志愿活动信息
	 * @param model 活动信息Model
	 */
	private void bindJobInfo(Map<String, Object> model){
		// Binds nothing when the map is null or empty. The QR image is requested only when
		// QRCodeImageIn is present and non-empty; its value is appended as the file name to the
		// fixed upload folder URL, and otherwise no image is requested.
		if(null != model && model.size() > 0){
			tvJobName.setText(model.get("JobName").toString());
			if(null != model.get("QRCodeImageIn") && !model.get("QRCodeImageIn").toString().equals("")){
				String QRCodeImage = model.get("QRCodeImageIn").toString();
				if(!QRCodeImage.equals(""))
				{
					String QRCodeImageURL = "http://test.img.example/UploadFiles/QRCode/" + QRCodeImage;
				    ImageManager.displayImage(imgQRCodeImageIn, QRCodeImageURL, R.mipmap.no_img);
				}
			}
		}
	}
	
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
