/*
 * Builds a dialog without a title bar that shows a message and one or two buttons. Its window is
 * sized and styled by initWindow, which the input and agreement dialogs in this package also call.
 * The constructor only stores the texts and the listener; the views are filled in onCreate, when
 * the dialog is first shown. A button press closes the dialog first and tells the listener
 * afterwards.
 */
package com.velnoto.company.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnoto.company.R;

/**
 * 自定义提示对话框：显示标题、内容和确定 / 取消两个按钮，按下按钮后关闭对话框并通知监听者。
 * 取消按钮文字为空时只显示确定按钮；cancelable 为 false 时返回键和点击外部都不能关闭对话框。
 */
public class AlertDialogCustom extends Dialog {

    /**
     * 按钮点击监听
     */
    public interface OnDialogButtonClickListener {
        /**
         * @param isOk true 为确定按钮，false 为取消按钮
         */
        void onDialogButtonClick(boolean isOk);
    }

    private String title;
    private String message;
    private String okText;
    private String cancelText;
    private OnDialogButtonClickListener listener;

    /**
     * @param context    页面
     * @param title      标题
     * @param message    提示内容
     * @param okText     确定按钮文字
     * @param cancelText 取消按钮文字，为空时不显示取消按钮
     * @param cancelable 是否可以用返回键或点击外部关闭
     * @param listener   按钮点击监听
     */
    public AlertDialogCustom(Context context, String title, String message, String okText, String cancelText,
                             boolean cancelable, OnDialogButtonClickListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        this.listener = listener;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because once content has been
        // added the window rejects the feature request with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_alert_dialog_custom);
        initWindow(this);

        TextView tvTitle = (TextView) findViewById(R.id.control_dialog_title);
        TextView tvMessage = (TextView) findViewById(R.id.control_dialog_message);
        TextView btnOk = (TextView) findViewById(R.id.control_dialog_ok);
        TextView btnCancel = (TextView) findViewById(R.id.control_dialog_cancel);

        tvTitle.setText(title);
        tvMessage.setText(message);
        btnOk.setText(okText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick(true);
            }
        });

        // null and "" are treated alike. The divider view is hidden together with the cancel
        // button, so no stray line remains beside OK.
        if (cancelText == null || cancelText.equals("")) {
            // 只有确定按钮
            btnCancel.setVisibility(View.GONE);
            findViewById(R.id.control_dialog_button_line).setVisibility(View.GONE);
        } else {
            btnCancel.setText(cancelText);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonClick(false);
                }
            });
        }
    }

    private void buttonClick(boolean isOk) {
        // Dismissing first means the listener runs with this dialog already closed, so it is free
        // to show another one.
        dismiss();
        if (listener != null) {
            listener.onDialogButtonClick(isOk);
        }
    }

    /**
     * 白色圆角背景，宽度为屏幕的 80%
     */
    static void initWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        // With no window there is nothing to style, and the dialog keeps its theme's look.
        if (window == null) {
            return;
        }
        // The corner radius and width scale with the device. At density 2.0 the corners are 16 px,
        // and on a screen 1080 px wide the dialog is 864 px wide.
        float density = dialog.getContext().getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(dialog.getContext().getResources().getColor(R.color.control_white));
        background.setCornerRadius(8 * density);
        window.setBackgroundDrawable(background);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        // The height follows the content, so a longer message makes the dialog taller.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
