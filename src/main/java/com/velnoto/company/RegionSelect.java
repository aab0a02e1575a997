/*
 * Lets the user pick a province and then a city, and hands the choice back to the caller. The
 * caller's current province and city arrive as intent extras. The province list is loaded from
 * regionProvinceDao on creation, and tapping a province swaps in that province's cities from
 * regionCityDao. Tapping a city looks up its coordinates, writes province, city, longitude and
 * latitude back into the same intent under the KEY_ constants, and finishes with RESULT_OK.
 * isCityShowFlag records which list is showing, and the back button and the tvCurrent row both act
 * on it.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnoto.company.adapter.RegionSelectAdapter;
import com.velnoto.company.controls.ListViewForScrollView;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.RegionProvinceDao;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.idao.IRegionCityDao;
import com.velnoto.company.idao.IRegionProvinceDao;
import com.velnoto.company.model.RegionCityModel;
import com.velnoto.company.utils.CommonUtil;

import java.util.List;
import java.util.Map;

/**
 * 注释：选择地区
 */

public class RegionSelect extends BaseActivity {

    /**
     * Set in onCreate to the screen being created; the listeners use it as the adapter context and
     * to finish.
     */
    public static RegionSelect instance;

    /**
     * Extra keys shared by the incoming and the outgoing intent: the caller passes the current
     * province and city under them, and a city tap writes the new choice under the same keys.
     */
    public static final String KEY_PROVINCE_ID = "provinces_id";

    public static final String KEY_PROVINCE_NAME = "provinces_name";

    public static final String KEY_CITY_ID = "city_id";

    public static final String KEY_CITY_NAME = "city_name";

    /**
     * Only written on return, as floats taken from the chosen city's model.
     */
    public static final String KEY_LONGITUDE = "Longitude";

    public static final String KEY_LATITUDE = "Latitude";

    private ScrollView scrollViewRegion;

    private RelativeLayout tvCurrent;
    private TextView tvCurrentName;
    private TextView tvCurrentMsg;

    private ListViewForScrollView lvProvince;
    private ListViewForScrollView lvCity;

    /**
     * Becomes true on a province tap or a tvCurrent tap from the province list, even when that
     * province has no cities and the province list stays visible.
     */
    private boolean isCityShowFlag = false;

    /**
     * The caller's province, never changed afterwards; setCurrentRegion(2) only shows the caller's
     * city while the selected province still equals this value.
     */
    private Integer preProvincesID;

    private Integer selectedProvincesID;

    private String selectedProvincesName;

    private Integer selectedCityID;

    private String selectedCityName;

    private float selectedLongitude;

    private float selectedLatitude;

    private Intent lastIntent;


    private IRegionProvinceDao regionProvinceDao;

    private IRegionCityDao regionCityDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.region_select);

        instance = this;

        //接收要修改的原始地区信息
        lastIntent = getIntent();
        // The same extra is read twice so that one copy can follow the user's taps while
        // preProvincesID keeps the original. Missing int extras become -1, and missing names are
        // null.
        selectedProvincesID = lastIntent.getIntExtra(KEY_PROVINCE_ID, -1);
        preProvincesID = lastIntent.getIntExtra(KEY_PROVINCE_ID, -1);
        selectedProvincesName = lastIntent.getStringExtra(KEY_PROVINCE_NAME);
        selectedCityID = lastIntent.getIntExtra(KEY_CITY_ID, -1);
        selectedCityName = lastIntent.getStringExtra(KEY_CITY_NAME);
        // Coordinates are not taken from the caller; they start at 0 and are only filled in from
        // the chosen city.
        selectedLongitude = 0f;
        selectedLatitude = 0f;

        regionProvinceDao = new RegionProvinceDao(this);
        regionCityDao = new RegionCityDao(this);
        // Views must be bound before initInfo, which writes to tvCurrent and lvProvince.
        initControls();
        initInfo();
    }

    private void initControls() {
        scrollViewRegion = (ScrollView) findViewById(R.id.scrollViewProvince);
        tvCurrent = (RelativeLayout) findViewById(R.id.tvCurrent);
        tvCurrentName = (TextView) findViewById(R.id.tvCurrentName);
        tvCurrentMsg = (TextView) findViewById(R.id.tvCurrentMsg);

        lvProvince = (ListViewForScrollView) findViewById(R.id.lvProvince);
        lvCity = (ListViewForScrollView) findViewById(R.id.lvCity);
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Acts only when CommonUtil.isNotFastClick returns true.
                if (CommonUtil.isNotFastClick()) {
                    // The id and name are read back from the row view's tvRegionID and
                    // tvRegionName text, so the id text must parse as an int.
                    LinearLayout layout = (LinearLayout) lvProvince.getChildAt(position);
                    TextView tvRegionId = (TextView) layout.findViewById(R.id.tvRegionID);
                    TextView tvRegionName = (TextView) layout.findViewById(R.id.tvRegionName);
                    int parentID = Integer.parseInt(tvRegionId.getText().toString());
                    selectedProvincesID = parentID;
                    String regionName = tvRegionName.getText().toString();
                    selectedProvincesName = regionName;

                    // The province id is the parent key for its cities. If the lookup returns null
                    // or an empty list, the province list stays on screen and tvCurrent is not
                    // refreshed.
                    List<Map<String, Object>> cityRegions = regionCityDao.getMapListByParentID(parentID);
                    if (cityRegions != null && cityRegions.size() > 0) {
                        RegionSelectAdapter adapter = new RegionSelectAdapter(instance, cityRegions);
                        lvCity.setAdapter(adapter);
                        lvCity.setVisibility(View.VISIBLE);
                        lvProvince.setVisibility(View.GONE);
                        // Shows the caller's original city in tvCurrent, but only if this province
                        // is the one the caller started with.
                        setCurrentRegion(2);
                    }
                    isCityShowFlag = true;
                }
            }

        });

        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (CommonUtil.isNotFastClick()) {
                    LinearLayout layout = (LinearLayout) lvCity.getChildAt(position);
                    TextView tvRegionId = (TextView) layout.findViewById(R.id.tvRegionID);
                    TextView tvRegionName = (TextView) layout.findViewById(R.id.tvRegionName);
                    int parentID = Integer.parseInt(tvRegionId.getText().toString());
                    selectedCityID = parentID;
                    String regionName = tvRegionName.getText().toString();
                    selectedCityName = regionName;

                    // The city is looked up again by id to get its coordinates, which are narrowed
                    // from the model's values to float for the extras.
                    RegionCityModel model = regionCityDao.getModelByID(selectedCityID);
                    selectedLongitude = (float) model.getLongitude();
                    selectedLatitude = (float) model.getLatitude();

                    // The result is written into the intent that started this screen, so any other
                    // extras the caller sent come back unchanged alongside these six.
                    lastIntent.putExtra(KEY_PROVINCE_ID, selectedProvincesID);
                    lastIntent.putExtra(KEY_PROVINCE_NAME, selectedProvincesName);
                    lastIntent.putExtra(KEY_CITY_ID, selectedCityID);
                    lastIntent.putExtra(KEY_CITY_NAME, selectedCityName);
                    lastIntent.putExtra(KEY_LONGITUDE, selectedLongitude);
                    lastIntent.putExtra(KEY_LATITUDE, selectedLatitude);
                    setResult(Activity.RESULT_OK, lastIntent);
                    instance.finish();
                }
            }

        });

        //左上角返回按钮
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Back on the province list closes the screen without setting a result. Back on
                // the city list returns to the provinces instead.
                if (!isCityShowFlag) {
                    instance.finish();
                } else {
                    lvProvince.setVisibility(View.VISIBLE);
                    lvCity.setVisibility(View.GONE);

                    // With the city cleared, a later setCurrentRegion(2) hides tvCurrent, because
                    // selectedCityID is -1, until a city is picked.
                    selectedCityID = -1;
                    selectedCityName = "";
                    setCurrentRegion(1);

                    isCityShowFlag = false;
                }
            }
        });

        tvCurrent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Tapping the current-region row while cities are listed closes the screen without
                // a result. On the province list it opens the cities of selectedProvincesID,
                // following the same path as a province tap.
                if (isCityShowFlag) {
                    instance.finish();
                } else {

                    List<Map<String, Object>> cityRegions = regionCityDao.getMapListByParentID(selectedProvincesID);
                    if (cityRegions != null && cityRegions.size() > 0) {
                        RegionSelectAdapter adapter = new RegionSelectAdapter(instance, cityRegions);
                        lvCity.setAdapter(adapter);
                        lvCity.setVisibility(View.VISIBLE);
                        lvProvince.setVisibility(View.GONE);
                        setCurrentRegion(2);
                    }

                    isCityShowFlag = true;

                }
            }
        });

    }

    private void initInfo() {
        // Runs before the list loads, so the tvCurrent row reflects the province from the intent.
        setCurrentRegion(1);

        // 1 is passed as the parent id for the province list; if nothing comes back, lvProvince
        // keeps its layout visibility.
        List<Map<String, Object>> provinceRegions = regionProvinceDao.getMapListByParentID(1);
        if (provinceRegions != null && provinceRegions.size() > 0) {
            RegionSelectAdapter adapter = new RegionSelectAdapter(instance, provinceRegions);
            lvProvince.setAdapter(adapter);
            lvProvince.setVisibility(View.VISIBLE);
        }

    }

    // ---------------------------------------------------------------
    // 设置当前栏目中的地区信息
    // ---------------------------------------------------------------
    private void setCurrentRegion(int regionNumber) {
        // 当前地区信息 栏目
        if (regionNumber == 1) {
            // 1 selects the province row: it is visible only when a province id is set and its
            // name is non-empty, e.g. an id of -1 hides it.
            if (selectedProvincesID != -1 && !selectedProvincesName.equals("")) {
                tvCurrentName.setText(selectedProvincesName);
                tvCurrent.setVisibility(View.VISIBLE);
            } else {
                tvCurrent.setVisibility(View.GONE);
            }
        } else {
            // Any other number selects the city row. It is shown only when the selected province
            // is still the caller's original and a city id and name are set, so picking a
            // different province hides it.
            if (preProvincesID.equals(selectedProvincesID) && selectedCityID != -1 && !selectedCityName.equals("")) {
                tvCurrentName.setText(selectedCityName);
                tvCurrent.setVisibility(View.VISIBLE);
            } else {
                tvCurrent.setVisibility(View.GONE);
            }
        }
        tvCurrentMsg.setText(getResources().getString(R.string.selected_region));
        // Scrolls the ScrollView to y=20 after every change of list or row.
        scrollViewRegion.smoothScrollTo(0, 20);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key always closes the screen, even from the city list, unlike
            // btnBack, which steps back to the provinces.
            case KeyEvent.KEYCODE_BACK:
                instance.finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
