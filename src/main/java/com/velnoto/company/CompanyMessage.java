/*
 * Shows the logged-in organisation's message list. The saved company is read from
 * SharedPreferencesUtil once in initControls, and each onResume starts a worker that posts its
 * CompanyUserID to GET_COMPANY_USER_MESSAGE_LIST. The JSON array reply is turned into a list of
 * maps and bound to the ListView through CompanyMessageAdapter on the UI thread.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.velnoto.company.adapter.CompanyMessageAdapter;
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

public class CompanyMessage extends BaseActivity {
    public static CompanyMessage instance;

    /**
     * Loaded in onCreate, which runs before the first onResume, so it is assigned before any
     * LoadFromServerThread reads it.
     */
    private CompanyUserInfoModel nowCompany;
    private ListView lvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_message);
        instance=this;
        initControls();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the list after returning from another screen; a new
        // adapter replaces the old one each time.
        loadData();
        super.onResume();
    }

    private void initControls(){
        lvMessage=findViewById(R.id.lvMessage);
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        nowCompany=new SharedPreferencesUtil(instance).getLoginCompany();
    }

    private void loadData(){
        new Thread(new LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(instance,getResources().getString(R.string.wait_loading));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private class LoadFromServerThread implements Runnable {
        /**
         * Built while the Runnable is constructed in loadData on the UI thread, so replies are
         * handled on the main Looper where the ListView may be touched.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String strJsonData =(String)msg.obj;
                // An empty reply means the request failed: the old list stays and an error toast
                // is shown; the loading dialog is hidden on both paths.
                if(!strJsonData.equals("")){
                    List<Map<String,Object>> list=FastJsonUtil.getJsonToListMap(strJsonData);
                    CompanyMessageAdapter adapter=new CompanyMessageAdapter(instance,list);
                    lvMessage.setAdapter(adapter);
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
            params.put("companyuserid",nowCompany.getCompanyUserID());
            String strJsonData = HttpUtil.getJSONArrayByPost("GET_COMPANY_USER_MESSAGE_LIST",params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj=strJsonData;
            handler.sendMessage(msg);
        }
    }
}
