/*
 * Extends the date picker with a sixth column for a person count from 1 to 100 and appends ",N"
 * plus the unit to the result. This class's ResultHandler is adapted to the parent's, so the
 * caller receives the output of formatResult.
 */
package com.velnoto.company.controls.datepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.velnoto.company.R;

/**
 * 受助方预约选择框：在日期时间选择之后再选择所需人数，
 * 点击确定后以“yyyy-MM-dd HH:mm,N人”的格式交给 ResultHandler。
 */
public class RecipientPicker extends DatePickerCustom {

    /**
     * 选择结果处理
     */
    public interface ResultHandler {
        /**
         * @param selectedTimeStr 选择的时间和人数，格式 yyyy-MM-dd HH:mm,N人
         */
        void handle(String selectedTimeStr);
    }

    /** 可选人数范围 */
    private static final int MIN_PERSON = 1;
    private static final int MAX_PERSON = 100;

    /**
     * Assigned in addExtraPickers, which runs inside the superclass constructor before this
     * class's field initializers. An initializer on this field would therefore overwrite the
     * picker.
     */
    private NumberPicker pickerPerson;

    /**
     * @param context   页面
     * @param handler   选择结果处理
     * @param startDate 可选的最早时间，格式 yyyy-MM-dd HH:mm
     * @param endDate   可选的最晚时间，格式 yyyy-MM-dd HH:mm
     */
    public RecipientPicker(Context context, final ResultHandler handler, String startDate, String endDate) {
        // Adapts this class's handler to the parent's interface; a null handler makes confirm only
        // close the dialog.
        super(context, new DatePickerCustom.ResultHandler() {
            @Override
            public void handle(String time) {
                if (handler != null) {
                    handler.handle(time);
                }
            }
        }, startDate, endDate);
    }

    @Override
    protected int getTitleResId() {
        return R.string.control_picker_recipient_title;
    }

    @Override
    protected void addExtraPickers(LinearLayout pickers) {
        pickerPerson = addPicker(pickers, null);
        // setRange clamps the new picker's starting value into 1–100 before the explicit value is
        // set.
        setRange(pickerPerson, MIN_PERSON, MAX_PERSON, R.string.control_unit_person, false);
        pickerPerson.setValue(MIN_PERSON);
    }

    @Override
    protected void setExtraLoop(boolean isLoop) {
        pickerPerson.setWrapSelectorWheel(isLoop);
    }

    @Override
    protected String formatResult(String time) {
        // Produces, for example, "2024-03-15 10:20,3" followed by the person unit.
        return time + "," + pickerPerson.getValue() + context.getString(R.string.control_unit_person);
    }
}
