package com.android.spush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 显示一条点击后打开 intent 的通知，渠道按通知类型区分
 */
public class NotificationHelper {

    public static void showNotification(Context context, String type, String title, String content,
                                        Intent intent, int notifyId, boolean ongoing) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(type, type, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, type);
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        manager.notify(notifyId, builder.build());
    }
}
