/*
 * Posts one system notification with the given title and text. Tapping it opens toActivity with
 * businessInfo as the "BusinessInfo" extra, and the notification then dismisses itself. It plays
 * the default sound and always uses id 0.
 */
package com.velnoto.company.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velnoto.company.R;

/** 通知管理类 **/

public class NotificationUtil {

    /** 通知栏显示通知信息 **/
    public static void showNotification(Context context,
                                        String contentTitle,String content ,
                                        Class<?> toActivity, String businessInfo) {

        Notification.Builder builder = new Notification.Builder(context);
        /* 设定下拉信息列上的通知信息 */
        Intent notificationIntent = new Intent(context, toActivity);
        notificationIntent.putExtra("BusinessInfo", businessInfo);
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        /* 设定通知图标和显示的时间 */
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        /* 点击后自动取消 */
        builder.setAutoCancel(true);
        builder.setContentTitle(contentTitle);
        builder.setContentText(content);
        builder.setTicker("");

        /* 设定通知的结构 */
        final Notification notification = builder.build();
        notification.icon = R.mipmap.ic_launcher;
        notification.defaults = Notification.DEFAULT_SOUND;
        final NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 makes each call replace the notification left showing by the previous call.
        notificationManager.notify(0, notification);
    }
}
