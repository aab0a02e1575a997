/*
 * Settings screen for a logged-in company. Its rows open the change-password, contact and about
 * screens, and logout, after a confirmation, clears the stored login data. A logoff button, shown
 * only for UserType 1, deletes the company account on the server. Logoff passes two confirmation
 * dialogs; then CompanyLogoffThread posts the company ID on a background thread and hands the
 * reply to a main-thread Handler. Logout and a successful logoff end the same way: saved user and
 * recipient logins are cleared, CompanyLogin is started, and the other open screens are finished.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class CompanySetting extends BaseActivity {
    public static CompanySetting instance = null;

    /**
     * Read once from SharedPreferences in initControls; its company ID is the only parameter the
     * logoff request sends.
     */
    private CompanyUserInfoModel nowCompany;//当前企业用户
    /**
     * Taken from the UserType intent extra, with 0 when the extra is absent; only 1 makes the
     * logoff button visible.
     */
    private int userType;//用户类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_setting);
        instance = this;

        initControls();
    }

    private void initControls() {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
        nowCompany = sharedPreferencesUtil.getLoginCompany();
        userType = getIntent().getIntExtra("UserType", 0);

        findViewById(R.id.layoutChangePassword).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(instance, AccountChangePassword.class));
            }
        });
        findViewById(R.id.layoutContact).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(instance, ContactUs.class));
            }
        });
        findViewById(R.id.layoutAboutUs).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(instance, AboutUs.class));
            }
        });
        findViewById(R.id.btnLogout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                new AlertDialogCustom(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.sure_logout), getResources().getString(R.string.sure),
                        getResources().getString(R.string.cancel), true, new AlertDialogCustom.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(boolean isSure) {
                        // Only a true isSure logs out. Both stored logins are wiped and
                        // CompanyLogin is started before the remaining screens are closed.
                        if(isSure){//确定
                            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
                            sharedPreferencesUtil.clearLoginUser();
                            sharedPreferencesUtil.clearLoginRecipient();

                            Intent loginActivity = new Intent(instance, CompanyLogin.class);
                            instance.startActivity(loginActivity);

                            //关闭其他页面
                            BaseApplication.finishExeptMain();
                            // Closing comes after the login screen is started. Main and
                            // RecipientMain are also finished through their static instance
                            // fields, each null-checked because either screen may never have been
                            // created.
                            BaseApplication.finishExeptRecipientMain();
                            if(Main.instance != null){
                                Main.instance.finish();
                            }
                            if(RecipientMain.instance != null){
                                RecipientMain.instance.finish();
                            }
                        }
                    }
                }).show();
            }
        });

        Button btnLogoff = (Button) findViewById(R.id.btnLogoff);
        // UserType 1 shows the logoff button, and every other value, including the default 0,
        // hides it. The click listener below is attached in both cases.
        if(userType == 1){//用户类型为1时显示注销
            btnLogoff.setVisibility(View.VISIBLE);
        }else{
            btnLogoff.setVisibility(View.GONE);
        }

        btnLogoff.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                new AlertDialogCustom(instance,
                        getResources().getString(R.string.prompt),
                        getResources().getString(R.string.sure_logoff),
                        getResources().getString(R.string.sure),
                        getResources().getString(R.string.cancel),
                        true,
                        new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isSure) {
                                if(isSure){
                                    // A second confirmation follows the first, and the thread
                                    // starts only if both are confirmed. Its text warns that the
                                    // organisation account will be deleted and that any wallet
                                    // balance must be refunded through an administrator.
                                    new AlertDialogCustom(instance,
                                            getResources().getString(R.string.prompt),
                                            "注销后，该机构帐号将被删除，如果机构钱包中有余额，请联系义工时间管理员退还。确定继续注销该机构吗？",
                                            getResources().getString(R.string.sure),
                                            getResources().getString(R.string.cancel),
                                            true,
                                            new AlertDialogCustom.OnDialogButtonClickListener() {
                                                @Override
                                                public void onDialogButtonClick(boolean isSure) {
                                                    if (isSure) {
                                                        // The worker starts before the loading dialog is
                                                        // shown; the Handler callback hides the dialog when
                                                        // the reply arrives.
                                                        new Thread(new CompanyLogoffThread()).start();//注销线程
                                                        CommonUtil.showLoadingDialog(instance, "正在注销，请稍候...");
                                                    }
                                                }
                                            }).show();
                                }
                            }
                        }).show();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**企业注销线程类*/
    private class CompanyLogoffThread implements Runnable {
        /**
         * Created when the Runnable is constructed inside the dialog callback on the main thread,
         * so handleMessage runs on the main looper.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();

                String errInfo = (String)msg.obj;
                int errType = msg.arg1;

                // -1 means the account was deleted, and the same cleanup as logout follows. Any
                // other code, including 0 from an empty or unparsed reply, shows the returned
                // errorInfo instead.
                if(errType == -1){
                    SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
                    sharedPreferencesUtil.clearLoginUser();
                    sharedPreferencesUtil.clearLoginRecipient();

                    Intent loginActivity = new Intent(instance, CompanyLogin.class);
                    startActivity(loginActivity);

                    //关闭其他页面
                    BaseApplication.finishExeptMain();
                    BaseApplication.finishExeptRecipientMain();
                    if(Main.instance != null){
                        Main.instance.finish();
                    }
                    if(RecipientMain.instance != null){
                        RecipientMain.instance.finish();
                    }
                }else{
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errInfo);
                }
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            String url;
            // Precondition: a login company must have been stored, because nowCompany is
            // dereferenced here on the worker thread.
            params.put("companyid", nowCompany.getCompanyID());

            // A fresh Message keeps arg1 at 0 and obj at null unless a reply is parsed below.
            Message msg = Message.obtain();

            url = HttpUtil.getJSONArrayByPost("COMPANY_LOGOFF", params, EnumUtil.AuthenticationType.普通认证);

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
