package com.android.app.cloud.data;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * 云手机所在的机房区域
 */
public class Region {
    public String host;

    public static boolean isValid(Region region) {
        return region != null && !TextUtils.isEmpty(region.host);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "Region{host=" + host + "}";
    }
}
