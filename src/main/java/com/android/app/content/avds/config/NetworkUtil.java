package com.android.app.content.avds.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.android.app.content.avds.AvdsFactory;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device network facts sent with an ad request.
 */
public class NetworkUtil {

    /** Market packages whose version is reported (the first installed one counts). */
    private static final String[] APP_STORES = {"com.huawei.appmarket", "com.xiaomi.market", "com.heytap.market",
            "com.oppo.market", "com.bbk.appstore", "com.hihonor.appmarket"};

    /** The Wi-Fi MAC address, or "" when the system hides it. */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || nif.getHardwareAddress() == null) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : nif.getHardwareAddress()) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getMacAddress(Context context) {
        return getMac(context);
    }

    /** "wifi", "mobile", "ethernet" or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "none";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : "none";
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The version code of the phone's app market, 0 when none is installed. */
    public static long getAppStoreVersionCode(Context context) {
        for (String pkg : APP_STORES) {
            try {
                return context.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /** The name of the winning bidder for a loss report. */
    public static String getWinnerDsp(int adPlat) {
        if (AvdsFactory.isGdtPlat(adPlat)) {
            return "gdt";
        }
        if (AvdsFactory.isJrttPlat(adPlat)) {
            return "csj";
        }
        if (AvdsFactory.isKSPlat(adPlat)) {
            return "ks";
        }
        if (AvdsFactory.isBDPlat(adPlat)) {
            return "bd";
        }
        return "other";
    }
}
