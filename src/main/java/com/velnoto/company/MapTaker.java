/*
 * Shows one passed location on a map with its description text. It also holds the static map
 * helpers that IMSendLocation and MapPositionSelect call. initControls reads AddressPosition,
 * Longitude and Latitude, sets up the map through initMap, and centers it with a marker only when
 * both coordinates are positive. initMap and addMarker are static and take the MapView, map and
 * Context they act on, so they need no MapTaker instance.
 */
package com.velnoto.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.velnoto.company.i.NoDoubleClickListener;

/**
 * 地图位置显示页面
 * 传入：位置描述 AddressPosition（String），经度 Longitude、纬度 Latitude（double）；
 * 在地图上标记该位置
 */
public class MapTaker extends BaseActivity {
    public static MapTaker instance; // 页面实例

    //地图相关
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.map_taker);

        instance = this;
        initControls();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        Intent intent = getIntent();
        String addressPosition = intent.getStringExtra("AddressPosition");
        // Read as doubles; a Bundle returns the 0 default rather than converting if the caller put
        // these as floats.
        double longitude = intent.getDoubleExtra("Longitude", 0);
        double latitude = intent.getDoubleExtra("Latitude", 0);

        ((TextView) findViewById(R.id.tvAddressPosition)).setText(addressPosition);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = initMap(mMapView);

        // 地图以该位置为中心，并显示标记
        if (latitude > 0 && longitude > 0) {
            // For example, missing extras give 0, which fails the check, so the map opens at its
            // default view without a marker.
            LatLng point = new LatLng(latitude, longitude);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(point).zoom(16).build()));
            addMarker(instance, mBaiduMap, point);
        }

        // 返回
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * 地图控件的设置（不显示缩放按钮，显示比例尺，普通地图），返回其地图；位置选择页面也用
     */
    static BaiduMap initMap(MapView mapView) {
        mapView.showZoomControls(false);
        mapView.showScaleControl(true);
        BaiduMap baiduMap = mapView.getMap();
        // The map from the view is returned, so callers keep one reference to it for status
        // changes and overlays.
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        return baiduMap;
    }

    /**
     * 在地图上该点显示位置标记；位置选择页面也用
     */
    static void addMarker(Context context, BaiduMap baiduMap, LatLng point) {
        // The marker icon is rendered from an ImageView through fromView, which is why a Context
        // is needed.
        ImageView markerView = new ImageView(context);
        markerView.setImageResource(R.mipmap.bg_gcoding_1);
        // zIndex sets this marker's drawing order relative to other overlays.
        baiduMap.addOverlay(new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromView(markerView))
                .zIndex(9));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before super.onPause and resumed after super.onResume, matching
        // the other map screens.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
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
