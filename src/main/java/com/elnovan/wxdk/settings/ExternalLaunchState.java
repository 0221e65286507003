package com.elnovan.wxdk.settings;

import android.content.Context;

/** Whether a cloned app was last started from outside the app grid (kept per package and uid). */
public class ExternalLaunchState {
    public static void setState(Context context, AppInfo info, boolean external) {
        context.getSharedPreferences("external_launch", Context.MODE_PRIVATE).edit()
                .putBoolean(info.getAppPackageName() + "_" + info.getUid(), external).apply();
    }
}
