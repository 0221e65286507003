package com.elnovan.wxdk.settings;

import android.content.Context;

/** Records from which entry (3 = an activity icon of the grid) the user last entered a feature. */
public class AppInitHelper {
    private static final AppInitHelper INSTANCE = new AppInitHelper();

    public static AppInitHelper getInstance() {
        return INSTANCE;
    }

    public void onEntry(Context context, int from) {
        context.getSharedPreferences("app_init", Context.MODE_PRIVATE).edit()
                .putInt("entry_from", from).putLong("entry_time", System.currentTimeMillis()).apply();
    }
}
