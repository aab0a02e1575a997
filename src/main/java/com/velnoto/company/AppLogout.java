/*
 * Shows a logout message passed in the Intent under "LogoutInfo" and offers two choices: open the
 * login screen again, or just close this screen. The back key skips the superclass's handling, so
 * the user is steered to one of the two choices.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;

/**
 * 用户退出
 */
public class AppLogout extends Activity {
    public static AppLogout instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_logout);
        instance = this;

        initControls();
    }

    private void initControls() {
        Intent intent = getIntent();
        String logoutInfo = intent.getStringExtra("LogoutInfo");

        TextView tvLogoutInfo = (TextView) findViewById(R.id.tvLogoutInfo);
        tvLogoutInfo.setText(logoutInfo);

        //重新登录
        View layoutReLogin = findViewById(R.id.layoutReLogin);
        layoutReLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Login is started before this screen finishes, so the logout screen does not stay
                // behind it on the back stack.
                Intent intent = new Intent(instance, CompanyLogin.class);
                startActivity(intent);
                instance.finish();
            }
        });

        //退出
        View layoutQuit = findViewById(R.id.layoutQuit);
        layoutQuit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //点击了返回键
            // Returning false without calling the superclass skips the default back handling, so
            // Back does not simply dismiss the message.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
