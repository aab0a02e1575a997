/*
 * Builds a 42-cell month grid for a calendar picker: the tail of the previous month, the chosen
 * month, then the start of the next. Each constructor fixes the year and month and calls
 * getCalendar, which gets the month's length, its first weekday and the previous month's length
 * from SpecialCalendar before fillDayNumbers writes each cell as "day..flag". getView splits those
 * strings to draw each day, greys the days outside the month, shows a marker when the flag is 1
 * and highlights today.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnoto.company.R;
import com.velnoto.company.utils.LunarCalendar;
import com.velnoto.company.utils.SpecialCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CalendarPickerAdapter extends BaseAdapter {
	private boolean isLeapyear = false; // 是否为闰年
	private int daysOfMonth = 0; // 某月的天数
	private int dayOfWeek = 0; // 具体某一天是星期几
	private int lastDaysOfMonth = 0; // 上一个月的总天数
	private Context context; // 上下文
	private String[] dayNumber = new String[42]; // 一个gridview中的日期存入此数组中
	private SpecialCalendar sc = null;
	private LunarCalendar lc = null;
	private Resources res = null;
	private Drawable drawable = null;

	private String currentYear = "";
	private String currentMonth = "";
	private String currentDay = "";

	/**
	 * The pattern has no zero padding, so sys_month and sys_day match String.valueOf(month) and
	 * the day string in fillDayNumbers; month 3 is "3", not "03".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

	private int currentFlag = -1; // 用于标记当天

	private int[] schDateTagFlag = null; // 存储当月所有的日程日期

	private String showYear = ""; // 用于在头部显示的年份
	private String showMonth = ""; // 用于在头部显示的月份
	private String animalsYear = "";
	private String leapMonth = ""; // 闰哪一个月
	private String cyclical = ""; // 天干地支

	// 系统当前时间
	private String sysDate = "";
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";

	private List<Map<String, Object>> listDay;

	/**
	 * Captures today's year, month and day once; both other constructors chain here through
	 * this(), so the today highlight can be found.
	 */
	public CalendarPickerAdapter() {
		sysDate = sdf.format(new Date()); // 当期日期
		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];
	}

	public CalendarPickerAdapter(Context context, Resources rs,
			int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		this();
		this.context = context;
		sc = new SpecialCalendar();
		lc = new LunarCalendar();
		this.res = rs;

		int stepYear;
		// For a positive sum, month_c 11 with jumpMonth 1 gives 12, which takes the %12 branch:
		// the year stays year_c and the month is 12. month_c 12 with jump 1 gives 13, which
		// becomes year_c+1, month 1.
		int stepMonth = month_c + jumpMonth;
		if (stepMonth > 0) {
			// 往下一个月移动
			if (stepMonth % 12 == 0) {
				stepYear = year_c + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = year_c + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// 往上一个月移动
			stepYear = year_c - 1 + stepMonth / 12;
			// For a sum of 0 or below, month_c 1 with jump -1 gives 0, so year_c-1 and month
			// 0%12+12 = 12. month_c 3 with jump -5 gives -2, so year_c-1 and month 10. These sums
			// rely on Java's division and remainder truncating toward zero.
			stepMonth = stepMonth % 12 + 12;
			if (stepMonth % 12 == 0) {

			}
		}

		currentYear = String.valueOf(stepYear); // 得到当前的年份
		currentMonth = String.valueOf(stepMonth); // 得到本月 （jumpMonth为滑动的次数，每滑动一次就增加一月或减一月）
		currentDay = String.valueOf(day_c); // 得到当前日期是哪天
		getCalendar(Integer.parseInt(currentYear),
				Integer.parseInt(currentMonth));
	}

	/**
	 * Takes the year and month as given; listDay supplies the rows whose TimeJobDate marks days
	 * that have data.
	 */
	public CalendarPickerAdapter(Context context, Resources rs,
			int year, int month, int day, List<Map<String, Object>> listDay) {
		this();
		this.context = context;
		sc = new SpecialCalendar();
		lc = new LunarCalendar();
		this.res = rs;

		currentYear = String.valueOf(year); // 得到当前的年份
		currentMonth = String.valueOf(month); // 得到本月
		currentDay = String.valueOf(day); // 得到当前日期是哪天
		this.listDay = listDay;
		getCalendar(Integer.parseInt(currentYear),
				Integer.parseInt(currentMonth));
	}

	@Override
	public int getCount() {
		return dayNumber.length;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_picker_item, null);
		}

		TextView tvDay = (TextView) convertView.findViewById(R.id.tvDay);
		TextView tvHasData = (TextView) convertView
				.findViewById(R.id.tvHasData);
		// Splitting "5..1" on dots yields ["5", "", "1"], so index 2 is the flag. fillDayNumbers always
		// writes both dots and a flag.
		String[] day_color = dayNumber[position].split("\\.");
		tvDay.setText(day_color[0]);
		tvDay.setTextColor(Color.GRAY);

		if (day_color[2].equals("1")) {
			tvHasData.setVisibility(View.VISIBLE);
		} else {
			tvHasData.setVisibility(View.INVISIBLE);
		}

		// Only the cells from dayOfWeek to dayOfWeek+daysOfMonth-1 belong to the displayed month
		// and are drawn black.
		if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
			tvDay.setTextColor(Color.BLACK);
		}

		// The entries are compared with grid positions, not day numbers.
		if (schDateTagFlag != null && schDateTagFlag.length > 0) {
			for (int i = 0; i < schDateTagFlag.length; i++) {
				if (schDateTagFlag[i] == position) {
					tvDay.setBackgroundResource(R.mipmap.date_mark);
				}
			}
		}

		// currentFlag is set only by fillDayNumbers, and only when today falls in the displayed month.
		if (currentFlag == position) { // 设置当天的背景
			drawable = context.getResources().getDrawable(
					R.drawable.layout_round_bg_green2_15);
			tvDay.setBackground(drawable);
			tvDay.setTextColor(Color.WHITE);
		}

		return convertView;
	}

	// 得到某年的某月的天数且这月的第一天是星期几
	public void getCalendar(int year, int month) {
		isLeapyear = sc.isLeapYear(year); // 是否为闰年
		daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
		dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); // 上一个月的总天数

		// Runs last because it reads daysOfMonth, dayOfWeek and lastDaysOfMonth, which are set
		// just above.
		fillDayNumbers(year, month);
	}

	// 将一个月中的每一天的值添加入数组dayNumber中，格式为 "日..是否有数据"
	private void fillDayNumbers(int year, int month) {
		int j = 1;
		// flag is still 0 for the leading previous-month cells, because it changes only in the
		// current-month branch, which comes after them.
		int flag = 0;
		boolean hasData = false;
		for (int i = 0; i < dayNumber.length; i++) {
			hasData = false;

			if (i < dayOfWeek) { // 前一个月
				// Counts back from the previous month's length: with dayOfWeek 3 and
				// lastDaysOfMonth 30, cells 0, 1 and 2 hold 28, 29 and 30.
				dayNumber[i] = (lastDaysOfMonth - dayOfWeek + 1 + i) + ".." + (flag);
			} else if (i < daysOfMonth + dayOfWeek) { // 本月
				String day = String.valueOf(i - dayOfWeek + 1); // 得到的日期

				if (listDay != null && listDay.size() > 0) {
					for (int x = 0; x < listDay.size(); x++) {
						// Each date is split on '-' and compared as integers, so "05" matches day
						// 5. Entries without exactly three parts are skipped, a non-numeric part
						// throws NumberFormatException, and the first match ends the loop.
						String[] ymd = listDay.get(x).get("TimeJobDate").toString()
								.split("-");
						if (ymd.length == 3) {
							int y = Integer.parseInt(ymd[0]);
							int m = Integer.parseInt(ymd[1]);
							int d = Integer.parseInt(ymd[2]);

							if (y == year && m == month && d == Integer.parseInt(day)) {
								hasData = true;
								break;
							}
						}
					}
				}
				flag = hasData ? 1 : 0;

				dayNumber[i] = (i - dayOfWeek + 1) + ".." + (flag);

				// 标记当天
				if (sys_year.equals(String.valueOf(year))
						&& sys_month.equals(String.valueOf(month))
						&& sys_day.equals(day)) {
					currentFlag = i;
				}

				// These header setters run for every day of the month with the same values, so
				// after the loop they hold the shown year's values.
				setShowYear(String.valueOf(year));
				setShowMonth(String.valueOf(month));
				setAnimalsYear(lc.animalsYear(year));
				setLeapMonth(lc.leapMonth == 0 ? "" : String
						.valueOf(lc.leapMonth));
				setCyclical(lc.cyclical(year));
			} else { // 下一个月
				// j counts the next month's days from 1; these cells always get flag 0.
				dayNumber[i] = (j) + ".." + (0);
				j++;
			}
		}

	}

	/**
	 * 点击每一个item时返回item中的日期
	 */
	public String getDateByClickItem(int position) {
		// Returns the raw cell string, such as "15..1", which the caller must split.
		return dayNumber[position];
	}

	/**
	 * 在点击gridView时，得到这个月中第一天的位置
	 */
	public int getStartPositon() {
		// Adds 7 to the grid index of day 1: with dayOfWeek 3 this returns 10.
		return dayOfWeek + 7;
	}

	/**
	 * 在点击gridView时，得到这个月中最后一天的位置
	 */
	public int getEndPosition() {
		// Uses the same offset for the last day: dayOfWeek 3 and daysOfMonth 31 give 40.
		return (dayOfWeek + daysOfMonth + 7) - 1;
	}

	public String getShowYear() {
		return showYear;
	}

	public void setShowYear(String showYear) {
		this.showYear = showYear;
	}

	public String getShowMonth() {
		return showMonth;
	}

	public void setShowMonth(String showMonth) {
		this.showMonth = showMonth;
	}

	public String getAnimalsYear() {
		return animalsYear;
	}

	public void setAnimalsYear(String animalsYear) {
		this.animalsYear = animalsYear;
	}

	public String getLeapMonth() {
		return leapMonth;
	}

	public void setLeapMonth(String leapMonth) {
		this.leapMonth = leapMonth;
	}

	public String getCyclical() {
		return cyclical;
	}

	public void setCyclical(String cyclical) {
		this.cyclical = cyclical;
	}

	public void matchScheduleDate(int year, int month, int day) {

	}
}
