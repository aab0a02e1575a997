/*
 * Drives a recipient account tab: it binds buttons to the settings, account, preinstall and share
 * screens, and shows the recipient's display name fetched from the server. Construction and
 * reloadData show a loading dialog before fetching, while pull-to-refresh fetches without it. A
 * worker thread posts the request and passes the raw JSON to a Handler in the message. The Handler
 * saves the recipient again to preferences and binds the name.
 */
package com.velnoto.company;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velnoto.company.controls.pullrefresh.PullRefreshElasticImp;
import com.velnoto.company.controls.pullrefresh.PullRefreshView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class TabRecipientAccountCenterLoader {
    private Context mContext;
    private View mTabView;
    private SharedPreferencesUtil sputil;
    private PullRefreshView pullRefreshView;

    //页面控件
    private TextView tvShowName;

    //页面数据
    private RecipientInfoModel nowRecipient;

    /**
     * initControls must come first, because loadData reads nowRecipient and the handler uses
     * tvShowName and pullRefreshView, which are all set there.
     */
    public TabRecipientAccountCenterLoader(Context context, View view) {
        this.mContext = context;
        this.mTabView = view;
        initControls();
        CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_loading));
        loadData();
    }

    private void initControls() {
        sputil = new SharedPreferencesUtil(mContext);
        nowRecipient = sputil.getLoginRecipient();

        tvShowName = (TextView) mTabView.findViewById(R.id.tvShowName);

        //系统设置按钮
        mTabView.findViewById(R.id.imgSetting).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mContext.startActivity(new Intent(mContext, CompanySetting.class));
            }
        });

        //用户信息按钮
        mTabView.findViewById(R.id.layoutAccount).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mContext.startActivity(new Intent(mContext, RecipientAccountInfo.class));
            }
        });

        //个人预装按钮
        mTabView.findViewById(R.id.layoutPreinstall).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mContext.startActivity(new Intent(mContext, RecipientCommonwealJob.class));
            }
        });

        //分享按钮
        mTabView.findViewById(R.id.layoutShare).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The share screen receives fixed values: a logo image, the app name as title, a
                // description and a download page.
                Intent intent = new Intent(mContext, ShareTaker.class);
                intent.putExtra("ShareImageUrl", "http://img.test.example/UploadFiles/Share/logo_company.png");
                intent.putExtra("ShareTitle", mContext.getResources().getString(R.string.app_name));
                intent.putExtra("ShareDescription", "让更多的人帮助更多的人(Goodhours)");
                intent.putExtra("WebPageUrl", "http://m.test.example/DownloadCompany");
                mContext.startActivity(intent);
            }
        });

        pullRefreshView = (PullRefreshView) mTabView.findViewById(R.id.pullRefreshView);
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                loadData();
            }
        });
        pullRefreshView.setPullDownElastic(new PullRefreshElasticImp(mContext));
    }

    private void loadData() {
        Thread thread = new Thread(new LoadRecipientInfoThread());
        thread.start();
    }

    private class LoadRecipientInfoThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> pars = new HashMap<String, Object>();
            // The id comes from the recipient cached in preferences, which is refreshed after each
            // successful load.
            pars.put("recipientid", nowRecipient.getRecipientID());
            String data = HttpUtil.getJSONArrayByPost("GET_RECIPIENT_INFO", pars, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            // The response travels in msg.obj rather than in a shared field, so each message
            // carries its own result.
            msg.obj = data;
            handler.sendMessage(msg);
        }

        /**
         * Created when the Runnable is built in loadData, so it runs callbacks on that caller's
         * Looper, where view updates are allowed.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //数据加载结束
                String result = (String) msg.obj;
                // An empty string marks a failed request and only shows a toast; the dialog and
                // refresh indicator are still cleared below.
                if (!result.equals("")) {
                    RecipientInfoModel recipientInfo = FastJsonUtil
                            .getJsonBean(result, RecipientInfoModel.class);
                    if (recipientInfo != null) {
                        //重新存储受助人在线信息
                        sputil.saveLoginRecipient(recipientInfo);
                        nowRecipient = sputil.getLoginRecipient();
                    }
                    // The same JSON is parsed twice, once into the model for storage and once into
                    // a map for display, and the name is bound even when the model parse returns
                    // null.
                    Map<String, Object> data = FastJsonUtil.getJsonToMap(result);
                    bindUserInfo(data);
                } else {
                    CommonUtil.showToast(mContext, mContext.getResources().getString(R.string.loaddataerror));
                }
                CommonUtil.hideLoadingDialog();
                pullRefreshView.finishRefresh();

                return false;
            }
        });
    }

    public void reloadData() {
        CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_loading));
        loadData();
    }

    //绑定用户基础信息数据
    private void bindUserInfo(Map<String, Object> data) {
        if (data != null && data.size() > 0) {
            //显示名称
            String showName = data.get("RecipientName").toString();
            String loginName = data.get("LoginName").toString();
            // An empty RecipientName falls back to LoginName; for example, "" and "user01" shows
            // "user01".
            if (!showName.equals("")) {
                tvShowName.setText(showName);
            } else {
                tvShowName.setText(loginName);
            }
        }
    }
}
