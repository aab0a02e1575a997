/*
 * Lets the current company choose another enterprise from a list and returns the choice to the
 * caller. onCreate wires the controls, then starts LoadInitInfoThread, which fetches the list for
 * the stored company ID off the main thread; its Handler fills the list or shows a message.
 * Tapping a row marks it selected and records its ID and name. Sure puts both back into the
 * starting intent under KEY_ENTERPRISE_ID and KEY_ENTERPRISE_NAME and finishes with result -1.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnoto.company.adapter.EnterpriseSelectAdapter;
import com.velnoto.company.controls.ListViewForScrollView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterpriseSelect extends Activity {
    public static EnterpriseSelect instance = null;
    //前页数据
    private Intent lastIntent;

    private RelativeLayout layoutLoading;//加载中布局
    private ScrollView scrollViewEnterprise;//企业列表滚动框
    private TextView tvLoadResult;//加载结果
    private ListViewForScrollView lvEnterprise;//企业列表
    private CompanyUserInfoModel nowCompany;//当前企业用户

    //其他数据
    private String enterpriseId;//企业ID
    private String enterpriseName;//企业名称
    /**
     * Raw reply text, written by the worker thread in run and read by the Handler callback after
     * sendMessage.
     */
    private String jsonType;//载入企业信息

    /**
     * 页面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_select);
        instance = this;

        initControls();

        // Started after initControls, because run reads nowCompany and the Handler callback uses
        // the views found there.
        new Thread(new LoadInitInfoThread()).start();//载入初始化信息
    }

    public final static String KEY_ENTERPRISE_ID = "EnterpriseID";
    public final static String KEY_ENTERPRISE_NAME = "EnterpriseName";

    /**
     * 初始化界面控件
     */
    private void initControls() {
        nowCompany = new SharedPreferencesUtil(instance).getLoginCompany();

        // The starting intent is kept and reused as the result intent, so any other extras it
        // carries go back to the caller as well.
        lastIntent = getIntent();
        // Seeded from the caller so that Sure returns the incoming values when no row is tapped;
        // the ID is also handed to the adapter.
        enterpriseId = lastIntent.getStringExtra(KEY_ENTERPRISE_ID);
        enterpriseName = lastIntent.getStringExtra(KEY_ENTERPRISE_NAME);

        layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
        tvLoadResult = (TextView) findViewById(R.id.tvLoadResult);
        scrollViewEnterprise = (ScrollView) findViewById(R.id.scrollViewEnterprise);
        lvEnterprise = (ListViewForScrollView) findViewById(R.id.lvEnterprise);

        lvEnterprise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap that CommonUtil.isNotFastClick rejects is ignored and leaves the selection
                // unchanged.
                if(!CommonUtil.isNotFastClick())
                    return;

                // Clears the icon on every row view the list currently holds as a child, then
                // marks only the tapped row, so at most one row shows as selected.
                for(int i = 0; i < lvEnterprise.getChildCount(); i++){
                    LinearLayout linearLayout = (LinearLayout) lvEnterprise.getChildAt(i);
                    ImageView imgRadioSelect = linearLayout.findViewById(R.id.imgRadioSelect);
                    imgRadioSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_selected_no));
                }

                TextView tvEnterpriseID = view.findViewById(R.id.tvEnterpriseID);
                TextView tvEnterpriseName = view.findViewById(R.id.tvEnterpriseName);
                ImageView imgRadioSelect = view.findViewById(R.id.imgRadioSelect);
                imgRadioSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_selected));

                // The selection is read back from the row's own text views, so the adapter must
                // fill tvEnterpriseID and tvEnterpriseName with the ID and the name.
                enterpriseId = tvEnterpriseID.getText().toString();
                enterpriseName = tvEnterpriseName.getText().toString();
            }
        });
        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                lastIntent.putExtra(KEY_ENTERPRISE_ID, enterpriseId);
                lastIntent.putExtra(KEY_ENTERPRISE_NAME, enterpriseName);
                // -1 is Activity.RESULT_OK.
                setResult(-1, lastIntent);

                instance.finish();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            instance.finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**载入初始化信息线程类*/
    private class LoadInitInfoThread implements Runnable {
        /**
         * Built when the Runnable is constructed in onCreate on the main thread, so this callback
         * runs on the main looper.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // An empty reply shows the load-error text, and a null or empty parsed list shows
                // the no-data text. Only a non-empty list hides layoutLoading and shows the scroll
                // view.
                if(!jsonType.equals("")) {
                    List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(jsonType);

                    if(list != null && list.size() > 0){
                        EnterpriseSelectAdapter adapter = new EnterpriseSelectAdapter(instance, list, enterpriseId);

                        lvEnterprise.setAdapter(adapter);
                        layoutLoading.setVisibility(View.GONE);
                        scrollViewEnterprise.setVisibility(View.VISIBLE);
                    }else{
                        tvLoadResult.setText(getResources().getString(R.string.no_commonweal_type_data));
                    }
                }else{
                    tvLoadResult.setText(getResources().getString(R.string.loaddataerror));
                }

                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            params.put("companyid", nowCompany.getCompanyID());

            jsonType = HttpUtil.getJSONArrayByPost("GET_ENTERPRISE_EXCEPT_ME", params, EnumUtil.AuthenticationType.普通认证);
            // The message carries no data; the reply reaches the callback through the jsonType
            // field.
            Message msg = Message.obtain();

            handler.sendMessage(msg);
        }
    }
}
