/*
 * Runs the launch screen: it gets consent to the service agreement, starts the image loader, map
 * SDK and instant-messaging client, asks for location permission, then runs a chain of background
 * jobs before routing the user to a screen. Each job is a Runnable whose Handler, built on the
 * main thread, starts the next job: InitUpgradeThread (clear stale cache or database after a
 * version change), then LoadInitThread (refresh the logged-in user and region tables), then
 * CheckUpgradeThread (offer an upgrade). The last step either opens AppUpgrade or calls loadEnd.
 * loadEnd waits until three seconds have passed since appStartTime and opens the screen chosen by
 * IS_FINISH. The jobs share sputil, versionCode, appStartTime and IS_FINISH.
 */
package com.velnoto.company;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.im.android.api.JMessageClient;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.controls.AlertDialogServiceAgreement;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.RegionProvinceDao;
import com.velnoto.company.db.DBHelper;
import com.velnoto.company.idao.IRegionCityDao;
import com.velnoto.company.idao.IRegionProvinceDao;
import com.velnoto.company.im.NotificationClickEventReceiver;
import com.velnoto.company.model.CompanyUserInfoModel;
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

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStart extends Activity implements PermissionResultCallBack {
    // App对象
    public static AppStart instance;
    // 应用程序本地存储操作
    private SharedPreferencesUtil sputil;
    // 应用开始的时间
    private Date appStartTime;
    // 版本号
    private int versionCode;

    //完成类型 1=单位主页，2=个人主页，3=登录页，4=引导页
    private int IS_FINISH = 0;

    //是否显过权限界面
    private boolean permissionDialogIsShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_start);
        instance = this;
        sputil = new SharedPreferencesUtil(instance);
        appStartTime = new Date();

        // The stored agreement flag decides the path. A first launch shows the agreement dialog.
        // Once it is accepted, startup goes straight to initialising and the permission request.
        if(!sputil.getIsServiceAgreement()){
            serviceAgreement();
        }else{
            //初始化
            initApp();
            //加载数据
            requestPermission();
        }
    }

    /**
     * Shows the agreement dialog. Accepting runs the same two steps as a returning launch and then
     * stores the flag. Declining opens a second dialog: its positive button closes the activity,
     * and its other button continues exactly as acceptance does, including storing the flag.
     */
    private void serviceAgreement(){
        //初始化协议
        new AlertDialogServiceAgreement(instance,
            //用户自定义事件
            new AlertDialogServiceAgreement.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(boolean isPositive) {
                    if(isPositive){
                        //初始化
                        initApp();
                        //加载数据
                        requestPermission();
                        sputil.setIsServiceAgreement(true);
                    }else{
                        new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt),
                            "若您不同意服务协议和隐私保护策略，很遗憾我们将无法为您提供服务",
                                "仍不同意", "同意", false, new AlertDialogCustom.OnDialogButtonClickListener() {
                                    @Override
                                    public void onDialogButtonClick(boolean isPositive) {
                                        if(isPositive){
                                            //退出
                                            instance.finish();
                                        }else{
                                            //初始化
                                            initApp();
                                            //加载数据
                                            requestPermission();
                                            sputil.setIsServiceAgreement(true);
                                        }
                                    }
                                }).show();
                    }
                }
            },
            //用户自定义单击事件
            new AlertDialogServiceAgreement.OnDialogInnerButtonClickListener() {
                @Override
                public void onDialogInnerButtonClick(int inner) {
                    // The inner buttons are numbered 1 and 2. Both open VelnotoProtocol and differ
                    // only in the ProtocolType extra. Any other number does nothing.
                    if(inner==1){
                        //跳转到服务协议页
                        Intent intent = new Intent(instance,VelnotoProtocol.class);
                        intent.putExtra("ProtocolType","ServiceAgreement");
                        startActivity(intent);
                    }else if(inner==2){
                        //跳转到隐私策略页
                        Intent intent = new Intent(instance,VelnotoProtocol.class);
                        intent.putExtra("ProtocolType","PrivacyProtection");
                        startActivity(intent);
                    }
                }
            }).show();
    }

    /**
     * 初始化应用程序
     */
    public void initApp(){
        //初始化图片加载器
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(BaseApplication.getContext());
        ImageLoader.getInstance().init(config);
        //加载地图SDK
        SDKInitializer.setAgreePrivacy(BaseApplication.getContext(), true);
        SDKInitializer.initialize(BaseApplication.getContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        //初始化即时通讯
        JMessageClient.init(BaseApplication.getContext(),true);
        JMessageClient.setNotificationFlag(Integer.MAX_VALUE);
        new NotificationClickEventReceiver(BaseApplication.getContext());
    }


    /**
     * 0，初始化应用程序信息
     */
    private void initAppInfo(){
        // The temp folder is cleared only when external storage is mounted. If the folder is
        // missing, it is created first, so the exists check after it passes and the loop simply
        // finds nothing to delete.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //删除临时文件
            String file_path = getExternalFilesDir("") + "/temp";
            File temp_dir = new File(file_path);
            if (!temp_dir.exists()) {
                temp_dir.mkdir();
            }
            if (temp_dir.exists()) {
                deleteAllFiles(temp_dir);
            }
        }
        //获取应用开始时间，做启动动画停留处理
        appStartTime = new Date();
        //获取当前版本号
        versionCode = CommonUtil.getVersionCode(instance);
        //创建存储对象
        sputil = new SharedPreferencesUtil(instance);
        //清空城市名称与城市ID
        sputil.setCityID("");
        sputil.setCityName("");

        sputil.setIsSelectCity(false);
        //启动线程
        new Thread(new InitUpgradeThread()).start();
    }

    /**
     * 删除所有文件
     */
    private void deleteAllFiles(File root) {
        try {
            File files[] = root.listFiles();
            if (files != null)
                for (File f : files) {
                    if (f.isDirectory()) { // 判断是否为文件夹
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    } else {
                        if (f.exists()) { // 判断是否存在
                            deleteAllFiles(f);
                            try {
                                f.delete();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
        } catch (Exception e) {
        }
    }

    /**
     * 1，加载初始化信息
     */
    private class InitUpgradeThread implements Runnable{
        /**
         * The Handler is created when the Runnable is constructed on the main thread, so
         * handleMessage runs there. An empty json means the version has not changed, and nothing
         * is cleared.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //获取升级信息
                String json = msg.obj.toString();
                if(!json.equals("")){
                    Map<String,Object> map = FastJsonUtil.getJsonToMap(json);
                    if(map!=null){
                        // Both flags default to 1, so a response missing either key or holding a
                        // non-numeric value still clears that item. For example, a response
                        // holding only IsClearCache=0 keeps the login user but deletes the
                        // database.
                        int isClearCache = 1;
                        int isDeleteDatabase = 1;
                        try{
                            isClearCache = Integer.valueOf(map.get("IsClearCache").toString());
                        }catch (Exception ex){}
                        try{
                            isDeleteDatabase = Integer.valueOf((map.get("IsDeleteDatabase").toString()));
                        }catch (Exception ex){}
                        //清理用户缓存
                        if(isClearCache==1){
                            sputil.clearLoginUser();
                        }
                        //删除系统数据库
                        if(isDeleteDatabase==1){
                            DBHelper.deleteDatabase(instance);
                        }
                    }
                }
                //保存最新的VERSION_CODE
                sputil.setLastVersionCode(versionCode);
                //继续加载启动信息（用户信息、地区信息）
                new Thread(new LoadInitThread()).start();
                return false;
            }
        });

        @Override
        public void run() {
            try {
                String json = "";
                //判断是否需要清理缓存与数据库
                int lastVersionCode = sputil.getLastVersionCode();
                // The server is asked only when the stored version differs from the running one.
                // If an exception is thrown before sendMessage, no message is sent and the chain
                // does not continue.
                if(lastVersionCode!=versionCode){
                    //获取更新内容
                    Map<String, Object> params = new HashMap<>();
                    params.put("typeid", "2");
                    params.put("versioncode", versionCode);
                    json = HttpUtil.getJSONArrayByPost("GET_APP_VERSION_ANDROID", params, EnumUtil.AuthenticationType.普通认证);
                }
                Message msg = Message.obtain();
                msg.obj = json;
                handler.sendMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 2，加载启动信息
     */
    private class LoadInitThread implements Runnable{
        /**
         * Both the refresh of user and region data and the start of the upgrade check happen after
         * this callback on the main thread. The message carries no data and serves only as a
         * signal.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new Thread(new CheckUpgradeThread()).start();
                return false;
            }
        });
        @Override
        public void run() {
            // Runs loadInitData on this worker thread, so its network and database calls stay off
            // the main thread.
            loadInitData();
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }

    /**
     * 2，启动加载线程
     */
    private void loadInitData() {
        //获取用户登录信息
        CompanyUserInfoModel companyUserInfoModel = sputil.getLoginCompany();
        RecipientInfoModel recipientInfoModel = sputil.getLoginRecipient();
        int type = sputil.getLoginUserType();
        // A stored session counts only when the login type matches and the stored ID is not empty.
        // A failed or empty fetch keeps the stored model but still routes to that user's home
        // page. Anything else routes to the login page.
        if (type== 1 && companyUserInfoModel != null && !companyUserInfoModel.getCompanyID().equals("")) {
            //单位用户登录信息
            Map<String, Object> params = new HashMap<>();
            params.put("companyid", companyUserInfoModel.getCompanyID());
            params.put("companyuserid", companyUserInfoModel.getCompanyUserID());
            String json = HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO", params, EnumUtil.AuthenticationType.普通认证);
            if(!json.equals("")) {
                CompanyUserInfoModel m = FastJsonUtil.getJsonBean(json,CompanyUserInfoModel.class);
                if(m!=null) {
                    sputil.saveLoginUser(m);
                }
            }
            IS_FINISH = 1;
        }else if(type== 2 && recipientInfoModel != null && !recipientInfoModel.getRecipientID().equals("")){
            //个人用户登录信息
            Map<String, Object> params = new HashMap<>();
            params.put("recipientid", recipientInfoModel.getRecipientID());
            String json = HttpUtil.getJSONArrayByPost("GET_RECIPIENT_INFO", params, EnumUtil.AuthenticationType.普通认证);
            if(!json.equals("")){
                RecipientInfoModel m = FastJsonUtil.getJsonBean(json,RecipientInfoModel.class);
                if(m != null) {
                    sputil.saveLoginRecipient(m);
                }
            }
            IS_FINISH = 2;
        }else{
            IS_FINISH = 3;
        }

        //加载省市区基本数据数据
        IRegionProvinceDao provinceDao = new RegionProvinceDao(instance);
        IRegionCityDao cityDao = new RegionCityDao(instance);
        //本地无省份或城市数据时，重新获取
        int proCount = provinceDao.getAllCount();
        int cityCount = cityDao.getAllCount();
        if (proCount== 0 || cityCount==0) {
            //加载省份数据
            String json = HttpUtil.getJSONArrayByPost("GET_REGION_PROVINCE_LIST",null, EnumUtil.AuthenticationType.普通认证);
            if(json!=null && !json.equals("")) {
                List<RegionProvinceModel> provinceList = FastJsonUtil.getJsonToListBean(json,RegionProvinceModel.class);
                if (provinceList!=null && provinceList.size() > 0) {
                    provinceDao.deleteAll();
                    provinceDao.addList(provinceList);
                }
            }
            //加载城市数据
            json = HttpUtil.getJSONArrayByPost("GET_REGION_CITY_LIST",null, EnumUtil.AuthenticationType.普通认证);
            if(json!=null && !json.equals("")) {
                List<RegionCityModel> cityList = FastJsonUtil.getJsonToListBean(json, RegionCityModel.class);
                if (cityList!=null && cityList.size() > 0) {
                    cityDao.deleteAll();
                    cityDao.addList(cityList);
                }
            }
            // This is set whenever the fetch was attempted, even if it failed, and it overrides
            // the login result. For example, a logged-in company user with an empty city table
            // goes to the guide page instead of the company home page.
            IS_FINISH = 4;
        }
    }

    /**
     * 3，检查更新线程
     */
    private class CheckUpgradeThread implements Runnable{
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //获取升级信息
                String json = msg.obj.toString();
                if (!json.equals("")) {
                    Map<String, Object> map = FastJsonUtil.getJsonToMap(json);
                    if (map != null) {
                        // The default is -1, so a missing or unparseable IsValid falls through to
                        // loadEnd. Only a value of exactly 0 opens the upgrade page.
                        int isValid = -1;
                        try{
                            isValid = Integer.valueOf(map.get("IsValid").toString());
                        }catch (Exception ex){}
                        if (isValid == 0){
                            //获取是否强制升级
                            int isUpgrade = 1;
                            try{
                                isUpgrade = Integer.valueOf(map.get("IsUpgrade").toString());
                            }catch (Exception ex){}
                            //跳转到升级页
                            Intent intent = new Intent(instance, AppUpgrade.class);
                            // The five version fields are read with toString and no null check, so
                            // the response must contain all of them when IsValid is 0.
                            intent.putExtra("VersionOtherName",map.get("VersionOtherName").toString());
                            intent.putExtra("VersionName",map.get("VersionName").toString());
                            intent.putExtra("VersionFileName",map.get("VersionFileName").toString());
                            intent.putExtra("VersionFileUrl", map.get("VersionFileUrl").toString());
                            intent.putExtra("UpgradeContent", map.get("UpgradeContent").toString());
                            intent.putExtra("IsUpgrade", isUpgrade);
                            instance.startActivity(intent);
                            // The launch screen closes, so loadEnd is never reached on this path
                            // and no other screen opens.
                            instance.finish();
                        }else{
                            loadEnd();
                        }
                    }else{
                        loadEnd();
                    }
                }else{
                    loadEnd();
                }
                return false;
            }
        });
        @Override
        public void run() {
            // Unlike InitUpgradeThread, this always queries the server. An exception before
            // sendMessage leaves the launch screen open with no further step.
            try {
                //获取更新内容
                Map<String, Object> params = new HashMap<>();
                params.put("typeid", "2");
                params.put("versioncode", versionCode);
                String json = HttpUtil.getJSONArrayByPost("GET_APP_VERSION_ANDROID", params, EnumUtil.AuthenticationType.普通认证);
                Message msg = Message.obtain();
                msg.obj = json;
                handler.sendMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 4，完成加载，跳转页面
     */
    private void loadEnd() {
        //获取加载完毕时间，计算读秒加载时间（实现3秒启动页功能）
        Date now = new Date();
        // The wait tops up elapsed time to three seconds. For example, an offset of 1200 ms sleeps
        // 1800 ms, and an offset of 3500 ms does not wait. The sleep runs on the thread delivering
        // CheckUpgradeThread's message.
        long offset = now.getTime() - appStartTime.getTime();
        if(offset < 3000){
            try {
                Thread.sleep(3000-offset);
            }catch (InterruptedException ex){}
        }
        //跳转页面
        switch (IS_FINISH){
            case 1:
                //跳转到单位主页
                startActivity(new Intent(instance, Main.class));
                break;
            case 2:
                //跳转到个人主页
                startActivity(new Intent(instance, RecipientMain.class));
                break;
            case 3:
                //跳转到登录页
                startActivity(new Intent(instance, CompanyLogin.class));
                break;
            case 4:
                //跳转到新手指导页
                startActivity(new Intent(instance, AppGuide.class));
                break;
        }
        instance.finish();
    }

    /**
     * 5，请求权限
     */
    private void requestPermission() {
        // Clearing the flag lets the settings dialog appear again after the user returns from the
        // system settings page.
        permissionDialogIsShow = false;
        String[] permissions = {
                //获取位置授权信息
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION };
        //开始验证权限
        EasyPermission.with(AppStart.this).permissions(permissions).request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw grant results to EasyPermission, which decides between success, failure
        // and failure needing a rationale.
        EasyPermission.handleResult(this,requestCode,permissions,grantResults);
    }

    @Override
    public void onBasicPermissionSuccess() {
        //获得授权，继续运行程序
        initAppInfo();
    }

    @Override
    public void onBasicPermissionFailed() {
        //获取授权失败
        //权限对话框尚未显示时弹出
        if(!permissionDialogIsShow){
            // Both kinds of failure are handled the same way: the settings dialog is shown once
            // per request round.
            showPermissionDialog();
        }
    }

    @Override
    public void onBasicPermissionFailedNeedRational() {
        //获取授权失败
        //权限对话框尚未显示时弹出
        if(!permissionDialogIsShow){
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        permissionDialogIsShow = true;
        new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt),
            "义工时间需要获取您的位置信息，请前往应用授权设置中添加授权", "去授权",  instance.getResources().getString(R.string.cancel),
            false, new AlertDialogCustom.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(boolean isPositive) {
                    // The positive button opens this app's system settings page for the user to
                    // grant access. The other button carries on without location permission and
                    // starts the job chain.
                    if (isPositive) {
                        //启动权限设置界面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", instance.getPackageName(), null));
                        // Request code 1 is used for the settings page, but onActivityResult does
                        // not check it.
                        startActivityForResult(intent, 0x001);
                    } else {
                        //继续初始化应用程序信息
                        initAppInfo();
                    }
                }
            }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from settings, whatever the result or request code, asks for the permissions
        // again. This leads either to success and the job chain, or to another round of the
        // dialog.
        requestPermission();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
