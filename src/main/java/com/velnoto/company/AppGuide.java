/*
 * Shows a three-page swipeable guide of full-screen images that leads to the login screen. Each
 * page is an ImageView whose bitmap is decoded from a bundled image at reduced colour depth. The
 * views are handed to an auto-scroll pager that is linked to a dot indicator. A page-change
 * listener records the current page in pageIndex, and the start button appears only when scrolling
 * has stopped on the third page. Pressing it opens the login screen and finishes the guide with a
 * fade.
 */
package com.velnoto.company;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.velnoto.company.controls.autoscrollview.AutoScrollViewPager;
import com.velnoto.company.controls.autoscrollview.CirclePageIndicator;
import com.velnoto.company.controls.autoscrollview.ImagePagerAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用介绍
 */

public class AppGuide extends Activity {
    public static AppGuide instance = null;

    private Button btnStart;
    /**
     * Last page index reported by the pager; it only decides whether the start button is shown.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_guide);
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0及以上
            // A translucent status bar lets the full-screen images draw beneath it on API 21 and
            // later.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        initGuidePage();
    }

    private void initGuidePage() {
        int screenWidth = CommonUtil.getScreenWidth(instance);
        int screenHeight = CommonUtil.getScreenHeight(instance);

        int[] imgIDs = new int[]{R.mipmap.guide_img1, R.mipmap.guide_img2,R.mipmap.guide_img3};
        List<ImageView> listImageView = new ArrayList<ImageView>();
        for (int pCount = 0; pCount < imgIDs.length; pCount++) {
            ImageView imgView = new ImageView(instance);
            // Every image view is sized to the whole screen, using dimensions measured once before
            // the loop.
            imgView.setLayoutParams(new ActionBar.LayoutParams(screenWidth, screenHeight));
            //设置图片背景
            BitmapDrawable drawable = createBitmapDrawable(imgIDs[pCount]);
            imgView.setImageDrawable(drawable);
            listImageView.add(imgView);
        }

        btnStart = (Button)findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, CompanyLogin.class);
                startActivity(intent);
                // Finishing after starting login removes the guide from the back stack, so Back
                // from login does not return here.
                finish();

                // Called right after startActivity and finish so the fade replaces the default
                // transition.
                overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        AutoScrollViewPager viewPager = (AutoScrollViewPager)findViewById(R.id.viewPagerGuide);
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicatorGuide);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(listImageView);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);

        indicator.setRadius(5.0F);
        indicator.setOrientation(0);
        indicator.setStrokeWidth(1.0F);
        indicator.setSnap(true);//设置是否有拖动效果

        viewPager.setSlideBorderMode(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible page, so during a swipe from index 1
                // to 2 pageIndex stays 1 until page 2 fully settles.
                pageIndex = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // The button shows only when the pager is idle on index 2, the last of the three
                // images; any drag or settle hides it again, so it cannot be tapped mid-swipe.
                if (state == ViewPager.SCROLL_STATE_IDLE && pageIndex == 2) {
                    btnStart.setVisibility(View.VISIBLE);
                } else {
                    btnStart.setVisibility(View.GONE);
                }
            }
        });
        viewPager.setCycle(true);  //循环滚动
        viewPager.setBorderAnimation(true); //边缘滑动渐变
    }

    /**
     * 从资源读取图片并生成位图
     */
    private BitmapDrawable createBitmapDrawable(int resouceID) {
        InputStream imgIS = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888; a 1080×1920 image
            // takes about 4 MB instead of 8 MB, and the alpha channel is lost.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // 获取资源图片
            imgIS = this.getResources().openRawResource(resouceID);
            Bitmap bitmap = BitmapFactory.decodeStream(imgIS, null, opt);
            return new BitmapDrawable(getResources(), bitmap);
        } finally {
            // The stream is closed in finally, so it is released even when decoding throws; a
            // failure to close is only logged.
            if(imgIS != null) {
                try {
                    imgIS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
