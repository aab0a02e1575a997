/*
 * Shows the new-version details passed in the launching intent and offers an upgrade button and,
 * for non-forced upgrades, a later button. The upgrade button hands the package URL to any app
 * that handles ACTION_VIEW, and this page stays open. The later button calls loadEnd, which picks
 * the next screen from the login data in SharedPreferencesUtil and then finishes this page. The
 * static instance set in onCreate is the Context that both listeners and loadEnd use.
 */
package com.velnoto.company;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

/**
 * 版本升级页面
 * AppStart 检查到新版本时打开，显示新版本信息；
 * 立即升级用系统浏览器打开安装包地址，非强制升级时可选择以后再说，继续进入应用
 */
public class AppUpgrade extends BaseActivity {
    public static AppUpgrade instance; // 页面实例

    private String versionFileUrl; // 安装包下载地址
    private int isUpgrade; // 是否强制升级：1 强制升级，其它 可以以后再说

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.app_upgrade);

        // Assigned before initControls because the button listeners and loadEnd use it as their
        // Context.
        instance = this;
        initControls();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        Intent intent = getIntent();
        String versionOtherName = intent.getStringExtra("VersionOtherName");
        String versionName = intent.getStringExtra("VersionName");
        String versionFileName = intent.getStringExtra("VersionFileName");
        versionFileUrl = intent.getStringExtra("VersionFileUrl");
        String upgradeContent = intent.getStringExtra("UpgradeContent");
        // AppStart 读取失败时按强制升级（1）传入
        isUpgrade = intent.getIntExtra("IsUpgrade", 1);

        ((TextView) findViewById(R.id.tvVersionOtherName)).setText(versionOtherName);
        ((TextView) findViewById(R.id.tvVersionName)).setText("版本号：" + versionName);
        ((TextView) findViewById(R.id.tvVersionFileName)).setText("安装包：" + versionFileName);
        ((TextView) findViewById(R.id.tvUpgradeContent)).setText(upgradeContent);

        // 立即升级
        findViewById(R.id.btnUpgrade).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                try {
                    // Any exception from parsing a missing URL or from finding no app to open it
                    // is caught and turned into a toast.
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(versionFileUrl));
                    startActivity(browser);
                } catch (Exception ex) {
                    CommonUtil.showToast(instance, "无法打开下载地址，请稍后重试");
                }
            }
        });

        // 以后再说（仅非强制升级时显示）
        View btnLater = findViewById(R.id.btnLater);
        // Only the value 1 hides the later button; any other value, including 0, shows it and
        // wires it to loadEnd.
        if (isUpgrade == 1) {
            btnLater.setVisibility(View.GONE);
        } else {
            btnLater.setVisibility(View.VISIBLE);
            btnLater.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    loadEnd();
                }
            });
        }
    }

    /**
     * 继续进入应用：已登录单位用户进入单位主页，已登录个人用户进入个人主页，否则进入登录页
     */
    private void loadEnd() {
        SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
        // Type 1 needs a stored company and type 2 needs a stored recipient; a type 1 user without
        // a stored company, for example, goes to the login page.
        int type = sputil.getLoginUserType();
        if (type == 1 && sputil.getLoginCompany() != null) {
            //跳转到单位主页
            startActivity(new Intent(instance, Main.class));
        } else if (type == 2 && sputil.getLoginRecipient() != null) {
            //跳转到个人主页
            startActivity(new Intent(instance, RecipientMain.class));
        } else {
            //跳转到登录页
            startActivity(new Intent(instance, CompanyLogin.class));
        }
        // Finishing means Back from the next screen does not return to the upgrade page.
        instance.finish();
    }
}
