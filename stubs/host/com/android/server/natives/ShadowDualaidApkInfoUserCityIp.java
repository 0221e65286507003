// Stand-in for the native city-IP store of com.galtenor.kxqp.info.DualaidApkInfoUser (library not in the tree): keeps what was set.
package com.android.server.natives;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(DualaidApkInfoUser.class)
public class ShadowDualaidApkInfoUserCityIp {
    private static String cityIp;

    @Implementation
    protected static void setCityIpv4(Context context, String ip) {
        cityIp = ip;
    }

    @Resetter
    public static void reset() {
        cityIp = null;
    }

    @Implementation
    protected static String getCityipv4(Context context) {
        return cityIp;
    }
}
