/*
 * Shows a web page for contacting the organisation inside a ProgressWebView, with JavaScript on
 * and every link followed within the same view. The back button and the Back key both close the
 * screen.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnoto.company.controls.ProgressWebView;
import com.velnoto.company.i.NoDoubleClickListener;

public class ContactUs extends BaseActivity {
    public static ContactUs instance = null;

    private ProgressWebView wvContactUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_us);
        instance = this;

        initControls();
        // Must follow initControls, which assigns wvContactUs.
        loadVelnotoAgreement();
    }

    private void initControls() {
        wvContactUs = (ProgressWebView) findViewById(R.id.wvContactUs);

        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        wvContactUs.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    private void loadVelnotoAgreement() {
        wvContactUs.loadUrl("http://test.m.sample-host.example/Home/ContactUs");

        WebSettings webSettings = wvContactUs.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvContactUs.setWebViewClient(new HM3DWebViewClient());
    }

    /**
     * Keeps navigation inside this WebView: each clicked URL is loaded here, and returning true
     * tells the WebView the load was handled, so the link is not handed to another app.
     */
    private class HM3DWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole screen, even after the WebView has moved on to other pages.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            instance.finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
