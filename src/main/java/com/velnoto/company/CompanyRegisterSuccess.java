/*
 * Shows a confirmation after registration succeeds. The confirm button, the back button and the
 * Back key each just finish this screen, returning to whatever activity lies beneath it.
 */
package com.velnoto.company;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.velnoto.company.i.NoDoubleClickListener;

/**
 * 企业注册成功
 */
public class CompanyRegisterSuccess extends Activity {
    /**
     * Set in onCreate and used by the click listeners and onKeyDown as the activity to finish.
     */
    public static CompanyRegisterSuccess instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_register_success);
        CompanyRegisterSuccess.instance = this;
        initControls();
    }

    private void initControls() {
        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                CompanyRegisterSuccess.instance.finish();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                CompanyRegisterSuccess.instance.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back after finishing, so the default key handling is skipped and the screen
        // closes only once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CompanyRegisterSuccess.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
