package com.elnovan.wxdk.settings;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** Posts the app's notifications (channel per kind). */
public class NotificationHelper {

    /** Shows a notification of the channel that opens the intent when tapped. */
    public static void showNotification(Context context, String channel, String title, String content, Intent intent,
                                        int notifyId, boolean repost) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        new Builder().setChannel(channel).setTitle(title).setContent(content).setNotifyId(notifyId).setRepost(repost)
                .setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, notifyId, intent, flags)).show(context);
    }

    public static class Builder {
        private String channel = "default";
        private String iconName = "icon";
        private CharSequence title;
        private CharSequence content;
        private int notifyId;
        private int importance = NotificationManager.IMPORTANCE_DEFAULT;
        private boolean repost;
        private PendingIntent contentIntent;
        private int defaults;
        private boolean autoCancel;

        Builder setChannel(String channel) { this.channel = channel; return this; }
        public Builder setIconName(String iconName) { this.iconName = iconName; return this; }
        public Builder setTitle(CharSequence title) { this.title = title; return this; }
        public Builder setContent(CharSequence content) { this.content = content; return this; }
        public Builder setNotifyId(int notifyId) { this.notifyId = notifyId; return this; }
        public Builder setImportance(int importance) { this.importance = importance; return this; }
        /** A repost refreshes a shown notification silently. */
        public Builder setRepost(boolean repost) { this.repost = repost; return this; }
        public Builder setContentIntent(PendingIntent intent) { this.contentIntent = intent; return this; }
        public Builder setDefaults(int defaults) { this.defaults = defaults; return this; }
        public Builder setAutoCancel(boolean autoCancel) { this.autoCancel = autoCancel; return this; }

        public void show(Context context) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel(channel, channel, importance));
            }
            int icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            NotificationCompat.Builder b = new NotificationCompat.Builder(context, channel)
                    .setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                    .setContentTitle(title).setContentText(content)
                    .setContentIntent(contentIntent).setAutoCancel(autoCancel)
                    .setOnlyAlertOnce(repost);
            if (!repost) b.setDefaults(defaults);
            nm.notify(notifyId, b.build());
        }
    }
}
