package com.elnovan.wxdk.uuu.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.galtenor.kxqp.info.AppInfoUtil;

import java.util.Locale;

/** The default push channel (the phone maker) and network state for reports. */
public class DefaultChannelInfo {

    public static String getDefaultChannel() {
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppInfoUtil.isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities c = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return c != null && c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
