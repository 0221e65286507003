package com.elnovan.wxdk.settings;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

/** The delivery ("toufang") platform this install came from; "" when none. */
public class SettingsPrefs {
    private static final SettingsPrefs INSTANCE = new SettingsPrefs();

    public static SettingsPrefs getInstance() {
        return INSTANCE;
    }

    public String getString(Context context) {
        return DualaidApkInfoUser.getTouFangPlatFrom(context);
    }
}
