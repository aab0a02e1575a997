/*
 * Lets the user search for companies in a city region and returns the chosen company to the
 * caller. The city region ID arrives as the CITY_ID extra. The search button starts a background
 * Runnable that posts the keyword and region to RECIPIENT_SEARCH_COMPANY, and a Handler takes the
 * JSON back to the UI thread, where it either fills the list or shows the empty-data view. Tapping
 * a row copies that row's ID and name into the incoming intent and finishes with RESULT_OK.
 */
package com.velnoto.company;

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

import com.velnoto.company.adapter.RecipientCompanySelectAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领队选择工作所在公司页面
 */
public class RecipientCompanySelect extends BaseActivity {

    /**
     * Static reference set in onCreate; the listeners and the search callback use it as the
     * context and to finish this screen.
     */
    public static RecipientCompanySelect instance = null;

    /**
     * The launching intent is read for CITY_ID and reused as the result intent, so the caller's
     * own extras return alongside COMPANY_ID and COMPANY_NAME.
     */
    private Intent intent;
    private int cityRegionId;
    private String searchWords;
    private EditText etSearchWords;
    private ListView lvCompany;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recipient_company_select);

        instance = this;
        intent = getIntent();

        // 初始化
        this.initControls();
    }

    private void initControls() {

        etSearchWords = findViewById(R.id.etSearchWords);
        lvCompany = findViewById(R.id.lvCompany);
        lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 防止重复提交
                if (CommonUtil.isNotFastClick()) {
                    // The ID and name are read from the tapped row's views, not from the adapter
                    // data, so the row layout must contain tvCompanyID and tvCompanyName filled by
                    // the adapter.
                    TextView tvCompanyId = view.findViewById(R.id.tvCompanyID);
                    TextView tvCompanyName = view.findViewById(R.id.tvCompanyName);

                    // 返回选择的公司
                    intent.putExtra("COMPANY_ID", tvCompanyId.getText().toString());
                    intent.putExtra("COMPANY_NAME", tvCompanyName.getText().toString());
                    setResult(RESULT_OK, intent);
                    instance.finish();
                }
            }
        });
        tvNoData = findViewById(R.id.tvNoData);

        // 返回按钮事件
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // 搜索按钮事件
        findViewById(R.id.btnSearch).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The text is trimmed before the check, so input made only of spaces counts as
                // empty and shows the prompt toast instead of searching.
                searchWords = etSearchWords.getText().toString().trim();
                if (searchWords != null && !searchWords.equals("")) {
                    // 根据名称、选择的城市区域进行搜索
                    new Thread(new SearchEnterpriseThread()).start();
                    // The loading dialog opens right after the worker starts and is hidden only at
                    // the end of the handler callback, which reaches that line on every result
                    // branch.
                    CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
                } else {
                    CommonUtil.showToast(instance, "请输入社区名称搜索");
                }
            }
        });

        // 初始化变量列表
        cityRegionId = intent.getIntExtra("CITY_ID", -1);
        searchWords = "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // company.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                instance.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据公司名称、选择的城市区域进行搜索线程
     */
    private class SearchEnterpriseThread implements Runnable {

        /**
         * 异步回调操作
         */
        private Handler handler = new Handler(new Handler.Callback() {
            // The Handler is built when SearchEnterpriseThread is constructed inside the click
            // listener, on the UI thread, so this callback runs on the UI thread and may touch the
            // views.
            @Override
            public boolean handleMessage(Message msg) {
                // 获取返回数据
                String jsonData = (String) msg.obj;

                // An empty response and a response that parses to no rows are handled the same
                // way: the list is hidden and tvNoData is shown.
                if (!jsonData.equals("")) {
                    // 把返回的Json数据转换成Map集合
                    List<Map<String, Object>> listMap = FastJsonUtil.getJsonToListMap(jsonData);

                    if (listMap != null && listMap.size() > 0) {
                        // 与lvCompany适配
                        RecipientCompanySelectAdapter adapter = new RecipientCompanySelectAdapter(instance, listMap);
                        // Each successful search replaces the list's adapter with a new one over
                        // the fresh rows.
                        lvCompany.setAdapter(adapter);
                        lvCompany.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        lvCompany.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    lvCompany.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }

                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            // cityRegionId is -1 when the caller passed no CITY_ID, and it is sent as is.
            params.put("cityregionid", cityRegionId);
            params.put("searchwords", searchWords);

            //设置接口名
            String _methodName = "RECIPIENT_SEARCH_COMPANY";
            // This is a blocking network call, which is why run() executes on a worker thread. Its
            // string result reaches the handler as msg.obj.
            String jsonData = HttpUtil.getJSONArrayByPost(_methodName, params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = jsonData;
            handler.sendMessage(msg);
        }
    }
}
