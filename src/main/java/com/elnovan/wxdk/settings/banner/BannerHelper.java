package com.elnovan.wxdk.settings.banner;

import android.content.Context;

import com.elnovan.wxdk.common.SpM;

/** Whether the banner (VIP add) mode is on; the app config stores it. */
public class BannerHelper {
    public static boolean isBannerEnabled(Context context) {
        return SpM.getBoolean(context, "app_info", "banner_enabled", false);
    }
}
