/*
 * Shows the logged-in company's charity data page in a ProgressWebView and lets the user share it
 * through ShareTaker. initControls loads the company from SharedPreferencesUtil before loadWeb
 * runs, and both loadWeb and openShare read it. The page is shown with showbigcode=0, while the
 * shared link uses showbigcode=1. Both share buttons call the same openShare.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnoto.company.controls.ProgressWebView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.SharedPreferencesUtil;

/**
 * 公司公益认证
 */
public class CompanyCommonwealShare extends BaseActivity {

	public static CompanyCommonwealShare instance = null;
	private ProgressWebView wvCommonwealCertificate;
	private CompanyUserInfoModel nowCompany;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_commonweal_share);
		instance = this;
		initControls();
		loadWeb();
	}
	
	private void initControls() {
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
		nowCompany = sharedPreferencesUtil.getLoginCompany();
		
		wvCommonwealCertificate = (ProgressWebView) findViewById(R.id.wvCommonwealCertificate);
		// Returning true consumes every long press on the WebView, so its default long-press
		// handling does not start.
		wvCommonwealCertificate.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		findViewById(R.id.btnShare).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				openShare();
			}
		});
		findViewById(R.id.btnShareText).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				openShare();
			}
		});
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}
	
	public void openShare() {
		String shareImageUrl;
		// The company's title image is used when it is non-null and non-empty. Otherwise a fixed
		// default logo is shared.
		if (nowCompany.getTitleImage()!=null && !nowCompany.getTitleImage().equals("")) {
			shareImageUrl = "http://img.charity.example/UploadFiles/Company/" + nowCompany.getTitleImage();
		} else {
			shareImageUrl = "http://img.charity.example/UploadFiles/Share/logo_company.png";
		}
		Intent shareTaker = new Intent(instance, ShareTaker.class);
		shareTaker.putExtra("ShareImageUrl", shareImageUrl);
		shareTaker.putExtra("ShareTitle", "公益数据");
		// The description is the company name followed by the same fixed text used as the title.
		shareTaker.putExtra("ShareDescription", nowCompany.getCompanyName() + "公益数据");
		shareTaker.putExtra("WebPageUrl", "http://m.charity.example/Company/CompanyCommonwealShare?companyid=" 
				+ nowCompany.getCompanyID() + "&showbigcode=1");
		startActivity(shareTaker);
	}
	
	/**
	 * Keeps every link inside this WebView by loading it there and returning true.
	 */
	private class HM3DWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
	}
	
	private void loadWeb() {
		String url = "http://m.charity.example/Company/CompanyCommonwealShare?companyid=" + nowCompany.getCompanyID() + "&showbigcode=0";
		wvCommonwealCertificate.loadUrl(url);
		// JavaScript is enabled for the page, and the client keeps later navigations inside the
		// view.
		wvCommonwealCertificate.getSettings().setJavaScriptEnabled(true);
		wvCommonwealCertificate.setWebViewClient(new HM3DWebViewClient());
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen instead of going back in the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
       		return true;
       	}
		return super.onKeyDown(keyCode, event);
	}
}
