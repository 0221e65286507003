// Stand-in for natives of com.galtenor.kxqp.info.DualaidApkInfoUser (library not in the tree): the install's statistics uqid, as stored in prefs "hello", and the city-IP store, which keeps what was set.
package com.android.server.natives;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(DualaidApkInfoUser.class)
public class ShadowDualaidApkInfoUser {
    private static String cityIp;

    @Implementation
    protected static String getUqID(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_PRIVATE).getString("statistics_uqid", "");
    }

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
