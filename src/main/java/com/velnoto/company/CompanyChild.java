/*
 * Lists the child companies of the logged-in company and opens an editor for an existing or a new
 * one. initControls wires the list and buttons and reads the logged-in company from
 * SharedPreferencesUtil. loadCompanyChild then fetches the list on a worker thread, and a
 * main-thread Handler fills the ListView. A RESULT_OK return from the editor reloads the list.
 * nowCompany must be set before any load, because the worker reads its company ID.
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
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.company.adapter.CompanyChildAdapter;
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

public class CompanyChild extends BaseActivity {
    public static CompanyChild instance = null;
    /**
     * Request code for CompanyChildEdit; only returns that carry it together with RESULT_OK reload
     * the list.
     */
    public static final int TO_EDIT_COMPANY_CHILD = 1;

    private ListView lvCompanyChild;
    /**
     * Holds the last parsed server list, replaced on each non-empty response.
     */
    private List<Map<String, Object>> mList;

    /**
     * Logged-in company read in initControls; its ID is the only request parameter.
     */
    private CompanyUserInfoModel nowCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_child);
        // Set before initControls, whose listeners use it as Context, and before the first load
        // shows the dialog.
        instance = this;
        // initControls must run before loadCompanyChild because it assigns nowCompany, which the
        // worker thread reads.
        initControls();
        loadCompanyChild();
    }

    private void initControls(){
        lvCompanyChild = (ListView)findViewById(R.id.lvCompanyChild);
        lvCompanyChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(CommonUtil.isNotFastClick()) {
                    // Row views hold the child company's fields as text, which is parsed here and
                    // forwarded to the editor.
                    TextView tvChildID = (TextView) view.findViewById(R.id.tvChildID);
                    TextView tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
                    TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
                    TextView tvMobilePhone = (TextView) view.findViewById(R.id.tvMobilePhone);
                    TextView tvFixedPhone = (TextView) view.findViewById(R.id.tvFixedPhone);
                    TextView tvProvinceRegionID = (TextView) view.findViewById(R.id.tvProvinceRegionID);
                    TextView tvProvinceName = (TextView) view.findViewById(R.id.tvProvinceName);
                    TextView tvCityRegionID = (TextView) view.findViewById(R.id.tvCityRegionID);
                    TextView tvCityName = (TextView) view.findViewById(R.id.tvCityName);
                    TextView tvPostCode = (TextView) view.findViewById(R.id.tvPostCode);
                    TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
                    TextView tvAddressPosition = (TextView) view.findViewById(R.id.tvAddressPosition);
                    TextView tvLongitude = (TextView) view.findViewById(R.id.tvLongitude);
                    TextView tvLatitude = (TextView) view.findViewById(R.id.tvLatitude);
                    TextView tvIsDefault = (TextView) view.findViewById(R.id.tvIsDefault);

                    // Region IDs default to -1 and coordinates to 0 when their text is empty or
                    // not numeric. For example, an empty tvCityRegionID sends CityID -1, the same
                    // value the add button uses.
                    Integer provincesID = -1;
                    try {
                        provincesID = Integer.parseInt(tvProvinceRegionID.getText().toString());
                    } catch (Exception ex) {}
                    Integer cityID = -1;
                    try {
                        cityID = Integer.parseInt(tvCityRegionID.getText().toString());
                    } catch (Exception ex) {}
                    float longitude = 0, latitude = 0;
                    try {
                        longitude = Float.parseFloat(tvLongitude.getText().toString());
                    } catch (Exception ex) {}
                    try {
                        latitude = Float.parseFloat(tvLatitude.getText().toString());
                    } catch (Exception ex) {}
                    // Unparsable text gives 0 here, unlike the 2 that the add button sends for a
                    // new entry.
                    Integer isDefault = 0;
                    try {
                        isDefault = Integer.parseInt(tvIsDefault.getText().toString());
                    } catch (Exception ex) {}
                    Intent intent = new Intent(instance, CompanyChildEdit.class);
                    intent.putExtra("ChildID", tvChildID.getText());
                    intent.putExtra("CompanyName", tvCompanyName.getText());
                    intent.putExtra("UserName", tvUserName.getText());
                    intent.putExtra("MobilePhone", tvMobilePhone.getText());
                    intent.putExtra("FixedPhone", tvFixedPhone.getText());
                    intent.putExtra("Address", tvAddress.getText());
                    intent.putExtra("AddressPosition", tvAddressPosition.getText());
                    intent.putExtra("Postcode", tvPostCode.getText());
                    intent.putExtra("ProvincesID", provincesID);
                    intent.putExtra("ProvincesName", tvProvinceName.getText());
                    intent.putExtra("CityID", cityID);
                    intent.putExtra("CityName", tvCityName.getText());
                    intent.putExtra("Longitude", longitude);
                    intent.putExtra("Latitude", latitude);
                    intent.putExtra("IsDefault", isDefault);
                    startActivityForResult(intent, TO_EDIT_COMPANY_CHILD);
                }
            }
        });

        findViewById(R.id.btnAdd).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // New entry: text fields are empty, region IDs are -1, coordinates are 0 and
                // IsDefault is 2.
                Intent intent = new Intent(instance, CompanyChildEdit.class);
                intent.putExtra("ChildID", "");
                intent.putExtra("CompanyName", "");
                intent.putExtra("UserName", "");
                intent.putExtra("MobilePhone", "");
                intent.putExtra("FixedPhone", "");
                intent.putExtra("Address", "");
                intent.putExtra("AddressPosition", "");
                intent.putExtra("Postcode", "");
                intent.putExtra("ProvincesID", -1);
                intent.putExtra("ProvincesName", "");
                intent.putExtra("CityID", -1);
                intent.putExtra("CityName", "");
                intent.putExtra("Longitude", 0);
                intent.putExtra("Latitude", 0);
                intent.putExtra("IsDefault", 2);
                startActivityForResult(intent, TO_EDIT_COMPANY_CHILD);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                instance.finish();
            }
        });

        // Read here rather than in the worker thread, so nowCompany is ready before onCreate calls
        // loadCompanyChild.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
        this.nowCompany = sharedPreferencesUtil.getLoginCompany();
    }

    public void loadCompanyChild() {
        // The result is handled on the main thread, so hideLoadingDialog cannot run before this
        // method shows the dialog, even though the thread starts first.
        new Thread(new LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(instance,getResources().getString(R.string.wait_loading));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from starting the reload is swallowed, so super.onActivityResult is still
        // reached.
        if(resultCode == RESULT_OK && requestCode == TO_EDIT_COMPANY_CHILD){
            try {
                loadCompanyChild();
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and consumes the event, so the default back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 从服务器加载子公司列表
     */
    private class LoadFromServerThread implements Runnable {
        /**
         * Created when loadCompanyChild builds the Runnable on the main thread, so the callback
         * runs on the main looper and may update the list.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = (String) msg.obj;
                // Non-empty text replaces mList and rebuilds the adapter. An empty string means
                // the load failed, and the previous list stays on screen.
                if(!result.equals("")){
                    mList = FastJsonUtil.getJsonToListMap(result);
                    CompanyChildAdapter adapter = new CompanyChildAdapter(instance, mList);
                    lvCompanyChild.setAdapter(adapter);
                }else{
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }
                // Runs on both paths, so the dialog from loadCompanyChild is closed once a
                // response arrives.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            // nowCompany must be non-null here; initControls sets it before the first load.
            params.put("companyid", nowCompany.getCompanyID());
            String result = HttpUtil.getJSONArrayByPost("GET_COMPANY_CHILD_LIST", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = result;
            this.handler.sendMessage(msg);
        }
    }
}
