/*
 * Lets the user choose a point on the map, by tapping or by locating the device, and resolves it
 * to an address by reverse geocoding. It returns the point as floats and the address as strings
 * with RESULT_OK. selectPoint handles both tapping and locating: it marks the point, stores its
 * coordinates, clears the name and address, and starts a GeoCoder request. That request's callback
 * fills the fields in only if the point is still the current one. Confirm accepts only non-zero
 * coordinates with a non-empty name, and the location client is created on the first locate tap
 * and then reused.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;

/**
 * 地图位置选择页面
 * 传入：地图中心经度 Longitude、纬度 Latitude（float），城市名称 CityName，已选位置名称 PositionName；
 * 在地图上点击或定位到当前位置选点，反地理编码得到地址；
 * 确定后以 setResult(RESULT_OK) 返回 Longitude、Latitude（float），PositionName、PositionAddress、
 * PhoneNum、PostCode（String）
 */
public class MapPositionSelect extends BaseActivity {
    public static MapPositionSelect instance; // 页面实例

    //地图相关
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;

    private TextView tvPositionName; // 所选位置显示

    // 所选位置
    private float selectedLongitude;
    /**
     * Kept as float, the precision that is returned; the geocoder callback compares the point
     * against these same floats.
     */
    private float selectedLatitude;
    /**
     * Empty means no address for the current point yet; the confirm check relies on this.
     */
    private String positionName = "";
    private String positionAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.map_position_select);

        instance = this;
        initControls();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        Intent intent = getIntent();
        // Missing extras default to 0, which fails the positive check below, so the map keeps its
        // default view and nothing is preselected.
        float longitude = intent.getFloatExtra("Longitude", 0);
        float latitude = intent.getFloatExtra("Latitude", 0);
        String cityName = intent.getStringExtra("CityName");
        String name = intent.getStringExtra("PositionName");

        tvPositionName = (TextView) findViewById(R.id.tvPositionName);
        tvPositionName.setText("请在地图上点击选择位置" + (cityName == null ? "" : "（" + cityName + "）"));

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = MapTaker.initMap(mMapView);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));

        // 以传入的经纬度为地图中心
        if (latitude > 0 && longitude > 0) {
            LatLng center = new LatLng(latitude, longitude);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(center).zoom(15).build()));
            // 已选过位置时，作为当前所选位置
            if (name != null && !name.equals("")) {
                selectedLongitude = longitude;
                selectedLatitude = latitude;
                positionName = name;
                // With no geocode result for the passed point, the passed name also serves as the
                // address.
                positionAddress = name;
                showMarker(center);
                tvPositionName.setText(positionName);
            }
        }

        // 点击地图选点
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                selectPoint(point);
            }

            // POI taps are ignored; only plain map taps select a point.
            @Override
            public void onMapPoiClick(MapPoi poi) {
            }
        });

        // 定位到当前位置
        findViewById(R.id.btnLocation).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startLocation();
            }
        });

        // 确定
        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Blocks the 0 defaults and an empty name, which also covers a point whose reverse
                // geocode is still pending or failed, because selectPoint clears the name.
                if (selectedLongitude == 0 || selectedLatitude == 0 || positionName.equals("")) {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请在地图上选择位置");
                    return;
                }
                Intent data = new Intent();
                // Extras are put as floats, so the caller must read them with getFloatExtra.
                data.putExtra("Longitude", selectedLongitude);
                data.putExtra("Latitude", selectedLatitude);
                data.putExtra("PositionName", positionName);
                data.putExtra("PositionAddress", positionAddress);
                // 反地理编码结果中没有电话与邮编
                data.putExtra("PhoneNum", "");
                data.putExtra("PostCode", "");
                setResult(RESULT_OK, data);
                instance.finish();
            }
        });

        // 返回
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * 在所选点显示标记
     */
    private void showMarker(LatLng point) {
        // clear removes every overlay, so only the newest marker stays on the map.
        mBaiduMap.clear();
        MapTaker.addMarker(instance, mBaiduMap, point);
    }

    /**
     * 选择地图上的点，反地理编码获取地址
     */
    private void selectPoint(final LatLng point) {
        showMarker(point);
        // Cast to float here and again in the callback, so a point always compares equal to
        // itself, e.g. 39.915123456 becomes the same float both times.
        selectedLongitude = (float) point.longitude;
        selectedLatitude = (float) point.latitude;
        // Reset so confirm stays blocked until this point's address arrives.
        positionName = "";
        positionAddress = "";
        tvPositionName.setText("正在获取地址...");

        // A new GeoCoder for each selection, so each callback holds its own point.
        GeoCoder mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // 已改选其它点时忽略
                if ((float) point.longitude != selectedLongitude || (float) point.latitude != selectedLatitude) {
                    // For example, after tapping A and then B before A's result arrives, A's
                    // callback sees B's coordinates in the fields and returns without changing
                    // anything.
                    return;
                }
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                        || result.getAddress() == null || result.getAddress().equals("")) {
                    // A null result, an error code or an empty address leaves the name empty, so
                    // confirm stays blocked until another point is chosen.
                    tvPositionName.setText("未能获取该位置的地址，请重新选择");
                } else {
                    // The same address string fills both the name and the address fields.
                    positionName = result.getAddress();
                    positionAddress = result.getAddress();
                    tvPositionName.setText(positionName);
                }
            }
        });
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(point);
        mGeoCoder.reverseGeoCode(option);
    }

    /**
     * 定位当前位置
     */
    private void startLocation() {
        try {
            // Built on the first locate tap; later taps call start on the same client and
            // listener.
            if (mLocClient == null) {
                LocationClient.setAgreePrivacy(true);
                mLocClient = new LocationClient(instance);
                mLocClient.registerLocationListener(new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        // Closes the dialog opened in startLocation for every result, including
                        // null and rejected ones.
                        CommonUtil.hideLoadingDialog();
                        if (location == null) {
                            return;
                        }
                        int locType = location.getLocType();
                        // 有效定位结果
                        if (locType == 61 || locType == 161 || locType == 66) {
                            // For the three accepted type codes, the location dot is moved and the
                            // map centered at zoom 16. The point then goes through selectPoint
                            // like a tap, so its address also comes from reverse geocoding.
                            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                            mBaiduMap.setMyLocationData(new MyLocationData.Builder()
                                    .latitude(point.latitude).longitude(point.longitude).build());
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                                    new MapStatus.Builder().target(point).zoom(16).build()));
                            selectPoint(point);
                        } else {
                            CommonUtil.showToast(instance, "定位失败，请在地图上点击选择位置");
                        }
                    }
                });
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true); // 打开gps
                option.setCoorType("bd09ll"); // 设置坐标类型
                option.setIsNeedAddress(true); // 获取地址信息
                mLocClient.setLocOption(option);
            }
            // Shown just before start, so the listener's hideLoadingDialog closes it when a result
            // arrives.
            CommonUtil.showLoadingDialog(instance, "正在定位...");
            mLocClient.start();
        } catch (Exception e) {
            // If building or starting the client throws, the dialog is closed and the user is
            // asked to tap the map instead.
            CommonUtil.hideLoadingDialog();
            CommonUtil.showToast(instance, "定位失败，请在地图上点击选择位置");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mLocClient exists only if the locate button was tapped at least once.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes without setResult, so the caller receives the default canceled result.
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
