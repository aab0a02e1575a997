/*
 * Fills the company account-center tab. The constructor looks up the tab's views, wires each entry
 * to open its screen, shows a loading dialog and starts a background fetch of the logged-in
 * company's info. The fetch runs on a new thread and posts the raw response string back through a
 * Handler. That handler stores the parsed user, binds the avatar, name and code into the views,
 * and then closes the dialog and the pull-to-refresh spinner. nowCompany and userType are shared
 * by the click handlers, the worker and the binder.
 */
package com.velnoto.company;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.controls.CircleImageView;
import com.velnoto.company.controls.pullrefresh.PullRefreshElasticImp;
import com.velnoto.company.controls.pullrefresh.PullRefreshView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class TabAccountCenterLoader {
	
	private Context mContext;
	private View mTabView;
	
	private CircleImageView imgTitleImage;
	private TextView tvShowName;
	private TextView tvCompanyCode;
	private RelativeLayout layoutNewMessage;
	
	private PullRefreshView pullRefreshView;
	
	private SharedPreferencesUtil sputil;
	/**
	 * Company read from preferences at startup; its IDs are sent with every fetch, and it is
	 * re-read after each successful response.
	 */
	private CompanyUserInfoModel nowCompany;
	
	/**
	 * Starts at 0 and is overwritten from the "UserType" field by bindUserInfo, so a settings
	 * click before the first response passes 0.
	 */
	private int userType;
	
	public TabAccountCenterLoader(Context context,View view){
		mContext=context;
		mTabView=view;
		
		// initControls must run before loadData, because the worker reads nowCompany's IDs, which
		// initControls sets.
		initControls();
		CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_loading));
		loadData();
	}
	
	private void initControls(){
		sputil=new SharedPreferencesUtil(mContext);
		nowCompany=sputil.getLoginCompany();
		userType=0;
		
		imgTitleImage=(CircleImageView)mTabView.findViewById(R.id.imgTitleImage);
		imgTitleImage.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mContext.startActivity(new Intent(mContext,AccountInfo.class));
			}
		});
		
		tvShowName=(TextView)mTabView.findViewById(R.id.tvShowName);
		tvCompanyCode=(TextView)mTabView.findViewById(R.id.tvCompanyCode);
		
		mTabView.findViewById(R.id.imgSetting).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				Intent intent=new Intent(mContext,CompanySetting.class);
				intent.putExtra("UserType",userType);
				mContext.startActivity(intent);
			}
		});
		
		mTabView.findViewById(R.id.layoutMessage).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mContext.startActivity(new Intent(mContext,CompanyMessage.class));
				// Hides the new-message badge as soon as the message list opens; showMessageCount
				// is the only code here that shows it again.
				layoutNewMessage.setVisibility(View.GONE);
			}
		});
		// Assigned after the listener above is registered, which works because the listener reads
		// the field only when clicked.
		layoutNewMessage=(RelativeLayout)mTabView.findViewById(R.id.layoutNewMessage);
		
		mTabView.findViewById(R.id.layoutAddress).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mContext.startActivity(new Intent(mContext,CompanyChild.class));
			}
		});
		mTabView.findViewById(R.id.layoutAccount).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mContext.startActivity(new Intent(mContext,AccountInfo.class));
			}
		});
		mTabView.findViewById(R.id.layoutRenzheng).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mContext.startActivity(new Intent(mContext,CompanyInfo.class));
			}
		});
		mTabView.findViewById(R.id.layoutMoney).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mContext.startActivity(new Intent(mContext,CompanyMoney.class));
			}
		});
		mTabView.findViewById(R.id.layoutGoods).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mContext.startActivity(new Intent(mContext,CompanyGoods.class));
			}
		});
		mTabView.findViewById(R.id.layoutGift).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mContext.startActivity(new Intent(mContext,CompanyGift.class));
			}
		});
		mTabView.findViewById(R.id.layoutProduct).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mContext.startActivity(new Intent(mContext,FunctionList.class));
			}
		});
		
		mTabView.findViewById(R.id.layoutShare).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mContext.startActivity(new Intent(mContext,CompanyCommonwealShare.class));
			}
		});
		
		pullRefreshView=(PullRefreshView)mTabView.findViewById(R.id.pullRefreshView);
		// A pull-down fetches without showing the loading dialog; finishRefresh in the result
		// handler stops the spinner.
		pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
			@Override
			public void onRefresh(PullRefreshView view) {
				loadData();
			}
		});
		pullRefreshView.setPullDownElastic(new PullRefreshElasticImp(mContext));
	}
	
	private void loadData(){
		new Thread(new LoadCompanyInfoThread()).start();
	}
	
	/**
	 * Unlike a pull refresh, this shows the loading dialog first, and the result handler hides it
	 * again.
	 */
	public void reloadData(){
		CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_loading));
		loadData();
	}
	
	private class LoadCompanyInfoThread implements Runnable{
		
		// Created on the caller's (UI) thread, so results are handled there
		private Handler handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String result=(String)msg.obj;
				// An empty response counts as failure and only shows an error toast; the dialog
				// and spinner are closed below in both cases.
				if (!result.equals("")){
					CompanyUserInfoModel userModel=FastJsonUtil.getJsonBean(result, CompanyUserInfoModel.class);
					if (userModel!=null){
						// Saving and then re-reading the login company keeps nowCompany in step
						// with what was stored, so the next fetch uses the updated IDs.
						sputil.saveLoginUser(userModel);
						nowCompany=sputil.getLoginCompany();
					}
					
					// The same JSON is parsed again as a map, because bindUserInfo reads fields by
					// key.
					Map<String,Object> userInfo= FastJsonUtil.getJsonToMap(result);
					bindUserInfo(userInfo);
				}else{
					CommonUtil.showToast(mContext,mContext.getResources().getString(R.string.loaddataerror));
				}
				CommonUtil.hideLoadingDialog();
				pullRefreshView.finishRefresh();
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});
		
		@Override
		public void run() {
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("companyid",nowCompany.getCompanyID());
			params.put("companyuserid",nowCompany.getCompanyUserID());
			// This blocking POST to the "GET_COMPANY_INFO" action runs here because run executes
			// on the worker thread, not the UI thread.
			String result=HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO",params, EnumUtil.AuthenticationType.普通认证);
			Message msg=Message.obtain();
			msg.obj=result;
			handler.sendMessage(msg);
		}
	}
	
	private void bindUserInfo(Map<String,Object> userInfo){
		// A null or empty map leaves every view unchanged.
		if (userInfo!=null && userInfo.size()>0){
			String titleImage=userInfo.get("TitleImage").toString();
			String companyName=userInfo.get("CompanyName").toString();
			String loginName=userInfo.get("LoginName").toString();
			String companyCode=userInfo.get("CompanyCode").toString();
			
			// The avatar loads only when a file name is present; the name is appended to a fixed
			// upload path, and no_img serves as the placeholder.
			if (!titleImage.equals("")){
				String showUrl= "http://test.img.example/UploadFiles/Company/" + titleImage;
				ImageManager.displayImage(imgTitleImage,showUrl,R.mipmap.no_img);
			}
			
			// A blank company name falls back to the login name.
			if (!companyName.equals("")){
				tvShowName.setText(companyName);
			}else{
				tvShowName.setText(loginName);
			}
			
			// The authentication flag comes from nowCompany, just refreshed, not from the map: 1
			// shows the company code after a label, and any other value shows a fixed label.
			if (nowCompany.getCompanyAuthentication()==1){
				tvCompanyCode.setText("机构编号："+companyCode);
			}else{
				tvCompanyCode.setText("未认证");
			}

			// For example, "2" parses to 2, which the settings entry then passes as the "UserType"
			// extra.
			userType=Integer.parseInt(userInfo.get("UserType").toString());
		}
	}
	
	/**
	 * Shows the new-message badge; opening the message entry hides it again.
	 */
	public void showMessageCount(){
		layoutNewMessage.setVisibility(View.VISIBLE);
	}
}
