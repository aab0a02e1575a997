/*
 * Shows a company's activities of one type, taken from the launching intent, in a list filtered by
 * a state tab, a time tab and optional search words. Every filter change, every pull-to-refresh
 * and each onResume goes through reLoadData to loadData. loadData posts the filters and the
 * logged-in company's id from a background thread and passes the returned JSON string to a Handler
 * on the UI thread. The handler replaces the rows in mList and tells ActivityAdapter to redraw, or
 * shows a load-error toast when the string is empty. Tapping a row opens the detail or the edit
 * screen depending on the row's approval value, and the publish button opens the edit screen with
 * an empty id.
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

import com.velnoto.company.adapter.ActivityAdapter;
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
 * 活动管理活动
 */
public class ActivityList extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Static reference set in onCreate before initControls runs; the click listeners, the adapter
	 * and the handler use it as the Context and to start or finish screens.
	 */
	public static ActivityList instance = null;
	/**
	 * StateType takes 0 to 4 from the five state tabs and TimeType 0 to 6 from the seven time
	 * tabs. activityType comes from the "ActivityType" intent extra, defaulting to 0, and is sent
	 * with every query and passed on to the edit and detail screens.
	 */
	private int StateType, TimeType, activityType;
	private String searchWords;
	/**
	 * Logged-in company, read once in initControls. Its id is sent with every query, so a later
	 * change of login company is seen only when this screen is created again.
	 */
	private CompanyUserInfoModel nowCompany;
	/**
	 * Rows parsed from the server, one map per activity. This list object is handed to
	 * ActivityAdapter at construction, and the handler clears and refills it in place before
	 * calling notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * Starts at 0, so the first request gets 1. It is only incremented in loadData and compared in
	 * the handler, both on the UI thread.
	 */
	private int loadSeq;//最近一次请求序号
	private ActivityAdapter mAdapter;
	private AutoListView lvActivity;
	private EditText etSearchWords;
	private TextView tvSearchWords;
	private TextView tvStateType0, tvStateType1, tvStateType2, tvStateType3, tvStateType4;
	private TextView tvTimeType0, tvTimeType1, tvTimeType2, tvTimeType3, tvTimeType4, tvTimeType5, tvTimeType6;
	/**
	 * Search panel, hidden at start and again whenever a tab is picked or the panel is confirmed
	 * or cancelled.
	 */
	private RelativeLayout layoutSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting no title has to come before setContentView, because Android rejects window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);
		// Assigned before initControls because the adapter and listeners built there use instance.
		instance = this;
		initControls();
	}

	@Override
	protected void onResume() {
		// This also runs right after onCreate, so this is where the first load happens. Coming
		// back from the edit or detail screen therefore refetches the list with the current
		// filters.
		reLoadData();
		super.onResume();
	}

	private void initControls() {
		// Titles are set only for types 2 and 3; any other value keeps the title from the layout.
		activityType = this.getIntent().getIntExtra("ActivityType", 0);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (activityType == 2) {
			tvTitle.setText(getResources().getString(R.string.activity2_info));
		} else if (activityType == 3) {
			tvTitle.setText(getResources().getString(R.string.activity3_info));
		}

		// 发布任务
		findViewById(R.id.tvPublish).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, ActivityEdit.class);
				// Passes an empty ActivityID, unlike a row tap which passes the row's id, together
				// with the current activityType.
				intent.putExtra("ActivityID", "");
				intent.putExtra("ActivityType", activityType);
				instance.startActivity(intent);
			}
		});
		// 搜索区域
		tvSearchWords = (TextView) findViewById(R.id.tvSearchWords);
		// layoutSearch is assigned a few lines below, which works because this listener only reads
		// it when clicked.
		tvSearchWords.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutSearch.setVisibility(View.VISIBLE);
			}
		});
		etSearchWords = (EditText) findViewById(R.id.etSearchWords);
		layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
		layoutSearch.setVisibility(View.GONE);
		findViewById(R.id.btnSearchSure).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutSearch.setVisibility(View.GONE);
				// The trimmed text is assigned before reLoadData so that the query thread reads
				// it, and it is echoed in tvSearchWords. An entry of only spaces becomes an empty
				// string.
				searchWords = etSearchWords.getText().toString().trim();// 过滤空格字符
				tvSearchWords.setText(searchWords);
				reLoadData();// 执行查询
			}
		});
		findViewById(R.id.btnSearchCancel).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Cancel only hides the panel: searchWords keeps its last confirmed value and the
				// typed text stays in etSearchWords.
				layoutSearch.setVisibility(View.GONE);
			}
		});

		// 状态选择
		tvStateType0 = (TextView) findViewById(R.id.tvStateType0);
		// Each state tab follows the same pattern. It does nothing if it is already the selected
		// state; otherwise it sets StateType, starts a reload, marks itself blue and the other
		// four gray, and hides the search panel. It refers to tvStateType1 to 4, which are
		// assigned below, so those views are only read at click time.
		tvStateType0.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (StateType != 0) {
					StateType = 0;
					// The reload starts before the colors change. The thread reads StateType,
					// which is already set here, so this order does not affect the query.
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
					layoutSearch.setVisibility(View.GONE);
				}
			}
		});
		tvStateType1 = (TextView) findViewById(R.id.tvStateType1);
		tvStateType1.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Same as the state-0 tab but selects state 1. The guard skips a second request
				// when the selected tab is tapped again.
				if (StateType != 1) {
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
		tvStateType2 = (TextView) findViewById(R.id.tvStateType2);
		tvStateType2.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Selects state 2. When adding or removing a state tab, every state listener has
				// to list the new set of views for the blue and gray marking.
				if (StateType != 2) {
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
		tvStateType3 = (TextView) findViewById(R.id.tvStateType3);
		tvStateType3.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Selects state 3, using the same blue-for-self, gray-for-others marking.
				if (StateType != 3) {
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
		tvStateType4 = (TextView) findViewById(R.id.tvStateType4);
		tvStateType4.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Selects state 4, the highest state value these tabs send.
				if (StateType != 4) {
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
		// 时间选择
		tvTimeType0 = (TextView) findViewById(R.id.tvTimeType0);
		// The time tabs repeat the state pattern for TimeType 0 to 6. Tapping the selected tab
		// does nothing; any other tab sets TimeType, reloads, marks this tab blue and the other
		// six gray, and hides the search panel. StateType and searchWords are left as they are, so
		// the filters combine.
		tvTimeType0.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (TimeType != 0) {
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
		tvTimeType1 = (TextView) findViewById(R.id.tvTimeType1);
		tvTimeType1.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Selects time 1. For example, with StateType 2 and confirmed search words "abc",
				// the next query sends statetype 2, timetype 1 and searchwords "abc".
				if (TimeType != 1) {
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
		tvTimeType2 = (TextView) findViewById(R.id.tvTimeType2);
		tvTimeType2.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Selects time 2; the reload is skipped when TimeType is already 2.
				if (TimeType != 2) {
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
		tvTimeType3 = (TextView) findViewById(R.id.tvTimeType3);
		tvTimeType3.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Selects time 3 with the same guard, reload and marking.
				if (TimeType != 3) {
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
		tvTimeType4 = (TextView) findViewById(R.id.tvTimeType4);
		tvTimeType4.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Selects time 4 with the same guard, reload and marking.
				if (TimeType != 4) {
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
		tvTimeType5 = (TextView) findViewById(R.id.tvTimeType5);
		tvTimeType5.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Selects time 5 with the same guard, reload and marking.
				if (TimeType != 5) {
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
		tvTimeType6 = (TextView) findViewById(R.id.tvTimeType6);
		tvTimeType6.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Selects time 6, the highest time value these tabs send.
				if (TimeType != 6) {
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

		// 活动列表
		mAdapter = new ActivityAdapter(instance, mList);
		lvActivity = (AutoListView) findViewById(R.id.lvActivity);
		lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// OnItemClickListener has no built-in repeat guard like NoDoubleClickListener, so
				// fast repeat taps are dropped here through CommonUtil.isNotFastClick.
				if (!CommonUtil.isNotFastClick()) {
					return;
				}

				// The id and the approval value are read back from views in the tapped row, which
				// ActivityAdapter fills, rather than from mList by position.
				TextView tvActivityID = (TextView) view.findViewById(R.id.tvActivityID);
				TextView tvIsApproval = (TextView) view.findViewById(R.id.tvIsApproval);

				// Rows without a tvActivityID view are ignored.
				if (tvActivityID != null) {
					int isApproval = 0;
					// Any failure here leaves isApproval at 0, including text that is not a number
					// or a missing tvIsApproval view, since the null access throws inside the try.
					// For example, "2" opens ActivityDetail, while "" or "1" opens ActivityEdit.
					try {
						isApproval = Integer.parseInt(tvIsApproval.getText().toString());
					} catch (Exception ex) {
					}

					// 状态为2或3时进入详情页，其余进入编辑页
					if (isApproval == 2 || isApproval == 3) {
						Intent intent = new Intent(instance, ActivityDetail.class);
						intent.putExtra("ActivityID", tvActivityID.getText());
						intent.putExtra("ActivityType", activityType);
						startActivity(intent);
					} else {
						Intent intent = new Intent(instance, ActivityEdit.class);
						intent.putExtra("ActivityID", tvActivityID.getText());
						intent.putExtra("ActivityType", activityType);
						startActivity(intent);
					}
				}
			}
		});
		// Only the refresh listener is registered and loading is turned off, so every fetch
		// started from this class uses loadType 0.
		lvActivity.setOnRefreshListener(this);
		lvActivity.setLoadEnable(false);
		lvActivity.setAdapter(mAdapter);

		// 返回按钮
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Both this button and the hardware back key in onKeyDown close the screen with
				// finish.
				instance.finish();
			}
		});

		// 其他变量的初始化
		SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
		nowCompany = spu.getLoginCompany();
		// These start values match each tab's no-change guard, so tapping state tab 0 or time tab
		// 0 first does not reload.
		StateType = 0;
		TimeType = 0;
		searchWords = "";
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh does a full reload with loadType 0, so the handler clears mList and
		// calls onRefreshComplete.
		loadData(0);
	}

	/**
	 * Public entry point used by onResume and by every filter control; it always does a full
	 * reload.
	 */
	public void reLoadData() {
		loadData(0);
	}

	/**
	 * Runs the query on a new thread and hands the JSON back through the handler, so the list is
	 * only touched on the UI thread. The filter fields are read when the thread runs, not when it
	 * is started, so callers must set StateType, TimeType or searchWords before calling this.
	 * Several loads can be in flight at once; only the response to the latest one is applied.
	 */
	private void loadData(final int loadType) {
		// Example: tapping two tabs quickly yields seq 5 and then 6. When either reply arrives,
		// loadSeq is already 6, so the reply tagged 5 is dropped whichever order they return in.
		final int seq = ++loadSeq;
		// Android does not allow network calls on the main thread, so the request runs on a plain
		// Thread created for each call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				// nowCompany has to be set by now; initControls sets it in onCreate, before
				// onResume starts the first load.
				params.put("companyid", nowCompany.getCompanyID());
				params.put("activitytype", activityType);
				params.put("statetype", StateType);
				params.put("timetype", TimeType);
				params.put("searchwords", searchWords);
				// Posts the params to the GET_COMPANY_ACTIVITY_BY_TYPE service with the 普通认证
				// authentication type. The handler treats an empty string as a failed load.
				String json = HttpUtil.getJSONArrayByPost("GET_COMPANY_ACTIVITY_BY_TYPE", params, EnumUtil.AuthenticationType.普通认证);

				// 使用Handler发送消息给UI线程
				Message msg = Message.obtain();
				msg.obj = json;
				msg.what = loadType;
				msg.arg1 = seq;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created during field initialization on the UI thread, so its callback runs on the main
	 * Looper even though the messages come from worker threads.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Only the response to the most recent request is applied.
			if (msg.arg1 != loadSeq)
				return false;
			String strValue = (String) msg.obj;
			// An empty string means the request failed. Otherwise the JSON array is parsed into
			// one map per row.
			if (!strValue.equals("")) {
				List<Map<String, Object>> results = FastJsonUtil.getJsonToListMap(strValue);
				switch (msg.what) {
					// loadType 0 replaces the list. For example, a reply with 12 rows clears mList
					// and adds 12, leaving exactly 12 rows whatever was there before.
					case 0:
						lvActivity.onRefreshComplete();
						mList.clear();
						break;
					// loadType 1 appends without clearing and ends the list's load state instead
					// of its refresh state.
					case 1:
						lvActivity.onLoadComplete();
						break;
				}
				mList.addAll(results);
				// The row count of this reply, not the list's total, is passed to the list view.
				lvActivity.setResultSize(results.size());
				mAdapter.notifyDataSetChanged();
			} else {
				// On failure onRefreshComplete is still called for loadType 0, mList keeps its old
				// rows, and an error toast is shown.
				if (msg.what == 0) {
					lvActivity.onRefreshComplete();
				}
				CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
			}
			// Returning false lets Handler also run its own handleMessage, which does nothing for
			// a plain Handler.
			return false;
		}
	});

	// 为Activity添加按下移动设备上的返回按钮的响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and consumes the event; any other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
