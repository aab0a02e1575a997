/*
 * Fetches every news item of one type on a background thread, picks out the item whose ID matches
 * the one passed in, and shows its title, time and HTML body. onCreate reads the two intent extras
 * and wires the views in initControls, then loadData starts the worker and shows a loading dialog.
 * The worker posts the raw JSON to a handler on the main thread. The handler hides the dialog,
 * searches the list, and either binds the item or shows a failure toast.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯详情页面
 * 按资讯类型（NewsType）加载资讯列表，取其中资讯ID（InfoID）对应的资讯，显示标题、时间与内容
 */
public class NewsInfoDetail extends BaseActivity {
    /**
     * Set in onCreate, so it refers to the most recently created page; the click listener, the
     * handler and onKeyDown all finish or show dialogs through it.
     */
    public static NewsInfoDetail instance; // 页面实例

    private String infoId; // 资讯ID
    private String newsType; // 资讯类型

    private TextView tvNewsTitle; // 标题
    private TextView tvNewsTime; // 时间
    private WebView wvInfoContent; // 内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.news_info_detail);

        instance = this;
        initControls();
        loadData();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        // Either extra may be null: a null infoId matches no item and ends in the failure toast,
        // while newsType is sent as it is.
        infoId = getIntent().getStringExtra("InfoID");
        newsType = getIntent().getStringExtra("NewsType");

        tvNewsTitle = (TextView) findViewById(R.id.tvNewsTitle);
        tvNewsTime = (TextView) findViewById(R.id.tvNewsTime);
        wvInfoContent = (WebView) findViewById(R.id.wvInfoContent);
        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs.
        wvInfoContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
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
     * 加载资讯
     */
    private void loadData() {
        // The dialog is shown after the thread starts, but the result is delivered on the main
        // thread, so the hide call in handleMessage cannot run before this method returns.
        new Thread(new LoadNewsInfoThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    /**
     * 获取资讯详情
     */
    private class LoadNewsInfoThread implements Runnable {
        /**
         * The handler is built when LoadNewsInfoThread is constructed in loadData, which runs on
         * the UI thread, so it is bound to the main looper and handleMessage may touch views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();
                String json = (String) msg.obj;
                Map<String, Object> map = null;
                // A null or empty response and a list with no matching item both leave map null,
                // and so both end in the same toast.
                if (json != null && !json.equals("")) {
                    // 在该类型的资讯列表中查找当前资讯
                    List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(json);
                    if (list != null) {
                        for (Map<String, Object> item : list) {
                            // String.valueOf makes numeric and text IDs compare alike, so a parsed
                            // number 12 becomes "12" and matches the extra "12"; the first match
                            // wins.
                            if (infoId != null && infoId.equals(String.valueOf(item.get("InfoID")))) {
                                map = item;
                                break;
                            }
                        }
                    }
                }
                if (map != null) {
                    bindNewsInfo(map);
                } else {
                    CommonUtil.showToast(instance, "数据加载失败，请稍后重试");
                }
                // Returning false lets the Handler's own handleMessage also run; that method does
                // nothing here.
                return false;
            }
        });

        @Override
        public void run() {
            // Only the type is sent, so the server returns the whole list for that type and the
            // single item is picked on the client.
            Map<String, Object> params = new HashMap<>();
            params.put("typeid", newsType);
            String json = HttpUtil.getJSONArrayByPost("GET_NEWS_BY_TYPE", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = json;
            handler.sendMessage(msg);
        }
    }

    /**
     * 绑定资讯信息
     */
    private void bindNewsInfo(Map<String, Object> map) {
        // A missing field shows as empty text rather than the word "null".
        Object obj = map.get("Title");
        tvNewsTitle.setText(obj == null ? "" : obj.toString());
        obj = map.get("CreateTime");
        tvNewsTime.setText(obj == null ? "" : obj.toString());
        obj = map.get("InfoContent");
        // Without InfoContent the WebView stays blank while the title and time still show.
        if (obj != null) {
            WebSettings settings = wvInfoContent.getSettings();
            settings.setJavaScriptEnabled(false);
            // The appended style makes the text grey, breaks long unbroken strings, and scales
            // images down to the view's width.
            wvInfoContent.loadDataWithBaseURL(null, obj.toString()
                    + "<style>body{color:#666666;word-break:break-all;}img{max-width:100%;}</style>",
                    "text/html", "utf-8", null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closes the page directly instead of going through the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
