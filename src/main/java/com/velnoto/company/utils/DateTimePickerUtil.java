/*
 * Lets the user pick a date and then a time, and writes the result to an EditText in the
 * DATE_TIME_FORMAT pattern. One Calendar, seeded from initDateTime or the current time, is shared
 * by both dialog callbacks. The date callback sets the day and opens the time dialog, and the time
 * callback sets the hour and minute and writes the text. Cancelling either dialog writes nothing.
 */
package com.velnoto.company.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择控件
 * 先选日期再选时间，选定后以“yyyy年MM月dd日 HH:mm”格式写入输入框
 */
public class DateTimePickerUtil {
	/** 与调用页面解析输入框内容所用的格式一致 */
	private static final String DATE_TIME_FORMAT = "yyyy年MM月dd日 HH:mm";

	private Activity activity;
	private String initDateTime;

	/**
	 * @param activity 页面
	 * @param initDateTime 初始日期时间，格式为“yyyy年MM月dd日 HH:mm”，无法解析时使用当前时间
	 */
	public DateTimePickerUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期时间选择框
	 * @param inputDate 选定后写入的输入框
	 */
	public void dateTimePicKDialog(final EditText inputDate) {
		final SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
		final Calendar calendar = Calendar.getInstance();
		try {
			// On any parse failure the calendar keeps the current time.
			calendar.setTime(sdf.parse(initDateTime));
		} catch (Exception e) {
			// 使用当前时间
		}

		DatePickerDialog dateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				// DatePicker months are 0-based like Calendar.MONTH, so the value passes through
				// unchanged in both directions.
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				// 日期选定后选择时间（24小时制）
				TimePickerDialog timeDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds are zeroed; the pattern shows only hours and minutes.
						calendar.set(Calendar.SECOND, 0);
						inputDate.setText(sdf.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				timeDialog.setTitle("选择时间");
				timeDialog.show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setTitle("选择日期");
		dateDialog.show();
	}
}
