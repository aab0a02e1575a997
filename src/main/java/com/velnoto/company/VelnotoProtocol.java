/*
 * Full-screen page that shows one of two agreement documents in a web view, chosen by the
 * "ProtocolType" intent extra. "ServiceAgreement" or "PrivacyProtection" sets both the title and
 * the page that is loaded; any other value leaves the title unchanged and loads nothing. Links
 * inside the page open in the same view, and both the back button and the hardware back key close
 * the activity.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velnoto.company.controls.ProgressWebView;
import com.velnoto.company.i.NoDoubleClickListener;

/*
 * 使用协议页面
 * */
public class VelnotoProtocol extends BaseActivity {

    /**
     * Set in onCreate; both back handlers finish the activity through this reference.
     */
    public static VelnotoProtocol instance; //页面实例

    private ProgressWebView wvVelnotoProtocol;
    private String ProtocolType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comes before setContentView, because window features have to be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题栏
        setContentView(R.layout.velnoto_protocol);

        instance = this;
        initControls();
        loadVelnotoProtocol();
    }

    private void initControls() {
        ProtocolType = getIntent().getStringExtra("ProtocolType");

        TextView tvProtocolTitle = findViewById(R.id.tvProtocolTitle);
        if (ProtocolType.equals("ServiceAgreement")) {
            tvProtocolTitle.setText("晴川公益服务协议");
        } else if (ProtocolType.equals("PrivacyProtection")) {
            tvProtocolTitle.setText("晴川公益隐私保护");
        }

        wvVelnotoProtocol = findViewById(R.id.wvVelnotoProtocol);
        // Returning true consumes every long press, so the web view's own long-press handling,
        // such as text selection, never starts.
        wvVelnotoProtocol.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                instance.finish();
            }
        });
    }

    private void loadVelnotoProtocol() {
        if (ProtocolType.equals("ServiceAgreement")) {
            wvVelnotoProtocol.loadUrl("http://test.m.helpinghours.example/Company/VelnotoServiceAgreement");
        } else if (ProtocolType.equals("PrivacyProtection")) {
            wvVelnotoProtocol.loadUrl("http://test.m.helpinghours.example/Company/VelnotoPrivacyProtection");
        }

        wvVelnotoProtocol.getSettings().setJavaScriptEnabled(true);

        wvVelnotoProtocol.setWebViewClient(new HM3DWebViewClient());
    }

    private class HM3DWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this same view and returning true keeps every followed link
            // inside the page instead of handing it to another app.
            view.loadUrl(url);//跳转网页
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the page rather than stepping back through the web view's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
