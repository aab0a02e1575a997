/*
 * Drives a company management tab on an already-inflated view: four entry tiles, pull-to-refresh
 * and a banner carousel. Construction binds the controls, shows a loading dialog and starts a
 * background fetch, and a pull gesture starts the same fetch without the dialog. Each fetch runs
 * two requests on a new thread and stores the raw JSON in shared fields. It then signals a
 * Handler, which parses both results, saves the company again to preferences and rebuilds the
 * banner. The cached company record decides whether a tile opens its list screen or the company
 * info screen.
 */
package com.velnoto.company;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnoto.company.controls.NiceImageView;
import com.velnoto.company.controls.autoscrollview.AutoScrollViewPager;
import com.velnoto.company.controls.autoscrollview.CirclePageIndicator;
import com.velnoto.company.controls.autoscrollview.ImagePagerAdapter;
import com.velnoto.company.controls.pullrefresh.PullRefreshElasticImp;
import com.velnoto.company.controls.pullrefresh.PullRefreshView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabManageLoader {
    private Context mContext;
    private View mTabView;
    private SharedPreferencesUtil sputil;
    private PullRefreshView pullRefreshView;
    private RelativeLayout layoutBanner;
    private RelativeLayout layoutBannerContainer;
    private RelativeLayout layoutBannerBottomBG;

    /**
     * Read from preferences at setup and replaced after each successful company fetch; the tile
     * handlers read its authentication flag when clicked, so they follow the latest stored value.
     */
    private CompanyUserInfoModel nowCompany;
    /**
     * Both are written by the worker thread and read by the handler only after the message
     * arrives; an empty string marks a failed request.
     */
    private String jsonCompany;
    private String jsonBanner;

    /**
     * initControls must run before reloadData, because the fetch reads nowCompany and the handler
     * uses pullRefreshView, which are both set up there.
     */
    public TabManageLoader(Context context, View view) {
        this.mContext = context;
        this.mTabView = view;
        initControls();
        reloadData();
    }

    private void initControls() {
        sputil = new SharedPreferencesUtil(mContext);
        nowCompany = sputil.getLoginCompany();

        pullRefreshView = (PullRefreshView) mTabView.findViewById(R.id.pullRefreshView);
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                loadData();
            }
        });
        pullRefreshView.setPullDownElastic(new PullRefreshElasticImp(mContext));

        mTabView.findViewById(R.id.layoutManageJob).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // An authentication value of 1 opens the job list with BusinessType 1; any other
                // value sends the user to the company info screen instead. The next three tiles
                // repeat this with their own screen and extra.
                if (nowCompany.getCompanyAuthentication() == 1) {
                    Intent intent = new Intent(mContext, CommonwealJobList.class);
                    intent.putExtra("BusinessType", 1);
                    mContext.startActivity(intent);
                } else {
                    mContext.startActivity(new Intent(mContext, CompanyInfo.class));
                }
            }
        });

        mTabView.findViewById(R.id.layoutManageJob3).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowCompany.getCompanyAuthentication() == 1) {
                    Intent intent = new Intent(mContext, CommonwealJobList.class);
                    intent.putExtra("BusinessType", 3);
                    mContext.startActivity(intent);
                } else {
                    mContext.startActivity(new Intent(mContext, CompanyInfo.class));
                }
            }
        });

        mTabView.findViewById(R.id.layoutManageActivity2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowCompany.getCompanyAuthentication() == 1) {
                    Intent intent = new Intent(mContext, ActivityList.class);
                    intent.putExtra("ActivityType", 2);
                    mContext.startActivity(intent);
                } else {
                    mContext.startActivity(new Intent(mContext, CompanyInfo.class));
                }
            }
        });

        mTabView.findViewById(R.id.layoutManageActivity3).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowCompany.getCompanyAuthentication() == 1) {
                    Intent intent = new Intent(mContext, ActivityList.class);
                    intent.putExtra("ActivityType", 3);
                    mContext.startActivity(intent);
                } else {
                    mContext.startActivity(new Intent(mContext, CompanyInfo.class));
                }
            }
        });

        //三个背景容器
        layoutBanner = (RelativeLayout) mTabView.findViewById(R.id.layoutBanner);
        layoutBannerContainer = (RelativeLayout) mTabView.findViewById(R.id.layoutBannerContainer);
        layoutBannerBottomBG = (RelativeLayout) mTabView.findViewById(R.id.layoutBannerBottomBG);
    }

    public void reloadData() {
        // The dialog is shown only on this path; the handler hides it when the load ends, while
        // pull-to-refresh calls loadData directly and relies on its own indicator.
        CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_loading));
        loadData();
    }

    private void loadData() {
        // Each call builds a new Runnable, so its Handler field is created here, on the thread
        // that called loadData.
        Thread thread = new Thread(new LoadCompanyInfoThread());
        thread.start();
    }

    private class LoadCompanyInfoThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> pars = new HashMap<String, Object>();
            pars.put("companyid", nowCompany.getCompanyID());
            pars.put("companyuserid", nowCompany.getCompanyUserID());
            // The two requests run one after the other on the worker thread, and the message is
            // sent only after both return, so the handler sees both results.
            jsonCompany = HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO", pars, EnumUtil.AuthenticationType.普通认证);
            pars = new HashMap<String, Object>();
            pars.put("typeid", "2");
            jsonBanner = HttpUtil.getJSONArrayByPost("GET_NEWS_BY_TYPE", pars, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }

        /**
         * A Handler built with only a callback uses the Looper of the constructing thread, so
         * handleMessage runs on the thread that called loadData and can touch the views and the
         * dialog.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //获取当前用户信息
                if (!jsonCompany.equals("")) {
                    CompanyUserInfoModel companyUserInfo = FastJsonUtil
                            .getJsonBean(jsonCompany, CompanyUserInfoModel.class);
                    if (companyUserInfo != null) {
                        //重新存储机构在线信息
                        sputil.saveLoginUser(companyUserInfo);
                        nowCompany = sputil.getLoginCompany();
                    }
                } else {
                    CommonUtil.showToast(mContext, mContext.getResources().getString(R.string.loaddataerror));
                }
                //获取Banner列表
                if (!jsonBanner.equals("")) {
                    List<Map<String, Object>> data = FastJsonUtil.getJsonToListMap(jsonBanner);
                    // An empty or unparsed list leaves the current carousel as it is.
                    if (data != null && data.size() > 0) {
                        bindBannerImages(data);
                    }
                }

                // The dialog and the refresh indicator are cleared on every path, whether or not
                // either request succeeded.
                CommonUtil.hideLoadingDialog();
                pullRefreshView.finishRefresh();
                return false;
            }
        });
    }

    //绑定Banner图片
    private void bindBannerImages(List<Map<String, Object>> source) {
        int pageWidth = CommonUtil.getScreenWidth(mContext);
        // The outer banner is a third of the screen width plus 40 px; for a 1080 px screen,
        // pageHeight = 360 + 40 = 400.
        int pageHeight = pageWidth / 3 + 40;

        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(pageWidth, pageHeight);
        layoutBanner.setLayoutParams(bannerParams);

        RelativeLayout.LayoutParams bannerBGParams = new RelativeLayout.LayoutParams(pageWidth, pageHeight / 2);
        // The bottom background covers the lower half, 1080 x 200 with a top margin of 200, so the
        // carousel appears to straddle two backgrounds.
        bannerBGParams.topMargin = pageHeight / 2;
        layoutBannerBottomBG.setLayoutParams(bannerBGParams);

        // Uses the container's current measured width. For example, with 1000 px: height 333, left
        // margin (1080 - 1000) / 2 = 40, top margin (400 - 333) / 2 = 33.
        int bannerWidth = layoutBannerContainer.getWidth();
        int bannerHeight = bannerWidth / 3;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        layoutParams.leftMargin = (pageWidth - bannerWidth) / 2;
        layoutParams.topMargin = (pageHeight - bannerHeight) / 2;
        layoutBannerContainer.setLayoutParams(layoutParams);

        List<ImageView> dataList = new ArrayList<ImageView>();
        // Builds one rounded image page per banner item; the launcher icon shows until the remote
        // image loads, and no_img is passed as its fallback.
        for (Map<String, Object> item : source) {
            NiceImageView imageView = new NiceImageView(mContext);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(pageWidth, pageHeight);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.mipmap.ic_launcher);
            ImageManager.displayImage(imageView, "http://img.test.example/UploadFiles/News/" + item.get("TitleImage"), R.mipmap.no_img);
            // The item's InfoID is captured as a string so each page opens its own news detail,
            // always with NewsType "2".
            final String infoId = item.get("InfoID").toString();
            imageView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    Intent intent = new Intent(mContext, NewsInfoDetail.class);
                    intent.putExtra("InfoID", infoId);
                    intent.putExtra("NewsType", "2");
                    mContext.startActivity(intent);
                }
            });
            imageView.setCornerTopRightRadius(5);
            imageView.setCornerTopLeftRadius(5);
            imageView.setCornerBottomRightRadius(5);
            imageView.setCornerBottomLeftRadius(5);
            dataList.add(imageView);
        }

        AutoScrollViewPager mViewPager = (AutoScrollViewPager) mTabView.findViewById(R.id.viewPagerBanner);
        CirclePageIndicator mIndicator = (CirclePageIndicator) mTabView.findViewById(R.id.indicatorBanner);
        // A new adapter is set on each bind, so a refresh replaces all the pages rather than
        // appending to them.
        mViewPager.setAdapter(new ImagePagerAdapter(dataList));
        mIndicator.setViewPager(mViewPager);
        mIndicator.setRadius(5.0F);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mIndicator.setStrokeWidth(1.0F);

        mIndicator.setSnap(true);
        // Pages advance every 5000 ms and wrap around from the last page to the first.
        mViewPager.setInterval(5000);
        mViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_NONE);
        mViewPager.setCycle(true);
        mViewPager.setBorderAnimation(true);
        mViewPager.startAutoScroll();
    }
}
