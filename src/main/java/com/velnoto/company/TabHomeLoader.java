/*
 * Runs the home tab, which shows a Baidu map with markers and a sliding list whose contents depend
 * on mDataType (公益工作, 活动通知, 紧急呼叫 or 捐赠信息). The constructor wires the views and the map, then calls
 * reloadData and loadRegionCity. reloadData fetches the company on a worker thread, and that
 * handler starts the job or activity loader; each loader fills the list, caches rows in its DAO
 * and calls bindMapData. A city change, a location fix or the end of a map move all lead to
 * reloadVolunteerData, whose handler also calls bindMapData. bindMapData starts one download
 * thread per row, and each thread's handler adds a marker titled "type,id", which the marker click
 * listener parses back. Workers and handlers share mLatitude, mLongitude, currentRegionId,
 * nowCompany and the three row lists, and every loader posts its result to a Handler that runs on
 * the looper of the thread that built it.
 */
package com.velnoto.company;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.velnoto.company.adapter.ActivityHomeAdapter;
import com.velnoto.company.adapter.CommonwealJobAdapter;
import com.velnoto.company.controls.CircleImageView;
import com.velnoto.company.dao.ActivityDao;
import com.velnoto.company.dao.CommonwealJobDao;
import com.velnoto.company.dao.LocationDao;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.VolunteerDao;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.idao.IActivityDao;
import com.velnoto.company.idao.ICommonwealJobDao;
import com.velnoto.company.idao.ILocationDao;
import com.velnoto.company.idao.IRegionCityDao;
import com.velnoto.company.idao.IVolunteerDao;
import com.velnoto.company.model.ActivityModel;
import com.velnoto.company.model.CommonwealJobModel;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.LocationInfoModel;
import com.velnoto.company.model.RegionCityModel;
import com.velnoto.company.model.VolunteerModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页功能
 */
public class TabHomeLoader {
    /**
     * Used for inflating views, building intents, creating the DAOs and showing the loading
     * dialog.
     */
    private Context mContext;
    private View mTabView;
    /**
     * Window height in pixels, as passed in by the caller; it only feeds the maxFloatingTop
     * calculation.
     */
    private int mWinHeight;
    private int mTabHeight;
    /**
     * Filled from CommonUtil.getStatusBarHeight in initControls and subtracted in maxFloatingTop.
     */
    private int mStatusBarHeight;

    /**
     * Compared through intValue() against the EnumUtil.HomeDataType constants. It picks the title
     * text, the loader thread, the list-row click target, the marker-window click target and the
     * publish screen. It is public, so callers can change it before calling reloadData.
     */
    public int mDataType;  //数据类型
    /**
     * Read on worker threads for companyid and companyuserid. LoadCompanyInfoThread's handler
     * reloads it from preferences, so later loaders send the refreshed values.
     */
    private CompanyUserInfoModel nowCompany;
    private IRegionCityDao cityDao;
    private ILocationDao locDao;
    private ICommonwealJobDao jobDao;
    private IActivityDao activityDao;
    private IVolunteerDao volunteerDao;

    private SharedPreferencesUtil sputil;
    /**
     * Filled by loadRegionCity and scanned by the reverse-geocode listener to map a geocoded city
     * name to a region ID.
     */
    private List<RegionCityModel> regionCityList;   //地市列表
    /**
     * Sent as the regionid parameter of the volunteer request. It is set by loadRegionCity, by a
     * region match after a map move, and by the first location fix.
     */
    private Integer currentRegionId;   //当前市区域ID

    /**
     * Each row is a map parsed from the server's JSON array; bindMapData reads keys such as
     * Longitude, Latitude, JobID and TitleImage. reloadData clears both business lists, and only
     * the loader for the current type refills its own list, so the map draws volunteers plus rows
     * of the current type only.
     */
    private List<Map<String, Object>> mListJob;
    private List<Map<String, Object>> mListActivity;
    private List<Map<String, Object>> mListVolunteer;
    /**
     * True when the floating list layer sits at minFloatingTop (expanded) and false at
     * maxFloatingTop (collapsed); each tap on btnFloatingTop flips it.
     */
    private boolean dataListTop;    //列表是否到达顶部
    private ListView mListView;    //列表
    private TextView tvNoData;
    private TextView tvShowArea;
    private Button btnFloatingTop;  //向上浮动
    /**
     * Its top margin is animated between maxFloatingTop and minFloatingTop. noData hides it, and a
     * loader that gets rows shows it again.
     */
    private RelativeLayout viewFloatingLayer;   //向上浮动图层
    /**
     * Both values are top margins in pixels for viewFloatingLayer and are set once in
     * initControls.
     */
    private int maxFloatingTop;
    private int minFloatingTop;

    public MapView mMapView;    //地图视图
    private BaiduMap mBaiduMap;    //百度地图
    /**
     * Together with mLongitude, this is the point used for the volunteer request and for reverse
     * geocoding. It is set by loadRegionCity, by the first location fix and by each finished map
     * move.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * While true, the next updateLocation call recenters the map and reloads volunteers, then
     * clears it. The my-location button sets it again so that one more fix recenters.
     */
    private boolean isFirstLoc; // 是否首次定位
    /**
     * Chat identity of the volunteer whose marker was tapped last. Both fields are reset to null
     * before each volunteer lookup, so a stale identity never opens the friend screen for another
     * marker.
     */
    private String imUserID;
    private String imUserName;

    /**
     * 构造函数
     */
    public TabHomeLoader(Context context, View tabView, int winHeight, int tabHeight) {
        // The call order below matters. initControls creates sputil, nowCompany and the DAOs that
        // the later calls read, and initMap sets mBaiduMap, which loadRegionCity needs for
        // updateMapCenter.
        this.mContext = context;
        this.mTabView = tabView;
        this.mWinHeight = winHeight;
        this.mTabHeight = tabHeight;

        //控制初始化
        initControls();
        //地图初始化
        initMap();

        //加载数据（地市、公益工作）
        reloadData();
        // Runs after reloadData has only started its worker thread, so the company request and the
        // volunteer request run concurrently.
        loadRegionCity();
    }

    /**
     * 控制初始化
     */
    private void initControls() {
        // Created first because nowCompany and the stored city are both read from it.
        sputil = new SharedPreferencesUtil(mContext);
        // The constant is an Integer and is unboxed here; elsewhere the code compares it through
        // intValue().
        mDataType = EnumUtil.HomeDataType.公益工作; //首页默认为公益工作
        nowCompany = sputil.getLoginCompany();
        // Needed in pixels so that maxFloatingTop can place the collapsed layer just above the
        // base strip.
        mStatusBarHeight = CommonUtil.getStatusBarHeight(mContext);

        cityDao = new RegionCityDao(mContext);
        locDao = new LocationDao(mContext);
        jobDao = new CommonwealJobDao(mContext);
        activityDao = new ActivityDao(mContext);
        volunteerDao = new VolunteerDao(mContext);

        //城市选择
        tvShowArea = (TextView) mTabView.findViewById(R.id.tvShowArea);
        // The area text and the arrow icon next to it open the same picker with the same request
        // code.
        tvShowArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent newIntent = new Intent(mContext, CityPicker.class);
                // Both area views start the picker under Main.TO_SELECT_REGION. The result is
                // delivered to Main.instance, not to this class.
                Main.instance.startActivityForResult(newIntent, Main.TO_SELECT_REGION);
            }
        });
        mTabView.findViewById(R.id.imgAreaDirection).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent newIntent = new Intent(mContext, CityPicker.class);
                Main.instance.startActivityForResult(newIntent, Main.TO_SELECT_REGION);
            }
        });
        //数据类型选择
        TextView tvShowTitle = (TextView) mTabView.findViewById(R.id.tvShowTitle);
        // The title text and its arrow icon both open the data-type menu with the same request
        // code.
        tvShowTitle.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent newIntent = new Intent(mContext, TabHomeDataMenu.class);
                // The current type is passed as DataType, and the result returns to Main.instance
                // under Main.TO_SHOW_HOME_MENU.
                newIntent.putExtra("DataType", mDataType);
                Main.instance.startActivityForResult(newIntent, Main.TO_SHOW_HOME_MENU);
            }
        });
        mTabView.findViewById(R.id.imgTitleDirection).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent newIntent = new Intent(mContext, TabHomeDataMenu.class);
                newIntent.putExtra("DataType", mDataType);
                Main.instance.startActivityForResult(newIntent, Main.TO_SHOW_HOME_MENU);
            }
        });
        //我要发布
        mTabView.findViewById(R.id.tvPublish).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                publish();
            }
        });
        //列表
        mListView = (ListView) mTabView.findViewById(R.id.mListView);
        // The item ID is read from a view inside the row (tvJobID or tvActivityID), not from the
        // list data, so the adapters must fill those views.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops taps that come too soon after the previous one, so that one tap does not
                // open two detail screens.
                if (CommonUtil.isNotFastClick()) {
                    // Both job types keep their ID in tvJobID but open different detail screens;
                    // both activity types use tvActivityID.
                    if (mDataType == EnumUtil.HomeDataType.公益工作.intValue()) {
                        TextView tvJobID = (TextView) view.findViewById(R.id.tvJobID);
                        Intent newIntent = new Intent(mContext, CommonwealJobDetail.class);
                        newIntent.putExtra("JobID", tvJobID.getText());
                        mContext.startActivity(newIntent);
                    } else if (mDataType == EnumUtil.HomeDataType.活动通知.intValue()) {
                        TextView tvJobID = (TextView) view.findViewById(R.id.tvJobID);
                        Intent newIntent = new Intent(mContext, CommonwealJobDetail3.class);
                        newIntent.putExtra("JobID", tvJobID.getText());
                        mContext.startActivity(newIntent);
                    } else if (mDataType == EnumUtil.HomeDataType.紧急呼叫.intValue() || mDataType == EnumUtil.HomeDataType.捐赠信息.intValue()) {
                        TextView tvActivityID = (TextView) view.findViewById(R.id.tvActivityID);
                        // 2 for 紧急呼叫 and 3 for 捐赠信息, the same codes sent as activitytype in
                        // LoadActivityDataThread and as ActivityType in publish.
                        int actType = 0;
                        if (mDataType == EnumUtil.HomeDataType.紧急呼叫.intValue()) {
                            actType = 2;
                        } else if (mDataType == EnumUtil.HomeDataType.捐赠信息.intValue()) {
                            actType = 3;
                        }
                        Intent newIntent = new Intent(mContext, ActivityDetail.class);
                        newIntent.putExtra("ActivityID", tvActivityID.getText());
                        newIntent.putExtra("ActivityType", actType);
                        mContext.startActivity(newIntent);
                    }
                }
            }
        });

        //无数据提示
        tvNoData = (TextView) mTabView.findViewById(R.id.tvNoData);

        //底部基准坐标
        RelativeLayout rlBasePoint = (RelativeLayout) mTabView.findViewById(R.id.rlBasePoint);
        //浮动列表图层
        viewFloatingLayer = (RelativeLayout) mTabView.findViewById((R.id.viewFloatingLayer));
        RelativeLayout viewFloatingLayerTop = (RelativeLayout) mTabView.findViewById((R.id.viewFloatingLayerTop));
        //顶部导航
        RelativeLayout layoutTopBar = (RelativeLayout) mTabView.findViewById(R.id.layoutTopBar);

        //控制坐标
        RelativeLayout.LayoutParams layoutTopBarParams = new RelativeLayout.LayoutParams(layoutTopBar.getLayoutParams());
        RelativeLayout.LayoutParams rlBasePointParams = new RelativeLayout.LayoutParams(rlBasePoint.getLayoutParams());
        RelativeLayout.LayoutParams viewFloatingLayerTopParams = new RelativeLayout.LayoutParams(viewFloatingLayerTop.getLayoutParams());

        //设置最小和最大向上浮动距离（需要按表格的margin 或padding 定位）
        minFloatingTop = layoutTopBarParams.height;
        // Example: window 1920, tab bar 150, status bar 60, base strip 100 and layer header 80
        // give 1920-150-60-100-80 = 1530. The collapsed layer therefore starts 1530 px down, so
        // its header stays visible above the base strip.
        maxFloatingTop = mWinHeight - mTabHeight - mStatusBarHeight - rlBasePointParams.height - viewFloatingLayerTopParams.height;

        // The layer starts collapsed at maxFloatingTop, which matches dataListTop being false.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, maxFloatingTop, 0, 0);
        viewFloatingLayer.setLayoutParams(lp);

        dataListTop = false; //列表没有到达顶部
        btnFloatingTop = (Button) mTabView.findViewById(R.id.btnFloatingTop);
        btnFloatingTop.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The flag and the arrow icon are switched as soon as the animation starts, so
                // they describe the target position, not the current one.
                ValueAnimator varrAnim = null;
                if (dataListTop) { //固定图层已经到达顶部
                    varrAnim = ValueAnimator.ofInt(minFloatingTop, maxFloatingTop);
                    btnFloatingTop.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_arrow_list_up));
                    dataListTop = false;
                } else {
                    varrAnim = ValueAnimator.ofInt(maxFloatingTop, minFloatingTop);
                    btnFloatingTop.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_arrow_list_down));
                    dataListTop = true;
                }
                varrAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // The animator yields whole pixel values from the start to the end margin.
                        // Each frame installs fresh MATCH_PARENT/WRAP_CONTENT params carrying only
                        // that top margin.
                        int topNumb = (Integer) animator.getAnimatedValue();
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, topNumb, 0, 0);
                        viewFloatingLayer.setLayoutParams(lp);
                    }
                });
                // The slide between the two margins takes 800 ms in either direction.
                varrAnim.setDuration(800);
                varrAnim.start();
            }
        });
    }

    /**
     * 地图初始化
     */
    private void initMap() {
        // Set before the map exists so that the first updateLocation call centers on the device.
        isFirstLoc = true;
        mMapView = (MapView) mTabView.findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);   //隐藏放大缩小按钮
        mMapView.showScaleControl(true);    //显示比例尺
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);   //设置允许定位
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); //设置普通地图
        // NORMAL mode leaves the camera where it is when location data arrives. True enables the
        // direction arrow, and null keeps the SDK's default icon.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mBaiduMap.setMyLocationConfigeration(config);

        //地图单击事件
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes any open marker window, which complements the window's
                // own click handler.
                mBaiduMap.hideInfoWindow(); //关闭Marker详细信息
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });
        //地图触摸事件
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
            }
        });
        //百度地图移动结束事件
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // After any pan or zoom ends, the new center becomes the query point. The reverse
                // geocode then updates the region and reloads volunteers for that point.
                mLatitude = mapStatus.target.latitude;
                mLongitude = mapStatus.target.longitude;
                reverseGeocodeMapCenter();  //地图移动结束执行反地理编码去获取当前市区域。
            }
        });

        //我的位置
        mTabView.findViewById(R.id.imgCurrentLocation).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Re-arms the first-fix branch so that updateLocation recenters on the cached
                // position even after the first fix has passed.
                isFirstLoc = true;
                updateLocation();
            }
        });
        //按钮-放大缩小
        mTabView.findViewById(R.id.btnZoomIn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Steps one zoom level and clamps at the SDK maximum; for example, at level 20.5
                // with a maximum of 21, 21.5 becomes 21.
                float maxSize=mBaiduMap.getMaxZoomLevel();
                float newSize=mBaiduMap.getMapStatus().zoom+1;
                if(newSize>maxSize){
                    newSize=maxSize;
                }
                MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(newSize);
                mBaiduMap.animateMapStatus(msu);
            }
        });
        mTabView.findViewById(R.id.btnZoomOut).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Mirrors zoom-in, clamped at the SDK minimum; for example, at level 3.5 with a
                // minimum of 4, 2.5 becomes 4.
                float minSize=mBaiduMap.getMinZoomLevel();
                float newSize=mBaiduMap.getMapStatus().zoom-1;
                if(newSize<minSize){
                    newSize=minSize;
                }
                MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(newSize);
                mBaiduMap.animateMapStatus(msu);
            }
        });
    }

    /**
     * 加载地市数据
     */
    public void loadRegionCity() {
        // The full region list is cached for the city-name matching in reverseGeocodeMapCenter.
        regionCityList = cityDao.getAllModelList();

        //默认北京
        currentRegionId = 1001;
        //判断上次选择的地市
        try {
            String cityRegionID = sputil.getCityID();
            // A missing or non-numeric stored ID makes parseInt throw (for example null or "abc"),
            // and the exception is swallowed, so the default ID stays.
            currentRegionId = Integer.parseInt(cityRegionID);
        } catch (Exception ex) {
        }

        String cityName = sputil.getCityName();
        // The stored name and ID act as a pair: with no stored name, the ID falls back to the
        // default as well, even if an ID was stored.
        if (cityName != null && !cityName.equals("")) {
            tvShowArea.setText(cityName);
        } else {
            currentRegionId = 1001;
            tvShowArea.setText("北京");
        }

        //居中显示
        RegionCityModel regionCityModel = cityDao.getModelByID(currentRegionId);
        if (regionCityModel != null) {
            mLatitude = regionCityModel.getLatitude();
            mLongitude = regionCityModel.getLongitude();
            updateMapCenter(mLatitude, mLongitude);
            reloadVolunteerData();
        } else {
            mLatitude = 0;
            mLongitude = 0;
        }
    }

    /**
     * 地图移动结束，反地理编码获取当前市区域
     */
    private void reverseGeocodeMapCenter() {
        // 反地理编码
        GeoCoder mGeoCoder = GeoCoder.newInstance();
        // 设置反地理编码结果监听
        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Only reverse geocoding is requested here, so this forward-geocode callback has
                // no work to do.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址获取失败
                } else {
                    //详细地址获取成功
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址获取失败
                } else {
                    //详细地址获取成功
                    String cityName = result.getAddressDetail().city;
                    if (cityName == null || cityName.equals("")) {
                        //获取地址失败
                    } else {
                        //判断是否现在已经选择的地市
                        String tempCityName = sputil.getCityName();
                        // A match counts as a substring test. For example, geocoded "北京市" contains
                        // the stored "北京", so the region is kept; with no stored name, the region
                        // list is always searched.
                        boolean isContains = true;
                        if (tempCityName == null || tempCityName.equals("")) {
                            isContains = false;
                        } else {
                            isContains = cityName.contains(tempCityName);
                        }

                        // The first region whose name is contained in the geocoded city wins. Its
                        // ID and name are saved to preferences, applied to currentRegionId and
                        // shown; if no region matches, nothing changes.
                        if (isContains == false && regionCityList.size() > 0) {
                            //匹配地市
                            for (RegionCityModel rcm : regionCityList) {
                                // The region ID is turned into a string for preferences and parsed
                                // back for currentRegionId.
                                String regionCode = rcm.getRegionID().toString();
                                String regionName = rcm.getRegionName();
                                if (regionName != null && !regionName.equals("")) {
                                    if (cityName.contains(regionName)) {
                                        sputil.setCityID(regionCode);
                                        sputil.setCityName(regionName);
                                        currentRegionId = Integer.parseInt(regionCode);
                                        tvShowArea.setText(regionName);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs for every result, failures included, so volunteers are always reloaded for
                // the new center with whatever currentRegionId now holds.
                reloadVolunteerData();
            }
        });
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(new LatLng(mLatitude, mLongitude));
        mGeoCoder.reverseGeoCode(option);
    }

    /**
     * 更新/显示当前位置
     */
    public void updateLocation() {
        // Reads the last position stored through LocationDao. When nothing is stored, the map and
        // the region are left untouched.
        LocationInfoModel locationModel = locDao.getModel();
        if (locationModel != null) {
            double latitude = locationModel.getLatitude();
            double longitude = locationModel.getLongitude();
            float accuracy = locationModel.getRadius();
            float direction = locationModel.getDirection();
            // A negative heading is clamped to 0 before it reaches the SDK.
            direction = direction < 0 ? 0 : direction;

            // Any exception from building or setting the location data is swallowed, and the
            // first-fix branch below still runs.
            try {
                MyLocationData locData = new MyLocationData.Builder()
                        .latitude(latitude).longitude(longitude).accuracy(accuracy).direction(direction).build();
                mBaiduMap.setMyLocationData(locData);
            } catch (Exception e) {
            }

            // Only on a first fix does the region switch to the one stored with the location. The
            // map is then centered, the query point moved and volunteers reloaded.
            if (isFirstLoc) {
                currentRegionId = locationModel.getCityRegionID();
                tvShowArea.setText(locationModel.getCityRegionName());
                updateMapCenter(latitude, longitude);
                mLatitude = latitude;
                mLongitude = longitude;
                reloadVolunteerData();
                isFirstLoc = false;
            }
        }
    }

    /**
     * 更新地图中心
     */
    public void updateMapCenter(double latitude, double longitude) {
        // Always sets zoom 14 and jumps there without animation; the caller's coordinates are used
        // as given.
        LatLng cenpt = new LatLng(latitude, longitude);
        //定位地图到当前市区域
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14.0f).build();
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(u);
    }

    /**
     * 更新数据
     */
    public void reloadData() {
        // The dialog is hidden by the job or activity handler, or by the logout branch of
        // LoadCompanyInfoThread.
        CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_loading));
        if (mDataType == EnumUtil.HomeDataType.公益工作.intValue()) {
            TextView tvShowTitle = (TextView) mTabView.findViewById(R.id.tvShowTitle);
            tvShowTitle.setText("公益工作");
        } else if (mDataType == EnumUtil.HomeDataType.活动通知.intValue()) {
            TextView tvShowTitle = (TextView) mTabView.findViewById(R.id.tvShowTitle);
            tvShowTitle.setText("活动通知");
        } else if (mDataType == EnumUtil.HomeDataType.紧急呼叫.intValue()) {
            TextView tvShowTitle = (TextView) mTabView.findViewById(R.id.tvShowTitle);
            tvShowTitle.setText("紧急呼叫");
        } else if (mDataType == EnumUtil.HomeDataType.捐赠信息.intValue()) {
            TextView tvShowTitle = (TextView) mTabView.findViewById(R.id.tvShowTitle);
            tvShowTitle.setText("捐赠信息");
        }
        // Emptying both lists stops bindMapData, when the volunteer handler calls it before new
        // rows arrive, from drawing markers of the previous type.
        if (mListJob != null) {
            mListJob.clear();
        }
        if (mListActivity != null) {
            mListActivity.clear();
        }
        //加载企业、机构详细信息
        new Thread(new LoadCompanyInfoThread()).start();
    }

    /**
     * 数据更新 - 志愿者
     */
    private void reloadVolunteerData() {
        // Emptying the list makes a bindMapData run that happens before the new response arrives
        // draw no old volunteer markers.
        if (mListVolunteer != null) {
            mListVolunteer.clear();
        }
        new Thread(new LoadVolunteerThread()).start(); //加载地图志愿者
    }

    /**
     * 数据绑定
     */
    private void bindMapData() {
        //地图
        mBaiduMap.clear();
        //志愿者
        if ((mListVolunteer != null) && (mListVolunteer.size() > 0)) {
            for (int i = 0; i < mListVolunteer.size(); i++) {
                // A missing or non-numeric coordinate falls back to 0.0, and the marker is still
                // placed at that value.
                double dataLon = 0.0;
                try {
                    dataLon = Double.parseDouble(mListVolunteer.get(i).get("Longitude").toString());
                } catch (Exception e) {
                }
                double dataLat = 0.0;
                try {
                    dataLat = Double.parseDouble(mListVolunteer.get(i).get("Latitude").toString());
                } catch (Exception e) {
                }
                try {
                    //在地图上添加图标
                    View viewTitleImage = LayoutInflater.from(mContext).inflate(R.layout.tab_home_map_titleimage_item, null);
                    ImageView imgTitleImageBG = (ImageView) viewTitleImage.findViewById(R.id.imgTitleImageBG);
                    imgTitleImageBG.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.bg_gcoding_1));
                    // A row without UserID or HeadImage throws here, and the catch skips that row
                    // so that the other markers still load.
                    String dataID = mListVolunteer.get(i).get("UserID").toString();
                    String tempImgUrl = mListVolunteer.get(i).get("HeadImage").toString();

                    // Type 1 stands for volunteers and matches the volunteer branch of the marker
                    // click listener and the User image folder.
                    LoadMarkerImageThread request = new LoadMarkerImageThread(viewTitleImage, 1, dataID, dataLat, dataLon, tempImgUrl);
                    new Thread(request).start(); //加载图片流
                } catch (Exception ex) {
                }
            }
        }

        //公益工作
        if ((mListJob != null) && (mListJob.size() > 0)) {
            for (int i = 0; i < mListJob.size(); i++) {
                double dataLon = 0.0;
                try {
                    dataLon = Double.parseDouble(mListJob.get(i).get("Longitude").toString());
                } catch (Exception e) {
                }
                double dataLat = 0.0;
                try {
                    dataLat = Double.parseDouble(mListJob.get(i).get("Latitude").toString());
                } catch (Exception e) {
                }
                try {
                    //在地图上添加图标
                    View viewTitleImage = LayoutInflater.from(mContext).inflate(R.layout.tab_home_map_titleimage_item, null);
                    ImageView imgTitleImageBG = (ImageView) viewTitleImage.findViewById(R.id.imgTitleImageBG);
                    // Jobs and activities share the same marker background; volunteers use a
                    // different one.
                    imgTitleImageBG.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.bg_gcoding_2));
                    String dataID = mListJob.get(i).get("JobID").toString();
                    String tempImgUrl = mListJob.get(i).get("TitleImage").toString();

                    // Type 2 makes the marker click listener look the ID up in jobDao.
                    LoadMarkerImageThread request = new LoadMarkerImageThread(viewTitleImage, 2, dataID, dataLat, dataLon, tempImgUrl);
                    new Thread(request).start(); //加载图片流
                } catch (Exception ex) {
                }
            }
        }
        //活动
        if ((mListActivity != null) && (mListActivity.size() > 0)) {
            for (int i = 0; i < mListActivity.size(); i++) {
                double dataLon = 0.0;
                try {
                    dataLon = Double.parseDouble(mListActivity.get(i).get("Longitude").toString());
                } catch (Exception e) {
                }
                double dataLat = 0.0;
                try {
                    dataLat = Double.parseDouble(mListActivity.get(i).get("Latitude").toString());
                } catch (Exception e) {
                }
                try {
                    //在地图上添加图标
                    View viewTitleImage = LayoutInflater.from(mContext).inflate(R.layout.tab_home_map_titleimage_item, null);
                    ImageView imgTitleImageBG = (ImageView) viewTitleImage.findViewById(R.id.imgTitleImageBG);
                    imgTitleImageBG.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.bg_gcoding_2));
                    String dataID = mListActivity.get(i).get("ActivityID").toString();
                    String tempImgUrl = mListActivity.get(i).get("TitleImage").toString();

                    // Type 3 makes the marker click listener look the ID up in activityDao.
                    LoadMarkerImageThread request = new LoadMarkerImageThread(viewTitleImage, 3, dataID, dataLat, dataLon, tempImgUrl);
                    new Thread(request).start(); //加载图片流
                } catch (Exception ex) {
                }
            }
        }

        //标注点点击事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //marker的Title属性以英文逗号为分割符划分为两个部分（DataType, DataID）
                String[] strTypeID = marker.getTitle().split(",");
                if (strTypeID != null && strTypeID.length == 2) {
                    // Decides which DAO the ID is looked up in and which layout half is shown.
                    final int dataType = Integer.parseInt(strTypeID[0]);
                    final String dataID = strTypeID[1];

                    //在地图上方显示一个View
                    View viewInfo = LayoutInflater.from(mContext).inflate(R.layout.tab_home_map_info_item, null);
                    CircleImageView imgTitleImage = (CircleImageView) viewInfo.findViewById(R.id.imgTitleImage);
                    LinearLayout layoutInfo = (LinearLayout) viewInfo.findViewById(R.id.layoutInfo);
                    TextView tvInfoName = (TextView) viewInfo.findViewById(R.id.tvInfoName);
                    TextView tvInfoCompanyName = (TextView) viewInfo.findViewById(R.id.tvInfoCompanyName);

                    LinearLayout layoutUserInfo = (LinearLayout) viewInfo.findViewById(R.id.layoutUserInfo);
                    CircleImageView imgPartyImage = (CircleImageView) viewInfo.findViewById(R.id.imgPartyImage);
                    TextView tvPartyNameShort = (TextView) viewInfo.findViewById(R.id.tvPartyNameShort);
                    TextView tvUserCompanyName = (TextView) viewInfo.findViewById(R.id.tvUserCompanyName);
                    TextView tvUserShowName = (TextView) viewInfo.findViewById(R.id.tvUserShowName);

                    // The volunteer details come from the local cache that LoadVolunteerThread
                    // refilled, not from the marker's row map.
                    if (dataType == 1) {
                        imUserID = null;
                        imUserName = null;

                        VolunteerModel volunteerModel = volunteerDao.getModel(dataID);
                        if (volunteerModel != null) {
                            String tmpImgUrl = "http://test.img.charity.example/UploadFiles/User/" + volunteerModel.getHeadImage();
                            ImageManager.displayImage(imgTitleImage, tmpImgUrl, R.mipmap.default_useravatar);

                            tmpImgUrl = "http://test.img.charity.example/UploadFiles/Party/" + volunteerModel.getPartyImage();
                            ImageManager.displayImage(imgPartyImage, tmpImgUrl, R.mipmap.no_img);

                            tvPartyNameShort.setText(volunteerModel.getPartyNameShort());
                            if (!volunteerModel.getEnterpriseName().equals("")) {
                                tvUserCompanyName.setText(volunteerModel.getEnterpriseName());
                                tvUserCompanyName.setVisibility(View.VISIBLE);
                            }
                            // The display name follows a fixed order: skill type, then nickname,
                            // then user name, then volunteer code; if all four are empty, the text
                            // is left unset.
                            if (!volunteerModel.getSkillTypeName().equals("")) {
                                tvUserShowName.setText(volunteerModel.getSkillTypeName());
                            } else {
                                if (!volunteerModel.getNickname().equals("")) {
                                    tvUserShowName.setText(volunteerModel.getNickname());
                                } else if (!volunteerModel.getUserName().equals("")) {
                                    tvUserShowName.setText(volunteerModel.getUserName());
                                } else if (!volunteerModel.getVolunteerCode().equals("")) {
                                    tvUserShowName.setText(volunteerModel.getVolunteerCode());
                                }
                            }

                            // Saved on the fields so that the window's click handler, which runs
                            // later, can read them.
                            imUserID = volunteerModel.getIMUserID();
                            imUserName = volunteerModel.getIMUserName();
                        }

                        layoutUserInfo.setVisibility(View.VISIBLE);
                    } else if (dataType == 2) {
                        // jobDao holds only the rows from the latest job load, because that loader
                        // clears it before adding.
                        CommonwealJobModel mCommonwealJobModel = jobDao.getModel(dataID);
                        if (mCommonwealJobModel != null) {
                            String tmpImgUrl = "http://test.img.charity.example/UploadFiles/Commonweal/" + mCommonwealJobModel.getTitleImage();
                            ImageManager.displayImage(imgTitleImage, tmpImgUrl, R.mipmap.no_img);
                            tvInfoName.setText(mCommonwealJobModel.getJobName());
                            tvInfoCompanyName.setText(mCommonwealJobModel.getCompanyName());
                        }

                        layoutInfo.setVisibility(View.VISIBLE);
                    } else if (dataType == 3) {
                        ActivityModel mActivityModel = activityDao.getModel(dataID);
                        if (mActivityModel != null) {
                            String tmpImgUrl = "http://test.img.charity.example/UploadFiles/Activity/" + mActivityModel.getTitleImage();
                            ImageManager.displayImage(imgTitleImage, tmpImgUrl, R.mipmap.no_img);
                            tvInfoName.setText(mActivityModel.getActivityName());
                            tvInfoCompanyName.setText(mActivityModel.getCompanyName());
                        }

                        layoutInfo.setVisibility(View.VISIBLE);
                    }
                    // The click decision uses the marker's own type, but job and activity screens
                    // also depend on the current mDataType. With another type selected, a job tap
                    // opens nothing, and an activity tap sends ActivityType 0.
                    viewInfo.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (dataType == 1) {
                                // Without chat identity, for example when the volunteer was not in
                                // the cache, the tap only closes the window.
                                if (imUserID != null && imUserName != null) {
                                    Intent newIntent = new Intent(mContext, IMFriendInfo.class);
                                    newIntent.putExtra("UserIDFriend", dataID);
                                    newIntent.putExtra("IMUserIDFriend", imUserID);
                                    newIntent.putExtra("IMUserName", imUserName);
                                    mContext.startActivity(newIntent);
                                }
                            } else if (dataType == 2) {
                                if (mDataType == EnumUtil.HomeDataType.公益工作.intValue()) {
                                    Intent newIntent = new Intent(mContext, CommonwealJobDetail.class);
                                    newIntent.putExtra("JobID", dataID);
                                    mContext.startActivity(newIntent);
                                } else if (mDataType == EnumUtil.HomeDataType.活动通知.intValue()) {
                                    Intent newIntent = new Intent(mContext, CommonwealJobDetail3.class);
                                    newIntent.putExtra("JobID", dataID);
                                    mContext.startActivity(newIntent);
                                }
                            } else if (dataType == 3) {
                                int actType = 0;
                                if (mDataType == EnumUtil.HomeDataType.紧急呼叫.intValue()) {
                                    actType = 2;
                                } else if (mDataType == EnumUtil.HomeDataType.捐赠信息.intValue()) {
                                    actType = 3;
                                }
                                Intent newIntent = new Intent(mContext, ActivityDetail.class);
                                newIntent.putExtra("ActivityID", dataID);
                                newIntent.putExtra("ActivityType", actType);
                                mContext.startActivity(newIntent);
                            }
                            mBaiduMap.hideInfoWindow(); //关闭Marker详细信息
                        }
                    });
                    // Converting to a screen point and back gives the marker's own position again,
                    // so the window is anchored on the marker with a zero y-offset.
                    LatLng ll = marker.getPosition();
                    Point p = mBaiduMap.getProjection().toScreenLocation(ll);
                    LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                    //InfoWindow构造
                    InfoWindow infoWindow = new InfoWindow(viewInfo, llInfo, 0);
                    //显示InfoWindow
                    mBaiduMap.showInfoWindow(infoWindow);
                }
                // Returning true marks the tap as handled for the SDK.
                return true;
            }
        });
    }

    /**
     * 提示无数据
     */
    private void noData() {
        // Hides the list layer entirely; the next load that returns rows makes it visible again.
        viewFloatingLayer.setVisibility(View.GONE);
        if (mDataType == EnumUtil.HomeDataType.公益工作.intValue()) {
            tvNoData.setText("暂无公益工作数据");
        } else if (mDataType == EnumUtil.HomeDataType.活动通知.intValue()) {
            tvNoData.setText("暂无活动通知数据");
        } else if (mDataType == EnumUtil.HomeDataType.紧急呼叫.intValue()) {
            tvNoData.setText("暂无紧急呼叫数据");
        } else if (mDataType == EnumUtil.HomeDataType.捐赠信息.intValue()) {
            tvNoData.setText("暂无捐赠信息数据");
        }
    }

    /**
     * 我要发布
     */
    private void publish() {
        // Only a company whose authentication value is 1 can publish. Any other value sends the
        // user to CompanyInfo to complete the profile.
        if (nowCompany.getCompanyAuthentication().intValue() == 1) {
            if (mDataType == EnumUtil.HomeDataType.公益工作.intValue()) {
                Intent newIntent = new Intent(mContext, CommonwealJobEdit.class);
                // An empty ID tells the editor to create a new item; IsRePub 0 is sent only for
                // jobs.
                newIntent.putExtra("JobID", "");
                newIntent.putExtra("IsRePub", 0);
                mContext.startActivity(newIntent);
            } else if (mDataType == EnumUtil.HomeDataType.活动通知.intValue()) {
                Intent newIntent = new Intent(mContext, CommonwealJobEdit3.class);
                newIntent.putExtra("JobID", "");
                mContext.startActivity(newIntent);
            } else if (mDataType == EnumUtil.HomeDataType.紧急呼叫.intValue()) {
                Intent newIntent = new Intent(mContext, ActivityEdit.class);
                newIntent.putExtra("ActivityID", "");
                // The same ActivityEdit screen serves both activity kinds, told apart by
                // ActivityType 2 or 3.
                newIntent.putExtra("ActivityType", 2);
                mContext.startActivity(newIntent);
            } else if (mDataType == EnumUtil.HomeDataType.捐赠信息.intValue()) {
                Intent newIntent = new Intent(mContext, ActivityEdit.class);
                newIntent.putExtra("ActivityID", "");
                newIntent.putExtra("ActivityType", 3);
                mContext.startActivity(newIntent);
            }
        } else {
            Intent newIntent = new Intent(mContext, CompanyInfo.class);
            mContext.startActivity(newIntent);
        }
    }

    /**
     * 线程 - 访问地址读取数据流
     */
    private class LoadMarkerImageThread implements Runnable {
        /**
         * Rendered into the marker icon once the download has finished.
         */
        private View mViewTitleImage = null; //视图
        /**
         * These fields shadow the outer mLatitude and mLongitude. Inside this class the
         * handler places the marker at this item's own coordinates and tags it with the marker
         * type (1 volunteer, 2 job, 3 activity), not with the home list type.
         */
        private int mMarkerType;
        private String mDataID;
        private double mLatitude;
        private double mLongitude;
        private String mImageName;

        /**
         * Written on the worker thread and read in the handler after sendMessage. A null value
         * means the download or decode produced nothing, and then no marker is added.
         */
        private Bitmap bitmap = null; //图片
        /**
         * Bound to the looper of the thread that builds this runnable, which is the thread running
         * bindMapData, so the overlay is added there rather than on the worker.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // When the bitmap is null, the row simply gets no marker, and the message is still
                // consumed.
                if (bitmap != null) {
                    CircleImageView imgTitleImage = (CircleImageView) mViewTitleImage.findViewById(R.id.imgTitleImage);
                    imgTitleImage.setImageBitmap(bitmap);
                    //生成Marker图片
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(mViewTitleImage);
                    //定义Maker坐标点
                    LatLng point = new LatLng(mLatitude, mLongitude);
                    //构建MarkerOption，用于在地图上添加Marker
                    MarkerOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(9).draggable(true);
                    //在地图上添加Marker，并显示
                    Marker marker = (Marker) mBaiduMap.addOverlay(option);
                    // The marker click listener splits on this comma, so the type must come first
                    // and the ID must not contain a comma.
                    marker.setTitle(mMarkerType + "," + mDataID);  //以英文逗号为分割符存储数据类型和数据ID
                }
                return false;
            }
        });

        /**
         * 参数构造
         *
         * @param viewTitleImage 顶部image
         */
        public LoadMarkerImageThread(View viewTitleImage, int dataType, String dataID, double latitude, double longitude, String imageName) {
            mViewTitleImage = viewTitleImage;
            mMarkerType = dataType;
            mDataID = dataID;
            mLatitude = latitude;
            mLongitude = longitude;
            mImageName = imageName;
        }

        @Override
        public void run() {
            try {
                URL url = null;
                // The marker type picks the image folder. Any other type leaves url null, so
                // nothing is downloaded and no marker is added.
                if (mMarkerType == 1) {
                    url = new URL("http://test.img.charity.example/UploadFiles/User/" + mImageName);
                } else if (mMarkerType == 2) {
                    url = new URL("http://test.img.charity.example/UploadFiles/Commonweal/" + mImageName);
                } else if (mMarkerType == 3) {
                    url = new URL("http://test.img.charity.example/UploadFiles/Activity/" + mImageName);
                }
                if (url != null) {
                    try {
                        // Used both as the buffer size of the two streams and as the size of each
                        // read chunk.
                        int readlen = 3072;
                        //读取流
                        InputStream in = new BufferedInputStream(url.openStream(), readlen);
                        //写入内存
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        BufferedOutputStream bos1 = new BufferedOutputStream(bos, readlen);
                        int len;
                        byte[] buff = new byte[readlen];//每次读取readlen字节，然后写入内存中。
                        // Copies the whole response into memory in chunks, so that the bytes can
                        // be decoded from a byte array.
                        while ((len = in.read(buff)) != -1) {
                            bos1.write(buff, 0, len);
                        }
                        bos1.flush();

                        byte[] data = bos.toByteArray(); //获取内存数据二进制
                        //显示网络上的图片
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // Decodes at 1/8 of each dimension, so an 800x600 image becomes 100x75,
                        // which is enough for a marker icon.
                        opt.inSampleSize = 8;   //压缩图片，越大画面越小
                        ByteArrayInputStream byis = new ByteArrayInputStream(data);
                        // decodeStream returns null for bytes it cannot decode, which leaves
                        // bitmap null and means no marker.
                        bitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(byis, null, opt)).get();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }

            //发消息
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }

    /**
     * 加载数据线程 - 用户志愿者
     */
    private class LoadVolunteerThread implements Runnable {
        /**
         * 处理回调消息
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String retInfo = (String) msg.obj;
                // The cache is emptied first, so after an empty response it holds no volunteers
                // and marker lookups find nothing.
                volunteerDao.deleteAll();

                if (!retInfo.equals("")) {
                    // The response is parsed twice: beans fill the DAO used by marker clicks, and
                    // maps feed the marker loop in bindMapData.
                    List<VolunteerModel> volunteerList = FastJsonUtil.getJsonToListBean(retInfo, VolunteerModel.class);
                    if (volunteerList != null && volunteerList.size() > 0) {
                        volunteerDao.addList(volunteerList);
                    }

                    mListVolunteer = FastJsonUtil.getJsonToListMap(retInfo);
                }

                //绑定地图
                bindMapData();

                return false;
            }
        });

        @Override
        public void run() {
            //创建属性集合
            Map<String, Object> property = new HashMap<String, Object>();
            //封装属性
            property.put("regionid", String.valueOf(currentRegionId));
            property.put("latitude", String.valueOf(mLatitude));
            property.put("longitude", String.valueOf(mLongitude));

            //访问HTTP
            String retInfo = HttpUtil.getJSONArrayByPost("GET_HOME_VOLUNTEER_MAP_DATA", property, EnumUtil.AuthenticationType.普通认证);

            //发送消息进行回调
            Message msg = Message.obtain();
            msg.obj = retInfo;
            handler.sendMessage(msg);
        }
    }

    /**
     * 加载数据 - 公益工作
     */
    private class LoadCommonwealJobDataThread implements Runnable {
        /**
         * 处理回调消息
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String retInfo = (String) msg.obj;
                // Clearing before adding keeps jobDao in step with the current list, which the
                // marker click lookup relies on.
                jobDao.deleteAll();

                if (!retInfo.equals("")) {
                    List<CommonwealJobModel> jobList = FastJsonUtil.getJsonToListBean(retInfo, CommonwealJobModel.class);
                    if (jobList != null && jobList.size() > 0) {
                        jobDao.addList(jobList);
                    }

                    mListJob = FastJsonUtil.getJsonToListMap(retInfo);
                    if (mListJob != null && mListJob.size() > 0) {
                        // Uses the same business type code as the request (1 or 3), so the adapter
                        // formats rows for the type that was loaded.
                        int businessType = 1; //公益工作
                        if (mDataType == EnumUtil.HomeDataType.活动通知.intValue()) {
                            businessType = 3; //活动通知
                        }
                        CommonwealJobAdapter myAdapter = new CommonwealJobAdapter(mContext, mListJob, businessType);
                        mListView.setAdapter(myAdapter);
                        viewFloatingLayer.setVisibility(View.VISIBLE);
                        tvNoData.setText("");
                    } else {
                        // Both an empty row list and an empty response show the "no data" message
                        // for the current type.
                        noData();
                    }
                } else {
                    noData();
                }

                //绑定地图
                bindMapData();

                //隐藏加载框
                CommonUtil.hideLoadingDialog();

                return false;
            }
        });

        @Override
        public void run() {
            //创建属性集合
            Map<String, Object> property = new HashMap<String, Object>();
            //封装属性
            property.put("companyid", nowCompany.getCompanyID());
            // Any type other than 活动通知 is requested as business type 1.
            if (mDataType == EnumUtil.HomeDataType.活动通知.intValue()) {
                property.put("businesstype", 3); //活动通知
            } else {
                property.put("businesstype", 1); //公益工作
            }

            //访问HTTP
            String retInfo = HttpUtil.getJSONArrayByPost("GET_HOME_COMMONWEAL_JOB", property, EnumUtil.AuthenticationType.普通认证);

            //发送消息进行回调
            Message msg = Message.obtain();
            msg.obj = retInfo;
            handler.sendMessage(msg);
        }
    }

    /**
     * 加载数据 - 紧急呼叫或捐赠信息
     */
    private class LoadActivityDataThread implements Runnable {
        /**
         * 处理回调消息
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String retInfo = (String) msg.obj;
                // Clearing before adding keeps activityDao in step with the current list, which
                // the marker click lookup relies on.
                activityDao.deleteAll();

                if (!retInfo.equals("")) {
                    List<ActivityModel> activityList = FastJsonUtil.getJsonToListBean(retInfo, ActivityModel.class);
                    if (activityList != null && activityList.size() > 0) {
                        activityDao.addList(activityList);
                    }

                    mListActivity = FastJsonUtil.getJsonToListMap(retInfo);
                    if (mListActivity != null && mListActivity.size() > 0) {
                        // The same adapter serves both 紧急呼叫 and 捐赠信息; the server response already
                        // holds only the requested activity type.
                        ActivityHomeAdapter myAdapter = new ActivityHomeAdapter(mContext, mListActivity);
                        mListView.setAdapter(myAdapter);
                        viewFloatingLayer.setVisibility(View.VISIBLE);
                        tvNoData.setText("");
                    } else {
                        noData();
                    }
                } else {
                    noData();
                }

                //绑定地图
                bindMapData();

                //隐藏加载框
                CommonUtil.hideLoadingDialog();

                return false;
            }
        });

        @Override
        public void run() {
            //创建属性集合
            Map<String, Object> property = new HashMap<String, Object>();
            //封装属性
            property.put("companyid", nowCompany.getCompanyID());
            // With any other data type, activitytype is left out of the request.
            if (mDataType == EnumUtil.HomeDataType.紧急呼叫.intValue()) {
                property.put("activitytype", 2); //紧急呼叫
            } else if (mDataType == EnumUtil.HomeDataType.捐赠信息.intValue()) {
                property.put("activitytype", 3); //捐赠信息
            }

            //访问HTTP
            String retInfo = HttpUtil.getJSONArrayByPost("GET_HOME_ACTIVITY", property, EnumUtil.AuthenticationType.普通认证);

            //发送消息进行回调
            Message msg = Message.obtain();
            msg.obj = retInfo;
            handler.sendMessage(msg);
        }
    }

    /**
     * 线程 - 加载数据（企业机构详细信息）
     */
    private class LoadCompanyInfoThread implements Runnable {
        /**
         * 处理回调消息
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String retInfo = (String) msg.obj;
                if (!retInfo.equals("")) {
                    // A response that fails to parse leaves the stored login as it was, and
                    // nowCompany is still reloaded from preferences.
                    CompanyUserInfoModel ret = FastJsonUtil.getJsonBean(retInfo, CompanyUserInfoModel.class);
                    if (ret != null) {
                        sputil.saveLoginUser(ret);
                    }
                    nowCompany = sputil.getLoginCompany();

                    // The loader for the current type starts only here, after nowCompany has been
                    // refreshed, so its companyid comes from the new data.
                    if (mDataType == EnumUtil.HomeDataType.公益工作.intValue() || mDataType == EnumUtil.HomeDataType.活动通知.intValue()) {
                        new Thread(new LoadCommonwealJobDataThread()).start();
                    } else if (mDataType == EnumUtil.HomeDataType.紧急呼叫.intValue() || mDataType == EnumUtil.HomeDataType.捐赠信息.intValue()) {
                        new Thread(new LoadActivityDataThread()).start();
                    }
                } else { //重新登录
                    // An empty response counts as invalid company data: the dialog is hidden, the
                    // login is cleared, other activities are finished, the logout screen is shown
                    // and Main itself is finished.
                    CommonUtil.hideLoadingDialog();

                    sputil.clearLoginUser();
                    BaseApplication.finishExeptMain();
                    Intent newIntent = new Intent(mContext, AppLogout.class);
                    newIntent.putExtra("LogoutInfo", "机构信息有误，请重新登录");
                    mContext.startActivity(newIntent);
                    Main.instance.finish();
                }
                return false;
            }
        });

        @Override
        public void run() {
            //创建属性集合
            Map<String, Object> property = new HashMap<String, Object>();
            //封装属性
            property.put("companyid", nowCompany.getCompanyID());
            property.put("companyuserid", nowCompany.getCompanyUserID());

            //访问HTTP
            String retInfo = HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO", property, EnumUtil.AuthenticationType.普通认证);

            //发送消息进行回调
            Message msg = Message.obtain();
            msg.obj = retInfo;
            handler.sendMessage(msg);
        }
    }
}
