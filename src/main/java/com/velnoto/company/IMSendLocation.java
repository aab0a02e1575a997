/*
 * Locates the device through the location SDK, centers the map on the result, adds a marker and
 * shows the address. The send button returns latitude, longitude and address to the caller. The
 * location listener fills the three location fields, and the send button refuses to finish until
 * address is non-empty, which happens only after an accepted result that carries an address. The
 * MapView follows the activity's resume, pause and destroy callbacks, and the location client is
 * stopped on destroy.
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.im.JMessageService;
import com.velnoto.company.utils.CommonUtil;

/**
 * 发送位置：定位当前位置，在地图上标记并显示地址；
 * 发送时以 RESULT_CODE_SEND_LOCATION 返回纬度 Latitude、经度 Longitude（double）和地址 Address
 */
public class IMSendLocation extends BaseActivity {

    public static IMSendLocation instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    private TextView tvAddress;

    //定位到的位置，未定位时地址为空
    private double latitude;
    private double longitude;
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_send_location);

        instance = this;
        initControls();
    }

    private void initControls() {
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        mMapView = (MapView) findViewById(R.id.bmapView);
        // Uses the map setup shared with MapTaker.
        mBaiduMap = MapTaker.initMap(mMapView);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        findViewById(R.id.btnSend).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // address stays empty until an accepted location result, so pressing send before
                // then only shows a toast and keeps the screen open.
                if (address.equals("")) {
                    CommonUtil.showToast(instance, "正在定位，请稍候");
                    return;
                }
                Intent data = new Intent();
                // Coordinates are returned as doubles, unlike MapPositionSelect, which returns
                // floats.
                data.putExtra("Latitude", latitude);
                data.putExtra("Longitude", longitude);
                data.putExtra("Address", address);
                setResult(JMessageService.RESULT_CODE_SEND_LOCATION, data);
                instance.finish();
            }
        });

        tvAddress.setText("正在定位...");
        // Privacy consent is set on the client class before the client is constructed.
        LocationClient.setAgreePrivacy(true);
        mLocClient = new LocationClient(instance);
        mLocClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location maps to type 0, which fails the check below, so getAddrStr is
                // never called on null.
                int locType = location == null ? 0 : location.getLocType();
                // 有效定位结果
                if ((locType == 61 || locType == 161 || locType == 66) && location.getAddrStr() != null) {
                    // Only the three accepted type codes with a non-null address update the
                    // fields. Any other result shows the failure text but leaves values from an
                    // earlier accepted result in place, so send still uses them.
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    address = location.getAddrStr();
                    LatLng point = new LatLng(latitude, longitude);
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                            new MapStatus.Builder().target(point).zoom(16).build()));
                    // Earlier markers are not cleared here, unlike MapPositionSelect.showMarker.
                    MapTaker.addMarker(instance, mBaiduMap, point);
                    tvAddress.setText(address);
                } else {
                    tvAddress.setText("定位失败");
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true); // 获取地址信息
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before super.onPause and resumed after super.onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stopping the client here ends location delivery to the listener before the map view is
        // destroyed.
        mLocClient.stop();
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
