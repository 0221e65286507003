package com.elnovan.wxdk.state;

import android.content.Context;

import com.galtenor.kxqp.info.AppInfoUtil;

public class AppStateUtil {

    /** True when the app runs outside mainland China (by the network's, else the locale's, country). */
    public static boolean isOverseas(Context context) {
        return !"CN".equals(AppInfoUtil.getCountryCode(context));
    }
}
