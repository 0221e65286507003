package com.elnovan.wxdk.settings;

import android.content.Context;

/** Feature bits of the server config. */
public class FeatureSwitch {
    private static boolean kaMode;

    public static void init(Context context) {
        kaMode = context.getSharedPreferences("global_config", Context.MODE_PRIVATE).getBoolean("ka_mode", false);
    }

    public static boolean isEnabled(int flags, int bit) {
        return (flags & bit) != 0;
    }

    public static boolean isKaModeEnabled() {
        return kaMode;
    }
}
