/*
 * Shows the logged-in company's account details and lets the user replace the profile image. Each
 * time the screen resumes, LoadDataThread posts the saved company and user ids to GET_COMPANY_INFO
 * on a worker thread. Its Handler, created on the main thread, caches the parsed model in shared
 * preferences and fills the text views through bindCompanyInfo. Tapping the image opens PhotoTaker
 * for a result, and onActivityResult decodes the returned image and starts UploadTitleImageThread.
 * On success that thread's Handler reloads the info and asks Main to reload its tabs, while the
 * relation row acts on the parent id and sub-company flag set by the last bind.
 */
package com.velnoto.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velnoto.company.controls.CircleImageView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountInfo extends BaseActivity {

	/**
	 * Static handle to the current screen, set in onCreate; the click listeners and dialogs use it
	 * as their Context.
	 */
	public static AccountInfo instance = null;
	
	private SharedPreferencesUtil sputil;
	/**
	 * Read from preferences once in initControls; its ids are sent with both requests and its
	 * authentication flag picks where the relation row leads.
	 */
	private CompanyUserInfoModel nowCompany;
	
	private TextView tvCompanyCode;
	private TextView tvParentCompanyName;
	private TextView tvLoginName;
	private TextView tvMobile;
	private TextView tvEmail;

	private CircleImageView imgTitleImage;
	private TextView tvShowName;
	
	/**
	 * Filled only by bindCompanyInfo, so it stays null until the first load returns, which is why
	 * the relation click returns early on null.
	 */
	private String parentCompanyId;
	private String parentCompanyName;
	/**
	 * 1 means the server reports sub-companies; it is 0 when the field is missing or not a number.
	 */
	private int hasSubCompany;
	private static final int TO_SELECT_PHOTO = 1;
	/**
	 * Decoded image from PhotoTaker, held here so the upload worker can Base64-encode it.
	 */
	private Bitmap bitmapTitleImage;
	/**
	 * A random UUID plus .png, generated for each upload and sent as the image's file name.
	 */
	private String photoName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_info);
		
		instance = this;
		
		initControls();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Loading in onResume rather than onCreate refreshes the fields whenever the user returns
		// from a screen started here.
		loadCompanyInfo();
	}
	
	private void loadCompanyInfo(){
		// The network call runs off the main thread; the loading dialog shown next is hidden by
		// the worker's Handler once a reply arrives.
		Thread thread = new Thread(new LoadDataThread());
		thread.start();
		
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}
	
	private void initControls(){
		this.sputil = new SharedPreferencesUtil(instance);
		this.nowCompany = sputil.getLoginCompany();
		
		this.tvCompanyCode = (TextView)findViewById(R.id.tvCompanyCode);
		this.tvParentCompanyName = (TextView)findViewById(R.id.tvParentCompanyName);
		this.tvLoginName = (TextView)findViewById(R.id.tvLoginName);
		this.tvMobile = (TextView)findViewById(R.id.tvMobile);
		this.tvEmail = (TextView)findViewById(R.id.tvEmail);
		
		this.imgTitleImage = (CircleImageView)findViewById(R.id.imgTitleImage);
		this.imgTitleImage.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent2 = new Intent(instance, PhotoTaker.class);
				startActivityForResult(intent2, TO_SELECT_PHOTO);
			}
		});
		
		this.tvShowName = (TextView)findViewById(R.id.tvShowName);
		
		findViewById(R.id.layoutRelationCode).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// For an authenticated company, a non-empty parent id opens the existing relation,
				// an empty id with sub-companies is refused with a prompt, and otherwise the
				// search screen opens; any other authentication value goes to CompanyInfo.
				if(nowCompany.getCompanyAuthentication() == 1){
					if(parentCompanyId == null) return;
					if(!parentCompanyId.equals("")){
						Intent i = new Intent(instance, CompanyRelation.class);
						i.putExtra("ParentCompanyID", parentCompanyId);
						i.putExtra("ParentCompanyName", parentCompanyName);
						startActivity(i);
					}else if(hasSubCompany == 1){
						CommonUtil.showPromptDialog(instance, instance.getResources().getString(R.string.prompt), "您有下属子机构，暂时不支持多级关联");
					}else{
						Intent i = new Intent(instance, CompanyRelationSearch.class);
						i.putExtra("From", "ACCOUNT_INFO");
						startActivity(i);
					}
				}else{
					Intent i = new Intent(instance, CompanyInfo.class);
					startActivity(i);
				}
			}
		});
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}
	
	private class LoadDataThread implements Runnable{
		/**
		 * Created when the Runnable is constructed on the main thread, so handleMessage runs there
		 * and may touch views even though run() executes on the worker.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String result = (String)msg.obj;
				// An empty reply skips both caching and binding but still hides the loading
				// dialog.
				if(!result.equals("")){
					CompanyUserInfoModel go = FastJsonUtil.getJsonBean(result,CompanyUserInfoModel.class);
					// Stores the refreshed record as the login user, while the map parsed below
					// supplies the fields the views show.
					if(go != null) sputil.saveLoginUser(go);
					
					Map<String, Object> jsonToMap = FastJsonUtil.getJsonToMap(result);
					bindCompanyInfo(jsonToMap);
				}
				
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("companyid", nowCompany.getCompanyID());
			param.put("companyuserid", nowCompany.getCompanyUserID());
			
			String result = HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO", param, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	private void bindCompanyInfo(Map<String, Object> map){
		// A null or empty map leaves every view and the parent fields unchanged.
		if(map != null && map.size() > 0){
			String mobilePhone = map.get("MobilePhone").toString();
			String email = map.get("Email").toString();
			String titleImage = map.get("TitleImage").toString();
			String companyName = map.get("CompanyName").toString();
			String loginName = map.get("LoginName").toString();
			String companyCode = map.get("CompanyCode").toString();
			
			parentCompanyId = map.get("ParentCompanyID").toString();
			parentCompanyName = map.get("ParentCompanyName").toString();
			
			// Reset before parsing so a failed parse yields 0 rather than the previous load's
			// value.
			hasSubCompany = 0;
			try {
				hasSubCompany = Integer.parseInt(map.get("HasSubCompany").toString());
			} catch (Exception e) {
			}
			
			int companyAuthentication = 0;
			try {
				companyAuthentication = Integer.parseInt(map.get("CompanyAuthentication").toString());
			} catch (Exception e) {
			}
			
			// An empty image name keeps whatever the view already shows.
			if(!titleImage.equals("")){
				String url = "http://test.img.app.example/UploadFiles/Company/" + titleImage;
				ImageManager.displayImage(imgTitleImage, url, R.mipmap.no_img);
			}
			
			// Falls back to the login name when the company name is empty, e.g. CompanyName "" and
			// LoginName "abc" shows abc.
			if(!companyName.equals(""))
			this.tvShowName.setText(companyName);
			else this.tvShowName.setText(loginName);
			
			// Only authentication flag 1 shows the company code; any other value, including a
			// failed parse that leaves 0, shows the fixed placeholder.
			if(companyAuthentication == 1)
			this.tvCompanyCode.setText(companyCode);
			else this.tvCompanyCode.setText("未认证");
			
			if(!parentCompanyId.equals("")){
				this.tvParentCompanyName.setText(parentCompanyName);
			}else{
				this.tvParentCompanyName.setText("未关联");
			}
			
			this.tvLoginName.setText(loginName);
			this.tvMobile.setText(mobilePhone);
			this.tvEmail.setText(email);
		}
	}
	
	// 接受结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked image's Uri comes back in the output extra; a failure while reading it is
		// swallowed and the branch ends quietly.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			try {
				Bundle bundle = data.getExtras();
				Uri uri = (Uri) bundle.get("output");
				try {
					bitmapTitleImage = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				} catch (Exception e) {
				}
				if(bitmapTitleImage != null){
					// 照片上传操作
					photoName = UUID.randomUUID().toString() + ".png";
					Thread thread = new Thread(new UploadTitleImageThread());
					thread.start();
					
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_upload_headimage));
				}
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class UploadTitleImageThread implements Runnable{
		/**
		 * Hides the dialog first; error type -1 counts as success, and any other value shows the
		 * server's error text.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				CommonUtil.hideLoadingDialog();
				
				String errorinfo = (String)msg.obj;
				int errorType = msg.arg1;
				
				if(errorType == -1){
					loadCompanyInfo();
					
					// 主页标签数据重新加载
					if(Main.instance != null){
						Main.instance.reloadTabData();
					}
				}else{
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorinfo);
				}
				
				return false;
			}
		});

		@Override
		public void run() {
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("companyid", nowCompany.getCompanyID());
			param.put("titleimage", photoName);
			param.put("titleimagedata", CommonUtil.bitmap2StringByBase64(bitmapTitleImage));
			
			// When the reply is empty or cannot be parsed, obj stays null and arg1 stays 0, so the
			// Handler takes the failure branch.
			Message msg = Message.obtain();
			
			String result = HttpUtil.getJSONArrayByPost("UPDATE_TITLEIMAGE", param, EnumUtil.AuthenticationType.不认证);
			if(!result.equals("")){
				ErrorMessageModel go = FastJsonUtil.getJsonBean(result,ErrorMessageModel.class);
				if(go != null){
					msg.obj = go.getErrorInfo();
					msg.arg1 = go.getErrorType();
				}
			}
			
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			instance.finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
