/*
 * Month calendar that takes a starting date and a job ID from the launching Intent and loads
 * per-month day data from the server on a background thread. It returns the day the user taps.
 * Each month change, from the buttons or a horizontal fling, updates year_c and month_c from the
 * Calendar field and starts a fresh load. The Handler then builds a new adapter on the UI thread
 * and refreshes the title. Tapping an accepted cell writes the chosen date into the same Intent,
 * sets RESULT_OK and finishes.
 */
package com.velnoto.company;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velnoto.company.adapter.CalendarPickerAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义日历
 */
public class CalendarPicker extends BaseActivity implements GestureDetector.OnGestureListener{
	/**
	 * Set in onCreate and used both as this activity's context and by BaseApplication to finish
	 * the screen from outside.
	 */
	public static CalendarPicker instance = null;

	//region 常量
	public static final String KEY_SELECT_DATE = "SelectDate";
	public static final String KEY_JOB_ID = "JobID";
	//endregion

	//region 控件
	private GestureDetector gestureDetector = null;
	private CalendarPickerAdapter calendarAdapter = null;
	private GridView gridView = null;
	private TextView topText = null;

	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	//endregion

	//region 变量
	private Calendar calendar;
	private Intent lastIntent;
	private String selectDate = "";
	private String JobID = "";
	//endregion

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_picker);
		instance = this;

		initControls();

		//初始化数据
		CommonUtil.showLoadingDialog(instance, getResources().getString(
				R.string.wait_loading));
		new Thread(new LoadFromServerThread()).start();
	}

	private void initControls(){
		lastIntent = getIntent();
		// The extra must be a dash-separated year-month-day string with numeric parts. The three
		// fields are read by splitting it, not from the parsed Date.
		selectDate = lastIntent.getStringExtra(KEY_SELECT_DATE);
		JobID = lastIntent.getStringExtra(KEY_JOB_ID);

		// Parsing with M and d accepts one or two digits, matching the unpadded strings this class
		// builds when it returns a date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d"); //小写的mm表示的是分钟
		year_c = Integer.parseInt(selectDate.split("-")[0]);
		month_c = Integer.parseInt(selectDate.split("-")[1]);
		day_c = Integer.parseInt(selectDate.split("-")[2]);

		Date date = null;
		try{
			date = sdf.parse(selectDate);
		}catch (ParseException e){
			e.printStackTrace();
		}

		calendar = Calendar.getInstance();
		calendar.setTime(date);

		addGridView();

		// Passing the activity as the listener routes gestures to the callbacks below, of which
		// only onFling acts.
		gestureDetector = new GestureDetector(instance);

		topText = (TextView) findViewById(R.id.tvYearMonth);
		//今天
		findViewById(R.id.btnToday).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				today();
			}
		});
		//上一月
		findViewById(R.id.btnPrevMonth).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				prevMonth();
			}
		});
		//下一月
		findViewById(R.id.btnNextMonth).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				nextMonth();
			}
		});
		//后退
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		//左拉至下一月
		if (e1.getX() - e2.getX() > 120) {
			nextMonth();
			return true;
		}
		//右拉至上一月
		else if (e1.getX() - e2.getX() < -120) {
			prevMonth();
			return true;
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	protected void prevMonth() {
		// Calendar.add rolls over the year, so stepping back from January gives December of the
		// previous year. day_c is left unchanged and is still sent in the request.
		calendar.add(Calendar.MONTH, -1);
		year_c = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives the 1-based month used in the request
		// and the adapter; MONTH 11 becomes 12.
		month_c = calendar.get(Calendar.MONTH) + 1;
		CommonUtil.showLoadingDialog(instance, getResources().getString(
				R.string.wait_loading));
		new Thread(new LoadFromServerThread()).start();;
	}

	protected void nextMonth() {
		calendar.add(Calendar.MONTH, 1);
		year_c = calendar.get(Calendar.YEAR);
		month_c = calendar.get(Calendar.MONTH) + 1;
		CommonUtil.showLoadingDialog(instance, getResources().getString(
				R.string.wait_loading));
		new Thread(new LoadFromServerThread()).start();
	}

	private void today() {
		calendar.setTime(new Date());
		year_c = calendar.get(Calendar.YEAR);
		month_c = calendar.get(Calendar.MONTH) + 1;
		day_c = calendar.get(Calendar.DAY_OF_MONTH);
		CommonUtil.showLoadingDialog(instance, getResources().getString(
				R.string.wait_loading));
		new Thread(new LoadFromServerThread()).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the grid reach the detector here; the grid forwards its own touches
		// through the listener set in addGridView.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 加入上方年份以及月份
	 * @param txt
	 */
	public void addTextToTopTextView(TextView txt) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calendarAdapter.getShowYear()).append("年")
				.append(calendarAdapter.getShowMonth()).append("月").append("\t");
		txt.setText(textDate);
		txt.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	/**
	 *  加入下方日期以及按钮监听
	 */
	private void addGridView() {
		gridView = (GridView) findViewById(R.id.gvCalender);
		
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A fling over the grid can change the month this way. When the detector returns
				// false, the grid still handles the touch, so item clicks keep working.
				return CalendarPicker.instance.gestureDetector
						.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				//快速点击判定
				if (!CommonUtil.isNotFastClick()){
					return;
				}

				//获取起始位置跟结束位置
				int startPos = calendarAdapter.getStartPositon();
				int endPos = calendarAdapter.getEndPosition();
				// Only positions from startPos - 7 through endPos - 7 are accepted. Example: with
				// startPos 10 and endPos 40, taps on cells 3 to 33 select a day and all other taps
				// are ignored.
				if (startPos <= position + 7 && position <= endPos - 7) {
					// 点击任何位置都认为是选中了存在的这一天日期
					String dateStr = calendarAdapter.getDateByClickItem(position).split("\\.")[0];
					//选中的日期
					String year = calendarAdapter.getShowYear();
					String month = calendarAdapter.getShowMonth();
					// The cell text is cut at its first dot, and the parts are joined without
					// padding, the same form initControls parses. The result can therefore be
					// passed back in as KEY_SELECT_DATE next time.
					selectDate = year + "-" + month + "-" + dateStr;
					lastIntent.putExtra(KEY_SELECT_DATE, selectDate);
					// The Intent that started this activity is returned, so the caller also gets
					// back the original JobID extra.
					setResult(RESULT_OK, lastIntent);
					instance.finish();
				}
			}
		});
	}


	/**
	 * 多线程数据加载
	 */
	private class LoadFromServerThread implements Runnable {
		@Override
		public void run() {
			// Runs off the UI thread because HttpUtil performs a network request; confirmdate is
			// built unpadded from the current year_c, month_c and day_c.
			Map<String, String> map = new HashMap<String, String>();
			map.put("jobid", JobID);
			map.put("confirmdate", year_c + "-" + month_c + "-" + day_c);

			String json = "";
			json = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_CONFIRM_USER_MONTH_DAYS", map,
					EnumUtil.AuthenticationType.普通认证);

			Message message = Message.obtain();
			message.obj = json;
			handler.sendMessage(message);
		}

		/**
		 * 线程数据加载处理
		 */
		private Handler handler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				// The Handler is a field of this Runnable, so it is created when the Runnable is
				// constructed on the UI thread and binds to that thread's Looper. Its messages are
				// therefore handled where views may be changed.
				String jsonStr = (String) msg.obj;
				// An empty response leaves the previous adapter and title in place; only the
				// loading dialog is hidden.
				if (!jsonStr.equals("")){
					List<Map<String, Object>> daysMapList = FastJsonUtil.getJsonToListMap(jsonStr);
					calendarAdapter = new CalendarPickerAdapter(instance, getResources(), year_c, month_c, day_c, daysMapList);
					gridView.setAdapter(calendarAdapter);

					// Reads the year and month from calendarAdapter, so it must run after the adapter is
					// replaced.
					addTextToTopTextView(topText);
				}

				//去除圈圈
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
	}
}
