/*
 * Hosts the recharge page inside an in-app WebView with a back button. loadInfo points the view at
 * a fixed recharge URL, turns on JavaScript and installs a client that keeps followed links inside
 * the same view.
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

public class CompanyMoneyRecharge extends BaseActivity {
    public static CompanyMoneyRecharge instance;
    private ProgressWebView wvCompanyMoneyRecharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_money_recharge);
        instance=this;
        initControls();
        loadInfo();
    }

    private void initControls(){
        wvCompanyMoneyRecharge=findViewById(R.id.wvCompanyMoneyRecharge);
        // Returning true consumes the long press, so the WebView's own long-press handling such as
        // text selection does not start.
        wvCompanyMoneyRecharge.setOnLongClickListener(new View.OnLongClickListener() {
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

    private void loadInfo(){
        wvCompanyMoneyRecharge.loadUrl("https://test.m.timebank.example/Company/CompanyMoneyRecharge");
        wvCompanyMoneyRecharge.getSettings().setJavaScriptEnabled(true);
        wvCompanyMoneyRecharge.setWebViewClient(new HM3DWebViewClient());
    }

    private class HM3DWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen outright rather than stepping back through the WebView's page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
