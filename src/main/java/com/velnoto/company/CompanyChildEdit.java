/*
 * Drives the screen that adds or edits one child address record of the logged-in company. onCreate
 * wires the views, then loadCompanyInfo fetches the company's province and city region IDs on a
 * worker thread, and its main-thread handler calls initInfo. initInfo reads the launching intent:
 * a non-empty child ID selects edit mode and fills the form, otherwise add mode picks a default
 * region. The region and map pickers report back through onActivityResult, which updates the
 * shared selection fields. saveAddress and deleteAddress check their input, post to the server on
 * worker threads and finish with RESULT_OK on success.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.RegionProvinceDao;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.idao.IRegionCityDao;
import com.velnoto.company.idao.IRegionProvinceDao;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.model.RegionCityModel;
import com.velnoto.company.model.RegionProvinceModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyChildEdit extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the region picker's result from the map picker's.
     */
    private static final Integer TO_SELECT_REGION = 1;//跳转选择地区
    private static final Integer TO_SELECT_MAP_POSITION = 2;//跳转选择地图位置

    //视图
    private TextView tvRegion;
    private TextView tvAddressPosition;
    private EditText etCompanyName;
    private EditText etUserName;
    private EditText etMobilePhone;
    private EditText etFixedPhone;
    private EditText etPostCode;
    private EditText etAddress;
    private Button btnDeleteAddress;

    private ImageView imgSetDefault;

    /**
     * Intent that launched the screen. initInfo reads its extras, and after a successful save the
     * edited values are put back into it and it is returned as the result.
     */
    private Intent lastIntent;
    /**
     * A non-null, non-empty value means edit mode. It is sent as "childid" by both save and
     * delete.
     */
    private String childId;

    /**
     * 公司信息
     */
    private CompanyUserInfoModel nowCompany;
    /**
     * 公司 所在 省份Id
     */
    private Integer companyRegionProvincesID;
    /**
     * 公司 所在 地区Id
     */
    private Integer companyRegionCityID;
    /**
     * 区域
     */
    private IRegionProvinceDao regionProvinceDao;
    private IRegionCityDao regionCityDao;

    private String companyName;
    private String userName;
    private String mobilePhone;
    private String fixedPhone;
    private Integer selectedProvincesID;
    private String selectedProvincesName;
    private Integer selectedCityID;
    private String selectedCityName;
    private String postCode;
    /**
     * Exact map point the user picked. Zero means no point chosen, and saveAddress refuses to
     * submit while either coordinate is zero.
     */
    private float longitude;
    private float latitude;
    private String address;
    private String addressPosition;
    /**
     * Start position handed to the map picker, usually the selected city's coordinates. It is kept
     * apart from longitude/latitude so that changing the region moves the map without counting as
     * a chosen point.
     */
    private float selectedLongitude;
    private float selectedLatitude;
    /**
     * Default flag, 1 or 0. It comes from the intent in initInfo, is flipped by the set-default
     * row and is submitted as "isdefault".
     */
    private Integer isDefault;

    /**
     * Static handle to the running screen. It is set in onCreate and used as the Context for
     * dialogs and to finish the screen from the handlers.
     */
    public static CompanyChildEdit instance = null;

    /**
     * 按key指定意图参数
     */
    public static final String KEY_CHILD_ID = "ChildID";
    /**
     * Extra keys shared with the launching screen. initInfo reads them and a successful save
     * writes them back. KEY_LONGITUDE, KEY_LATITUDE and KEY_CITY_NAME are also used in the
     * exchange with the map picker.
     */
    public static final String KEY_COMPANY_NAME = "CompanyName";
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_MOBILE_PHONE = "MobilePhone";
    public static final String KEY_FIXED_PHONE = "FixedPhone";
    public static final String KEY_PROVINCE_NAME = "ProvincesName";
    public static final String KEY_PROVINCE_ID = "ProvincesID";
    public static final String KEY_CITY_NAME = "CityName";
    public static final String KEY_CITY_ID = "CityID";
    public static final String KEY_POSTCODE = "Postcode";
    public static final String KEY_LONGITUDE = "Longitude";
    public static final String KEY_LATITUDE = "Latitude";
    public static final String KEY_ADDRESS_POSITION = "AddressPosition";
    public static final String KEY_ADDRESS = "Address";
    public static final String KEY_IS_DEFAULT = "IsDefault";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise the
        // call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题栏
        setContentView(R.layout.company_child_edit);
        // Must be assigned before initControls, which passes instance to SharedPreferencesUtil and
        // to the listeners.
        instance = this;
        initControls();
        // Runs after initControls because the load handler ends in initInfo, which writes into the
        // views found there.
        loadCompanyInfo();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        // The stored login supplies the company ID and company user ID that every request below
        // sends.
        nowCompany = spu.getLoginCompany();

        regionProvinceDao = new RegionProvinceDao(this);
        regionCityDao = new RegionCityDao(this);

        //所在地区
        tvRegion = (TextView) findViewById(R.id.tvRegion);
        tvRegion.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showRegionSelect();
            }
        });
        //地图位置
        tvAddressPosition = (TextView) findViewById(R.id.tvAddressPosition);
        tvAddressPosition.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showAddressPositionSelect();
            }
        });

        etCompanyName = (EditText) findViewById(R.id.etCompanyName);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etMobilePhone = (EditText) findViewById(R.id.etMobilePhone);
        etFixedPhone = (EditText) findViewById(R.id.etFixedPhone);
        etPostCode = (EditText) findViewById(R.id.etPostCode);
        etAddress = (EditText) findViewById(R.id.etAddress);

        RelativeLayout layoutSetDefault = (RelativeLayout) findViewById(R.id.layoutSetDefault);
        imgSetDefault = (ImageView) findViewById(R.id.imgSetDefault);
        layoutSetDefault.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Flips between 1 and 0 and swaps the icon to match, so the image always shows the
                // value that will be submitted.
                if (isDefault == 1) {
                    imgSetDefault.setImageDrawable(getResources().getDrawable(R.mipmap.icon_selected_no));
                    isDefault = 0;
                }
                else {
                    imgSetDefault.setImageDrawable(getResources().getDrawable(R.mipmap.icon_selected));
                    isDefault = 1;
                }
            }
        });
        //保存城市服务地址
        Button btnSaveAddress = (Button) findViewById(R.id.btnSaveAddress);
        btnSaveAddress.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                saveAddress();
            }
        });
        //删除城市服务地址
        btnDeleteAddress = (Button) findViewById(R.id.btnDeleteAddress);
        btnDeleteAddress.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Asks for confirmation first; deleteAddress runs only when the dialog reports
                // confirm as true.
                new AlertDialogCustom(instance,
                    getResources().getString(R.string.prompt),
                    getResources().getString(R.string.delete_company_child_tip),
                    getResources().getString(R.string.sure), getResources().getString(R.string.cancel),
                    true, new AlertDialogCustom.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(boolean confirm) {
                        if (confirm) {
                            deleteAddress();
                        }
                    }
                }).show();
            }
        });
        //返回
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        // Zero for both IDs means the company's region is unknown. If the load fails they stay 0,
        // and initInfo, which needs both above 0, falls back to the first region in the table.
        companyRegionProvincesID = companyRegionCityID = 0;
    }

    /**
     * 加载企业信息
     */
    private void loadCompanyInfo() {
        // The thread may finish quickly, but its reply is queued to the main thread. That reply is
        // handled only after this method returns, so the loading dialog is always shown before the
        // handler hides it.
        new Thread(new LoadCompanyInfoThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    /**
     * 加载企业信息 线程
     */
    private class LoadCompanyInfoThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            params.put("companyid", nowCompany.getCompanyID());
            params.put("companyuserid", nowCompany.getCompanyUserID());
            // The handler treats an empty response string as a failed load.
            String jsonData = HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = jsonData;
            handler.sendMessage(msg);
        }

        /**
         * The Handler is built when LoadCompanyInfoThread is constructed on the main thread, so it
         * binds to the main looper. handleMessage therefore runs on the UI thread, where views may
         * be changed.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String jsonData = (String) msg.obj;
                // An empty response skips parsing and both company region IDs stay 0.
                if (!jsonData.equals("")) {
                    Map<String, Object> companyInfoMap = FastJsonUtil.getJsonToMap(jsonData);
                    if (companyInfoMap != null && companyInfoMap.size() > 0) {
                        try {
                            // Each ID is parsed in its own try, so a missing key or non-numeric
                            // value zeroes only that ID. For example, "ProvinceRegionID" 12 with
                            // no "CityRegionID" gives 12 and 0, and add mode then takes the
                            // first-row fallback.
                            companyRegionProvincesID = Integer.parseInt(companyInfoMap.get("ProvinceRegionID").toString());
                        } catch (Exception ex) {}
                        try {
                            companyRegionCityID = Integer.parseInt(companyInfoMap.get("CityRegionID").toString());
                        } catch (Exception ex) {}
                    }
                }
                // Called whether the fetch worked or not, so the form is always filled and the
                // dialog always closed.
                initInfo();
                CommonUtil.hideLoadingDialog();
                // Returning false lets the Handler's own handleMessage run as well; this anonymous
                // Handler does not override it.
                return false;
            }
        });
    }

    /**
     * 初始化页面信息
     */
    @SuppressWarnings("unchecked")
    private void initInfo() {
        lastIntent = getIntent();
        childId = lastIntent.getStringExtra(KEY_CHILD_ID);//1、获取城市服务地址的Id
        companyName = lastIntent.getStringExtra(KEY_COMPANY_NAME);
        userName = lastIntent.getStringExtra(KEY_USER_NAME);
        mobilePhone = lastIntent.getStringExtra(KEY_MOBILE_PHONE);
        fixedPhone = lastIntent.getStringExtra(KEY_FIXED_PHONE);
        postCode = lastIntent.getStringExtra(KEY_POSTCODE);
        addressPosition = lastIntent.getStringExtra(KEY_ADDRESS_POSITION);
        address = lastIntent.getStringExtra(KEY_ADDRESS);
        // Missing extras give -1 for the region IDs, 0 for the coordinates and 0 for the default
        // flag. saveAddress and showAddressPositionSelect test for those values.
        selectedProvincesID = lastIntent.getIntExtra(KEY_PROVINCE_ID, -1);
        selectedProvincesName = lastIntent.getStringExtra(KEY_PROVINCE_NAME);
        selectedCityID = lastIntent.getIntExtra(KEY_CITY_ID, -1);
        selectedCityName = lastIntent.getStringExtra(KEY_CITY_NAME);
        longitude = lastIntent.getFloatExtra(KEY_LONGITUDE, 0);
        latitude = lastIntent.getFloatExtra(KEY_LATITUDE, 0);
        // The map picker starts at the stored point, so in edit mode it opens where the address
        // was saved.
        selectedLongitude = longitude;
        selectedLatitude = latitude;
        isDefault = lastIntent.getIntExtra(KEY_IS_DEFAULT, 0);

        //如果是编辑子账号：获取数据绑定
        if (childId != null && !childId.equals("")) {
            tvRegion.setText(selectedProvincesName + "-" + selectedCityName);
            tvAddressPosition.setText(addressPosition);
            etCompanyName.setText(companyName);
            etUserName.setText(userName);
            etMobilePhone.setText(mobilePhone);
            etFixedPhone.setText(fixedPhone);
            etPostCode.setText(postCode);
            etAddress.setText(address);
            //显示删除按钮
            btnDeleteAddress.setVisibility(View.VISIBLE);
        }
        else {//如果是添加子账号：设置默认区域为企业所在地区
            RegionProvinceModel regionProvinceModel = null;
            RegionCityModel regionCityModel = null;
            // The table is only queried when both company IDs are positive, so 0 from a failed
            // load skips the lookup.
            if (companyRegionProvincesID > 0 && companyRegionCityID > 0) {
                regionProvinceModel = regionProvinceDao.getModelByID(companyRegionProvincesID);
                regionCityModel = regionCityDao.getModelByID(companyRegionCityID);
            }
            // Both lookups must return a model, otherwise the first-row fallback is used.
            if (regionProvinceModel != null && regionCityModel != null) {
                selectedProvincesID = regionProvinceModel.getRegionID();
                selectedProvincesName = regionProvinceModel.getRegionName();
                selectedCityID = regionCityModel.getRegionID();
                selectedCityName = regionCityModel.getRegionName();
                // Only the map start point takes the city's coordinates. longitude/latitude keep
                // their intent values, so in add mode the user still has to pick a point before
                // saving.
                selectedLongitude = (float)regionCityModel.getLongitude();
                selectedLatitude = (float)regionCityModel.getLatitude();
            }
            else {//如果企业地区为空，则默认为表中第一条数据
                // Provinces are listed under parent ID 1, and the first row becomes the default.
                List<Map<String, Object>> regionProvinceList = regionProvinceDao.getMapListByParentID(1);
                if (regionProvinceList != null && regionProvinceList.size() > 0) {
                    try {
                        selectedProvincesID = Integer.parseInt(regionProvinceList.get(0).get("RegionID").toString());
                        selectedProvincesName = regionProvinceList.get(0).get("RegionName").toString();
                    } catch (Exception ex) {}
                    // If the province row failed to parse, selectedProvincesID still holds its
                    // intent value (-1 when absent) and that value is used to look up cities.
                    List<Map<String, Object>> regionCityList = regionCityDao.getMapListByParentID(selectedProvincesID);
                    if (regionCityList != null && regionCityList.size() > 0) {
                        try {
                            selectedCityID = Integer.parseInt(regionCityList.get(0).get("RegionID").toString());
                            selectedCityName = regionCityList.get(0).get("RegionName").toString();
                            // The four fields share one try, so a failure stops at that field. For
                            // example, a missing "Longitude" leaves the city ID and name set but
                            // keeps the earlier start coordinates.
                            selectedLongitude = Float.parseFloat(regionCityList.get(0).get("Longitude").toString());
                            selectedLatitude = Float.parseFloat(regionCityList.get(0).get("Latitude").toString());
                        } catch (Exception ex) {}
                    }
                }
            }
            tvRegion.setText(selectedProvincesName + "-" + selectedCityName);
            //隐藏删除按钮
            btnDeleteAddress.setVisibility(View.GONE);
        }

        // Only 1 and 0 change the icon. Any other value leaves the drawable set by the layout.
        if (isDefault == 1) {
            imgSetDefault.setImageDrawable(getResources().getDrawable(R.mipmap.icon_selected));
        }
        else if (isDefault == 0) {
            imgSetDefault.setImageDrawable(getResources().getDrawable(R.mipmap.icon_selected_no));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == TO_SELECT_REGION) {
            selectedProvincesID = data.getIntExtra("provinces_id", -1);
            selectedProvincesName = data.getStringExtra("provinces_name");
            selectedCityID = data.getIntExtra("city_id", -1);
            selectedCityName = data.getStringExtra("city_name");
            // If the picker returns no coordinates, fixed fallback values are used as the map
            // start point.
            selectedLongitude = data.getFloatExtra("Longitude", 116.40254f);
            selectedLatitude = data.getFloatExtra("Latitude", 39.9156f);
            tvRegion.setText(selectedProvincesName + "-" + selectedCityName);
            //经纬度与位置描述清零
            longitude = latitude = 0;
            addressPosition = "";
            tvAddressPosition.setText("");
        }
        else if (resultCode == RESULT_OK && requestCode == TO_SELECT_MAP_POSITION) {
            // A missing coordinate comes back as 0, which saveAddress will reject.
            longitude = data.getFloatExtra(KEY_LONGITUDE, 0);
            latitude = data.getFloatExtra(KEY_LATITUDE, 0);
            addressPosition = data.getStringExtra("PositionName");
            tvAddressPosition.setText(addressPosition);
            //为空则自动填入
            fixedPhone = etFixedPhone.getText().toString().trim();
            postCode = etPostCode.getText().toString().trim();
            address = etAddress.getText().toString().trim();
            if (fixedPhone == null || fixedPhone.equals("")) {
                fixedPhone = data.getStringExtra("PhoneNum");
                etFixedPhone.setText(fixedPhone);
            }
            if (postCode == null || postCode.equals("")) {
                postCode = data.getStringExtra("PostCode");
                etPostCode.setText(postCode);
            }
            if (address == null || address.equals("")) {
                address = data.getStringExtra("PositionAddress");
                etAddress.setText(address);
            }
        }
    }

    /**
     * 保存城市服务地址
     */
    protected void saveAddress() {
        // Every value is re-read from the views here, because the worker thread submits the fields
        // as they stand at this point.
        companyName = etCompanyName.getText().toString().trim();
        userName = etUserName.getText().toString().trim();
        mobilePhone = etMobilePhone.getText().toString().trim();
        fixedPhone = etFixedPhone.getText().toString().trim();
        postCode = etPostCode.getText().toString().trim();
        addressPosition = tvAddressPosition.getText().toString();
        address = etAddress.getText().toString().trim();

        //1、校验子账号名称
        if (companyName.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_company_child_name));
            return;
        }
        //2、校验选择的地区
        if (selectedProvincesID == -1 || selectedCityID == -1) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.select_region));
            return;
        }
        //3、校验联系人
        if (userName.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_user_name));
            return;
        }
        //4、校验手机号
        if (mobilePhone.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_mobile_phone));
            return;
        }
        //5、校验邮编
        if (!postCode.equals("") && postCode.length() < 6) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_postcode_6));
            return;
        }
        //6、校验经纬度
        if (longitude == 0 || latitude == 0) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.select_address_position));
            return;
        }
        //7、校验详细地址
        if (address.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_address));
            return;
        }
        //8、提交到服务器
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
        new Thread(new SaveAddressThread()).start();
    }

    /**
     * 删除城市服务地址
     */
    protected void deleteAddress() {
        //1、校验信息是否有误
        if (childId.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "信息有误");
            return;
        }
        //2、提交到服务器
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_delete));
        new Thread(new DeleteAddressThread()).start();
    }

    /**
     * 保存城市服务地址 线程
     * 通过Map[K, V]传递JSON参数，用 HttpUtil 的 getJSONArrayByPost 方法把参数请求服务器接口
     * String类型的返回值用arg1和obj属性分别传递类型和实际字符串
     */
    private class SaveAddressThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            // Every field entered or picked on the screen is sent, together with the child ID,
            // which is null or empty when adding.
            params.put("childid", childId);
            params.put("companyid", nowCompany.getCompanyID());
            params.put("companyname", companyName);
            params.put("username", userName);
            params.put("mobilephone", mobilePhone);
            params.put("fixedphone", fixedPhone);
            params.put("provinceregionid", selectedProvincesID);
            params.put("provincename", selectedProvincesName);
            params.put("cityregionid", selectedCityID);
            params.put("cityname", selectedCityName);
            params.put("postcode", postCode);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            params.put("addressposition", addressPosition);
            params.put("address", address);
            params.put("isdefault", isDefault);
            // The message is obtained before the request, so when the response is empty or cannot
            // be parsed arg1 keeps 0 from obtain. The handler then treats it as a failure, because
            // only -1 means success.
            Message msg = Message.obtain();
            String jsonData = HttpUtil.getJSONArrayByPost("EDIT_COMPANY_CHILD", params, EnumUtil.AuthenticationType.普通认证);
            if (!jsonData.equals("")) {
                ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(jsonData, ErrorMessageModel.class);
                if(errorMessageModel != null) {
                    msg.obj = errorMessageModel.getErrorInfo();
                    msg.arg1 = errorMessageModel.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }

        /**
         * SaveAddressThread is constructed in saveAddress on the UI thread, so this handler also
         * runs on the main thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String errorInfo = (String) msg.obj;
                if (msg.arg1 == -1) {// -1 表示成功
                    CommonUtil.showToast(instance, getResources().getString(R.string.save_success));
                    // The saved fields are written back into the launching intent.
                    lastIntent.putExtra(KEY_COMPANY_NAME, companyName);
                    lastIntent.putExtra(KEY_FIXED_PHONE, fixedPhone);
                    lastIntent.putExtra(KEY_LONGITUDE, longitude);
                    lastIntent.putExtra(KEY_LATITUDE, latitude);
                    lastIntent.putExtra(KEY_ADDRESS_POSITION, addressPosition);
                    lastIntent.putExtra(KEY_PROVINCE_ID, selectedProvincesID);
                    lastIntent.putExtra(KEY_PROVINCE_NAME, selectedProvincesName);
                    lastIntent.putExtra(KEY_CITY_ID, selectedCityID);
                    lastIntent.putExtra(KEY_CITY_NAME, selectedCityName);
                    lastIntent.putExtra(KEY_USER_NAME, userName);
                    lastIntent.putExtra(KEY_MOBILE_PHONE, mobilePhone);
                    lastIntent.putExtra(KEY_POSTCODE, postCode);
                    lastIntent.putExtra(KEY_ADDRESS, address);
                    lastIntent.putExtra(KEY_IS_DEFAULT, isDefault);
                    // The caller receives RESULT_OK with the updated extras; the child ID extra is
                    // left as it was.
                    setResult(RESULT_OK, lastIntent);
                    instance.finish();
                }
                else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorInfo);
                }
                // Runs in both branches, so the loading dialog closes on success and on failure.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }

    /**
     * 删除城市服务地址 线程
     * 通过Map[K, V]传递JSON参数，用 HttpUtil 的 getJSONArrayByPost 方法把参数请求服务器接口
     * String类型的返回值用arg1和obj属性分别传递类型和实际字符串
     */
    private class DeleteAddressThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            // Deleting needs only the child ID and the company ID.
            params.put("childid", childId);
            params.put("companyid", nowCompany.getCompanyID());
            Message msg = Message.obtain();
            String jsonData = HttpUtil.getJSONArrayByPost("DELETE_COMPANY_CHILD", params, EnumUtil.AuthenticationType.普通认证);
            if (!jsonData.equals("")) {
                ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(jsonData, ErrorMessageModel.class);
                if(errorMessageModel != null) {
                    msg.obj = errorMessageModel.getErrorInfo();
                    msg.arg1 = errorMessageModel.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String errorInfo = (String) msg.obj;
                if (msg.arg1 == -1) {// -1 表示成功
                    CommonUtil.showToast(instance, getResources().getString(R.string.delete_success));
                    // Returns the launching intent with its original extras unchanged, marked
                    // RESULT_OK.
                    setResult(RESULT_OK, lastIntent);
                    instance.finish();
                }
                else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorInfo);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }

    /**
     * 显示所在地区选择
     */
    private void showRegionSelect() {
        // Passes the current selection so the picker can start from it. The result comes back
        // under TO_SELECT_REGION with the same four keys plus "Longitude" and "Latitude".
        Intent showRegionSelect = new Intent(instance, RegionSelect.class);
        showRegionSelect.putExtra("provinces_id", selectedProvincesID);
        showRegionSelect.putExtra("provinces_name", selectedProvincesName);
        showRegionSelect.putExtra("city_id", selectedCityID);
        showRegionSelect.putExtra("city_name", selectedCityName);
        startActivityForResult(showRegionSelect, TO_SELECT_REGION);//跳转到 选择地区页面
    }

    /**
     * 地图位置选择
     */
    private void showAddressPositionSelect() {
        //1、判断所在区域
        if (selectedProvincesID <= 0 || selectedCityID <= 0) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.select_region));
            return;
        }
        //2、显示城市服务地址
        Intent showAddressPositionSelect = new Intent(instance, MapPositionSelect.class);
        // Opens the map at the city or saved point and passes the current position name. The
        // result comes back under TO_SELECT_MAP_POSITION.
        showAddressPositionSelect.putExtra(KEY_LONGITUDE, selectedLongitude);
        showAddressPositionSelect.putExtra(KEY_LATITUDE, selectedLatitude);
        showAddressPositionSelect.putExtra(KEY_CITY_NAME, selectedCityName);
        showAddressPositionSelect.putExtra("PositionName", addressPosition);
        startActivityForResult(showAddressPositionSelect, TO_SELECT_MAP_POSITION);//跳转到 地图位置 页面
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing without setResult gives the caller RESULT_CANCELED, so unsaved edits are not
        // sent back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
