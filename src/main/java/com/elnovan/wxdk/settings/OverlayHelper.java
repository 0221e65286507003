package com.elnovan.wxdk.settings;

import android.content.Context;

/** The floating overlay shown over launched apps; switched in prefs "overlay", on by default. */
public class OverlayHelper {
    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences("overlay", Context.MODE_PRIVATE).getBoolean("enabled", true);
    }
}
