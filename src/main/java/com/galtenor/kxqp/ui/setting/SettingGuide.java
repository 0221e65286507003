package com.galtenor.kxqp.ui.setting;

import android.app.AlertDialog;
import android.content.Context;

import com.galtenor.kxqp.util.AppSettingsIntents;
import com.android.app.util.resource.ResourceUtil;

/** The Huawei notification help: open the vendor's notification manager, or tell the way there. */
public class SettingGuide {
    public static void goToSetting(Context context) {
        context.startActivity(AppSettingsIntents.huaweiNotificationIntent(context.getPackageName()));
    }

    public static void showHowToSet(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(ResourceUtil.getString(context, "how_setting"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
