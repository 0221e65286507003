package com.elnovan.wxdk.ad.banner;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.elnovan.wxdk.settings.WebViewActivity;
import com.galtenor.kxqp.util.CommonData;

public class NotificationSettingsUtil {
    /** Opens the system notification settings of this app. */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the web tutorial on message settings (page path assumed, on the app's h5 host). */
    public static void openSettingCourse(Context context) {
        WebViewActivity.start(context, CommonData.h5ServerHostUrlSsl + "privacy/collection/?path=MessageSettingCourse");
    }
}
