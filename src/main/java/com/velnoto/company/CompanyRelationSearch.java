/*
 * Lets the logged-in company search for a parent company by keyword and pick one from the results.
 * SearchThread sends the keyword and company id, and a main-thread Handler parses the raw response
 * into a list of maps bound to the ListView. A row tap reads the id, name and code from the row's
 * views, then relationCompany branches on the From extra. COMPANY_APPLY returns the choice at
 * once, while ACCOUNT_INFO and COMPANY_RELATION confirm, submit through SubmitRelationThread and
 * return the choice only when the server reports error type -1.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.company.adapter.CompanyRelationSearchAdapter;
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
import java.util.List;
import java.util.Map;

/**
 * 选择母公司
 */
public class CompanyRelationSearch extends BaseActivity {

    /**
     * Set in onCreate and used as the Context for dialogs, toasts and the adapter, and as the
     * activity to finish.
     */
    public static CompanyRelationSearch instance;
    private EditText etSearchWords;
    /**
     * The launching intent is reused as the result intent, so any extras it already carries are
     * returned along with the ones added here.
     */
    private Intent lastIntent;
    private ListView lvCompany;
    /**
     * Caller tag read from the From extra. It selects the branch taken in relationCompany.
     */
    private String fromIntent;
    private String searchWords;
    private CompanyUserInfoModel nowCompany;
    private String parentCompanyName;
    private String parentCompanyId;
    /**
     * Kept across taps. When a row's code does not split into exactly three parts, this keeps
     * whatever an earlier tap stored, or null.
     */
    private String relationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_relation_search);
        CompanyRelationSearch.instance = this;
        initControls();
    }

    private void initControls() {
        SharedPreferencesUtil sp = new SharedPreferencesUtil(CompanyRelationSearch.instance);
        nowCompany = sp.getLoginCompany();
        lastIntent = getIntent();
        fromIntent = lastIntent.getStringExtra("From");
        etSearchWords = (EditText) findViewById(R.id.etSearchWords);
        findViewById(R.id.btnSearch).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                searchWords = etSearchWords.getText().toString().trim();
                // An empty keyword after trimming shows a toast and sends no request.
                if (!searchWords.equals("")) {
                    CommonUtil.showLoadingDialog(CompanyRelationSearch.instance, getResources().getString(R.string.wait_searching));
                    Thread thread = new Thread(new SearchThread());
                    thread.start();
                } else {
                    CommonUtil.showToast(CompanyRelationSearch.instance, "请输入搜索关键字");
                }
            }
        });
        lvCompany = (ListView) findViewById(R.id.lvCompany);
        lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                {
                    // Row taps are guarded by this time-based check, since list items do not go
                    // through NoDoubleClickListener.
                    if (CommonUtil.isNotFastClick()) {
                        TextView tvId = (TextView) view.findViewById(R.id.tvCompanyID);
                        TextView tvName = (TextView) view.findViewById(R.id.tvCompanyName);
                        TextView tvCompanyCode = (TextView) view.findViewById(R.id.tvCompanyCode);
                        // Rows without an id view are ignored.
                        if (tvId != null) {
                            String code = tvCompanyCode.getText().toString();
                            //关联码
                            if(code != null && !code.equals("")) {
                                // Only a code with exactly three dash-separated parts is used, and
                                // its first part is taken; for example, "X-Y-Z" yields "X".
                                String[] relationCodes = code.split("-");
                                if(relationCodes != null && relationCodes.length == 3) {
                                    relationCode = relationCodes[0];
                                }
                            }
                            parentCompanyId = tvId.getText().toString();
                            parentCompanyName = tvName.getText().toString();
                            relationCompany();
                        }
                    }
                }
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                CompanyRelationSearch.instance.finish();
            }
        });
    }

    /**
     * Any other From value falls through both branches, so the tap has no effect.
     */
    private void relationCompany() {
        if (fromIntent.equals("COMPANY_APPLY")) {
            // For an application, the choice is returned without being submitted, and the code is
            // passed on exactly as read from the row.
            lastIntent.putExtra("ParentCompanyID", parentCompanyId);
            lastIntent.putExtra("ParentCompanyName", parentCompanyName);
            lastIntent.putExtra("RelationCode", relationCode);
            CompanyRelationSearch.this.setResult(Activity.RESULT_OK, lastIntent);
            CompanyRelationSearch.instance.finish();
        }
        else if (fromIntent.equals("ACCOUNT_INFO") || fromIntent.equals("COMPANY_RELATION")) {
            // For these callers, the link is made on the server before the screen closes, and the
            // user must confirm first.
            AlertDialogCustom dialog = new AlertDialogCustom(CompanyRelationSearch.instance, getResources().getString(R.string.prompt), "是否确定关联？"
                    , getResources().getString(R.string.sure), getResources().getString(R.string.cancel)
                    , true, new AlertDialogCustom.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(boolean isOK) {
                    if (isOK) {
                        CommonUtil.showLoadingDialog(CompanyRelationSearch.instance, getResources().getString(R.string.wait_submit));
                        (new Thread(new SubmitRelationThread())).start();
                    }
                }
            });
            dialog.show();
        }
    }

    private class SearchThread implements Runnable {

        /**
         * Created when SearchThread is constructed in the search click listener on the UI thread,
         * so parsing and list binding happen on the main thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String result = (String) message.obj;
                // An empty response shows the load-error toast and leaves the previous list in
                // place.
                if (!result.equals("")) {
                    List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(result);
                    CompanyRelationSearchAdapter adapter = new CompanyRelationSearchAdapter(CompanyRelationSearch.instance, list);
                    lvCompany.setAdapter(adapter);
                } else {
                    CommonUtil.showToast(CompanyRelationSearch.instance, getResources().getString(R.string.loaddataerror));
                }
                // The loading dialog is hidden for both outcomes.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            // The search is scoped by the logged-in company's id together with the keyword.
            map.put("companyid", nowCompany.getCompanyID());
            map.put("searchwords", searchWords);
            String result = HttpUtil.getJSONArrayByPost("GET_COMPANY_SEARCH_PARENT", map, EnumUtil.AuthenticationType.普通认证);
            Message message = Message.obtain();
            message.obj = result;
            handler.sendMessage(message);
        }
    }

    private class SubmitRelationThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                CommonUtil.hideLoadingDialog();
                String msg = (String) message.obj;
                // -1 表示关联成功
                if (message.arg1 == -1) {
                    // Only on success is the choice written into the result intent and returned to
                    // the caller.
                    lastIntent.putExtra("ParentCompanyID", parentCompanyId);
                    lastIntent.putExtra("ParentCompanyName", parentCompanyName);
                    // The returned code drops its first two characters; for example, "AB123"
                    // becomes "123". A null code is returned unchanged, and a code of exactly two
                    // characters becomes empty.
                    lastIntent.putExtra("RelationCode", relationCode != null && relationCode.length() >= 2 ? relationCode.substring(2) : relationCode);
                    CompanyRelationSearch.this.setResult(Activity.RESULT_OK, lastIntent);
                    CompanyRelationSearch.instance.finish();
                } else {
                    CommonUtil.showPromptDialog(CompanyRelationSearch.instance, "关联失败", msg);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("companyid", nowCompany.getCompanyID());
            map.put("parentcompanyid", parentCompanyId);
            // The code is sent in full as taken from the row. Only the value handed back to the
            // caller is shortened.
            map.put("relationcode", relationCode);
            // arg1 defaults to 0, so an empty or unparsable response shows the failure prompt.
            Message message = Message.obtain();
            String result = HttpUtil.getJSONArrayByPost("COMPANY_RELATION", map, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                ErrorMessageModel model = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (model != null) {
                    message.obj = model.getErrorInfo();
                    message.arg1 = model.getErrorType();
                }
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting a result, so the caller receives RESULT_CANCELED and keeps
        // its current display.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CompanyRelationSearch.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
