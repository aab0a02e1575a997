/*
 * Shows the logged-in recipient's help requests as a pull-to-refresh list, filtered by one of
 * eight state tabs numbered 0 to 7. Each tab click stores its number in StateType, starts a
 * reload, retitles the list and highlights only that tab. loadData runs the HTTP request on a new
 * thread and posts the JSON text to the main-thread handler, tagged with a sequence number. The
 * handler applies only the newest response, replacing or appending to mList, which the adapter
 * shares. onResume reloads every time the screen returns, so the first fetch happens only after
 * onCreate has read the login and set StateType.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.adapter.RecipientCommonwealJobAdapter;
import com.velnoto.company.controls.AutoListView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公益求助界面
 */
public class RecipientCommonwealJob extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    /**
     * Set in onCreate before initControls runs, because the adapter, the listeners and the
     * handler's toast all use it as their Context.
     */
    public static RecipientCommonwealJob instance;
    /**
     * The adapter gets this same list object at construction, so the handler must change it in
     * place with clear and addAll; assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * Incremented on the main thread by each loadData call and compared in the handler, which also
     * runs on the main thread. A response whose tag is below this value belongs to a superseded
     * request.
     */
    private int loadSeq;//最近一次请求序号
    private RecipientCommonwealJobAdapter mAdapter;
    /********
     * 控件
     **********/
    private AutoListView lvCommonwealJob;
    /**
     * The eight filter tabs, indexed 0 to 7 to match the StateType values their click handlers
     * assign; the selected tab is drawn blue and the other seven gray.
     */
    private TextView tvStateType0;
    private TextView tvStateType1;
    private TextView tvStateType2;
    private TextView tvStateType3;
    private TextView tvStateType4;
    private TextView tvStateType5;
    private TextView tvStateType6;
    private TextView tvStateType7;
    /**
     * Title above the list, rewritten by each tab click to name the selected filter.
     */
    private TextView tvJobListTitle;
    /**
     * Panel holding the tabs; hidden at start, toggled by the search button and hidden again after
     * any tab click.
     */
    private RelativeLayout layoutSearch;
    /********
     * 登录参数
     **********/
    private RecipientInfoModel nowRecipient;//登陆对象
    /**
     * Filter value sent as "statetype". The worker thread reads this field when it runs, not when
     * loadData is called, so it must be assigned before the request starts.
     */
    private int StateType;//工作状态
    /**
     * Created in a field initializer while the activity is built on the main thread, so this
     * callback runs there and may touch the views and mList directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only the response to the most recent request is applied.
            if (msg.arg1 != loadSeq)
                return false;
            // An empty string from HttpUtil is treated as a failed load. Any non-empty text is
            // parsed into a list of row maps.
            String jsonString = (String) msg.obj;
            if (!jsonString.equals("")) {
                List<Map<String, Object>> tempList = FastJsonUtil.getJsonToListMap(jsonString);
                // msg.what carries the argument passed to loadData: 0 replaces the list and ends
                // the pull-to-refresh, 1 keeps the current rows and ends a load-more. Only 0 is
                // passed by the calls in this class.
                switch (msg.what) {
                    case 0:
                        lvCommonwealJob.onRefreshComplete();
                        // Clearing only on a refresh makes a refresh show just the new page, while
                        // a load-more appends to what is already shown.
                        mList.clear();
                        break;
                    case 1:
                        lvCommonwealJob.onLoadComplete();
                        break;
                }
                mList.addAll(tempList);
                // Reports how many rows this response held. An empty but valid JSON array gives 0
                // and, on a refresh, leaves the list empty with no error toast.
                lvCommonwealJob.setResultSize(tempList.size());
                mAdapter.notifyDataSetChanged();
            } else {
                // On failure only the refresh indicator is stopped; the rows already shown stay
                // unchanged.
                if (msg.what == 0) {
                    lvCommonwealJob.onRefreshComplete();
                }
                CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
            }
            // Returning false lets Handler fall through to its own handleMessage, which is not
            // overridden here, so the message needs no further handling.
            return false;
        }
    });

    /**
     * requestWindowFeature must come before setContentView, because Android rejects window
     * features requested after content is added. instance is set before initControls, which uses
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recipient_commonweal_job);
        instance = this;
        initControls();
    }

    /**
     * Reloads with the current StateType each time the activity comes back to the foreground,
     * including the first time after onCreate. A return from the detail screen therefore shows
     * fresh data.
     */
    @Override
    protected void onResume() {
        reLoadData();
        super.onResume();
    }

    /**
     * 初始化各控件
     */
    private void initControls() {
        tvJobListTitle = (TextView) findViewById(R.id.tvJobListTitle);
        findViewById(R.id.tvSearch).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (layoutSearch.getVisibility() == View.VISIBLE) {
                    layoutSearch.setVisibility(View.GONE);
                } else {
                    layoutSearch.setVisibility(View.VISIBLE);
                }
            }
        });
        layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
        layoutSearch.setVisibility(View.GONE);
        tvStateType0 = (TextView) findViewById(R.id.tvStateType0);
        // Each tab listener follows the same steps. Clicking the tab that is already selected
        // skips the reload and restyling and only hides the panel. Example: with StateType 0,
        // clicking tab 3 sets StateType to 3, requests statetype 3, sets the title to "我的求助（已确认）",
        // paints tab 3 blue and the rest gray.
        tvStateType0.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (StateType != 0) {
                    // StateType is set before reLoadData because the worker thread reads the
                    // field; in the reverse order the request could carry the previous filter.
                    StateType = 0;
                    reLoadData();
                    tvJobListTitle.setText("我的求助（全部）");
                    tvStateType0.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType6.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType7.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType7.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                }
                // Outside the if, so the search panel closes even when the same tab is clicked
                // again.
                layoutSearch.setVisibility(View.GONE);
            }
        });
        tvStateType1 = (TextView) findViewById(R.id.tvStateType1);
        // Tab 1: StateType 1, title "我的求助（进行中）".
        tvStateType1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (StateType != 1) {
                    StateType = 1;
                    reLoadData();
                    tvJobListTitle.setText("我的求助（进行中）");
                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType6.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType7.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType7.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                }
                layoutSearch.setVisibility(View.GONE);
            }
        });
        tvStateType2 = (TextView) findViewById(R.id.tvStateType2);
        // Tab 2: StateType 2, title "我的求助（未确认）".
        tvStateType2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (StateType != 2) {
                    StateType = 2;
                    reLoadData();
                    tvJobListTitle.setText("我的求助（未确认）");
                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType6.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType7.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType7.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                }
                layoutSearch.setVisibility(View.GONE);
            }
        });
        tvStateType3 = (TextView) findViewById(R.id.tvStateType3);
        // Tab 3: StateType 3, title "我的求助（已确认）".
        tvStateType3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (StateType != 3) {
                    StateType = 3;
                    reLoadData();
                    tvJobListTitle.setText("我的求助（已确认）");
                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType6.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType7.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType7.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                }
                layoutSearch.setVisibility(View.GONE);
            }
        });
        tvStateType4 = (TextView) findViewById(R.id.tvStateType4);
        // Tab 4: StateType 4, title "我的求助（审核中）".
        tvStateType4.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (StateType != 4) {
                    StateType = 4;
                    reLoadData();
                    tvJobListTitle.setText("我的求助（审核中）");
                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType6.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType7.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType7.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                }
                layoutSearch.setVisibility(View.GONE);
            }
        });
        tvStateType5 = (TextView) findViewById(R.id.tvStateType5);
        // Tab 5: StateType 5, title "我的求助（审核失败）".
        tvStateType5.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (StateType != 5) {
                    StateType = 5;
                    reLoadData();
                    tvJobListTitle.setText("我的求助（审核失败）");
                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType5.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType6.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType7.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType7.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                }
                layoutSearch.setVisibility(View.GONE);
            }
        });
        tvStateType6 = (TextView) findViewById(R.id.tvStateType6);
        // Tab 6: StateType 6, title "我的求助（已过期）".
        tvStateType6.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (StateType != 6) {
                    StateType = 6;
                    reLoadData();
                    tvJobListTitle.setText("我的求助（已过期）");
                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType6.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType7.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType7.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                }
                layoutSearch.setVisibility(View.GONE);
            }
        });
        tvStateType7 = (TextView) findViewById(R.id.tvStateType7);
        // Tab 7: StateType 7, title "我的求助（已关闭）".
        tvStateType7.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (StateType != 7) {
                    StateType = 7;
                    reLoadData();
                    tvJobListTitle.setText("我的求助（已关闭）");
                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType6.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType7.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType7.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                }
                layoutSearch.setVisibility(View.GONE);
            }
        });
        // The adapter is built around mList, the same list the handler fills, so
        // notifyDataSetChanged in the handler is enough to show new rows.
        mAdapter = new RecipientCommonwealJobAdapter(instance, mList);
        lvCommonwealJob = (AutoListView) findViewById(R.id.lvCommonwealJob);
        // The job ID comes from the text of the row's tvJobID view, not from mList. Rows without
        // that view are ignored, and isNotFastClick drops taps that come too quickly after one
        // another.
        lvCommonwealJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    TextView tvAppID = (TextView) item.findViewById(R.id.tvJobID);
                    if (tvAppID != null) {
                        Intent intent = new Intent(instance, RecipientCommonwealJobDetail.class);
                        // Passed as the TextView's CharSequence under the key "JobID", so the
                        // detail screen reads a CharSequence, not a number.
                        intent.putExtra("JobID", tvAppID.getText());
                        startActivity(intent);
                    }
                }
            }
        });
        // Only the refresh listener is registered and load-more is switched off, so onLoad has no
        // caller in this class and every fetch uses what 0.
        lvCommonwealJob.setOnRefreshListener(this);
        lvCommonwealJob.setLoadEnable(false);
        lvCommonwealJob.setAdapter(mAdapter);
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // Reads the saved login once, here. loadData dereferences nowRecipient, so this must run
        // before the first reload, which onResume guarantees by running after onCreate.
        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        nowRecipient = spu.getLoginRecipient();

        // Starts on tab 0 ("all"), matching the blue tab the layout is expected to show at start.
        // Each tab click skips its reload when StateType already equals its number.
        StateType = 0;
    }

    /**
     * Public entry point for a full reload with the current filter; uses what 0, so the list is
     * replaced.
     */
    public void reLoadData() {
        loadData(0);
    }

    /**
     * Empty because load-more is disabled in initControls.
     */
    @Override
    public void onLoad() {

    }

    /**
     * Pull-to-refresh is the same full reload as a tab change.
     */
    @Override
    public void onRefresh() {
        loadData(0);
    }

    /**
     * Starts an asynchronous fetch; what is echoed back in the message so the handler knows
     * whether to replace or append. The result is not returned, it arrives later through the
     * handler.
     */
    private void loadData(final int what) {
        // Captured as a final local so each thread tags its message with its own number. Example:
        // tab 2 starts request 5, then tab 4 starts request 6; if request 5 answers last, its arg1
        // of 5 no longer equals loadSeq 6 and the handler drops it.
        final int seq = ++loadSeq;
        // A plain new thread per call with no cancellation; superseded requests run to the end and
        // are filtered by their sequence number.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Request body: the logged-in recipient's ID and the current filter value, posted
                // under the action name "GET_RECIPIENT_COMMONWEAL_JOB" with the normal
                // authentication type.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("recipientid", nowRecipient.getRecipientID());
                params.put("statetype", StateType);
                String jsonString = HttpUtil.getJSONArrayByPost("GET_RECIPIENT_COMMONWEAL_JOB", params, EnumUtil.AuthenticationType.普通认证);

                // Message.obtain reuses a pooled message; the three fields set here are all the
                // handler reads.
                Message msg = Message.obtain();
                msg.obj = jsonString;
                msg.what = what;
                msg.arg1 = seq;
                // Hands the JSON text back to the main thread, since the views and mList may only
                // be touched there.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Back closes this screen directly and returns true, so the superclass never sees that key;
     * every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
