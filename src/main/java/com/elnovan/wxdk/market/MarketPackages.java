package com.elnovan.wxdk.market;

/** Package names of the phone makers' and Tencent's app stores. */
public class MarketPackages {
    public static final String[] PACKAGE_NAMES = {"com.huawei.appmarket", "com.hihonor.appmarket",
            "com.xiaomi.market", "com.heytap.market", "com.oppo.market", "com.bbk.appstore",
            "com.tencent.android.qqdownloader"};
}
