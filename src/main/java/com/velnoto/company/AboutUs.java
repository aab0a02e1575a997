/*
 * Shows an about page. onCreate sets the layout, stores the activity in the static instance, wires
 * the buttons, and then loads a web page whose address carries the client type and the app version
 * name. The two agreement buttons open VelnotoProtocol with different ProtocolType extras, and
 * both the back button and the hardware back key finish the activity.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velnoto.company.controls.ProgressWebView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;

/**
 * 关于我们 类
 * 
 * @see AboutUs
 */
public class AboutUs extends BaseActivity {
	/**
	 * Set in onCreate and used as the context by the click handlers and loadInfo; it keeps
	 * pointing to the most recently created instance.
	 */
	public static AboutUs instance; // 当前类的实例

	private ProgressWebView wvAboutUs; // 关于我们 页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.about_us); // 关联xml布局文件

		instance = this; // 赋值

		initControls(); // 初始化所有控件

		loadInfo(); // 加载信息
	}

	/**
	 * 初始化所有控件
	 */
	private void initControls() {
		// WebView长按事件
		wvAboutUs = (ProgressWebView) findViewById(R.id.wvAboutUs);
		// Consumes every long press, so the WebView's own long-press handling never runs.
		wvAboutUs.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// 服务协议 按钮点击事件
		findViewById(R.id.btnServiceAgreement).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(AboutUs.instance, VelnotoProtocol.class);
				// VelnotoProtocol tells the two documents apart by this extra, so the two buttons
				// differ only in this value.
				intent.putExtra("ProtocolType", "ServiceAgreement");
				startActivity(intent);
			}
		});

		// 隐私保护 按钮点击事件
		findViewById(R.id.btnPrivacyProtection).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(AboutUs.instance, VelnotoProtocol.class);
				intent.putExtra("ProtocolType", "PrivacyProtection");
				startActivity(intent);
			}
		});

		// 动态加载版权信息的年份显示
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy");
		String currentYear = sdf.format(new java.util.Date());

		TextView tvCopyright = ((TextView) findViewById(R.id.tvCopyright));
		tvCopyright.setText("COPYRIGHT © 2015 - " + currentYear + " SAMPLE ORG.");

		// 返回 按钮点击事件
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				AboutUs.instance.finish();
			}
		});
	}

	/**
	 * 加载信息
	 */
	private void loadInfo() {
		// 动态拼接页面url
		StringBuilder sb = new StringBuilder();
		sb.append("http://test.m.sample-org.example");
		sb.append("/Home/AboutUs");
		sb.append("?clienttype=ANDROID&clientversion=");
		// The version name is appended as-is, without URL encoding.
		sb.append(CommonUtil.getVersionName(AboutUs.instance));

		wvAboutUs.loadUrl(sb.toString());
		wvAboutUs.getSettings().setJavaScriptEnabled(true);
		// Without this client, a link clicked inside the page would not be kept in this view.
		wvAboutUs.setWebViewClient(new HM3DWebViewClient());
	}

	/**
	 * 页面跳转
	 */
	private class HM3DWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link the page navigates to is loaded in the same WebView, and returning true
			// marks the navigation as handled.
			view.loadUrl(url);
			return true;
		}
	}

	// 当前类KEYCODE_BACK事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes directly instead of letting the WebView go back through its page history.
			AboutUs.instance.finish(); // 返回上一页
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
