/*
 * Lets a logged-in recipient edit their sex, birthday, region, community, map position and
 * detailed address, then submits all of them to the server in one request. onCreate binds the
 * views and click listeners in initControls, then fills the form state from the launching intent's
 * extras in initInfo. Region, community and map position are picked on other screens started for a
 * result; onActivityResult writes their answers back into the same fields. The submit listener
 * checks the fields in order, then runs ModifyInfoThread on a new thread, which reads those
 * fields, posts them and reports back through a Handler that finishes the screen on success.
 */
package com.velnoto.company;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The three request codes below are Integer objects; onActivityResult compares them against its
 * int requestCode by unboxing, so they match by value.
 */
public class RecipientAccountEdit extends BaseActivity{
    // 选择地区
    public final static Integer TO_SELECT_REGION = 1;
    // 选择社区
    public final static Integer TO_SELECT_COMPANY = 2;
    // 选择地图位置
    public final static Integer TO_SELECT_MAP_POSITION = 3;

    /**
     * Set in onCreate before any listener exists, and used as the Context for dialogs, toasts,
     * intents and finish() throughout the class.
     */
    public static RecipientAccountEdit instance;

    // 扩展信息：接收方性别
    public final static String KEY_RECIPIENT_SEX = "recipient_sex";
    // 扩展信息：接收方姓名
    public final static String KEY_RECIPIENT_NAME = "recipient_name";
    // 扩展信息：接收方生日
    public final static String KEY_BIRTHDAY_DATE = "birthday_date";
    // 扩展信息：接收方所在地区ID
    public final static String KEY_PROVINCES_ID = "provinces_id";
    // 扩展信息：接收方所在地区名称
    public final static String KEY_PROVINCES_NAME = "provinces_name";
    // 扩展信息：接收方所在城市ID
    public final static String KEY_CITY_ID = "city_id";
    // 扩展信息：接收方所在城市名称
    public final static String KEY_CITY_NAME = "city_name";
    // 扩展信息：接收方所在社区ID
    public final static String KEY_COMPANY_ID = "company_id";
    // 扩展信息：接收方所在社区名称
    public final static String KEY_COMPANY_NAME = "company_name";
    // 扩展信息：经度
    public final static String KEY_LONGITUDE = "longitude";
    // 扩展信息：纬度
    public final static String KEY_LATITUDE = "latitude";
    // 扩展信息：所在位置
    public final static String KEY_ADDRESS_POSITION = "address_position";
    // 扩展信息：详细地址
    public final static String KEY_ADDRESS = "address";

    /**
     * Kept so the same intent can be handed back with setResult(RESULT_OK, ...) after a successful
     * save.
     */
    private Intent lastIntent;

    private RecipientInfoModel nowRecipient; // 当前用户

    private TextView rbMale; // 男按钮
    private TextView rbFemale; // 女按钮
    private EditText etBirthdayDate; // 生日文本框
    private TextView tvRegion; // 所在地按钮
    private EditText etCompany; // 所在社区文本框
    private TextView tvAddressPosition; // 所在位置按钮
    private EditText etAddress; // 详细地址文本框

    /**
     * 1 is male and 2 is female; initInfo turns any other incoming value into 1, so only these two
     * values reach the request.
     */
    private int recipientSex; // 性别
    private String birthdayDate; // 生日（yyyy-MM-dd）
    /**
     * -1 means no region chosen, both as the initInfo default and when a region result lacks the
     * extra; the community and map-position buttons require both this and selectedCityID to be
     * above 0.
     */
    private int selectedProvincesID; // 地区ID
    private String selectedProvincesName; // 地区名称
    private int selectedCityID; // 市ID
    private String selectedCityName; // 市名称
    private String selectedCompanyID; // 社区ID
    private String selectedCompanyName; // 社区名称
    /**
     * Coordinates start at -1f when the intent has none; the submit check refuses only an exact
     * 0f, which a region change with no coordinates in its result produces.
     */
    private float longitude; // 经度
    private float latitude; // 纬度
    private String addressPosition; // 所在位置
    private String address; // 详细地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // content view already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recipient_account_edit);
        setTheme(android.R.style.Theme_Holo_Light);
        // Assigned before initControls because that method and the listeners it installs use
        // instance as their Context.
        instance = this;
        lastIntent = getIntent();
        // 初始化控件
        initControls();
        // initInfo runs after initControls because it writes into the views that initControls
        // looked up.
        initInfo();
    }

    // 初始化控件
    private void initControls() {
        // The logged-in recipient supplies only the recipient id sent by ModifyInfoThread; every
        // other value comes from the intent and the form.
        nowRecipient = new SharedPreferencesUtil(instance).getLoginRecipient();
        rbMale = (TextView) findViewById(R.id.rbMale);
        rbFemale = (TextView) findViewById(R.id.rbFemale);
        etBirthdayDate = (EditText) findViewById(R.id.etBirthdayDate);
        tvRegion = (TextView) findViewById(R.id.tvRegion);
        etCompany = (EditText) findViewById(R.id.etCompany);
        tvAddressPosition = (TextView) findViewById(R.id.tvAddressPosition);
        etAddress = (EditText) findViewById(R.id.etAddress);
        // 设置性别选项点击事件
        rbMale.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // 设置选择男性
                recipientSex = 1;
                // 绘制男按钮左侧Drawable
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
                // setCompoundDrawables draws nothing unless bounds are set, so each drawable gets
                // bounds equal to its own minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbMale.setCompoundDrawables(drawable, null, null, null);
                // 绘制女按钮左侧Drawable
                drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbFemale.setCompoundDrawables(drawable, null, null, null);
            }
        });
        rbFemale.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // 设置选择女性
                recipientSex = 2;
                // 绘制男按钮左侧Drawable
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbMale.setCompoundDrawables(drawable, null, null, null);
                // 绘制女按钮左侧Drawable
                drawable = getResources().getDrawable(R.mipmap.icon_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbFemale.setCompoundDrawables(drawable, null, null, null);
            }
        });
        // 设置生日选项点击事件
        etBirthdayDate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Fallbacks for a date that will not parse; split assigns the parts one by one, so
                // "1990" keeps year 1990 with month 0 and day 1 once the missing second part
                // throws.
                int year = 2017;
                int month = 0;
                int day = 1;
                // 获取已填写的值
                String dateString = etBirthdayDate.getText().toString().trim();
                if (!dateString.equals("")) {
                    try {
                        String[] dateArray = dateString.split("-");
                        year = Integer.parseInt(dateArray[0]);
                        // The text holds a 1-based month but DatePickerDialog wants 0-based, so
                        // "1990-7-15" opens at year 1990, month 6, day 15.
                        month = Integer.parseInt(dateArray[1]) - 1;
                        day = Integer.parseInt(dateArray[2]);
                    } catch (Exception e) {

                    }
                } else {
                    // With an empty field the picker opens on today; Calendar.MONTH is already
                    // 0-based, so it is passed on unchanged.
                    Calendar now = Calendar.getInstance();
                    year = now.get(Calendar.YEAR);
                    month = now.get(Calendar.MONTH); // 注意：月份+1
                    day = now.get(Calendar.DAY_OF_MONTH);
                }
                // 使用日期选择控件
                DatePickerDialog datePickerDialog = new DatePickerDialog(instance,
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // 获取选中的生日
                        birthdayDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        // 生日文本框设置为选中的生日
                        etBirthdayDate.setText(birthdayDate);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        // 设置所在地按钮点击事件
        tvRegion.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // 地区编辑界面初始化传参
                Intent intent = new Intent(instance, RegionSelect.class);
                intent.putExtra("provinces_id", selectedProvincesID);
                intent.putExtra("provinces_name", selectedProvincesName);
                intent.putExtra("city_id", selectedCityID);
                intent.putExtra("city_name", selectedCityName);
                // The extra keys match KEY_PROVINCES_ID, KEY_PROVINCES_NAME, KEY_CITY_ID and
                // KEY_CITY_NAME, so the region screen receives the current choice under the same
                // names initInfo reads.
                startActivityForResult(intent, TO_SELECT_REGION);
            }
        });
        // 设置所在社区点击事件
        etCompany.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Communities are listed per province and city, so both ids must be chosen first;
                // the -1 default from initInfo fails this test.
                if (selectedProvincesID > 0 && selectedCityID > 0) {
                    Intent intent = new Intent(instance, RecipientCompanySelect.class);
                    intent.putExtra("PROVINCE_ID", selectedProvincesID);
                    intent.putExtra("CITY_ID", selectedCityID);
                    startActivityForResult(intent, TO_SELECT_COMPANY);
                } else {
                    CommonUtil.showToast(instance, "请先选择地区");
                }
            }
        });
        // 设置所在位置点击事件
        tvAddressPosition.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The city name is sent together with the current coordinates and position label
                // so the map screen can start from the existing choice.
                if (selectedProvincesID > 0 && selectedCityID > 0) {
                    Intent intent = new Intent(instance, MapPositionSelect.class);
                    intent.putExtra("Longitude", longitude);
                    intent.putExtra("Latitude", latitude);
                    intent.putExtra("CityName", selectedCityName);
                    intent.putExtra("PositionName", addressPosition);
                    startActivityForResult(intent, TO_SELECT_MAP_POSITION);
                } else {
                    CommonUtil.showToast(instance, "请先选择地区");
                }
            }
        });
        // 提交按钮点击事件
        findViewById(R.id.btnSubmit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 获取生日
                birthdayDate = etBirthdayDate.getText().toString().trim();
                // Checks run in order: birthday, region, community, coordinates, detailed address.
                // The first failure shows a message and returns, so no request is sent.
                if (birthdayDate != null && !"".equals(birthdayDate)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // nowDate is taken after priorDate. If parsing fails, priorDate keeps its own
                    // creation time, which is not after nowDate, so the date check passes.
                    Calendar priorDate = Calendar.getInstance();
                    Calendar nowDate = Calendar.getInstance();
                    try {
                        priorDate.setTime(sdf.parse(birthdayDate));
                    } catch (Exception e) {

                    }
                    // SimpleDateFormat is lenient by default, so unpadded text from the picker
                    // such as "1990-7-5" parses the same as "1990-07-05".
                    if (priorDate.after(nowDate)) {
                        CommonUtil.showToast(instance, "生日不能大于今天");
                        return;
                    }
                } else {
                    CommonUtil.showToast(instance, "请选择生日");
                    return;
                }
                if (selectedProvincesID < 0 || selectedCityID < 0) {
                    CommonUtil.showToast(instance, "请选择地区");
                    return;
                }
                if (selectedCompanyID == null || "".equals(selectedCompanyID)) {
                    CommonUtil.showToast(instance, "请选择所在社区");
                    return;
                }
                // 经度纬度是否已选择
                if (longitude == 0f || latitude == 0f) {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.select_address_position));
                    return;
                }
                // 获取详细地址
                address = etAddress.getText().toString().trim();
                if (address == null || "".equals(address)) {
                    CommonUtil.showToast(instance, "请输入地址");
                    return;
                }
                // 修改接收方信息
                new Thread(new ModifyInfoThread()).start();
                // 显示等待对话框
                CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
            }
        });
        // 设置返回按钮点击事件
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    // 初始化信息
    private void initInfo() {
        // 获取传入的参数值
        lastIntent = getIntent();
        // The defaults stand for a missing extra: sex 1, ids -1 and coordinates -1f; missing
        // strings stay null.
        recipientSex = lastIntent.getIntExtra(KEY_RECIPIENT_SEX, 1);
        birthdayDate = lastIntent.getStringExtra(KEY_BIRTHDAY_DATE);
        selectedProvincesID = lastIntent.getIntExtra(KEY_PROVINCES_ID, -1);
        selectedProvincesName = lastIntent.getStringExtra(KEY_PROVINCES_NAME);
        selectedCityID = lastIntent.getIntExtra(KEY_CITY_ID, -1);
        selectedCityName = lastIntent.getStringExtra(KEY_CITY_NAME);
        selectedCompanyID = lastIntent.getStringExtra(KEY_COMPANY_ID);
        selectedCompanyName = lastIntent.getStringExtra(KEY_COMPANY_NAME);
        address = lastIntent.getStringExtra(KEY_ADDRESS);
        addressPosition = lastIntent.getStringExtra(KEY_ADDRESS_POSITION);
        longitude = lastIntent.getFloatExtra(KEY_LONGITUDE, -1f);
        latitude = lastIntent.getFloatExtra(KEY_LATITUDE, -1f);
        // 设置性别文本显示
        if (recipientSex == 1) {
            // 绘制男按钮左侧Drawable
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbMale.setCompoundDrawables(drawable, null, null, null);
            // 绘制女按钮左侧Drawable
            drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbFemale.setCompoundDrawables(drawable, null, null, null);
        } else if (recipientSex == 2) {
            // 绘制男按钮左侧Drawable
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbMale.setCompoundDrawables(drawable, null, null, null);
            // 绘制女按钮左侧Drawable
            drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbFemale.setCompoundDrawables(drawable, null, null, null);
        } else {
            recipientSex = 1;
            // 绘制男按钮左侧Drawable
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbMale.setCompoundDrawables(drawable, null, null, null);
            // 绘制女按钮左侧Drawable
            drawable = getResources().getDrawable(R.mipmap.icon_selected_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rbFemale.setCompoundDrawables(drawable, null, null, null);
        }
        // 设置生日文本显示
        etBirthdayDate.setText(birthdayDate);
        // 设置所在地文本显示
        if (selectedProvincesName != null && selectedCityName != null
                && !selectedProvincesName.equals("") && !selectedCityName.equals("")) {
            tvRegion.setText(selectedProvincesName + " - " + selectedCityName);
        }
        // 设置所在社区文本显示
        etCompany.setText(selectedCompanyName);
        // 设置所在位置文本显示
        tvAddressPosition.setText(addressPosition);
        // 设置详细地址文本显示
        etAddress.setText(address);
    }

    // 返回参数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks change nothing; every field below is left as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_SELECT_REGION) {
                // The old city is saved before the fields are overwritten, so re-picking the same
                // city keeps the community, position and address.
                int oldCity = selectedCityID;
                selectedProvincesID = data.getIntExtra("provinces_id", -1);
                selectedProvincesName = data.getStringExtra("provinces_name");
                selectedCityID = data.getIntExtra("city_id", -1);
                selectedCityName = data.getStringExtra("city_name");
                tvRegion.setText(selectedProvincesName + " - " + selectedCityName);
                // 所在城市变化时，需要清空社区和地址位置
                if (oldCity != selectedCityID) {
                    // When the region result carries no coordinates, these fall back to 0f, so
                    // the zero check on submit asks for a map position again.
                    longitude = data.getFloatExtra("Longitude", 0f);
                    latitude = data.getFloatExtra("Latitude", 0f);
                    // The community belongs to the old city, so its id is cleared together with
                    // its text; the submit check then asks for a new community.
                    etCompany.setText("");
                    selectedCompanyID = "";
                    tvAddressPosition.setText("");
                    addressPosition = "";
                    etAddress.setText("");
                    address = "";
                }
            } else if (requestCode == TO_SELECT_COMPANY) {
                selectedCompanyID = data.getStringExtra("COMPANY_ID");
                selectedCompanyName = data.getStringExtra("COMPANY_NAME");
                etCompany.setText(selectedCompanyName);
            } else if (requestCode == TO_SELECT_MAP_POSITION) {
                // Coordinates fall back to 0 when the extra is missing, which the submit check
                // treats as no position picked.
                longitude = data.getFloatExtra("Longitude", 0);
                latitude = data.getFloatExtra("Latitude", 0);
                addressPosition = data.getStringExtra("PositionName");
                tvAddressPosition.setText(addressPosition);
                address = etAddress.getText().toString().trim();
                // An address the user already typed is kept; the map's address is copied in only
                // when the field is empty.
                if (address.equals("")) {
                    address = data.getStringExtra("PositionAddress");
                    etAddress.setText(address);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key closes the screen without a result, and returning true stops the default
        // handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 子线程修改接收方信息
     */
    private class ModifyInfoThread implements Runnable {

        /**
         * Runs off the main thread and reads the activity's fields without copying them, so it
         * sends whatever the form held when the request map is built.
         */
        @Override
        public void run() {
            // The map keys are the request's parameter names; sex, ids and coordinates go in as
            // numbers, everything else as strings.
            Map<String, Object> userInfoMap = new HashMap<String, Object>();
            userInfoMap.put("recipientid", nowRecipient.getRecipientID());
            userInfoMap.put("recipientsex", recipientSex);
            userInfoMap.put("birthdaydate", birthdayDate);
            userInfoMap.put("provinceregionid", selectedProvincesID);
            userInfoMap.put("provincename", selectedProvincesName);
            userInfoMap.put("cityregionid", selectedCityID);
            userInfoMap.put("cityname", selectedCityName);
            userInfoMap.put("companyid", selectedCompanyID);
            userInfoMap.put("longitude", longitude);
            userInfoMap.put("latitude", latitude);
            userInfoMap.put("addressposition", addressPosition);
            userInfoMap.put("address", address);
            // msg.arg1 starts at 0. It changes only when a non-empty response parses into an
            // ErrorMessageModel, so an empty or unparsable reply is reported as a failure.
            Message msg = Message.obtain();
            // 使用post方式请求数据
            String userJsonString = HttpUtil.getJSONArrayByPost("EDIT_RECIPIENT_INFO", userInfoMap, EnumUtil.AuthenticationType.普通认证);
            if (!userJsonString.equals("")) {
                ErrorMessageModel errorMessage = FastJsonUtil.getJsonBean(userJsonString, ErrorMessageModel.class);
                if (errorMessage != null) {
                    msg.obj = errorMessage.getErrorInfo();
                    msg.arg1 = errorMessage.getErrorType();
                }
            }
            // The callback below does not read msg.what; it decides success from arg1 alone.
            msg.what = 2;
            handler.sendMessage(msg);
        }

        /**
         * A field initializer, so the Handler is created when ModifyInfoThread is constructed in
         * the submit listener on the main thread and delivers handleMessage there, where touching
         * views and finishing the activity is allowed.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // An error type of -1 from the server means success; any other value, including
                // the default 0, shows the failure toast and leaves the screen open.
                if (msg.arg1 == -1) {
                    CommonUtil.showToast(instance, "信息修改成功");
                    // The result is set before finish() so the caller receives RESULT_OK with the
                    // original intent.
                    setResult(RESULT_OK, lastIntent);
                    instance.finish();
                } else {
                    CommonUtil.showToast(instance, "信息修改失败");
                }
                // The loading dialog is hidden on both paths. Returning false lets the Handler's
                // own handleMessage run afterwards.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }

}
