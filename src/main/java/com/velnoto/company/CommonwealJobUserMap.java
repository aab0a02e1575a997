/*
 * Shows a map of the user records returned for one job ID and lets the viewer open a user's
 * profile from a marker. onCreate calls initControls before loadData, because the loader's handler
 * uses volunteerDao and mBaiduMap, which initControls sets up. LoadCommonwealJobUserThread fetches
 * the records off the main thread, then replaces the local volunteer store with them. It then
 * starts one LoadMarkerImageThread per record, and each of these adds an avatar marker titled with
 * the user's ID. Tapping a marker looks that ID up in the store to fill an info window, and the
 * shared imUserID and imUserName fields carry the IM identifiers from that tap to the window's
 * click handler.
 */
package com.velnoto.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.velnoto.company.controls.CircleImageView;
import com.velnoto.company.dao.VolunteerDao;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.idao.IVolunteerDao;
import com.velnoto.company.model.VolunteerModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;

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

public class CommonwealJobUserMap extends BaseActivity {

    private String JobID;
    /**
     * Set in onCreate and used as the Context by listeners, inflaters and the DAO, so it must be
     * assigned before initControls runs.
     */
    public static CommonwealJobUserMap instance = null;

    private IVolunteerDao volunteerDao;
    /**
     * Written when a marker is tapped and read when its info window is clicked, so both fields
     * always hold the values of the most recently tapped marker.
     */
    private String imUserID;
    private String imUserName;

    //地图相关
    public MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_user_map);
        // Assigned before initControls because that method passes instance to VolunteerDao and
        // LayoutInflater.
        instance = this;

        initControls();
        loadData();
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
        // Turns off the location layer before the map view is destroyed, while mBaiduMap is still
        // usable.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        super.onDestroy();
    }


    /**
     * 初始化控件
     */
    private void initControls(){
        Intent intent = getIntent();
        JobID = intent.getStringExtra("JobID");
        String lo = intent.getStringExtra("ChildLongitude");
        String la = intent.getStringExtra("ChildLatitude");
        // A missing extra yields 0, which selects the work-map title; only 3 selects the
        // activity-map title.
        int businessType = intent.getIntExtra("BusinessType", 0);

        volunteerDao = new VolunteerDao(instance);
        TextView mTextView = (TextView) findViewById(R.id.tvTitle);
        if (businessType==3){
            mTextView.setText("活动地图");
        }else{
            mTextView.setText("工作地图");
        }

        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(true);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL,
                true, null);
        mBaiduMap.setMyLocationConfigeration(config);

        //设置地图初始缩放级别和中心/坐标点
        double lat = 0;
        double lng = 0;
        // A null or non-numeric extra makes parseDouble throw, and the exception is swallowed, so
        // the coordinate stays 0.
        try {
            lat = Double.parseDouble(la);
        }catch (Exception ex){}
        try {
            lng = Double.parseDouble(lo);
        }catch (Exception ex){}
        // The map is centred only when both values are positive: for example, 31.2 and 121.5
        // centre at zoom 14 there, while missing, zero or negative coordinates keep the SDK's
        // default view.
        if (lat>0 && lng>0){
            LatLng mLatLng = new LatLng(lat, lng);
            MapStatus mMapStatus = new MapStatus.Builder().target(mLatLng).zoom(14).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }

        //监听地图点击事件
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地图上的经纬度坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                //隐藏弹窗
                mBaiduMap.hideInfoWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param poi 点击的 poi 信息
             */
            @Override
            public void onMapPoiClick(MapPoi poi) {

            }
        });
        //监听地图触摸事件
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });
        //监听地图状态改变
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
            }
        });
        //监听Marker点击事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // The title holds the user ID that LoadMarkerImageThread sets on each avatar
                // marker; markers with no title are ignored.
                final String dataId = marker.getTitle();
                if (dataId != null && !dataId.equals("")) {
                    View mViewUserInfo = LayoutInflater.from(instance).inflate(R.layout.commonweal_job_user_map_info_item, null);
                    CircleImageView civUserImage = (CircleImageView) mViewUserInfo.findViewById(R.id.imgHeadImage);
                    CircleImageView civPartyImage = (CircleImageView) mViewUserInfo.findViewById(R.id.imgPartyImage);
                    TextView tvPartyName = (TextView) mViewUserInfo.findViewById(R.id.tvPartyNameShort);
                    TextView tvCompanyName = (TextView) mViewUserInfo.findViewById(R.id.tvUserCompanyName);
                    TextView tvUserName = (TextView) mViewUserInfo.findViewById(R.id.tvUserShowName);
                    // Cleared first so a user who is not found in the local store cannot inherit
                    // the IM identifiers of a previously tapped marker.
                    imUserID = null;
                    imUserName = null;

                    VolunteerModel userModel = volunteerDao.getModel(dataId);
                    if (userModel!=null) {
                        ImageManager.displayImage(civUserImage, "http://test.img.example/UploadFiles/User/" + userModel.getHeadImage(), R.mipmap.default_useravatar);
                        ImageManager.displayImage(civPartyImage, "http://test.img.example/UploadFiles/Party/" + userModel.getPartyImage(), R.mipmap.no_img);
                        tvPartyName.setText(userModel.getPartyNameShort());
                        // The company line is only filled and made visible when the name is
                        // non-empty; otherwise it keeps the layout's default visibility.
                        if (!userModel.getEnterpriseName().equals("")){
                            tvCompanyName.setText(userModel.getEnterpriseName());
                            tvCompanyName.setVisibility(View.VISIBLE);
                        }
                        // The display name falls back in order from user name to nickname to
                        // volunteer code; if all three are empty, the layout's text remains.
                        if (!userModel.getUserName().equals("")) {
                            tvUserName.setText(userModel.getUserName());
                        }else if (!userModel.getNickname().equals("")) {
                            tvUserName.setText(userModel.getNickname());
                        }else if (!userModel.getVolunteerCode().equals("")) {
                            tvUserName.setText(userModel.getVolunteerCode());
                        }
                        imUserID = userModel.getIMUserID();
                        imUserName = userModel.getIMUserName();
                    }

                    mViewUserInfo.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // The profile screen opens only when the store supplied both IM
                            // identifiers, but the window is hidden on every click.
                            if (imUserID != null && imUserName != null) {
                                Intent _intent = new Intent(instance, IMFriendInfo.class);
                                _intent.putExtra("UserIDFriend", dataId);
                                _intent.putExtra("IMUserIDFriend", imUserID);
                                _intent.putExtra("IMUserName", imUserName);
                                instance.startActivity(_intent);
                            }
                            mBaiduMap.hideInfoWindow();
                        }
                    });

                    // Converts the marker position to a screen point and back through the current
                    // projection, and anchors the info window there with no vertical offset.
                    LatLng _position = marker.getPosition();
                    Projection projection = mBaiduMap.getProjection();
                    Point _point = projection.toScreenLocation(_position);
                    LatLng _loc = projection.fromScreenLocation(_point);

                    InfoWindow mInfoWindow = new InfoWindow(mViewUserInfo, _loc, 0);
                    //显示InforWindow
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
                // Returning true consumes the tap for every marker, including untitled ones.
                return true;
            }
        });

        // 放大
        findViewById(R.id.btnZoomIn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                float maxZoom = mBaiduMap.getMaxZoomLevel();
                // Adds one level and clamps it to the maximum: at zoom 20.5 with a maximum of 21,
                // the target is 21, not 21.5.
                float levelValue = mBaiduMap.getMapStatus().zoom + 1;
                MapStatusUpdate mapStatusUpdate =
                        MapStatusUpdateFactory.zoomTo(levelValue > maxZoom ? maxZoom : levelValue);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            }
        });
        // 缩小
        findViewById(R.id.btnZoomOut).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                float minZoom = mBaiduMap.getMinZoomLevel();
                // Subtracts one level and clamps it to the minimum, so repeated taps stop at the
                // lowest zoom.
                float levelValue = mBaiduMap.getMapStatus().zoom - 1;
                MapStatusUpdate mapStatusUpdate =
                        MapStatusUpdateFactory.zoomTo(levelValue < minZoom ? minZoom : levelValue);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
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
     * 加载数据
     */
    private void loadData(){
        // The dialog shown here is dismissed by the loader's handler once the response has been
        // processed.
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));
        //读取报名用户的地图点
        new Thread(new LoadCommonwealJobUserThread()).start();
    }

    /**
     * 获取报名用户数据
     */
    private class LoadCommonwealJobUserThread implements Runnable {
        /**
         * Created in a field initialiser, so it binds to the looper of the thread that constructs
         * the runnable, which is the main thread in loadData; handleMessage therefore runs on the
         * UI thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = (String) msg.obj;

                // The store is cleared before it is refilled, so it holds only this response's
                // users; it is also left empty when the response is an empty string.
                volunteerDao.deleteAll();
                if (!result.equals("")) {
                    //格式化json
                    List<VolunteerModel> ModelList = FastJsonUtil.getJsonToListBean(result, VolunteerModel.class);
                    // Models are stored only when parsing yields at least one; marker lookups in
                    // onMarkerClick depend on this store.
                    if (ModelList != null && ModelList.size() > 0) {
                        volunteerDao.addList(ModelList);
                    }

                    // The same JSON is parsed a second time as maps, to read the coordinate, ID
                    // and image keys for the markers.
                    List<Map<String,Object>> Result = FastJsonUtil.getJsonToListMap(result);
                    if (Result != null && Result.size() > 0) {
                        for (int i=0; i<Result.size(); i++) {
                            // A missing or non-numeric coordinate leaves 0, so that user's marker
                            // is placed at latitude or longitude 0.
                            double Longitude= 0;
                            double Latitude = 0;
                            try {
                                Longitude = Double.parseDouble(Result.get(i).get("Longitude").toString());
                            }catch (Exception ex){}
                            try {
                                Latitude = Double.parseDouble(Result.get(i).get("Latitude").toString());
                            }catch (Exception ex){}
                            // If UserID or HeadImage is absent, toString throws, and the catch
                            // skips only that user's marker.
                            try {
                                //创建用户图标
                                View mViewTitleImage = LayoutInflater.from(instance).inflate(R.layout.tab_home_map_titleimage_item, null);
                                ImageView imgTitleImageBG = (ImageView) mViewTitleImage.findViewById(R.id.imgTitleImageBG);
                                // The background image is set before the view is handed to the
                                // image thread, which later snapshots the whole view as the marker
                                // icon.
                                imgTitleImageBG.setImageDrawable(getResources().getDrawable(R.mipmap.bg_gcoding_1));

                                //读取用户头像
                                new Thread(new LoadMarkerImageThread(
                                        mViewTitleImage,
                                                Result.get(i).get("UserID").toString(),
                                                Latitude,
                                                Longitude,
                                                Result.get(i).get("HeadImage").toString()))
                                                .start();

                            }catch (Exception ex){}
                        }
                    }
                }else{
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }
                // The dialog closes once the image threads have been started, so markers may still
                // appear after it is gone.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            // The request carries the job ID from the intent under the key jobid, and the result
            // string is passed unchanged to the main-thread handler.
            Map<String, Object> map = new HashMap<>();
            map.put("jobid", JobID);
            String result = HttpUtil.getJSONArrayByPost(
                    "GET_COMMONWEAL_JOB_SIGNUP_USER_MAP",
                    map, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * 读取用户头像
     */
    private class LoadMarkerImageThread implements Runnable {
        /**
         * The view, ID, coordinates and image name are fixed at construction; bitmap is written by
         * run and read by the handler after run posts its message.
         */
        private View mViewTitleImage = null;
        private String mDataID;
        private double mLatitude;
        private double mLongitude;
        private String mImageName;
        private Bitmap bitmap = null;

        /**
         * Constructed while the outer handler runs on the main thread, so this handler also
         * delivers on the main thread, where overlays may be added.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // A marker is added only when decoding produced a bitmap, so a user whose avatar
                // fails to download gets no marker.
                if (bitmap != null) {
                    CircleImageView imgTitleImage = (CircleImageView) mViewTitleImage.findViewById(R.id.imgTitleImage);
                    imgTitleImage.setImageBitmap(bitmap);

                    // The icon is a snapshot of the view taken after the avatar is set, so later
                    // changes to the view do not affect the marker.
                    BitmapDescriptor titleImgBitmap = BitmapDescriptorFactory.fromView(mViewTitleImage);
                    LatLng mLatLng = new LatLng(mLatitude, mLongitude);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(mLatLng)
                            .icon(titleImgBitmap)
                            .zIndex(9)
                            .draggable(true);
                    Marker mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
                    // The user ID is stored as the title so onMarkerClick can look the user up in
                    // the local store.
                    mMarker.setTitle(mDataID);
                }
                return false;
            }
        });

        public LoadMarkerImageThread(View viewTitleImage, String dataID, double latitude,
                                    double longitude, String imageName) {
            mViewTitleImage = viewTitleImage;
            mDataID = dataID;
            mLatitude = latitude;
            mLongitude = longitude;
            mImageName = imageName;
        }

        @Override
        public void run() {
            URL url;
            try {
                url = new URL("http://test.img.example/UploadFiles/User/" + mImageName);
                BufferedInputStream bis = null;
                try {
                    // The download is copied through 3 KB buffers into memory before decoding, and
                    // bis is closed in the finally block whether or not the copy succeeds.
                    bis = new BufferedInputStream(url.openStream(), 3 * 1024);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BufferedOutputStream bos = new BufferedOutputStream(baos, 3 * 1024);
                    byte[] buf = new byte[3 * 1024];
                    int len;
                    while ((len = bis.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    bos.flush();

                    byte[] b = baos.toByteArray();

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A sample size of 8 decodes at one eighth of the width and height: an 800×800
                    // avatar becomes 100×100, which cuts memory use by a factor of 64.
                    opts.inSampleSize = 8;
                    InputStream _is = new ByteArrayInputStream(b);
                    // The soft reference is read back at once, so bitmap holds a strong reference
                    // until the handler uses it.
                    SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(
                            BitmapFactory.decodeStream(_is, null, opts));
                    bitmap = softRef.get();
                } catch (IOException ignored) {
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }catch (Exception ex){}

            // The message is sent whether or not the download succeeded; the handler decides by
            // checking bitmap.
            Message m = Message.obtain();
            handler.sendMessage(m);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes this screen and consumes the event; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
