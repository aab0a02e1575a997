/*
 * Confirmation screen shown after a password email is sent; the Sure button, the back button and
 * the Back key all just finish it.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.velnoto.company.i.NoDoubleClickListener;

public class EmailSendSuccess extends BaseActivity {
    /**
     * Assigned in onCreate; the click listeners finish the screen through this reference.
     */
    public static EmailSendSuccess instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.email_send_success);
        instance = this;

        initControls();
    }

    private void initControls() {
        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true after finishing marks Back as handled, so the default key handling does
        // not run.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            instance.finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
