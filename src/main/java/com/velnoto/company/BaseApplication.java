/*
 * Application subclass that keeps the application context in a static field for app-wide use. On
 * request it sets up the image loader, the Baidu map SDK and the JMessage IM client. It pins the
 * font scale at 1 so the system text-size setting does not enlarge the UI. Two static helpers
 * finish open activities through each activity class's static instance field. onCreate must run
 * before initApp or getContext give useful results, because both read the context it stores. The
 * finish helpers act only on activities whose instance field is non-null at the time of the call.
 */
package com.velnoto.company;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import cn.jpush.im.android.api.JMessageClient;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnoto.company.im.NotificationClickEventReceiver;

public class BaseApplication extends Application {

    /**
     * Written once in onCreate and read by initApp and getContext. It holds the application
     * context rather than an activity, so keeping it static does not hold any screen in memory.
     */
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getContext returns null.
        sContext = getApplicationContext();
    }

    /**
     * onCreate does not call this, so the SDKs are set up only when some caller runs it. That
     * caller must come after onCreate, since every call here passes sContext.
     */
    public void initApp() {
        //初始化ImageLoader
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(sContext);
        // Builds the ImageLoader singleton with the library's default configuration; any later
        // ImageLoader display call needs this init to have run first.
        ImageLoader.getInstance().init(configuration);

        //初始化百度地图SDK
        SDKInitializer.setAgreePrivacy(sContext, true);
        // Privacy consent is recorded before initialize because the Baidu SDK requires agreement
        // first; passing true marks the user as having agreed.
        SDKInitializer.initialize(sContext);
        // From here on, coordinates exchanged with the map SDK use the BD09LL latitude/longitude
        // system.
        SDKInitializer.setCoordType(CoordType.BD09LL);

        //初始化JIM SDK
        JMessageClient.init(sContext, true);
        JMessageClient.setNotificationFlag(Integer.MAX_VALUE);
        // The receiver is constructed but no reference is kept, so whatever it sets up happens
        // inside its constructor with the application context.
        new NotificationClickEventReceiver(sContext);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any scale other than 1 triggers the reset in getResources before the framework processes
        // the new configuration.
        if (newConfig.fontScale != 1) {//非默认值
            // The return value is ignored; the call is made only for its side effect of writing
            // fontScale 1 back into the shared Resources.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup through this application passes through here, so sp sizes are
        // computed at scale 1. Example: a system scale of 1.3 would make 10sp render like 13sp;
        // after the reset below it renders as 10sp.
        Resources resource = super.getResources();
        Configuration configuration = resource.getConfiguration();
        // The update runs only when the scale has drifted from 1, for example after the user
        // changes the system font size, rather than on every lookup.
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;//设置默认
            // Pushes the modified configuration back into this Resources object with its current
            // display metrics; without it the changed field would not affect later lookups.
            resource.updateConfiguration(configuration, resource.getDisplayMetrics());
        }
        return resource;
    }

    /**
     * 获取全局Context
     *
     * @return 返回Context
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * 关闭除了 Main 之外的所有 Activity
     */
    public static void finishExeptMain() {
        // Goes through a fixed list of activity classes and finishes each one whose static
        // instance is non-null. The list ends with RecipientMain but does not include Main.
        if (AccountInfo.instance != null) {
            AccountInfo.instance.finish();
        }
        if (AccountChangePassword.instance != null) {
            AccountChangePassword.instance.finish();
        }
        if (ActivityEdit.instance != null) {
            ActivityEdit.instance.finish();
        }
        if (ActivityList.instance != null) {
            ActivityList.instance.finish();
        }
        if (ActivityDetail.instance != null) {
            ActivityDetail.instance.finish();
        }
        if (ActivitySignUpUser.instance != null) {
            ActivitySignUpUser.instance.finish();
        }
        if (CalendarPicker.instance != null) {
            CalendarPicker.instance.finish();
        }
        if (CommonwealJobList.instance != null) {
            CommonwealJobList.instance.finish();
        }
        if (CommonwealJobEdit.instance != null) {
            CommonwealJobEdit.instance.finish();
        }
        if (CommonwealJobEdit3.instance != null) {
            CommonwealJobEdit3.instance.finish();
        }
        if (CommonwealJobDetail.instance != null) {
            CommonwealJobDetail.instance.finish();
        }
        if (CommonwealJobDetail3.instance != null) {
            CommonwealJobDetail3.instance.finish();
        }
        if (CommonwealJobUser.instance != null) {
            CommonwealJobUser.instance.finish();
        }
        if (CommonwealJobUserMap.instance != null) {
            CommonwealJobUserMap.instance.finish();
        }
        if (CommonwealJobCheck.instance != null) {
            CommonwealJobCheck.instance.finish();
        }
        if (CommonwealJobCheckUser.instance != null) {
            CommonwealJobCheckUser.instance.finish();
        }
        if (CommonwealJobCheckUserSearch.instance != null) {
            CommonwealJobCheckUserSearch.instance.finish();
        }
        if (CommonwealJobSignUpUser.instance != null) {
            CommonwealJobSignUpUser.instance.finish();
        }
        if (CommonwealJobSignUpUserSearch.instance != null) {
            CommonwealJobSignUpUserSearch.instance.finish();
        }
        if (CommonwealJobConfirmUser.instance != null) {
            CommonwealJobConfirmUser.instance.finish();
        }
        if (CommonwealJobConfirmUserTime.instance != null) {
            CommonwealJobConfirmUserTime.instance.finish();
        }
        if (CommonwealJobConfirmUserTimeSearch.instance != null) {
            CommonwealJobConfirmUserTimeSearch.instance.finish();
        }
        if (CommonwealJobConfirmUserInfoTime.instance != null) {
            CommonwealJobConfirmUserInfoTime.instance.finish();
        }
        if (CommonwealJobConfirmUserViewTime.instance != null) {
            CommonwealJobConfirmUserViewTime.instance.finish();
        }
        if (CommonwealJobConfirmUserInfo.instance != null) {
            CommonwealJobConfirmUserInfo.instance.finish();
        }
        if (CommonwealJobConfirmUserView.instance != null) {
            CommonwealJobConfirmUserView.instance.finish();
        }
        if (CommonwealJobConfirmRemedyCheck.instance != null) {
            CommonwealJobConfirmRemedyCheck.instance.finish();
        }
        if (CommonwealJobConfirmRemedyCheckSearch.instance != null) {
            CommonwealJobConfirmRemedyCheckSearch.instance.finish();
        }
        if (CommonwealJobUserTime.instance != null) {
            CommonwealJobUserTime.instance.finish();
        }
        if (CommonwealJobTypeSelect.instance != null) {
            CommonwealJobTypeSelect.instance.finish();
        }
        if (CommonwealJobPrizeSelect.instance != null) {
            CommonwealJobPrizeSelect.instance.finish();
        }
        if (CommonwealJobPrizeStepSelect.instance != null) {
            CommonwealJobPrizeStepSelect.instance.finish();
        }
        if (CommonwealJobUserCheckInfo.instance != null) {
            CommonwealJobUserCheckInfo.instance.finish();
        }
        if (CompanyApply.instance != null) {
            CompanyApply.instance.finish();
        }
        if (CompanyCommonwealTypeSelect.instance != null) {
            CompanyCommonwealTypeSelect.instance.finish();
        }
        if (CompanyChild.instance != null) {
            CompanyChild.instance.finish();
        }
        if (CompanyChildEdit.instance != null) {
            CompanyChildEdit.instance.finish();
        }
        if (CompanyChildSelect.instance != null) {
            CompanyChildSelect.instance.finish();
        }
        if (CompanyInfo.instance != null) {
            CompanyInfo.instance.finish();
        }
        if (CompanyMoney.instance != null) {
            CompanyMoney.instance.finish();
        }
        if (CompanyMoneyRecharge.instance != null) {
            CompanyMoneyRecharge.instance.finish();
        }
        if (CompanyMoneyDetail.instance != null) {
            CompanyMoneyDetail.instance.finish();
        }
        if (CompanyGoods.instance != null) {
            CompanyGoods.instance.finish();
        }
        if (CompanyGoodsDetail.instance != null) {
            CompanyGoodsDetail.instance.finish();
        }
        if (CompanyGoodsSelect.instance != null) {
            CompanyGoodsSelect.instance.finish();
        }
        if (CompanyGift.instance != null) {
            CompanyGift.instance.finish();
        }
        if (CompanyGiftDetail.instance != null) {
            CompanyGiftDetail.instance.finish();
        }
        if (CompanySetting.instance != null) {
            CompanySetting.instance.finish();
        }
        if (CompanyRelation.instance != null) {
            CompanyRelation.instance.finish();
        }
        if (CompanyRelationSearch.instance != null) {
            CompanyRelationSearch.instance.finish();
        }
        if (CompanyCommonwealShare.instance != null) {
            CompanyCommonwealShare.instance.finish();
        }
        if (EnterpriseSelect.instance != null) {
            EnterpriseSelect.instance.finish();
        }
        if (FunctionList.instance != null) {
            FunctionList.instance.finish();
        }
        if (FunctionInfo.instance != null) {
            FunctionInfo.instance.finish();
        }
        if (EmailSendSuccess.instance != null) {
            EmailSendSuccess.instance.finish();
        }
        if (MapPositionSelect.instance != null) {
            MapPositionSelect.instance.finish();
        }
        if (NewsInfoDetail.instance != null) {
            NewsInfoDetail.instance.finish();
        }
        if (QRCodeReader.instance != null) {
            QRCodeReader.instance.finish();
        }
        if (RegionSelect.instance != null) {
            RegionSelect.instance.finish();
        }
        if (PhotoCropper.instance != null) {
            PhotoCropper.instance.finish();
        }
        if (PhotoTaker.instance != null) {
            PhotoTaker.instance.finish();
        }
        if (PhotoView.instance != null) {
            PhotoView.instance.finish();
        }
        if (CompanyLogin.instance != null) {
            CompanyLogin.instance.finish();
        }
        if (CompanyRegister.instance != null) {
            CompanyRegister.instance.finish();
        }
        if (CompanyRegisterSuccess.instance != null) {
            CompanyRegisterSuccess.instance.finish();
        }
        if (CompanyRetrievePassword.instance != null) {
            CompanyRetrievePassword.instance.finish();
        }
        if (VelnotoProtocol.instance != null) {
            VelnotoProtocol.instance.finish();
        }
        if (TabHomeDataMenu.instance != null) {
            TabHomeDataMenu.instance.finish();
        }
        if (MapTaker.instance != null) {
            MapTaker.instance.finish();
        }
        if (IMChat.instance != null) {
            IMChat.instance.finish();
        }
        if (IMForward.instance != null) {
            IMForward.instance.finish();
        }
        if (IMPickPictureTotal.instance != null) {
            IMPickPictureTotal.instance.finish();
        }
        if (IMPickPictureDetail.instance != null) {
            IMPickPictureDetail.instance.finish();
        }
        if (IMPickPictureBrowser.instance != null) {
            IMPickPictureBrowser.instance.finish();
        }
        if (IMSendLocation.instance != null) {
            IMSendLocation.instance.finish();
        }
        if (IMSendFile.instance != null) {
            IMSendFile.instance.finish();
        }
        if (IMPlayVideo.instance != null) {
            IMPlayVideo.instance.finish();
        }
        if (IMFriendInfo.instance != null) {
            IMFriendInfo.instance.finish();
        }
        if (IMContact.instance != null) {
            IMContact.instance.finish();
        }
        if (RecipientMain.instance != null) {
            RecipientMain.instance.finish();
        }
    }

    /**
     * 关闭除了 RecipientMain 之外的所有 Activity
     */
    public static void finishExeptRecipientMain() {
        // Finishes the listed recipient-side screens and then Main, the last entry. RecipientMain
        // is not in this list and stays open.
        if (RecipientAccountInfo.instance != null) {
            RecipientAccountInfo.instance.finish();
        }
        if (RecipientAccountEdit.instance != null) {
            RecipientAccountEdit.instance.finish();
        }
        if (RecipientCompanySelect.instance != null) {
            RecipientCompanySelect.instance.finish();
        }
        if (RecipientPreinstallTimeSelect.instance != null) {
            RecipientPreinstallTimeSelect.instance.finish();
        }
        if (RecipientCommonwealJob.instance != null) {
            RecipientCommonwealJob.instance.finish();
        }
        if (RecipientCommonwealJobDetail.instance != null) {
            RecipientCommonwealJobDetail.instance.finish();
        }
        if (RecipientCommonwealJobConfirm.instance != null) {
            RecipientCommonwealJobConfirm.instance.finish();
        }
        if (Main.instance != null) {
            Main.instance.finish();
        }
    }

}
