/*
 * Builds a bottom-anchored dialog with year, month, day, hour and minute NumberPicker columns,
 * limited to a start–end range parsed from yyyy-MM-dd HH:mm strings. The constructor parses the
 * bounds and builds the dialog once. show seeds the columns from a time clamped into the range,
 * and updateRanges narrows each later column whenever the earlier ones sit on a bound. It runs
 * both on every column change and after each seeding step. The confirm button formats the columns
 * back into the same pattern, passes the text through formatResult and hands it to the handler.
 * Subclasses hook in through getTitleResId, addExtraPickers, formatResult and setExtraLoop.
 */
package com.velnoto.company.controls.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velnoto.company.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择框：从屏幕底部弹出，按年、月、日、时、分滚动选择，
 * 只能选择 startDate 到 endDate 之间的时间（格式均为 yyyy-MM-dd HH:mm）。
 * 点击确定后以 yyyy-MM-dd HH:mm 格式交给 ResultHandler。
 */
public class DatePickerCustom {

    /**
     * 选择结果处理
     */
    public interface ResultHandler {
        /**
         * @param time 选择的时间，格式 yyyy-MM-dd HH:mm
         */
        void handle(String time);
    }

    /**
     * Shared pattern for the bounds, the initial time and the result string.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Protected so subclasses can load resources, as RecipientPicker does for its unit text.
     */
    protected Context context;
    private ResultHandler handler;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Wrap setting that setRange reapplies on every column it updates, so it survives range
     * changes.
     */
    private boolean isLoop = true;

    private Dialog dialog;
    private NumberPicker pickerYear;
    private NumberPicker pickerMonth;
    private NumberPicker pickerDay;
    private NumberPicker pickerHour;
    private NumberPicker pickerMinute;

    /**
     * @param context   页面
     * @param handler   选择结果处理
     * @param startDate 可选的最早时间，格式 yyyy-MM-dd HH:mm
     * @param endDate   可选的最晚时间，格式 yyyy-MM-dd HH:mm
     */
    public DatePickerCustom(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        this.startCalendar = parse(startDate);
        this.endCalendar = parse(endDate);
        // An end bound earlier than the start collapses the range to the start minute, leaving one
        // value in every column.
        if (endCalendar.before(startCalendar)) {
            endCalendar.setTime(startCalendar.getTime());
        }
        // Builds all views and calls the addExtraPickers hook, so a subclass's override runs here,
        // inside this constructor.
        initDialog();
    }

    /**
     * A null or unparsable string leaves the calendar at the current time; both exceptions fall
     * through to the same default.
     */
    private static Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
        } catch (ParseException e) {
            // 无法解析时使用当前时间
        } catch (NullPointerException e) {
            // 无法解析时使用当前时间
        }
        // Comparisons work at minute precision, so seconds and milliseconds are cleared; a
        // fallback of 10:30:45 becomes 10:30:00.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private void initDialog() {
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.control_white));

        // 顶部：取消、标题、确定
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(context.getResources().getColor(R.color.control_header_bg));

        TextView tvCancel = createTitleText(R.string.control_picker_cancel, R.color.control_text_gray, density);
        TextView tvTitle = createTitleText(getTitleResId(), R.color.control_text_dark, density);
        tvTitle.setGravity(Gravity.CENTER);
        TextView tvSure = createTitleText(R.string.control_picker_sure, R.color.control_blue, density);
        // Cancel and confirm get a fixed 48dp height, and the title takes the remaining width
        // through weight 1 with zero width.
        titleBar.addView(tvCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (48 * density)));
        titleBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(tvSure, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (48 * density)));
        root.addView(titleBar);

        // 滚动选择
        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        int padding = (int) (8 * density);
        pickers.setPadding(padding, padding, padding, padding);

        // One shared listener, so a change in any column recomputes the ranges of every column
        // after it.
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        // Add order sets the left-to-right column order, and extra columns follow the minute
        // column.
        pickerYear = addPicker(pickers, changeListener);
        pickerMonth = addPicker(pickers, changeListener);
        pickerDay = addPicker(pickers, changeListener);
        pickerHour = addPicker(pickers, changeListener);
        pickerMinute = addPicker(pickers, changeListener);
        addExtraPickers(pickers);
        root.addView(pickers);

        // Cancel only dismisses; the handler is not called.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (handler != null) {
                    // Picker values are still readable after dismiss; a null handler makes confirm
                    // only close the dialog.
                    handler.handle(formatResult(getSelectedTime()));
                }
            }
        });

        // Full-width window at the bottom of the screen with a transparent window background, so
        // only the white root shows.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * Title-bar label: 16sp text, centred, with 16dp side padding.
     */
    private TextView createTitleText(int textResId, int colorResId, float density) {
        TextView textView = new TextView(context);
        textView.setText(textResId);
        textView.setTextColor(context.getResources().getColor(colorResId));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * 标题文字
     */
    protected int getTitleResId() {
        return R.string.control_picker_title;
    }

    /**
     * 在时间之后增加的滚动选择列
     */
    protected void addExtraPickers(LinearLayout pickers) {
    }

    /**
     * 交给 ResultHandler 的结果
     */
    protected String formatResult(String time) {
        return time;
    }

    /**
     * Blocking descendant focus keeps the picker's inner text field from taking focus, so values
     * change only by scrolling. Columns share the width equally.
     */
    protected NumberPicker addPicker(LinearLayout pickers, NumberPicker.OnValueChangeListener changeListener) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (changeListener != null) {
            picker.setOnValueChangedListener(changeListener);
        }
        pickers.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * 设置可选范围，显示为 数值+单位
     */
    protected void setRange(NumberPicker picker, int min, int max, int unitResId, boolean twoDigits) {
        // The previous value is kept and clamped into the new range: day 31 becomes 30 when the
        // range changes to 1–30.
        int value = picker.getValue();
        String unit = context.getString(unitResId);
        String[] displayed = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            // Labels are the number plus the unit text, zero-padded when twoDigits is set, e.g. 3
            // becomes "03" followed by the unit.
            displayed[i - min] = (twoDigits ? String.format(Locale.CHINA, "%02d", i) : String.valueOf(i)) + unit;
        }
        // Labels are cleared first so the old array, sized for the old range, is never paired with
        // the new bounds.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(displayed);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(isLoop);
    }

    /**
     * 是否显示时和分
     */
    public void showSpecificTime(boolean show) {
        // Hidden columns keep their values, and getSelectedTime still includes them in the result.
        int visibility = show ? View.VISIBLE : View.GONE;
        pickerHour.setVisibility(visibility);
        pickerMinute.setVisibility(visibility);
    }

    /**
     * 是否允许循环滚动
     */
    public void setIsLoop(boolean isLoop) {
        // The flag is stored so later setRange calls keep it, and the extra columns are updated
        // through setExtraLoop.
        this.isLoop = isLoop;
        pickerYear.setWrapSelectorWheel(isLoop);
        pickerMonth.setWrapSelectorWheel(isLoop);
        pickerDay.setWrapSelectorWheel(isLoop);
        pickerHour.setWrapSelectorWheel(isLoop);
        pickerMinute.setWrapSelectorWheel(isLoop);
        setExtraLoop(isLoop);
    }

    /**
     * Hook for subclasses to apply the wrap setting to their extra columns; it does nothing here.
     */
    protected void setExtraLoop(boolean isLoop) {
    }

    protected boolean isLoop() {
        return isLoop;
    }

    /**
     * 弹出选择框，选中 time（格式 yyyy-MM-dd HH:mm，超出范围时取最近的可选时间）
     */
    public void show(String time) {
        // Clamps the initial time into the range: a time before the start shows the start, and one
        // after the end shows the end.
        Calendar selected = parse(time);
        if (selected.before(startCalendar)) {
            selected.setTime(startCalendar.getTime());
        }
        if (selected.after(endCalendar)) {
            selected.setTime(endCalendar.getTime());
        }

        setRange(pickerYear, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR),
                R.string.control_unit_year, false);
        // Each column is set before updateRanges narrows the next, so every range depends on the
        // value just chosen. Setting the month, for example, fixes which days the day column
        // allows before the day is set.
        pickerYear.setValue(selected.get(Calendar.YEAR));
        updateRanges();
        pickerMonth.setValue(selected.get(Calendar.MONTH) + 1);
        updateRanges();
        pickerDay.setValue(selected.get(Calendar.DAY_OF_MONTH));
        updateRanges();
        pickerHour.setValue(selected.get(Calendar.HOUR_OF_DAY));
        updateRanges();
        pickerMinute.setValue(selected.get(Calendar.MINUTE));
        updateRanges();

        dialog.show();
    }

    /**
     * 按已选的年、月、日、时重新计算后面各列的可选范围
     */
    private void updateRanges() {
        // atStart and atEnd stay true only while every earlier column equals the start or end
        // bound, and only then is the next column narrowed. For example, with start 2024-03-15
        // 10:20: year 2024 limits months to 03–12, month 03 limits days to 15–31, and day 20
        // leaves hours at 00–23.
        int year = pickerYear.getValue();
        boolean atStart = year == startCalendar.get(Calendar.YEAR);
        boolean atEnd = year == endCalendar.get(Calendar.YEAR);

        setRange(pickerMonth, atStart ? startCalendar.get(Calendar.MONTH) + 1 : 1,
                atEnd ? endCalendar.get(Calendar.MONTH) + 1 : 12, R.string.control_unit_month, true);
        int month = pickerMonth.getValue();
        // Once a column leaves its bound, both flags stay false for all later columns.
        atStart = atStart && month == startCalendar.get(Calendar.MONTH) + 1;
        atEnd = atEnd && month == endCalendar.get(Calendar.MONTH) + 1;

        // A cleared calendar on the first of the chosen month gives its real length, e.g. 29 for
        // February 2024.
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.clear();
        monthCalendar.set(year, month - 1, 1);
        int daysInMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // When both flags hold, as in a range within one month, the days run from the start day to
        // the end day.
        setRange(pickerDay, atStart ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? endCalendar.get(Calendar.DAY_OF_MONTH) : daysInMonth, R.string.control_unit_day, true);
        int day = pickerDay.getValue();
        atStart = atStart && day == startCalendar.get(Calendar.DAY_OF_MONTH);
        atEnd = atEnd && day == endCalendar.get(Calendar.DAY_OF_MONTH);

        setRange(pickerHour, atStart ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0,
                atEnd ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23, R.string.control_unit_hour, true);
        int hour = pickerHour.getValue();
        atStart = atStart && hour == startCalendar.get(Calendar.HOUR_OF_DAY);
        atEnd = atEnd && hour == endCalendar.get(Calendar.HOUR_OF_DAY);

        setRange(pickerMinute, atStart ? startCalendar.get(Calendar.MINUTE) : 0,
                atEnd ? endCalendar.get(Calendar.MINUTE) : 59, R.string.control_unit_minute, true);
    }

    private String getSelectedTime() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first makes seconds zero; setRange has already clamped the day, so it is valid
        // for the chosen month.
        calendar.clear();
        calendar.set(pickerYear.getValue(), pickerMonth.getValue() - 1, pickerDay.getValue(),
                pickerHour.getValue(), pickerMinute.getValue());
        Date date = calendar.getTime();
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(date);
    }
}
