package com.elnovan.wxdk.settings;

import android.content.Context;

/** Launch config of an added app. */
public class ConfigLoader {
    private static final ConfigLoader INSTANCE = new ConfigLoader();

    public static ConfigLoader getInstance() {
        return INSTANCE;
    }

    /** An independent clone (install type 1) goes through its mirror; the others start in the engine. */
    public boolean canStartDirectly(Context context, AppInfo info) {
        return info.getAppInstallType() != 1;
    }
}
