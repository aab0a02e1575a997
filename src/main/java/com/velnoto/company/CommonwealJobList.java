/*
 * Shows a company's list entries for one business type taken from the launching intent, filtered
 * by a state tab, a time tab and a search keyword. Each filter change, a pull-down refresh or a
 * return to the screen calls loadData, which posts the company ID and the current filters from a
 * worker thread. The JSON array reply reaches the main-thread handler and replaces the shown rows.
 * A sequence number makes sure only the newest request's reply is applied, so quick tab changes
 * cannot leave an older result on screen. Tapping a row opens either a detail screen or an edit
 * screen, chosen by the row's approval value and the business type.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.adapter.CommonwealJobAdapter;
import com.velnoto.company.controls.AutoListView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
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
 * The activity is its own AutoListView refresh and load listener, so pull-down gestures land in
 * onRefresh and onLoad below.
 */
public class CommonwealJobList extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener
{
    /**
     * Set to the newest created instance in onCreate and used as the Context for intents, the
     * adapter, toasts and finish() throughout this class.
     */
    public static CommonwealJobList instance;

    private RelativeLayout layoutSearch;//搜索
    /**
     * Five state tabs and seven time tabs; in each group the selected tab gets blue text and a
     * blue border and the rest get gray, and only a click handler changes which one that is.
     */
    private TextView tvSearchWords, tvStateType0, tvStateType1, tvStateType2, tvStateType3, tvStateType4,
            tvTimeType0, tvTimeType1, tvTimeType2, tvTimeType3, tvTimeType4, tvTimeType5, tvTimeType6;
    private EditText etSearchWords;
    private AutoListView lvCommonwealJob;

    /**
     * Read from the "BusinessType" intent extra with a default of 1; values 1 and 3 set the title
     * and the publish target, and 1, 2 and 3 choose a row's target screen.
     */
    private int BusinessType;  //业务类型
    /**
     * Ranges over 0 to 4, one value per state tab, and is sent as "statetype" in every request.
     */
    private int StateType;//状态类型
    /**
     * Ranges over 0 to 6, one value per time tab, and is sent as "timetype" in every request.
     */
    private int TimeType;//时间类型
    /**
     * Holds the trimmed text last confirmed with the search button; an empty string is sent when
     * no keyword is applied.
     */
    private String searchWords;//搜索关键字

    /**
     * The logged-in company loaded from shared preferences at the end of initControls; its ID goes
     * into every request.
     */
    private CompanyUserInfoModel nowCompany;

    private CommonwealJobAdapter mAdapter;
    /**
     * Filled and cleared in place by the handler and never reassigned, then the adapter is told to
     * redraw with notifyDataSetChanged.
     */
    private List<Map<String, Object>> mList = new ArrayList<>();
    /**
     * Incremented on each loadData call; a reply is applied only while its captured number still
     * equals this field. Example: requests 5 and 6 go out, and if reply 5 arrives after request 6
     * started it is dropped.
     */
    private int loadSeq;//最近一次请求序号

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The window feature must be requested before setContentView, as Android rejects
        // requestWindowFeature once content has been added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_list);

        // Must be set before initControls, which passes instance to the adapter constructor and to
        // SharedPreferencesUtil during setup.
        instance = this;
        initControls();
    }

    @Override
    protected void onResume()
    {
        // Every resume refetches, so the list reflects changes made in the edit or detail screens
        // started from here; onCreate runs first, so nowCompany and the filters are already set
        // for this first call.
        reLoadData();
        super.onResume();
    }

    private void initControls()
    {
        // A missing extra falls back to 1; for any type other than 1 or 3 the title keeps the
        // layout's text.
        BusinessType = getIntent().getIntExtra("BusinessType", 1);
        TextView tvJobListTitle = findViewById(R.id.tvJobListTitle);
        if (BusinessType == 1)
            tvJobListTitle.setText("公益工作");
        else if (BusinessType == 3)
            tvJobListTitle.setText("活动通知");

        //发布新需求
        findViewById(R.id.tvPublish).setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // The publish button only acts for types 1 and 3, and an empty "JobID" is passed
                // to the edit screen in both cases.
                if (BusinessType == 1)
                {
                    Intent intent = new Intent(instance, CommonwealJobEdit.class);
                    intent.putExtra("JobID", "");
                    intent.putExtra("IsRePub", 0);
                    startActivity(intent);
                }
                else if (BusinessType == 3)
                {
                    Intent intent = new Intent(instance, CommonwealJobEdit3.class);
                    intent.putExtra("JobID", "");
                    startActivity(intent);
                }
            }
        });

        // This listener refers to layoutSearch, which is assigned a few lines below; that works
        // because a click can only fire after initControls has returned.
        tvSearchWords = findViewById(R.id.tvSearchWords);
        tvSearchWords.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Only opens the panel; the filter changes when the sure button is pressed.
                layoutSearch.setVisibility(View.VISIBLE);
            }
        });
        etSearchWords = findViewById(R.id.etSearchWords);
        layoutSearch = findViewById(R.id.layoutSearch);
        layoutSearch.setVisibility(View.GONE);
        findViewById(R.id.btnSearchSure).setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                layoutSearch.setVisibility(View.GONE);
                // The trimmed text is both shown in tvSearchWords and sent as "searchwords";
                // confirming an empty box clears the keyword filter and reloads the unfiltered
                // list.
                searchWords = etSearchWords.getText().toString().trim();
                tvSearchWords.setText(searchWords);

                reLoadData();
            }
        });
        findViewById(R.id.btnSearchCancel).setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Cancel hides the panel but leaves searchWords unchanged, so typed text that was
                // not confirmed has no effect on requests.
                layoutSearch.setVisibility(View.GONE);
            }
        });
        tvStateType0 = findViewById(R.id.tvStateType0);
        tvStateType0.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Tapping the tab that is already selected does nothing, which avoids a redundant
                // request; the field is set before reLoadData so the worker thread reads the new
                // value.
                if (StateType != 0)
                {
                    // StateType 0 is also the starting value set at the end of initControls, so
                    // this tab is the one selected on first show.
                    StateType = 0;
                    reLoadData();

                    tvStateType0.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));

                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));

                    // Each tab click also closes the search panel without applying any text typed
                    // into it.
                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvStateType1 = findViewById(R.id.tvStateType1);
        tvStateType1.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Same pattern as tab 0: skip when already selected, store 1, reload, then repaint
                // all five state tabs so only this one is blue.
                if (StateType != 1)
                {
                    StateType = 1;
                    reLoadData();

                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));

                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvStateType2 = findViewById(R.id.tvStateType2);
        tvStateType2.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Selecting state 2 stores the value before starting the request and then
                // highlights this tab alone among the five.
                if (StateType != 2)
                {
                    StateType = 2;
                    reLoadData();

                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));

                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvStateType3 = findViewById(R.id.tvStateType3);
        tvStateType3.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Selecting state 3 follows the same order: the field is stored, the list is
                // reloaded, and then the five tabs are repainted.
                if (StateType != 3)
                {
                    StateType = 3;
                    reLoadData();

                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_blue));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_999));

                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvStateType4 = findViewById(R.id.tvStateType4);
        tvStateType4.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // State 4 is the last tab; its handler repaints all five tabs just as the others
                // do, so the highlight always matches StateType.
                if (StateType != 4)
                {
                    StateType = 4;
                    reLoadData();

                    tvStateType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvStateType4.setTextColor(getResources().getColor(R.color.text_blue));

                    tvStateType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvStateType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvTimeType0 = findViewById(R.id.tvTimeType0);
        tvTimeType0.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Time tabs mirror the state tabs: a repeated tap is ignored, the new TimeType is
                // stored before reLoadData, and all seven time tabs are repainted.
                if (TimeType != 0)
                {
                    // TimeType 0 is the starting value, so this tab is the one selected on first
                    // show.
                    TimeType = 0;
                    reLoadData();

                    tvTimeType0.setTextColor(getResources().getColor(R.color.text_blue));
                    tvTimeType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType6.setTextColor(getResources().getColor(R.color.text_999));

                    tvTimeType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvTimeType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvTimeType1 = findViewById(R.id.tvTimeType1);
        tvTimeType1.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Stores time value 1 and reloads; the state filter and keyword keep their current
                // values in the new request.
                if (TimeType != 1)
                {
                    TimeType = 1;
                    reLoadData();

                    tvTimeType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType1.setTextColor(getResources().getColor(R.color.text_blue));
                    tvTimeType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType6.setTextColor(getResources().getColor(R.color.text_999));

                    tvTimeType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvTimeType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvTimeType2 = findViewById(R.id.tvTimeType2);
        tvTimeType2.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Stores time value 2; the request goes out before the repaint, but it runs on a
                // worker thread, so the tab colours change without waiting for the reply.
                if (TimeType != 2)
                {
                    TimeType = 2;
                    reLoadData();

                    tvTimeType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType2.setTextColor(getResources().getColor(R.color.text_blue));
                    tvTimeType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType6.setTextColor(getResources().getColor(R.color.text_999));

                    tvTimeType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvTimeType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvTimeType3 = findViewById(R.id.tvTimeType3);
        tvTimeType3.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Stores time value 3 and reloads; only this tab ends up blue among the seven.
                if (TimeType != 3)
                {
                    TimeType = 3;
                    reLoadData();

                    tvTimeType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType3.setTextColor(getResources().getColor(R.color.text_blue));
                    tvTimeType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType6.setTextColor(getResources().getColor(R.color.text_999));

                    tvTimeType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvTimeType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvTimeType4 = findViewById(R.id.tvTimeType4);
        tvTimeType4.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Stores time value 4 and reloads with the current state and keyword.
                if (TimeType != 4)
                {
                    TimeType = 4;
                    reLoadData();

                    tvTimeType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType4.setTextColor(getResources().getColor(R.color.text_blue));
                    tvTimeType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType6.setTextColor(getResources().getColor(R.color.text_999));

                    tvTimeType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvTimeType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvTimeType5 = findViewById(R.id.tvTimeType5);
        tvTimeType5.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Stores time value 5 and reloads; the other six time tabs are reset to gray.
                if (TimeType != 5)
                {
                    TimeType = 5;
                    reLoadData();

                    tvTimeType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType5.setTextColor(getResources().getColor(R.color.text_blue));
                    tvTimeType6.setTextColor(getResources().getColor(R.color.text_999));

                    tvTimeType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));
                    tvTimeType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });
        tvTimeType6 = findViewById(R.id.tvTimeType6);
        tvTimeType6.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Stores time value 6, the highest time value, and repaints all seven tabs.
                if (TimeType != 6)
                {
                    TimeType = 6;
                    reLoadData();

                    tvTimeType0.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType1.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType2.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType3.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType4.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType5.setTextColor(getResources().getColor(R.color.text_999));
                    tvTimeType6.setTextColor(getResources().getColor(R.color.text_blue));

                    tvTimeType0.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType1.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType2.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType3.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType4.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType5.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_gray));
                    tvTimeType6.setBackground(getResources().getDrawable(R.drawable.layout_textview_border_blue));

                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });

        // The adapter receives the shared mList and the business type, so the rows it renders come
        // from whatever the handler last put in mList.
        mAdapter = new CommonwealJobAdapter(instance, mList, BusinessType);

        lvCommonwealJob = findViewById(R.id.lvCommonwealJob);
        lvCommonwealJob.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id)
            {
                // The row tap is handled only when CommonUtil.isNotFastClick() returns true.
                if (CommonUtil.isNotFastClick())
                {
                    // The job ID and approval value are read back from text views inside the
                    // tapped row, so the row layout must contain tvJobID and tvIsApproval.
                    TextView tvJobID = view.findViewById(R.id.tvJobID);
                    TextView tvIsApproval = view.findViewById(R.id.tvIsApproval);
                    // Rows whose view has no tvJobID are ignored.
                    if (tvJobID != null)
                    {
                        // A non-numeric approval text leaves IsApproval at 0 and sends the tap to
                        // the edit branch; for example "2" or "3" opens a detail screen, while
                        // "abc" or "1" opens an edit screen.
                        int IsApproval = 0;
                        try
                        {
                            IsApproval = Integer.parseInt(tvIsApproval.getText().toString());
                        }
                        catch (Exception e)
                        {
                        }
                        if (IsApproval == 2 || IsApproval == 3)
                        {
                            // Types 1 and 2 share CommonwealJobDetail, while type 3 uses
                            // CommonwealJobDetail3; any other type does nothing.
                            if (BusinessType == 1)
                            {
                                Intent intent = new Intent(instance, CommonwealJobDetail.class);
                                intent.putExtra("JobID", tvJobID.getText());
                                startActivity(intent);
                            }
                            else if (BusinessType == 2)
                            {
                                Intent intent = new Intent(instance, CommonwealJobDetail.class);
                                intent.putExtra("JobID", tvJobID.getText());
                                startActivity(intent);
                            }
                            else if (BusinessType == 3)
                            {
                                Intent intent = new Intent(instance, CommonwealJobDetail3.class);
                                intent.putExtra("JobID", tvJobID.getText());
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            // Outside approval values 2 and 3 the row reopens its edit screen with
                            // its own JobID; types 1 and 2 also send IsRePub 0, while type 3 sends
                            // only the JobID.
                            if (BusinessType == 1)
                            {
                                Intent intent = new Intent(instance, CommonwealJobEdit.class);
                                intent.putExtra("JobID", tvJobID.getText());
                                intent.putExtra("IsRePub", 0);
                                startActivity(intent);
                            }
                            else if (BusinessType == 2)
                            {
                                Intent intent = new Intent(instance, CommonwealJobEdit.class);
                                intent.putExtra("JobID", tvJobID.getText());
                                intent.putExtra("IsRePub", 0);
                                startActivity(intent);
                            }
                            else if (BusinessType == 3)
                            {
                                Intent intent = new Intent(instance, CommonwealJobEdit3.class);
                                intent.putExtra("JobID", tvJobID.getText());
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
        // Pull-down refresh is wired to onRefresh, while incremental loading is switched off.
        lvCommonwealJob.setOnRefreshListener(this);
        lvCommonwealJob.setLoadEnable(false);
        lvCommonwealJob.setAdapter(mAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Closes this screen through the shared instance reference, the same way the
                // hardware back key does.
                instance.finish();
            }
        });

        // Read once here; every later request uses this company's ID.
        nowCompany = new SharedPreferencesUtil(instance).getLoginCompany();

        // These resets run after all listeners are attached and match the tabs shown as selected
        // at start: state 0, time 0 and no keyword.
        StateType = 0;
        TimeType = 0;
        searchWords = "";
    }

    /**
     * Public entry used by the filter and search handlers and by onResume; it always asks for a
     * full replacement of the list.
     */
    public void reLoadData()
    {
        loadData(0);
    }

    /**
     * A pull-down refresh performs the same full reload as a filter change.
     */
    @Override
    public void onRefresh()
    {
        loadData(0);
    }

    @Override
    public void onLoad()
    {
    }

    /**
     * loadType travels to the handler as msg.what, and 0 means the reply replaces the list.
     */
    private void loadData(final int loadType)
    {
        // The sequence number is captured on the calling thread before the worker starts, so each
        // request carries its own number even when several are in flight.
        final int seq = ++loadSeq;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The filter fields are read when the worker runs, not when loadData was called,
                // so the values are whatever the UI thread last stored.
                Map<String, Object> p_map = new HashMap<>();
                p_map.put("companyid", nowCompany.getCompanyID());
                p_map.put("businesstype", BusinessType);
                p_map.put("statetype", StateType);
                p_map.put("timetype", TimeType);
                p_map.put("searchwords", searchWords);

                // This blocking network call runs on the worker thread; its string result is
                // handed to the main thread rather than touching views here.
                String result = HttpUtil.getJSONArrayByPost("GET_COMPANY_COMMONWEAL_JOB", p_map, EnumUtil.AuthenticationType.普通认证);

                // Message.obtain reuses a pooled message; what, arg1 and obj together carry the
                // load type, the sequence number and the raw reply.
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = loadType;
                msg.arg1 = seq;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the main thread and may safely touch mList and the views.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Only the response to the most recent request is applied.
            if (msg.arg1 != loadSeq)
                return false;
            // loadData always puts the HTTP result string in obj, so this cast matches what the
            // worker sends.
            String results = (String) msg.obj;
            // An empty result leaves the list untouched, shows the load-error toast and ends the
            // refresh indicator.
            if (!results.equals(""))
            {
                // The reply is parsed into a list of maps, one map per row, which is the form the
                // adapter consumes.
                List<Map<String, Object>> resultList = FastJsonUtil.getJsonToListMap(results);
                switch (msg.what)
                {
                    // A full reload ends the refresh indicator and clears the old rows before the
                    // new ones are added, so the result replaces rather than extends the list.
                    case 0:
                        lvCommonwealJob.onRefreshComplete();
                        mList.clear();
                        break;
                    case 1:
                        lvCommonwealJob.onLoadComplete();
                        break;
                }
                // The rows are appended after the switch; with case 0 the list was just cleared,
                // so for example 12 received rows leave exactly 12 rows on screen.
                mList.addAll(resultList);
                // The list view is told how many rows this reply carried.
                lvCommonwealJob.setResultSize(resultList.size());
                mAdapter.notifyDataSetChanged();
            }
            else
            {
                // The refresh indicator is ended on failure too, so a failed pull-down does not
                // leave the spinner showing.
                if (msg.what == 0)
                    lvCommonwealJob.onRefreshComplete();
                CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
            }
            // Returning false from the callback lets the Handler continue with its own default
            // message handling.
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key closes this activity and returns true to consume the event; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
