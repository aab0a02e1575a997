/*
 * Lists the organisation's money transactions. The list is fetched once per screen creation:
 * onCreate shows the loading dialog and starts a worker that posts the saved CompanyID to
 * GET_COMPANY_MONEY_DETAIL. The Handler binds the returned JSON array to the ListView through
 * CompanyMoneyDetailAdapter on the UI thread.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.velnoto.company.adapter.CompanyMoneyDetailAdapter;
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

public class CompanyMoneyDetail extends BaseActivity {
    public static CompanyMoneyDetail instance;

    /**
     * Set by initControls, which runs before the worker is started in onCreate, so the assignment
     * happens before run() reads it.
     */
    private CompanyUserInfoModel nowCompany;
    private ListView lvMoneyDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_money_detail);
        instance=this;
        initControls();
        // Unlike the balance screen, the load happens in onCreate, so returning to this screen
        // does not refresh the list.
        CommonUtil.showLoadingDialog(instance,getResources().getString(R.string.wait_loading));
        new Thread(new LoadFromServerThread()).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void initControls(){
        lvMoneyDetail=findViewById(R.id.lvMoneyDetail);
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        nowCompany=new SharedPreferencesUtil(instance).getLoginCompany();
    }

    private class LoadFromServerThread implements Runnable {
        /**
         * Created on the UI thread as the Runnable is built in onCreate, so replies are processed
         * on the main Looper.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String strJsonData =(String)msg.obj;
                // An empty reply counts as a failure and shows a toast instead of an adapter; the
                // dialog is dismissed either way.
                if(!strJsonData.equals("")){
                    List<Map<String,Object>> list= FastJsonUtil.getJsonToListMap(strJsonData);
                    CompanyMoneyDetailAdapter adapter=new CompanyMoneyDetailAdapter(instance,list);
                    lvMoneyDetail.setAdapter(adapter);
                }else{
                    CommonUtil.showToast(instance,getResources().getString(R.string.loaddataerror));
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String,Object> params=new HashMap<>();
            params.put("companyid",nowCompany.getCompanyID());
            // run() blocks on the POST and passes the raw string, possibly empty, to the Handler
            // in msg.obj.
            String strJsonData = HttpUtil.getJSONArrayByPost("GET_COMPANY_MONEY_DETAIL",params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj=strJsonData;
            handler.sendMessage(msg);
        }
    }
}
