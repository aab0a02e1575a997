/*
 * Does calendar arithmetic for a month view: the leap-year test, the days in a month and the
 * weekday of the month's first day. The last two also keep their result in fields.
 */
package com.velnoto.company.utils;

import java.util.Calendar;

/**
 * 类功能描述：日期控件业务逻辑类
 */
public class SpecialCalendar {

    private int daysOfMonth = 0; // 某月的天数
    private int dayOfWeek = 0; // 具体某一天是星期几

    /**
     * 判断是否为闰年
     */
    public boolean isLeapYear(int year) { // 判断是否为闰年
        // Gregorian rule: 2000 is leap (divisible by 400), 1900 is not (by 100 but not 400), and
        // 2024 is (by 4 but not 100).
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }

    /**
     * 获取当月有多少天
     */
    public int getDaysOfMonth(boolean leapyear, int month) { // 月的天数
        // A month outside 1 to 12 matches no case and returns the value left by the previous call,
        // which starts at 0.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                if (leapyear) {
                    daysOfMonth = 29;
                } else {
                    daysOfMonth = 28;
                }
        }
        return daysOfMonth;
    }

    /**
     * 返回当月1日是星期几
     */
    public int getWeekdayOfMonth(int year, int month) { // 返回当月1日是星期几
    	Calendar c = Calendar.getInstance();
    	c.set(year, month-1, 1);
    	// Month is 1-based here but 0-based in Calendar; DAY_OF_WEEK runs from Sunday=1 to
    	// Saturday=7, so the result is 0 for Sunday through 6 for Saturday.
    	dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        return dayOfWeek;
    }

}
