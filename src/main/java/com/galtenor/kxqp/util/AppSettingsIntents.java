package com.galtenor.kxqp.util;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Intents that open system settings pages for an app. */
public class AppSettingsIntents {

    /** Huawei's own notification manager page for the package. */
    public static Intent huaweiNotificationIntent(String pkg) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
        intent.putExtra("packageName", pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The app's detail settings page; null without a package name. */
    public static Intent appDetailsIntent(String pkg) {
        if (pkg == null) {
            return null;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getAppDetailSettingsIntent(String pkg) {
        return appDetailsIntent(pkg);
    }
}
