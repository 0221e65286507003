package com.galtenor.kxqp.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/** Opens the system page where the user turns the app's notifications on. */
public class NotificationSettingHelper {
    public static void openNotificationSetting(Context context, String pkg) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, pkg)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
