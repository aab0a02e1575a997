/*
 * Lets a company user ask the server to send a password email. The typed address is checked for
 * blank, sent on a background thread, and the reply comes back to the main thread through a
 * Handler. A parsed errorType of -1 opens EmailSendSuccess and closes this screen; any other reply
 * shows its errorInfo in a prompt dialog. The listeners and the Handler callback use the static
 * instance field as their Context.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class CompanyRetrievePassword extends Activity {
    /**
     * Set in onCreate to the most recently created screen of this type; every callback here calls
     * through it rather than through this.
     */
    public static CompanyRetrievePassword instance = null;

    private EditText etEmail;//邮箱
    /**
     * Trimmed copy of the input. It is written on the main thread before the worker starts and
     * read by GetPasswordEmailThread.run.
     */
    private String email;//邮箱

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_retrieve_password);
        instance = this;
        
        initControls();
    }

    private void initControls() {
        etEmail = findViewById(R.id.etEmail);
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        findViewById(R.id.btnGetPasswordEmail).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                btnGetPasswordEmailClick();
            }
        });
    }

    /**获取密码邮箱按钮单击*/
    private void btnGetPasswordEmailClick() {
        email = etEmail.getText().toString().trim();

        // An empty or all-space entry trims to the empty string and stops here with a prompt, so
        // no request is sent.
        if (email.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_register_email));
            return;
        }

        new Thread(new GetPasswordEmailThread()).start();//获取密码邮箱线程

        // This dialog is dismissed by the Handler callback once the reply arrives.
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and returns true, so the key counts as handled and the default
        // handling is skipped.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            instance.finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**获取密码邮箱线程类*/
    private class GetPasswordEmailThread implements Runnable {
        /**
         * Built in the field initializer, which runs when the click handler constructs the
         * Runnable on the main thread. The Handler is therefore bound to the main looper, so its
         * callback can open screens and dialogs.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();

                String errInfo = (String)msg.obj;
                int errType = msg.arg1;

                // -1 is the success code. An empty or unparsed reply leaves arg1 at 0 and obj
                // null, so it falls into the prompt branch.
                if(errType == -1){
                    startActivity(new Intent(instance, EmailSendSuccess.class));
                    instance.finish();
                }else{
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errInfo);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            String url;
            params.put("email", email);

            Message msg = Message.obtain();

            url = HttpUtil.getJSONArrayByPost("COMPANY_USER_RETRIEVE_PASSWORD", params, EnumUtil.AuthenticationType.普通认证);

            if(!url.equals("")){
                ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(url, ErrorMessageModel.class);
                if(errorMessageModel != null){
                    msg.obj = errorMessageModel.getErrorInfo();
                    msg.arg1 = errorMessageModel.getErrorType();
                }
            }

            handler.sendMessage(msg);
        }
    }
}
