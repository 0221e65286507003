package com.elnovan.wxdk.settings;

import android.content.Context;

import com.elnovan.wxdk.pay.alipay.PU;

/** Whether the splash ad before launching an app is left out. */
public class AdCheckManager {
    private static final AdCheckManager INSTANCE = new AdCheckManager();

    public static AdCheckManager getInstance() {
        return INSTANCE;
    }

    /** No ad for VIPs, paid no-ad users and while ads are hidden. */
    public boolean isAdBlocked(Context context, AppInfo appInfo) {
        return PU.isVip(context) || PU.isPaidUser(context) || ActivityCheck.isHideAd(context);
    }
}
