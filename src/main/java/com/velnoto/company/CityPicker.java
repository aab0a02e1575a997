/*
 * Activity that lets the user pick a city and returns it to the caller through the launching
 * intent's extras and setResult. initControls reads the saved city ID and loads the full city
 * list, the capital list and the current city from the DAO. It then wires a search box, two
 * ListViews and a letter strip. The full list starts with a placeholder row that is drawn as a
 * header holding the current city and a grid of capitals. Typing swaps the alphabetical list for
 * keyword results. Touching a letter scrolls the list through alphaIndexer, which ListAdapter's
 * constructor fills, and briefly shows a floating letter overlay added to the WindowManager.
 */
package com.velnoto.company;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.company.controls.CityLetterListView;
import com.velnoto.company.controls.CityLetterListView.OnTouchingLetterChangedListener;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.idao.IRegionCityDao;
import com.velnoto.company.model.RegionCityModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CityPicker extends BaseActivity {

	/**
	 * Set in onCreate to the latest created instance and used as the Context for the DAO, the
	 * preferences helper and every finish call.
	 */
	public static CityPicker instance;

	private IRegionCityDao cityDao; // 用来操作数据库的类
	private List<RegionCityModel> allCity_lists; // 存放全国的城市列表
	private List<RegionCityModel> city_lists; // 存放全国所有省市的列表
	private ListView lvCity; // 全国所有城市的列表
	private ListView lvSearchResult;// 根据搜索条件匹配到得结果
	private CityLetterListView cityLetterListView; // 右侧按字符进行选择的视图
	private TextView overlay; // 对话框首字母textview
	private OverlayThread overlayThread; // 隐藏首字母对话框
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	private WindowManager windowManager; // 对话框首字母textview 窗体控制类
	private BaseAdapter adapter; // 城市列表对应的适配器
	private ResultListAdapter resultListAdapter; // 搜索结果列表对应的适配器
	private Intent lastIntent; // 用来传值的intent
	/**
	 * Shown in the header row and returned when its name is tapped; falls back to a nationwide
	 * model with region ID -1 when the DAO has no row for the saved ID.
	 */
	private RegionCityModel currentCity;
	/**
	 * The header grid's click handler indexes this list by position, and it is the same list
	 * object passed to HotCityAdapter, so grid positions and entries line up.
	 */
	private List<RegionCityModel> city_hot;
	/**
	 * Replaced by a new DAO list on every search; ResultListAdapter reads this field directly, so
	 * it always shows the latest search.
	 */
	private List<RegionCityModel> city_result;// 返回的结果集合
	private TextView tvNoresult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.city_picker);
        // Must be set before initControls, which passes instance to the DAO and the preferences
        // helper.
        instance = CityPicker.this;
        initControls();
    };

    // 初始化各个组件
    private void initControls() {
        lastIntent = getIntent();
        cityDao = new RegionCityDao(instance);
        SharedPreferencesUtil util = new SharedPreferencesUtil(instance);
        // Fallback ID used when the stored city ID cannot be parsed, because parseInt throws and
        // the exception is swallowed.
        int cityID = 1001;
        try {
            cityID = Integer.parseInt(util.getCityID());
        } catch (Exception e) {

        }
        // The saved or fallback ID may have no row; a null result triggers the nationwide model
        // below.
        currentCity = cityDao.getModelByID(cityID);
        if (currentCity == null) {
            currentCity = new RegionCityModel();
            currentCity.setRegionID(-1);
            currentCity.setRegionName("全国");
            currentCity.setLongitude(116.402544);
            currentCity.setLatitude(39.915599);
        }
		allCity_lists = new ArrayList<RegionCityModel>();
		city_hot = new ArrayList<RegionCityModel>();
		city_result = new ArrayList<RegionCityModel>();
		alphaIndexer = new HashMap<String, Integer>();

		((EditText) findViewById(R.id.etSearchWords))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Empty text restores the alphabetical list and letter strip; any other
						// text hides them and runs a keyword search.
						if ("".equals(s.toString())) {
							cityLetterListView.setVisibility(View.VISIBLE);
							lvCity.setVisibility(View.VISIBLE);
							lvSearchResult.setVisibility(View.GONE);
							tvNoresult.setVisibility(View.GONE);
						} else {
							cityLetterListView.setVisibility(View.GONE);
							lvCity.setVisibility(View.GONE);
							city_result.clear();
							getResultCityList(s.toString());
							// The result count decides between the no-result label and the result
							// list; notifyDataSetChanged makes the adapter re-read city_result.
							if (city_result.size() <= 0) {
								tvNoresult.setVisibility(View.VISIBLE);
								lvSearchResult.setVisibility(View.GONE);
							} else {
								tvNoresult.setVisibility(View.GONE);
								lvSearchResult.setVisibility(View.VISIBLE);
								resultListAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

		lvSearchResult = (ListView) findViewById(R.id.lvSearchResult);
		lvSearchResult.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// isNotFastClick filters taps that come too soon after an earlier one, since
				// selectCity finishes the activity.
				if(CommonUtil.isNotFastClick()){
					selectCity(city_result.get(position));
				}
			}
		});
		resultListAdapter = new ResultListAdapter(CityPicker.this, city_result);
		lvSearchResult.setAdapter(resultListAdapter);

		tvNoresult = (TextView) findViewById(R.id.tvNoresult);

		lvCity = (ListView) findViewById(R.id.lvCity);
		lvCity.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
									int position, long id) {
				if(CommonUtil.isNotFastClick()){
					// Position 0 is the placeholder row drawn as the header, whose own controls
					// handle taps, so only positions from 1 select a city.
					if(position >= 1){
						selectCity(allCity_lists.get(position));
					}
				}
			}
		});
		lvCity.setAdapter(adapter);
		cityLetterListView = (CityLetterListView) findViewById(R.id.cityLetterListView);
		cityLetterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Created on the UI thread, so the delayed overlay hide posted to it also runs on the UI
		// thread.
		handler = new Handler();
		overlayThread = new OverlayThread();
		// Order matters: cityInit and hotCityInit fill the lists before setAdapter builds
		// ListAdapter, whose constructor computes the letter index from the list it receives.
		cityInit();
		hotCityInit();// 初始化热门城市列表
		initOverlay();
		setAdapter(allCity_lists, city_hot);

		findViewById(R.id.btnCountry).setOnClickListener(
				new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						// Returns the same nationwide values as the fallback current city, without
						// going through selectCity.
						lastIntent.putExtra("RegionID", -1);
						lastIntent.putExtra("RegionName", "全国");
						lastIntent.putExtra("Longitude", 116.402544);
						lastIntent.putExtra("Latitude", 39.915599);
						setResult(RESULT_OK, lastIntent);
						// The overlay is attached to the WindowManager, not to the activity's
						// layout, so each exit handler removes it before finishing.
						windowManager.removeView(overlay);
						instance.finish();
					}
				});

		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						windowManager.removeView(overlay);
						instance.finish();
					}
				});

	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		// Inflated with no parent and kept invisible until a letter is touched.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.city_picker_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// NOT_FOCUSABLE and NOT_TOUCHABLE let input pass through to the activity underneath;
		// TRANSLUCENT allows a see-through background.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Orders cities by the first character of their jianpin only, so "bj" sorts before "cd". Equal
	 * first characters compare as 0, and because Collections.sort is stable, the DAO's order is
	 * kept within each letter. Each model needs a non-empty jianpin, since substring(0, 1) throws
	 * on an empty string.
	 */
	Comparator comparator = new Comparator<RegionCityModel>() {
		@Override
		public int compare(RegionCityModel o1, RegionCityModel o2) {
			String str1 = o1.getJianPin().substring(0, 1);
			String str2 = o2.getJianPin().substring(0, 1);
			int flag = str1.compareTo(str2);
			if (flag == 0) {
				return str1.compareTo(str2);
			} else {
				return flag;
			}
		}
	};

	// 初始化城市列表
	private void cityInit() {
		// Placeholder first row. Its pinyin "1" makes getAlpha return the star, so the star on the
		// letter strip maps to position 0, which ListAdapter draws as the header.
		RegionCityModel city = new RegionCityModel();
		city.setRegionID(10001);
		city.setRegionName("☆");
		city.setPinYin("1");
		allCity_lists.add(city);
		city_lists = cityDao.getAllModelList();// 获取所有的省市列表
		allCity_lists.addAll(city_lists);
	}

	// 初始化热门城市列表
	public void hotCityInit() {
		List<RegionCityModel> temp = cityDao.getModelListCapital();// 获取所有的省会列表
		city_hot.addAll(temp);
	}

	// 获取结果城市列表
	private void getResultCityList(String keyword) {
		// Replaces the list rather than filling it, so callers must read city_result after this
		// call, as the text watcher does.
		city_result = cityDao.getModelListByKeyword(keyword);
		Collections.sort(city_result, comparator);
	}

	// 为ListView填充数据
	@SuppressWarnings("unchecked")
	private void setAdapter(List<RegionCityModel> list,
							List<RegionCityModel> hotList) {
		// A new adapter is built on each call because the letter index is computed only in its
		// constructor.
		adapter = new ListAdapter(this, list, hotList);
		lvCity.setAdapter(adapter);
	}

	public class ListAdapter extends BaseAdapter {
		private static final int VIEW_TYPE = 5;
		ViewHolder holder;
		private Context context;
		private List<RegionCityModel> list;
		private List<RegionCityModel> hisCity;
		private List<RegionCityModel> hotList;
		private LayoutInflater inflater;

		@SuppressWarnings("unchecked")
		public ListAdapter(Context context, List<RegionCityModel> list,
						   List<RegionCityModel> hotList) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.context = context;
			this.hotList = hotList;
			this.hisCity = hisCity;

			// Rebuilds the activity's alphaIndexer and sections, so the letter listener uses the
			// index from the most recently built adapter.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			// A letter enters the index at the first row whose letter differs from the previous
			// row's letter. Example: pinyin "1", "anqing", "anshan", "beijing" gives {☆:0, A:1,
			// B:3}, and sections holds those letters at those indexes with null elsewhere. If a
			// letter appears again after a different one, its later position overwrites the
			// earlier one.
			for (int index = 0; index < list.size(); index++) {
				// 当前城市拼音首字母
				String currentStr = getAlpha(list.get(index).getPinYin());
				// 上一个城市拼音首字母，如果不存在为“ ”
				String previewStr = (index - 1) >= 0 ? getAlpha(list.get(
						index - 1).getPinYin()) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(index).getPinYin());
					alphaIndexer.put(name, index);
					sections[index] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0, the placeholder, is type 0 and is drawn as the header; every other
			// position is type 1, a plain city row.
			return position >= 1 ? 1 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View viewCity = null;
			if (getItemViewType(position) == 0) { // 热门城市
				// The header is inflated fresh on every call, ignoring convertView, and its
				// current-city and hot-city listeners are attached again each time.
				viewCity = inflater.inflate(
						R.layout.city_picker_header, null);
				TextView tvCurrentCity = (TextView) viewCity
						.findViewById(R.id.tvCurrentCity);
				tvCurrentCity.setText(currentCity.getRegionName());
				tvCurrentCity.setOnClickListener(new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						selectCity(currentCity);
					}
				});
				GridView ccvHotCity = (GridView) viewCity
						.findViewById(R.id.ccvHotCity);
				ccvHotCity.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						if(CommonUtil.isNotFastClick()){
							// Indexes the activity's city_hot, which is the same list that hotList
							// refers to through setAdapter.
							selectCity(city_hot.get(position));
						}
					}
				});
				ccvHotCity.setAdapter(new HotCityAdapter(context, hotList));
			} else {
				// 城市列表项
				if (null == convertView) {
					convertView = this.inflater.inflate(
							R.layout.city_picker_list_item, null);
					holder = new ViewHolder();
					holder.tvAlpha = (TextView) convertView
							.findViewById(R.id.tvAlpha);
					holder.tvCityName = (TextView) convertView
							.findViewById(R.id.tvCityName);
					holder.viewLine = convertView.findViewById(R.id.viewLine);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				RegionCityModel model = list.get(position);
				holder.tvCityName.setText(model.getRegionName());
				// 当前城市拼音首字母
				String currentStr = getAlpha(model.getPinYin());
				// 上一个城市拼音首字母，如果不存在为“ ”
				String previewStr = (position - 1) >= 0 ? getAlpha(list.get(
						position - 1).getPinYin()) : " ";
				// The letter label shows only on the first row of each letter group, and the other
				// rows show a divider line instead. Row 1 is compared with the placeholder's star,
				// so it shows its letter unless its own pinyin is also "1".
				if (!previewStr.equals(currentStr)) {
					holder.tvAlpha.setVisibility(View.VISIBLE);
					holder.tvAlpha.setText(currentStr);
					holder.viewLine.setVisibility(View.GONE);
				} else {
					holder.tvAlpha.setVisibility(View.GONE);
					holder.viewLine.setVisibility(View.VISIBLE);
				}
				viewCity = convertView;
			}

			return viewCity;
		}

		private class ViewHolder {
			TextView tvAlpha;
			TextView tvCityName;
			View viewLine;
		}

	}

	/**
	 * Feeds the header's hot-city grid, inflating a new item view for every position.
	 */
	class HotCityAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private List<RegionCityModel> hotCitys;

		public HotCityAdapter(Context context, List<RegionCityModel> hotCitys) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.hotCitys = hotCitys;
		}

		@Override
		public int getCount() {
			return this.hotCitys.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the model; the grid's click handler looks up city_hot
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = this.inflater.inflate(
					R.layout.city_picker_item_city, null);
			TextView tvCity = (TextView) convertView.findViewById(R.id.tvCity);
			tvCity.setText(hotCitys.get(position).getRegionName());
			return convertView;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void selectCity(RegionCityModel model) {
		// A null model sets no extras but still closes the picker; a non-null model fills the same
		// four extras as the nationwide button.
		if (model != null) {
			lastIntent.putExtra("RegionID", model.getRegionID());
			lastIntent.putExtra("RegionName", model.getRegionName());
			lastIntent.putExtra("Longitude", model.getLongitude());
			lastIntent.putExtra("Latitude", model.getLatitude());
			setResult(RESULT_OK, lastIntent);
		}
		windowManager.removeView(overlay);
		instance.finish();

	}

	/**
	 * 获取汉语拼音首字母，英文字母返回对应大写，其他用“#”代替
	 */
	private String getAlpha(String pinYin) {
		// Examples: " beijing" trims to "beijing" and returns "B"; "1" returns the star; "" and
		// "2x" return "#". The star check compares the untrimmed string, so " 1" returns "#".
		if (pinYin == null) {
			return "#";
		} else {
			if (pinYin.trim().length() == 0) {
				return "#";
			} else {
				char c = pinYin.trim().substring(0, 1).charAt(0);// 获取首字母
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(c + "").matches()) {
					return (c + "").toUpperCase();
				} else {
					if (pinYin.equals("1")) {
						return "☆";
					} else {
						return "#";
					}
				}
			}
		}

	}

	/**
	 * 设置右侧触摸监听
	 */
	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no city in the index are ignored, with no scroll and no overlay.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				lvCity.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first means the overlay disappears 1000 ms after the
				// last touched letter, not the first.
				handler.removeCallbacks(overlayThread);
				// 延迟一秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1000);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		/**
		 * Posted to handler, so this runs on the UI thread rather than on a separate thread.
		 */
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the overlay window is removed before finishing; no
		// result is set on this path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			windowManager.removeView(overlay);
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ResultListAdapter extends BaseAdapter {
		private List<RegionCityModel> results = new ArrayList<RegionCityModel>();
		private LayoutInflater inflater;

		public ResultListAdapter(Context context,
								 List<RegionCityModel> results) {
			this.inflater = LayoutInflater.from(context);
			this.results = results;
		}

		@Override
		public int getCount() {
			// Counts and reads the activity's city_result, which getResultCityList replaces on
			// each search, instead of the list passed to the constructor.
			return city_result.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = this.inflater.inflate(
						R.layout.city_picker_list_item, null);
				holder = new ViewHolder();
				holder.tvCityName = (TextView) convertView
						.findViewById(R.id.tvCityName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String text = city_result.get(position).getRegionName();
			holder.tvCityName.setText(text);
			return convertView;
		}

		class ViewHolder {
			TextView tvCityName;
		}
	}

}
