/*
 * Shows the organisation's remaining balance and links to the recharge page and the transaction
 * history. Each onResume starts a worker that posts CompanyID and CompanyUserID from the saved
 * login to GET_COMPANY_INFO. The Handler reads MoneyLast from the JSON reply on the UI thread and
 * writes it into the balance label.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class CompanyMoney extends BaseActivity {
    public static CompanyMoney instance;

    /**
     * Read from SharedPreferencesUtil in initControls during onCreate, before the first onResume
     * starts the worker that needs its IDs.
     */
    private CompanyUserInfoModel nowCompany;
    private TextView tvCompanyMoneyLast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_money);
        instance=this;
        initControls();
    }

    @Override
    protected void onResume() {
        // Fetching in onResume rather than onCreate reloads the balance whenever the user comes
        // back from the recharge or detail screen.
        new Thread(new LoadCompanyInfoThread()).start();
        CommonUtil.showLoadingDialog(instance,getResources().getString(R.string.wait_loading));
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
        tvCompanyMoneyLast=findViewById(R.id.tvCompanyMoneyLast);
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        findViewById(R.id.layoutRecharge).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent=new Intent(instance,CompanyMoneyRecharge.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tvMoneyDetail).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent=new Intent(instance,CompanyMoneyDetail.class);
                startActivity(intent);
            }
        });
        nowCompany=new SharedPreferencesUtil(instance).getLoginCompany();
    }

    private class LoadCompanyInfoThread implements Runnable {
        /**
         * Constructed with the Runnable on the UI thread, so this callback runs on the main Looper
         * and can update the TextView.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String strJsonData =(String)msg.obj;
                if(!strJsonData.equals("")){
                    Map mapData=FastJsonUtil.getJsonToMap(strJsonData);
                    // An empty MoneyLast falls back to 0.00; otherwise the server's text is shown
                    // as is, e.g. MoneyLast "120.5" gives ￥120.5 after the balance prefix with no
                    // reformatting.
                    if(!mapData.get("MoneyLast").toString().equals("")){
                        tvCompanyMoneyLast.setText("余额 ￥"+mapData.get("MoneyLast").toString());
                    }else{
                        tvCompanyMoneyLast.setText("余额 ￥0.00");
                    }
                }else{
                    // An empty reply leaves the previous label text in place and only shows an
                    // error toast.
                    CommonUtil.showToast(instance,instance.getResources().getString(R.string.loaddataerror));
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String,Object> params=new HashMap<>();
            params.put("companyid",nowCompany.getCompanyID());
            params.put("companyuserid",nowCompany.getCompanyUserID());
            // The worker blocks here until the POST returns, then hands the raw string to the
            // Handler.
            String strJsonData = HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO",params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj=strJsonData;
            handler.sendMessage(msg);
        }
    }
}
