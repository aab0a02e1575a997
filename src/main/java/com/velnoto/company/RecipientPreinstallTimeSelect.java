/*
 * Lets the user pick a start date and returns it as BeginTimeJobDate. The current time, formatted
 * once when the screen opens, seeds the text field, the picker's lower bound and the picker's
 * opening position. The picker shows dates only, and only the date part is written back. Confirm
 * returns RESULT_OK with the date; cancel and back finish without a result.
 */
package com.velnoto.company;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.velnoto.company.controls.datepicker.DatePickerCustom;
import com.velnoto.company.i.NoDoubleClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 干活领队选择预安置时间页面
 */
public class RecipientPreinstallTimeSelect extends Activity {

    public static RecipientPreinstallTimeSelect instance = null;

    private EditText etBeginTimeJobDate;
    private DatePickerCustom customDatePicker;
    private String nowString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipient_preinstall_time_select);

        instance = this;

        // 初始化
        this.initControls();
    }

    private void initControls() {

        etBeginTimeJobDate = (EditText) findViewById(R.id.etBeginTimeJobDate);

        // Formatting as yyyy-MM-dd HH:mm and splitting at the space keeps only the yyyy-MM-dd
        // part, both here and in the picker callback.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        nowString = format.format(new Date());

        etBeginTimeJobDate.setText(nowString.split(" ")[0]);
        // nowString is passed as the picker's lower bound, and the fixed string below as its upper
        // bound.
        customDatePicker = new DatePickerCustom(this, new DatePickerCustom.ResultHandler() {
            @Override
            public void handle(String time) {
                etBeginTimeJobDate.setText(time.split(" ")[0]);
            }
        }, nowString, "2050-01-01 00:00");
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(false); // 不允许循环滚动

        etBeginTimeJobDate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The picker always opens at the time captured on entry, not at the date already
                // shown in the field.
                customDatePicker.show(nowString);
            }
        });

        // 确定按钮事件
        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The caller's intent goes back with the date, so extras it passed return too.
                setResult(RESULT_OK, getIntent().putExtra("BeginTimeJobDate", etBeginTimeJobDate.getText().toString()));
                instance.finish();
            }
        });

        // 取消按钮事件
        findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Finishing without setResult yields RESULT_CANCELED, which RecipientMain ignores.
                instance.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back behaves like cancel: no result is set, so the caller sees RESULT_CANCELED.
                instance.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
