/*
 * Reuses AlertDialogCustom.initWindow for the window's size and background, and draws the input
 * field's rounded border in code. The listener receives the field's text for both buttons, so a
 * caller that cares only about OK must check isOk itself.
 */
package com.velnoto.company.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.velnoto.company.R;

/**
 * 带输入框的对话框：显示标题、输入框（提示文字为 hint）和确定 / 取消按钮，
 * 按下按钮后关闭对话框，并把按下的按钮和输入的内容交给监听者。
 */
public class AlertDialogInput extends Dialog {

    /**
     * 按钮点击监听
     */
    public interface OnDialogButtonClickListener {
        /**
         * @param isOk       true 为确定按钮，false 为取消按钮
         * @param inputValue 输入框中的内容
         */
        void onDialogButtonClick(boolean isOk, String inputValue);
    }

    private String title;
    private String hint;
    private String okText;
    private String cancelText;
    private OnDialogButtonClickListener listener;

    /**
     * @param context    页面
     * @param title      标题
     * @param hint       输入框提示文字
     * @param okText     确定按钮文字
     * @param cancelText 取消按钮文字，为空时不显示取消按钮
     * @param cancelable 是否可以用返回键或点击外部关闭
     * @param listener   按钮点击监听
     */
    public AlertDialogInput(Context context, String title, String hint, String okText, String cancelText,
                            boolean cancelable, OnDialogButtonClickListener listener) {
        super(context);
        this.title = title;
        this.hint = hint;
        this.okText = okText;
        this.cancelText = cancelText;
        this.listener = listener;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This has to come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_alert_dialog_input);
        AlertDialogCustom.initWindow(this);

        TextView tvTitle = (TextView) findViewById(R.id.control_dialog_title);
        // Declared final so the click listeners below can read the field when a button is pressed,
        // not when onCreate runs.
        final EditText etInput = (EditText) findViewById(R.id.control_dialog_input);
        TextView btnOk = (TextView) findViewById(R.id.control_dialog_ok);
        TextView btnCancel = (TextView) findViewById(R.id.control_dialog_cancel);

        tvTitle.setText(title);
        etInput.setHint(hint);
        // 灰色细边框
        float density = getContext().getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setColor(getContext().getResources().getColor(R.color.control_white));
        // The stroke is one dp rounded down but never below 1 px. Density 1.5 gives 1 px, 3.0
        // gives 3 px, and 0.75 would truncate to 0, so it is raised to 1.
        border.setStroke(Math.max(1, (int) density), getContext().getResources().getColor(R.color.control_line));
        // Corners of 4 dp, for example 8 px at density 2.0.
        border.setCornerRadius(4 * density);
        etInput.setBackground(border);
        btnOk.setText(okText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at the moment of the click, so every edit up to then is
                // delivered. An untouched field gives an empty string.
                buttonClick(true, etInput.getText().toString());
            }
        });

        // Same rule as in AlertDialogCustom: null or "" hides the cancel button and its divider.
        if (cancelText == null || cancelText.equals("")) {
            btnCancel.setVisibility(View.GONE);
            findViewById(R.id.control_dialog_button_line).setVisibility(View.GONE);
        } else {
            btnCancel.setText(cancelText);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonClick(false, etInput.getText().toString());
                }
            });
        }
    }

    private void buttonClick(boolean isOk, String inputValue) {
        // The dialog is dismissed before the listener runs, so the listener sees it already
        // closed.
        dismiss();
        if (listener != null) {
            listener.onDialogButtonClick(isOk, inputValue);
        }
    }
}
