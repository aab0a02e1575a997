/*
 * Shows the organization's current parent name and lets the user link to a new parent or remove
 * the link. Linking is handed to CompanyRelationSearch with From set to COMPANY_RELATION, and its
 * RESULT_OK reply carries the new parent name, which replaces the displayed text. Unlinking asks
 * for confirmation first. UnRelationThread then posts the logged-in company's id and reports back
 * through a main-thread Handler, where error type -1 closes the screen and anything else shows the
 * server text.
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
import android.widget.TextView;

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

/**
 * 关联母公司
 */
public class CompanyRelation extends BaseActivity {

    /**
     * Set in onCreate. Serves as the Context for dialogs and preferences and as the activity to
     * finish.
     */
    public static CompanyRelation instance;
    /**
     * Request code that ties the search screen's reply to onActivityResult.
     */
    public static final int TO_COMPANY_RELATION = 1;
    private TextView tvParentCompanyName;
    /**
     * The logged-in company, read from shared preferences in initControls. Its id is the only
     * field that UnRelationThread sends.
     */
    private CompanyUserInfoModel nowCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_relation);
        CompanyRelation.instance = this;
        initControls();
    }

    private void initControls() {
        SharedPreferencesUtil sp = new SharedPreferencesUtil(CompanyRelation.instance);
        nowCompany = sp.getLoginCompany();
        Intent intent = getIntent();
        // The initial name comes from the launching intent's ParentCompanyName extra.
        String parentCompanyName = intent.getStringExtra("ParentCompanyName");
        tvParentCompanyName = (TextView) findViewById(R.id.tvParentCompanyName);
        tvParentCompanyName.setText(parentCompanyName);

        findViewById(R.id.btnRelation).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(CompanyRelation.instance, CompanyRelationSearch.class);
                // This From value makes the search screen confirm and submit the link itself,
                // rather than only returning a choice.
                intent.putExtra("From", "COMPANY_RELATION");
                startActivityForResult(intent, TO_COMPANY_RELATION);
            }
        });
        findViewById(R.id.btnUnRelation).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                AlertDialogCustom dialog = new AlertDialogCustom(CompanyRelation.instance, getResources().getString(R.string.prompt), "是否确定解除关联？"
                        , getResources().getString(R.string.sure), getResources().getString(R.string.cancel)
                        , true, new AlertDialogCustom.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(boolean isOK) {
                        // Cancel does nothing. Only confirmation shows the loading dialog and
                        // starts the request.
                        if (isOK) {
                            CommonUtil.showLoadingDialog(CompanyRelation.instance, getResources().getString(R.string.wait_submit));
                            (new Thread(new UnRelationThread())).start();
                        }
                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                CompanyRelation.instance.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Any exception here, such as one from a null data intent, is caught and ignored,
                // leaving the displayed name unchanged.
                if (requestCode == TO_COMPANY_RELATION) {
                    String parentCompanyName = data.getStringExtra("ParentCompanyName");
                    tvParentCompanyName.setText(parentCompanyName);
                }
            } catch (Exception ex) {

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CompanyRelation.instance.finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class UnRelationThread implements Runnable {

        /**
         * Created when UnRelationThread is constructed inside the dialog callback on the UI
         * thread, so its messages are handled on the main thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                CommonUtil.hideLoadingDialog();
                String msg = (String) message.obj;
                // -1 表示解除成功
                if(message.arg1 == -1) {
                    // Success closes the screen without updating the label.
                    CompanyRelation.instance.finish();
                }
                else{
                    CommonUtil.showPromptDialog(CompanyRelation.instance,"解除关联失败",msg);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("companyid", nowCompany.getCompanyID());
            // arg1 defaults to 0 and obj to null, so an empty or unparsable response reaches the
            // failure branch.
            Message message = Message.obtain();
            String result = HttpUtil.getJSONArrayByPost("COMPANY_UN_RELATION", map, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                ErrorMessageModel model = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (model != null) {
                    message.obj = model.getErrorInfo();
                    message.arg1 = model.getErrorType();
                }
            }
            // Hands the outcome back to the main thread, which hides the loading dialog before
            // acting on it.
            handler.sendMessage(message);
        }
    }
}
