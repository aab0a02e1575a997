/*
 * Hosts the two-tab main screen: a ViewPager holding a home page and an account page, each driven
 * by its own loader, plus a confirm button shown only on the home tab. Creating the screen starts
 * a chain of workers. The init-info worker fetches GET_SYS_INIT_INFO, and its UI-thread callback
 * sets RefreshTime and starts the polling worker, which loops every RefreshTime seconds until
 * onDestroy sets isPollStopped. Once storage permission is granted, the Baidu location client
 * starts, and each valid fix is matched to a local city region and saved as the single stored
 * location row. onResume sends the user to the login screen when no recipient is stored; otherwise
 * it reloads the home tab.
 */
package com.velnoto.company;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.dao.LocationDao;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.RegionProvinceDao;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.idao.ILocationDao;
import com.velnoto.company.idao.IRegionCityDao;
import com.velnoto.company.idao.IRegionProvinceDao;
import com.velnoto.company.model.LocationInfoModel;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.model.RegionCityModel;
import com.velnoto.company.model.RegionProvinceModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;
import com.velnoto.company.utils.permission.EasyPermission;
import com.velnoto.company.utils.permission.PermissionResultCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领队主页面
 */
public class RecipientMain extends BaseActivity implements PermissionResultCallBack {

    /**
     * Static reference set in onCreate and used as the Context for loaders, DAOs, dialogs and
     * toasts.
     */
    public static RecipientMain instance = null;

    // 选择预安置时间
    public final static int TO_SELECT_PREINSTALL_TIME = 2;

    private boolean isTab1Click;
    private int currIndex = 0; // 当前页卡编号
    private ImageView imgTab0;
    private ImageView imgTab1;
    private TextView tvTab0;
    private TextView tvTab1;
    private View viewTab0;
    private View viewTab1;
    private RelativeLayout layoutSureRecipient;
    private ViewPager pagerTab;
    private SharedPreferencesUtil spUtil;
    private RecipientInfoModel nowRecipient;
    private TabRecipientHomeLoader homeLoader;
    private TabRecipientAccountCenterLoader accountCenterLoader;
    /**
     * Polling interval in seconds. It is 60 by default, is replaced by the server's RefreshTime
     * when that value parses, and is read by the polling loop on each pass.
     */
    private int RefreshTime;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * tip.
     */
    private long ExitTime;  //记录按下退出按钮的时间
    /**
     * Set when the settings dialog opens, so repeated failure callbacks show it only once;
     * requestPermission resets it.
     */
    private boolean permissionDialogIsShow;

    /**
     * Written on the UI thread in onDestroy and read by the polling worker; volatile makes that
     * write visible to the worker thread.
     */
    private volatile boolean isPollStopped;

    //百度定位
    private LocationClient mLocClient;
    private IRegionCityDao cityDao;
    private IRegionProvinceDao provinceDao;
    private ILocationDao locDao;
    /**
     * Loaded once in onCreate and scanned on every location fix that needs a region lookup.
     */
    private List<RegionCityModel> regionCityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recipient_main);

        instance = this;
        spUtil = new SharedPreferencesUtil(instance);

        // Read before the workers start; LoadInitInfoThread skips its request entirely when this
        // is null.
        nowRecipient = spUtil.getLoginRecipient();
        RefreshTime = 60;

        locDao = new LocationDao(instance);
        cityDao = new RegionCityDao(instance);
        provinceDao = new RegionProvinceDao(instance);

        this.initTab();

        // 获取初始化信息（回调后开始获取最新消息）
        new Thread(new LoadInitInfoThread()).start();

        // 城市区域列表，用于匹配定位城市
        regionCityList = cityDao.getAllModelList();

        // viewTab0 and viewTab1 are inflated by initTab above, so these loaders must be created
        // after that call.
        homeLoader = new TabRecipientHomeLoader(instance, viewTab0);
        accountCenterLoader = new TabRecipientAccountCenterLoader(instance, viewTab1);

        // 确认切换首页或者“我”按钮是否点击
        this.isTab1Click = false;

        // 申请权限
        this.requestPermission();
    }

    @Override
    protected void onResume() {
        //关闭前几个页面
        BaseApplication.finishExeptRecipientMain();

        // The recipient is re-read on every resume. With no recipient the login screen opens;
        // otherwise the home tab reloads.
        nowRecipient = spUtil.getLoginRecipient();
        if (nowRecipient == null) {
            startActivity(new Intent(instance, CompanyLogin.class));
        } else {
            reloadTabData();
        }
        super.onResume();
    }


    /**
     * 刷新页面
     */
    private void reloadTabData() {
        // 刷新首页页面数据
        if (currIndex == 0) {
            // Only the home tab (currIndex 0) reloads, so resuming while the account tab is
            // showing refreshes nothing.
            if (homeLoader != null) {
                homeLoader.reloadData();
            }
        }

    }

    /**
     * 页卡切换
     */
    private void initTab() {
        // 底部工具栏图标
        imgTab0 = findViewById(R.id.imgTab0);
        imgTab1 = findViewById(R.id.imgTab1);
        // The icon and the text of the same tab share one target index. Tab styling is updated by
        // the page change listener, not by these clicks.
        imgTab0.setOnClickListener(new MyOnClickListener(0));
        imgTab1.setOnClickListener(new MyOnClickListener(1));

        // 底部工具栏文字
        tvTab0 = findViewById(R.id.tvTab0);
        tvTab1 = findViewById(R.id.tvTab1);
        tvTab0.setOnClickListener(new MyOnClickListener(0));
        tvTab1.setOnClickListener(new MyOnClickListener(1));

        // 将要分页显示的View装进数组中
        LayoutInflater mLi = LayoutInflater.from(this);
        viewTab0 = mLi.inflate(R.layout.tab_recipient_home, null);
        viewTab1 = mLi.inflate(R.layout.tab_recipient_account_center, null);

        // Declared final so the anonymous adapter can capture it. List position equals page index:
        // 0 is home and 1 is account.
        final List<View> views = new ArrayList<View>();
        views.add(viewTab0);
        views.add(viewTab1);

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View collection, int position, Object arg2) {
                ((ViewPager) collection).removeView(views.get(position));
            }

            // Returns the page view itself as the key object, which is why isViewFromObject
            // compares by identity.
            @Override
            public Object instantiateItem(View collection, int position) {
                ((ViewPager) collection).addView(views.get(position));
                return views.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };

        // 页卡内容
        pagerTab = (ViewPager) findViewById(R.id.pagerTab);
        pagerTab.addOnPageChangeListener(new MyOnPageChangeListener());//设置监听
        pagerTab.setAdapter(pagerAdapter);

        //领队确认按钮
        layoutSureRecipient = findViewById(R.id.layoutSureRecipient);
        // Confirm is delegated to the home loader; the button is visible only while page 0 is
        // selected.
        layoutSureRecipient.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 领队确认操作
                homeLoader.sureRecipient();
            }
        });
    }

    ///////////////////// 点击TAB事件 ///////////////////////
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Changing the page fires onPageSelected when the page actually changes, so taps and
            // swipes share one styling path.
            pagerTab.setCurrentItem(index);
        }
    }; // end myonclicklistener

    /**
     * 组件滑动监听事件
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            // Restyles both tabs and shows the confirm button only on page 0. Selecting page 1
            // also sets isTab1Click the first time it happens.
            switch (arg0) {
                case 0:
                    // 切换首页
                    imgTab0.setImageDrawable(getResources().getDrawable(R.mipmap.tab_home_pressed));
                    tvTab0.setTextColor(getResources().getColor(R.color.bar_blue));
                    imgTab1.setImageDrawable(getResources().getDrawable(R.mipmap.tab_usercenter_normal));
                    tvTab1.setTextColor(getResources().getColor(R.color.bar_gray));
                    currIndex = arg0;
                    layoutSureRecipient.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // 切换
                    imgTab0.setImageDrawable(getResources().getDrawable(R.mipmap.tab_home_normal));
                    tvTab0.setTextColor(getResources().getColor(R.color.bar_gray));
                    imgTab1.setImageDrawable(getResources().getDrawable(R.mipmap.tab_usercenter_pressed));
                    tvTab1.setTextColor(getResources().getColor(R.color.bar_blue));
                    currIndex = arg0;

                    // 确认切换首页或者“我”按钮是否点击
                    if (!isTab1Click) {
                        isTab1Click = true;
                    }

                    layoutSureRecipient.setVisibility(View.GONE);
                    break;
            }

            // currIndex is the value reloadTabData checks on resume.
            currIndex = arg0;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    };

    /**
     * 初始化加载类
     */
    private class LoadInitInfoThread implements Runnable {

        /**
         * 异步回调操作
         */
        private Handler handler = new Handler(new Handler.Callback() {
            // The Handler is created when new LoadInitInfoThread() is evaluated in onCreate on the
            // UI thread, so this callback runs there and can start the next worker.
            @Override
            public boolean handleMessage(Message msg) {

                String jsonData = msg.obj.toString();
                // The poller below starts whether or not the response was usable, so polling
                // begins after every init response that arrives.
                if (!jsonData.equals("")) {

                    // Any failure here, such as bad JSON, a missing RefreshTime key or a
                    // non-numeric value, is swallowed, and RefreshTime keeps its previous value
                    // (60 on first start).
                    try {
                        // 获取初始化信息
                        Map<String, Object> initInfoMap = FastJsonUtil.getJsonToMap(jsonData);

                        // 设置自动刷新时间
                        RefreshTime = Integer.parseInt(initInfoMap.get("RefreshTime").toString());
                    } catch (Exception e) {
                    }
                }

                // 获取最新消息
                new Thread(new LoadNewMessageThread()).start();

                return false;
            }
        });

        @Override
        public void run() {
            // 判断是否已登录
            if (nowRecipient != null) {
                //设置接口名
                String _methodName = "GET_SYS_INIT_INFO";
                // No parameters are sent. When nowRecipient is null no message is posted, so the
                // callback never runs and polling never starts.
                String jsonData = HttpUtil.getJSONArrayByPost(_methodName, null, EnumUtil.AuthenticationType.普通认证);
                Message msg = Message.obtain();
                msg.obj = jsonData;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 获取最新消息
     */
    private class LoadNewMessageThread implements Runnable {

        /**
         * 异步回调操作
         */
        private Handler handler = new Handler(new Handler.Callback() {
            // This Handler is also created on the UI thread, because the Runnable is constructed
            // inside the init callback.
            @Override
            public boolean handleMessage(Message msg) {

                msg.obj.toString().equals("");

                return false;
            }
        });

        @Override
        public void run() {
            // The loop ends once the screen is destroyed, or with the process, for example via
            // System.exit on double back.
            do {
                // 判断是否已登录
                if (nowRecipient != null) {
                    // 干活领队ID
                    Map<String, Object> params = new HashMap<String, Object>();
                    // The parameter map is rebuilt on every pass from the current nowRecipient.
                    params.put("recipientid", nowRecipient.getRecipientID());

                    String jsonData = "";
                    Message msg = Message.obtain();
                    msg.obj = jsonData;
                    handler.sendMessage(msg);
                }

                // 暂停线程
                try {
                    // RefreshTime is in seconds: the default 60 gives 60 * 1000 = 60000 ms between
                    // passes. An interrupt only ends the sleep early. The stop flag is checked
                    // after the sleep, so the loop can run up to one interval past onDestroy.
                    Thread.sleep(RefreshTime * 1000);
                } catch (InterruptedException e) {
                }

            } while (!isPollStopped); // 启用循环
        }
    }

    /**
     * 百度定位
     */
    public class MyLocationListenner extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are dropped. Only the three location types listed below are stored; any
            // other type leaves the saved location unchanged.
            if (location == null) return;
            int locType = location.getLocType();

            // 有效定位结果
            if (locType == 61 || locType == 161 || locType == 66) {

                double latitude = location.getLatitude(); // 纬度
                double longitude = location.getLongitude(); // 经度
                String city = location.getCity(); // 获取城市
                String locTime = location.getTime(); // 时间
                boolean hasRadius = location.hasRadius(); // 有效半径
                float direction = location.getDerect(); // 方向
                float radius = 0; // 半径
                float speed = 0; // 行车速度
                int satelliteNum = 0; // 卫星数
                String addrStr = ""; // 地址信息
                String province = location.getProvince(); // 省份

                // Radius, speed, satellite count and address keep 0 or the empty string unless the
                // fix supplies them: radius when hasRadius is true, speed and satellites only for
                // type 61, and the address only for type 161.
                if (hasRadius)
                    radius = location.getRadius(); // 半径
                if (locType == 61) {
                    speed = location.getSpeed(); // 行车速度
                    satelliteNum = location.getSatelliteNumber();
                }

                if (locType == 161) {
                    addrStr = location.getAddrStr();
                }

                LocationInfoModel locInfo = new LocationInfoModel();
                locInfo.setLocType(locType); // 定位类型
                locInfo.setLocTime(locTime); // 定位时间
                locInfo.setLongitude(longitude); // 经度
                locInfo.setLatitude(latitude); // 纬度
                locInfo.setHasRadius(hasRadius); // 有效半径
                locInfo.setRadius(radius); // 半径
                locInfo.setDirection(direction); // 方向
                locInfo.setSpeed(speed);
                locInfo.setSatelliteNumber(satelliteNum); // 卫星数
                locInfo.setAddrStr(addrStr);
                locInfo.setHasPoi(false);
                locInfo.setPoi("");
                locInfo.setProvince(province);
                locInfo.setCity(city);

                boolean needAddCityID = true;
                LocationInfoModel nowLocInfo = locDao.getModel();
                if (nowLocInfo != null) {
                    // Stored region IDs are reused only when the city name is unchanged and both
                    // stored IDs are positive; otherwise the city list is scanned again.
                    if (city != null && city.equals(nowLocInfo.getCity()) && nowLocInfo.getProvinceRegionID() > 0 && nowLocInfo.getCityRegionID() > 0) {
                        needAddCityID = false;
                        locInfo.setProvinceRegionID(nowLocInfo.getProvinceRegionID());
                        locInfo.setProvinceRegionName(nowLocInfo.getProvinceRegionName());
                        locInfo.setCityRegionID(nowLocInfo.getCityRegionID());
                        locInfo.setCityRegionName(nowLocInfo.getCityRegionName());
                    }
                }

                // The scan takes the first region whose non-empty name is contained in the located
                // city name, so a located name "ABC市" matches a region named "ABC". That region's
                // parent ID becomes the province ID, and the province name comes from provinceDao
                // when a row is found. When nothing matches, the region fields are not set.
                if (needAddCityID && regionCityList.size() > 0) {

                    // 匹配定位地址找对应区域主键ID
                    for (RegionCityModel model : regionCityList) {
                        String regionName = model.getRegionName();
                        if (regionName != null && !regionName.equals("") && city != null && city.contains(regionName)) {
                            locInfo.setCityRegionID(model.getRegionID());
                            locInfo.setCityRegionName(regionName);
                            locInfo.setProvinceRegionID(model.getParentID());
                            RegionProvinceModel provinceModel = provinceDao.getModelByID(model.getParentID());
                            if (provinceModel != null) {
                                locInfo.setProvinceRegionName(provinceModel.getRegionName());
                            }
                            break;
                        }
                    }
                }

                // Deleting before adding keeps exactly one stored location row, replaced on every
                // valid fix.
                locDao.deleteAll();
                locDao.add(locInfo.toArray());
            }
        }
    }

    /**
     * 初始化百度定位
     */
    private void initBaidu() {
        try {
            // Privacy consent is declared before the client is constructed.
            com.baidu.location.LocationClient.setAgreePrivacy(true);
            mLocClient = new com.baidu.location.LocationClient(instance);
            MyLocationListenner myListener = new MyLocationListenner();
            mLocClient.registerLocationListener(myListener);
            com.baidu.location.LocationClientOption option = new com.baidu.location.LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll");//设置坐标类型
            // The interval is in milliseconds: 30 * 1000 = 30000, so a fix is requested about
            // every 30 seconds while the client runs.
            option.setScanSpan(30 * 1000); // 定位时间间隔
            option.setIsNeedAddress(true);//获取地址信息
            option.setIsNeedLocationDescribe(true); //获取地址描述信息
            option.setNeedDeviceDirect(false);//不获取手机方向
            option.setLocationNotify(false); // 不按GPS有效时的时间间隔回调GPS定位结果
            option.setIgnoreKillProcess(true);//是否定位服务在杀死后台进程后继续工作
            option.setIsNeedLocationDescribe(true);//获取地址描述信息（手机离自己的最近位置的描述）
            option.setIsNeedLocationPoiList(true); //获取周边POI热点
            option.SetIgnoreCacheException(false); //开启收集崩溃信息记录
            mLocClient.setLocOption(option);
            mLocClient.start();
        } catch (Exception e) {
            // Setup failures are only printed. mLocClient may then remain null, which onDestroy
            // checks before stopping it.
            System.out.println(e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms of the recorded time exits; otherwise the tip
            // shows and the time is recorded again. Presses 1500 ms apart exit, while presses 2500
            // ms apart show the tip again.
            if (System.currentTimeMillis() - ExitTime > 2000) {
                CommonUtil.showToastBottom(instance, getResources().getString(R.string.exit_tip));
                ExitTime = System.currentTimeMillis();
            } else {
                finish();
                // Ending the process also stops the polling thread.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Stops the polling loop after its current sleep and halts location updates.
        isPollStopped = true;
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker screen returns the intent it was started with, so PreinstallID is whatever
        // extra that launching intent carried. Other request codes, including 1 from the settings
        // screen, only go to super.
        if (resultCode == RESULT_OK && requestCode == TO_SELECT_PREINSTALL_TIME) {
            homeLoader.selectTime(data.getStringExtra("PreinstallID"), data.getStringExtra("BeginTimeJobDate"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 执行授权操作
     */
    private void requestPermission() {
        // Resetting the flag lets the settings dialog appear once per request.
        permissionDialogIsShow = false;
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Only storage permissions are requested, and starting location in
        // onBasicPermissionSuccess waits on this grant.
        EasyPermission.with(this).permissions(perms).request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermission together with this activity, which implements
        // the callback interface below.
        EasyPermission.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 基础权限授权成功
     */
    @Override
    public void onBasicPermissionSuccess() {
        // 初始化百度定位
        this.initBaidu();
    }

    /**
     * 授权失败
     */
    @Override
    public void onBasicPermissionFailed() {
        // 是否已弹出过框
        if (!permissionDialogIsShow) {
            // Both failure callbacks open the same dialog, guarded by permissionDialogIsShow so it
            // appears at most once per request.
            this.showPermissionDialog();
        }
    }

    @Override
    public void onBasicPermissionFailedNeedRational() {
        // 是否已弹出过框
        if (!permissionDialogIsShow) {
            this.showPermissionDialog();
        }
    }

    // 弹出前往应用授权设置的提示框
    private void showPermissionDialog() {
        //确认是否弹出过提示框
        permissionDialogIsShow = true;

        new AlertDialogCustom(instance,
                getResources().getString(R.string.prompt),
                "义工时间需要访问您的文件夹，请前往应用授权设置中添加存储授权",
                "去授权", getResources().getString(R.string.cancel),
                false, new AlertDialogCustom.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(boolean isConfirmed) {
                // 前往应用详情设置页
                if (isConfirmed) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", instance.getPackageName(), null);
                    intent.setData(uri);
                    // Request code 1 is not handled in onActivityResult, so returning from
                    // settings does not re-request the permission here.
                    startActivityForResult(intent, 1);
                }
            }
        }).show();
    }
}
