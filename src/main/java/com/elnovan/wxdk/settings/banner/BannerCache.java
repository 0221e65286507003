package com.elnovan.wxdk.settings.banner;

import android.content.Context;

import java.io.File;

/** Where the banner list (read by ProviderBase.parseList) is cached. */
public class BannerCache {
    public static String getCachePath(Context context) {
        return new File(context.getCacheDir(), "banner_list.json").getAbsolutePath();
    }
}
