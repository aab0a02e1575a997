/*
 * Shows a goods item's detail page in a ProgressWebView. The page is a mobile URL built from the
 * "DistributeID" intent extra, which CompanyGoods sets. initControls must run before loading,
 * because it reads the ID and finds the WebView. Links followed inside the page load in the same
 * view.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnoto.company.controls.ProgressWebView;
import com.velnoto.company.i.NoDoubleClickListener;

/**
 * 捐赠企业-商品-详细页
 * 
 */
public class CompanyGoodsDetail extends BaseActivity {
	public static CompanyGoodsDetail instance = null;

	private String DistributeID;
	// 界面控件
	private ProgressWebView wvGoodsDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_goods_detail);
		instance = this;
		initControls();
		loadWebGodosDetail();
	}

	private void initControls() {
		// the other activity as param
		this.DistributeID = getIntent().getStringExtra("DistributeID");

		//找控件
		this.wvGoodsDetail = (ProgressWebView) findViewById(R.id.wvGoodsDetail);
		this.wvGoodsDetail.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returning true consumes every long press on the page, so no further long-click
				// handling runs.
				return true;
			}
		});

		//设置顶端菜单的事件处理
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}

	private void loadWebGodosDetail() {
		String url = "http://test.m.company.example/CompanyGoods/GoodsDetailForMobile?distributeid=" + DistributeID;
		// JavaScript and the WebViewClient are set after loadUrl is called, in this order.
		this.wvGoodsDetail.loadUrl(url);
		this.wvGoodsDetail.getSettings().setJavaScriptEnabled(true);
		this.wvGoodsDetail.setWebViewClient(new HM3DWebViewClient());
	}

	private class HM3DWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each navigation is loaded back into the same WebView, and true tells the WebView
			// that the app has handled the URL.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回键,直接关闭当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen rather than moving back through the WebView's history.
			instance.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
