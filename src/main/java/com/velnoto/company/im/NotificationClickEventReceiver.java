/*
 * Opens the chat screen when the user taps a JMessage notification: the constructor registers the
 * instance with JMessageClient, and the SDK then delivers each click to onEvent. That method
 * builds an IMChat Intent naming the sender and the single or group conversation, clears the
 * conversation's unread count, and starts the activity.
 */
package com.velnoto.company.im;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.velnoto.company.IMChat;

public class NotificationClickEventReceiver {

    private Context mContext;

    public NotificationClickEventReceiver(Context context) {
        mContext = context;
        JMessageClient.registerEventReceiver(this);
    }

    public void onEvent(NotificationClickEvent event) {
        if (null == event) {
            return;
        }

        Message msg = event.getMessage();
        if (null != msg) {
            String targetId = msg.getTargetID();
            String fromApp = msg.getFromAppKey();
            ConversationType type = msg.getTargetType();
            Intent notificationIntent = new Intent(mContext, IMChat.class);
            notificationIntent.putExtra(JMessageService.CONV_TITLE, msg.getFromName());
            Conversation conversation = null;
            // Any type other than single is handled as a group, whose target id must parse as a
            // long.
            if(type == ConversationType.single) {
                conversation = JMessageClient.getSingleConversation(targetId, fromApp);
                notificationIntent.putExtra(JMessageService.TARGET_USER_NAME, targetId);
                notificationIntent.putExtra(JMessageService.TARGET_APP_KEY, fromApp);
            } else {
                conversation = JMessageClient.getGroupConversation(Long.parseLong(targetId));
                notificationIntent.putExtra(JMessageService.GROUP_ID, Long.parseLong(targetId));
            }
            conversation.resetUnreadCount();
            notificationIntent.putExtra("fromGroup", false);
            // NEW_TASK lets the start work from any context, and CLEAR_TOP reuses an existing
            // IMChat by closing the activities above it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(notificationIntent);
        }
    }
}
