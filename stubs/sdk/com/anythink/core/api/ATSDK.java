// Stand-in for the TopOn (AnyThink) SDK entry point com.anythink.core.api.ATSDK.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    private static String appId;
    private static int personalizedStatus;

    public static void init(Context context, String id, String key) {
        appId = id;
    }

    public static void start() {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void setPersonalizedAdStatus(int status) {
        personalizedStatus = status;
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }
}
