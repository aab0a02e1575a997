/*
 * Sign-in screen for organisation and recipient accounts: it requires the agreement box to be
 * ticked, then posts the trimmed login name and password to COMPANY_USER_LOGIN on a worker thread.
 * The JSON reply returns to the UI thread through a Handler, which picks the account kind from the
 * IsCompany, IsRecipient and IsApproval flags. It then saves the parsed user through
 * SharedPreferencesUtil with user type 1 or 2 and opens the matching main screen. Buttons open
 * registration, password retrieval and the two agreement documents.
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
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class CompanyLogin extends Activity {
    /**
     * Set in onCreate before initControls; every listener, the Handler and the dialog helpers use
     * it as their Context.
     */
    public static CompanyLogin instance;

    private EditText etLoginName, etPassword;
    private ImageView imgSelectedWhite;
    /**
     * Agreement state, false on each new screen; the tick image and its label both flip it, and
     * while it is false the login button only shows a toast.
     */
    private boolean isAgree = false;
    /**
     * Written by loginClick on the UI thread just before LoginThread starts and read by
     * LoginThread.run on the worker, so they must hold the trimmed values before the thread
     * starts.
     */
    private String loginName, password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_login);
        instance = this;
        initControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControls() {
        etLoginName=findViewById(R.id.etLoginName);
        etPassword=findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Login is blocked until the agreement is ticked; the toast asks the user to
                // accept the service agreement and privacy terms first.
                if(isAgree){
                    loginClick();
                }else{
                    CommonUtil.showToast(instance,"请先同意义工时间机构端服务协议和隐私保护");
                }
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent=new Intent(instance,CompanyRegister.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btnPasswordGetBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent=new Intent(instance,CompanyRetrievePassword.class);
                startActivity(intent);
            }
        });
        imgSelectedWhite=findViewById(R.id.imgSelectedWhite);
        imgSelectedWhite.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Toggles the flag and swaps the icon so the drawable always matches isAgree.
                if(isAgree){
                    isAgree=false;
                    imgSelectedWhite.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_white_no));
                }else{
                    isAgree=true;
                    imgSelectedWhite.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_white));
                }
            }
        });
        findViewById(R.id.txtSelectedWhite).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Same toggle as the icon's own listener, so tapping the label text ticks or
                // unticks the box too.
                if(isAgree){
                    isAgree=false;
                    imgSelectedWhite.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_white_no));
                }else{
                    isAgree=true;
                    imgSelectedWhite.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_white));
                }
            }
        });
        findViewById(R.id.btnServiceAgreement).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent=new Intent(instance,VelnotoProtocol.class);
                // The ProtocolType extra tells the shared protocol screen which document to show;
                // the privacy button below passes PrivacyProtection instead.
                intent.putExtra("ProtocolType","ServiceAgreement");
                startActivity(intent);
            }
        });
        findViewById(R.id.btnPrivacyProtection).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent=new Intent(instance,VelnotoProtocol.class);
                intent.putExtra("ProtocolType","PrivacyProtection");
                startActivity(intent);
            }
        });
    }

    /**
     * Validates before any network work; each empty field shows its own prompt and returns, so at
     * most one prompt appears per tap, and trim() turns whitespace-only input such as "   " into
     * "" so it is rejected too.
     */
    private void loginClick(){
        loginName=etLoginName.getText().toString().trim();
        password=etPassword.getText().toString().trim();
        if(loginName==null||loginName.equals("")){
            CommonUtil.showPromptDialog(instance,getResources().getString(R.string.prompt),getResources().getString(R.string.input_loginname_email));
            return;
        }
        if(password==null||password.equals("")){
            CommonUtil.showPromptDialog(instance,getResources().getString(R.string.prompt),getResources().getString(R.string.input_password));
            return;
        }
        // The worker starts before the loading dialog is shown; the Handler hides that dialog as
        // the first step of every reply, failures included.
        new Thread(new LoginThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_login));
    }

    private class LoginThread implements Runnable {
        /**
         * Created as a field while LoginThread is constructed in loginClick on the UI thread, so
         * it is tied to the main Looper and its callback may touch views and start activities.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();
                String strJsonData = (String) msg.obj;
                // An empty reply string is treated as a failed request and ends in the generic
                // login-failure prompt.
                if (!strJsonData.equals("")) {
                    Map mapData = FastJsonUtil.getJsonToMap(strJsonData);
                    int isCompany=0;
                    try{
                        // A missing key or non-numeric value throws inside the try and leaves the
                        // flag at 0, so absent flags read as false.
                        isCompany=Integer.parseInt(mapData.get("IsCompany").toString());
                    }catch (Exception e){
                    }
                    int isRecipient=0;
                    try{
                        isRecipient=Integer.parseInt(mapData.get("IsRecipient").toString());
                    }catch (Exception e){
                    }

                    // The organisation flag wins: a reply with both IsCompany and IsRecipient
                    // equal to 1 takes this branch.
                    if(isCompany==1){
                        CompanyUserInfoModel companyUser = FastJsonUtil.getJsonBean(strJsonData, CompanyUserInfoModel.class);
                        if (companyUser != null) {
                            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
                            sharedPreferencesUtil.saveLoginUser(companyUser);
                            // User type 1 pairs with the company model saved just above; the
                            // recipient branch stores 2 with its own model.
                            sharedPreferencesUtil.setLoginUserType(1);//设置为机构
                            Intent intent = new Intent(instance, Main.class);
                            startActivity(intent);
                            // Finishing keeps the login screen out of the back stack once Main is
                            // open.
                            instance.finish();
                        } else {
                            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "用户信息有误");
                        }
                    }else if(isRecipient==1){
                        int isApproval=0;
                        try{
                            isApproval=Integer.parseInt(mapData.get("IsApproval").toString());
                        }catch (Exception e){
                        }
                        // Only an IsApproval of 2 lets a recipient in; e.g. IsRecipient 1 with
                        // IsApproval 1, or with no IsApproval at all, ends in the not-yet-approved
                        // prompt.
                        if(isApproval==2){
                            RecipientInfoModel recipientInfoModel = FastJsonUtil.getJsonBean(strJsonData, RecipientInfoModel.class);
                            if (recipientInfoModel != null) {
                                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
                                sharedPreferencesUtil.saveLoginRecipient(recipientInfoModel);
                                sharedPreferencesUtil.setLoginUserType(2);//设置为接收人员
                                Intent intent = new Intent(instance, RecipientMain.class);
                                startActivity(intent);
                                instance.finish();
                            } else {
                                CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "用户信息有误");
                            }
                        }else{
                            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "此帐号还未通过审核，审核通过后才可登录");
                        }
                    }else{
                        CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.loginfail));
                    }
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.loginfail));
                }
                return false;
            }
        });

        @Override
        public void run() {
            Map<String,Object> params=new HashMap<>();
            params.put("loginname",loginName);
            params.put("password",password);
            // Blocking POST on the worker thread; whatever string comes back, empty or JSON, is
            // handed to the Handler through msg.obj.
            String strJsonData = HttpUtil.getJSONArrayByPost("COMPANY_USER_LOGIN",params,EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = strJsonData;
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and also Main when Main.instance is non-null, and returns true
        // so the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            if (Main.instance != null) {
                Main.instance.finish();
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
