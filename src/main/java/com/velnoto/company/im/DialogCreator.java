/*
 * Builds a title-less dialog, without showing it, for deleting a conversation: it sets the
 * conversation name as the title text and puts the caller's listener on the delete button.
 */
package com.velnoto.company.im;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velnoto.company.R;

/**
 * IM 页面所用的对话框
 */
public class DialogCreator {

    /**
     * 删除会话对话框：标题为会话名称，点击“删除会话”时调用 listener，由调用者关闭对话框。
     * 对话框尚未显示，宽度由调用者在 show() 之后设置。
     * @param context 页面
     * @param title 会话名称
     * @param listener 删除按钮点击监听
     */
    public static Dialog createDelConversationDialog(Context context, String title, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, as Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.im_dialog_del_conversation, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(title);
        // Only the listener handles the click; nothing here dismisses the dialog, though touching
        // outside cancels it.
        view.findViewById(R.id.btnDelConversation).setOnClickListener(listener);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
