/*
 * Builds the agreement text from string resources, turns the two link phrases inside it into
 * clickable spans, and shows it with agree and disagree buttons in a window styled by
 * AlertDialogCustom.initWindow. A link tap reports 1 or 2 to the inner listener and leaves the
 * dialog open. Only the two buttons dismiss it, and they report to the other listener.
 */
package com.velnoto.company.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velnoto.company.R;

/**
 * 首次启动时的服务协议对话框：显示协议说明，其中《服务协议》和《隐私保护策略》可以点击，
 * 点击后通过 OnDialogInnerButtonClickListener 通知（1=服务协议，2=隐私保护策略）；
 * 同意 / 不同意按钮关闭对话框并通过 OnDialogButtonClickListener 通知。
 * 必须选择其中一个按钮，返回键和点击外部不能关闭。
 */
public class AlertDialogServiceAgreement extends Dialog {

    /**
     * 同意 / 不同意按钮点击监听
     */
    public interface OnDialogButtonClickListener {
        /**
         * @param isPositive true 为同意，false 为不同意
         */
        void onDialogButtonClick(boolean isPositive);
    }

    /**
     * 协议链接点击监听
     */
    public interface OnDialogInnerButtonClickListener {
        /**
         * @param inner 1=服务协议，2=隐私保护策略
         */
        void onDialogInnerButtonClick(int inner);
    }

    private OnDialogButtonClickListener buttonClickListener;
    private OnDialogInnerButtonClickListener innerButtonClickListener;

    public AlertDialogServiceAgreement(Context context, OnDialogButtonClickListener buttonClickListener,
                                       OnDialogInnerButtonClickListener innerButtonClickListener) {
        super(context);
        this.buttonClickListener = buttonClickListener;
        this.innerButtonClickListener = innerButtonClickListener;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_alert_dialog_service_agreement);
        AlertDialogCustom.initWindow(this);

        String linkService = getContext().getString(R.string.control_agreement_link_service);
        String linkPrivacy = getContext().getString(R.string.control_agreement_link_privacy);
        // The content resource is formatted with the two link phrases as its arguments, so each
        // phrase appears in the text exactly as setLink will search for it.
        String content = getContext().getString(R.string.control_agreement_content, linkService, linkPrivacy);

        SpannableString spannable = new SpannableString(content);
        // Each call marks only the first occurrence of its phrase, because setLink searches with
        // indexOf once.
        setLink(spannable, content, linkService, 1);
        setLink(spannable, content, linkPrivacy, 2);

        TextView tvMessage = (TextView) findViewById(R.id.control_dialog_message);
        tvMessage.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        // The transparent highlight removes the coloured box the view otherwise draws behind a
        // pressed link.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setHighlightColor(Color.TRANSPARENT);

        findViewById(R.id.control_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick(true);
            }
        });
        findViewById(R.id.control_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick(false);
            }
        });
    }

    /**
     * 把内容中的链接文字设为可点击
     */
    private void setLink(SpannableString spannable, String content, String linkText, final int inner) {
        int start = content.indexOf(linkText);
        // A phrase that is not found in the content, for example because a translation changed its
        // wording, is left as plain text instead of failing.
        if (start < 0) {
            return;
        }
        // Read once here and captured for updateDrawState, which runs every time the span is
        // drawn.
        final int linkColor = getContext().getResources().getColor(R.color.control_blue);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (innerButtonClickListener != null) {
                    innerButtonClickListener.onDialogInnerButtonClick(inner);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                // Colour alone marks the link; the underline that ClickableSpan draws by default
                // is turned off.
                ds.setUnderlineText(false);
            }
        }, start, start + linkText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void buttonClick(boolean isPositive) {
        // The dialog is dismissed before the listener is called, so the choice is reported with
        // the dialog already closed.
        dismiss();
        if (buttonClickListener != null) {
            buttonClickListener.onDialogButtonClick(isPositive);
        }
    }
}
