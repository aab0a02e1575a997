/*
 * Collects an organization's login name, password, region and agreement consent, validates them on
 * the UI thread, then submits a registration request on a background thread. Region choice is
 * delegated to RegionSelect through startActivityForResult, and onActivityResult copies the
 * returned ids and names into fields that btnRegisterClick checks and RegisterThread later reads.
 * The worker posts the server's error type and text back through a Handler bound to the main
 * thread. Error type -1 opens CompanyRegisterSuccess and closes this screen; anything else shows
 * the text in a prompt dialog.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 企业注册
 */
public class CompanyRegister extends Activity {

    /**
     * Set in onCreate. The listeners and the worker's callback use it as the Context and as the
     * activity to finish.
     */
    public static CompanyRegister instance;
    /**
     * Request code matched in onActivityResult so the region picker's reply can be told apart.
     */
    public static final Integer TO_SELECT_REGION=1;
    private EditText etLoginName, etPassword, etPasswordV;
    private TextView tvRegion;
    private ImageView imgSelectedWhite;
    /**
     * Written on the UI thread by btnRegisterClick and onActivityResult, then read by
     * RegisterThread.run on the worker, so they must be set before the thread starts.
     */
    private String loginName, password, passwordV, provinceName, cityName;
    /**
     * -1 means no region has been chosen yet, and registration is blocked until both ids are
     * something other than -1.
     */
    private int provinceRegionId, cityRegionId;
    /**
     * Consent flag that both the checkbox image and its label toggle. Registration only proceeds
     * while it is true.
     */
    private boolean isAgree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_register);
        CompanyRegister.instance = this;
        initControls();
    }

    private void initControls() {
        etLoginName = (EditText) findViewById(R.id.etLoginName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPasswordV = (EditText) findViewById(R.id.etPasswordV);
        tvRegion = (TextView) findViewById(R.id.tvRegion);
        // Passes the current selection to the picker so it can open on it. On first open the ids
        // are -1 and the names are empty.
        tvRegion.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent=new Intent(CompanyRegister.instance, RegionSelect.class);
                intent.putExtra("provinces_id",provinceRegionId);//省份id
                intent.putExtra("provinces_name",provinceName);//省份名字
                intent.putExtra("city_id",cityRegionId);//城市id
                intent.putExtra("city_name",cityName);//城市名字
                startActivityForResult(intent,TO_SELECT_REGION);
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                CompanyRegister.instance.finish();
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Without consent a toast is shown, and no validation or request happens.
                if(isAgree){
                    btnRegisterClick();
                }
                else{
                    CommonUtil.showToast(CompanyRegister.instance,"请先同意义工时间机构端服务协议和隐私保护");
                }

            }
        });
        imgSelectedWhite = (ImageView) findViewById(R.id.imgSelectedWhite);
        // The image and the text below share the same toggle logic, so tapping either one flips
        // isAgree and swaps the icon to match.
        imgSelectedWhite.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if(isAgree){
                    isAgree = false;
                    imgSelectedWhite.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_white_no));
                }
                else{
                    isAgree = true;
                    imgSelectedWhite.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_white));
                }
            }
        });
        findViewById(R.id.txtSelectedWhite).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if(isAgree){
                    isAgree = false;
                    imgSelectedWhite.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_white_no));
                }
                else{
                    isAgree = true;
                    imgSelectedWhite.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_white));
                }
            }
        });
        // Both agreement buttons open the same protocol screen and differ only in the ProtocolType
        // extra.
        findViewById(R.id.btnServiceAgreement).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(instance,VelnotoProtocol.class);
                intent.putExtra("ProtocolType","ServiceAgreement");
                startActivity(intent);
            }
        });
        findViewById(R.id.btnPrivacyProtection).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(instance,VelnotoProtocol.class);
                intent.putExtra("ProtocolType","PrivacyProtection");
                startActivity(intent);
            }
        });
        // Defaults are set after the listeners are attached but before any tap can run. They mark
        // the region as unselected and consent as not given.
        provinceRegionId = -1;
        provinceName = "";
        cityRegionId = -1;
        cityName = "";
        isAgree = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the previous selection untouched.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == TO_SELECT_REGION) {
                // Missing extras fall back to -1, so a reply that lacks an id keeps the region
                // counted as unselected.
                provinceRegionId = data.getIntExtra("provinces_id",-1);
                provinceName = data.getStringExtra("provinces_name");
                cityRegionId = data.getIntExtra("city_id",-1);
                cityName =  data.getStringExtra("city_name");
                // The label changes only when both levels are present; for example, province "A"
                // and city "B" show "A - B". Otherwise the fields are still stored, and
                // btnRegisterClick rejects them.
                if(provinceRegionId != -1 && cityRegionId != -1) {
                    tvRegion.setText(provinceName + " - " + cityName);
                }
            }
        }
    }

    private void btnRegisterClick() {
        // Inputs are trimmed first, so leading or trailing spaces neither count toward the length
        // rule nor take part in the match check.
        loginName = etLoginName.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        passwordV = etPasswordV.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty login name, empty password,
        // password shorter than six characters, passwords that differ, then missing region.
        if(loginName == null || loginName.equals("")) {
            CommonUtil.showPromptDialog(CompanyRegister.instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_register_email));
            return;
        }
        if (password == null || password.equals("")) {
            CommonUtil.showPromptDialog(CompanyRegister.instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_password));
            return;
        }
        else  if(password.length() < 6) {
            // For example, "abc12" has length 5 and stops here, while "abc123" passes on to the
            // comparison with the confirmation field.
            CommonUtil.showPromptDialog(CompanyRegister.instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.register_password_tip));
            return;
        }
        else{
            if (!password.equals(passwordV)) {
                CommonUtil.showPromptDialog(CompanyRegister.instance, getResources().getString(R.string.prompt),
                        getResources().getString(R.string.password_v_tip));
                return;
            }
        }
        if (provinceRegionId == -1 || cityRegionId == -1) {
            CommonUtil.showPromptDialog(CompanyRegister.instance, getResources().getString(R.string.prompt), getResources().getString(R.string.select_region));
            return;
        }
        // All checks have passed. The network call runs off the UI thread, and the loading dialog
        // is shown while it is pending.
        Thread register = new Thread(new RegisterThread());
        register.start();
        CommonUtil.showLoadingDialog(CompanyRegister.instance, getResources().getString(R.string.wait_submit_register));
    }

    /**
     * Constructed on the UI thread inside btnRegisterClick, so the Handler created in its field
     * initializer binds to the main thread's Looper and its callback can touch views and start
     * activities.
     */
    private class RegisterThread implements Runnable {

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                CommonUtil.hideLoadingDialog();
                String msg = (String) message.obj;
                // -1 表示注册成功
                if (message.arg1 == -1) {
                    // Success opens the confirmation screen and finishes this one, so going back
                    // does not return to the filled-in form.
                    Intent intent = new Intent(CompanyRegister.instance, CompanyRegisterSuccess.class);
                    startActivity(intent);
                    CompanyRegister.instance.finish();
                } else {
                    // Any other error type leads here, including the default 0 when no response
                    // was parsed, and the server text is shown in a prompt.
                    CommonUtil.showPromptDialog(CompanyRegister.instance, getResources().getString(R.string.prompt), msg);
                }
                CommonUtil.hideLoadingDialog();
                // Returning false lets Handler also run its own handleMessage, which does nothing
                // for a plain Handler.
                return false;
            }
        });

        @Override
        public void run() {
            // The request fields are the values validated in btnRegisterClick, and the region ids
            // are sent as integers.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("loginname", loginName);
            map.put("password", password);
            map.put("provinceregionid", provinceRegionId);
            map.put("provincename", provinceName);
            map.put("cityregionid", cityRegionId);
            map.put("cityname", cityName);

            // A freshly obtained Message has arg1 0 and obj null. Both stay that way when the
            // response is empty or does not parse, which the callback treats as failure.
            Message message = Message.obtain();
            String result = HttpUtil.getJSONArrayByPost("COMPANY_USER_REGISTER", map, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                ErrorMessageModel model = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (model != null) {
                    message.obj = model.getErrorInfo();
                    message.arg1 = model.getErrorType();
                }
            }
            // Delivers the outcome to the main thread, where the dialog is hidden and the result
            // is handled.
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key, so the default handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CompanyRegister.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
