/*
 * Gathers device, network and time values as strings and numbers, and builds a SHA-1 signature
 * over a timestamp, a nonce and SECURE_KEY. Identity helpers read device ids, screen size, model,
 * OS version, user agent and a local IPv4 address, and each falls back to an empty or fixed value
 * on failure. getNetType classifies the active connection, and getAc and getNt turn that class
 * into a string and a number. getMinBehotTime and getMaxBehotTime keep first-use flags in the
 * shared preferences file "jrttStream". getNonce and getTimeStamp store their results in static
 * fields that getSignature hashes, so both must run before it.
 */
package com.galtenor.kxqp.stream.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.mibelor.multiaid.app.support.OpenUdidHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Random;

public class TouTiaoStreamUtil {

    /**
     * Hold the last values from getNonce and getTimeStamp; they stay null until those methods have
     * run, and getSignature reads them as they stand.
     */
    private static String sNonce;
    private static String sTimeStamp;
    /**
     * Replaced on each sort call and read straight after by getSignature; it is shared static
     * state, not a per-call value.
     */
    private static ArrayList<String> mList;

    /**
     * Hold the same numbers as TelephonyManager's GSM, TD-SCDMA and IWLAN subtype constants, and
     * getNetType matches against these values.
     */
    private static final int NETWORK_TYPE_GSM      = 16;
    private static final int NETWORK_TYPE_TD_SCDMA = 17;
    private static final int NETWORK_TYPE_IWLAN    = 18;
    /**
     * Internal classes returned by getNetType; getAc and getNt are the only places that translate
     * them into outgoing values.
     */
    private static final int NETWORK_UNKNOWN = 0;
    private static final int NETWORK_WIFI    = 1;
    private static final int NETWORK_2G      = 2;
    private static final int NETWORK_3G      = 3;
    private static final int NETWORK_4G      = 4;

    public static final int INFORMATION_FROM_MAIN = 1;
    public static final int INFORMATION_FROM_TODAY_NEWS = 2;
    public static final int INFORMATION_FROM_JRTT_FRAGMENT = 3;

    public static final int JRTT_THREE_IMAGE = 1;
    public static final int JRTT_RIGHT_IMAGE = 2;
    public static final int JRTT_THREE_RIGHT_IMAGE = 3;
    public static final int JRTT_LARGE_IMAGE = 4;
    public static final int JRTT_THREE_LARGE_IMAGE = 5;
    public static final int JRTT_RIGHT_LARGE_IMAGE = 6;
    public static final int JRTT_THREE_RIGHT_LARGE_IMAGE = 7;

    public static final String PARTNER = "YOUR_PARTNER_ID";
    public static final String SECURE_KEY = "YOUR_SECURE_KEY";

    /**
     * Below API 26 it uses getDeviceId; from API 26 it tries getImei and then getMeid if that is
     * empty. Any exception, such as a missing phone-state permission, and a null id both give "".
     */
    public static String getUdid(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < 26) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = tm.getImei();
                if (null == deviceId || deviceId.length() == 0) {
                    deviceId = tm.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(deviceId) ? "" : deviceId;
    }

    /**
     * Exceptions and null or empty results from the helper all give "".
     */
    public static String getOpenudid(Context context) {
        String openudid = "";
        try {
            openudid = OpenUdidHelper.openudid(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(openudid) ? "" : openudid;
    }

    /**
     * The first call ever flips isFirstLoadMore and returns the current time in seconds. Later
     * calls return the stored lastLoadMoreTime, or the current seconds if none is stored. On API
     * 11 and above MODE_MULTI_PROCESS is used, so other processes reading this file see the flag
     * change.
     */
    public static long getMaxBehotTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("jrttStream",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Activity.MODE_PRIVATE : Activity.MODE_MULTI_PROCESS);
        boolean isFirstLoadMore = preferences.getBoolean("isFirstLoadMore", true);
        if (isFirstLoadMore) {
            // commit() writes synchronously, so the flag is persisted before the first-call value
            // is returned.
            preferences.edit().putBoolean("isFirstLoadMore", false).commit();
            return System.currentTimeMillis() / 1000;
        }
        long lastTime = preferences.getLong("lastLoadMoreTime", System.currentTimeMillis() / 1000);
        return lastTime;
    }

    /**
     * Same pattern as getMaxBehotTime with isFirstRefresh and lastRefreshTime. The first call
     * returns ten seconds before now: if now is T seconds, it returns T - 10.
     */
    public static long getMinBehotTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("jrttStream",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Activity.MODE_PRIVATE : Activity.MODE_MULTI_PROCESS);
        boolean isFirstRefresh = preferences.getBoolean("isFirstRefresh", true);
        if (isFirstRefresh) {
            preferences.edit().putBoolean("isFirstRefresh", false).commit();
            return System.currentTimeMillis() / 1000 - 10;
        }
        long lastTime = preferences.getLong("lastRefreshTime", System.currentTimeMillis() / 1000);
        return lastTime;
    }

    public static String getNonce() {
        // Decimal form of a random long, so it may start with '-' and can be up to 20 characters
        // long.
        sNonce = "" + new Random().nextLong();
        return sNonce;
    }

    /**
     * Returns the current seconds since the epoch as a decimal string and leaves it in sTimeStamp
     * for getSignature.
     */
    public static String getTimeStamp() {
        sTimeStamp = "" + new Random().nextLong();
        sTimeStamp = System.currentTimeMillis() / 1000 + "";
        return sTimeStamp;
    }

    private static void sort(String timeStamp, String nounce) {
        mList = new ArrayList<String>();
        mList.add(SECURE_KEY);
        mList.add(timeStamp);
        mList.add(nounce);
        // Natural String order compares UTF-16 code units, so the order depends on the values'
        // characters and not on argument order. A negative nonce starts with '-', which sorts
        // before any digit.
        Collections.sort(mList);
    }

    private static String sha1(String info) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            // getBytes() uses the platform default charset, so the digest depends on it for any
            // non-ASCII input.
            byte[] digest = sha.digest(info.getBytes());
            StringBuffer hexStr = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading '1', so
                // each byte gives exactly two lowercase digits: 0x0a becomes 266, then "10a", then
                // "0a".
                hexStr.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return hexStr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the digest algorithm cannot be created, so callers get "" instead of
        // an exception.
        return "";
    }

    /**
     * Concatenates the sorted key, timestamp and nonce with no separator and returns the
     * 40-character hex SHA-1. It uses whatever getTimeStamp and getNonce stored last, so call
     * those first and send the same values.
     */
    public static String getSignature() {
        sort(sTimeStamp, sNonce);
        StringBuffer buffer = new StringBuffer();
        for (String one : mList) {
            buffer.append(one);
        }
        return sha1(buffer.toString());
    }

    public static int getNetType(Context context) {
        int netType = NETWORK_UNKNOWN;
        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Null when there is no active connection, and in that case the result stays
        // NETWORK_UNKNOWN.
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            int nType = mNetworkInfo.getType();
            // Mobile connections are graded by subtype. Types other than mobile and Wi-Fi, such as
            // Ethernet, fall through as unknown.
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    switch (mNetworkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netType = NETWORK_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA: //电信2G
                            netType = NETWORK_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD: //电信3G
                            netType = NETWORK_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: //电信3G
                            netType = NETWORK_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: //电信3G
                            netType = NETWORK_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: //电信3G
                            netType = NETWORK_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS: //移动和联通2G
                            netType = NETWORK_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA: //联通3G
                            netType = NETWORK_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA: //联通3G
                            netType = NETWORK_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP: //联通3G
                            netType = NETWORK_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA: //联通3G
                            netType = NETWORK_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = NETWORK_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE: //4G
                            netType = NETWORK_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE: //移动2G
                            netType = NETWORK_2G;
                            break;
                        case NETWORK_TYPE_GSM: //联通2G
                            netType = NETWORK_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS: //联通3G
                            netType = NETWORK_3G;
                            break;
                        case NETWORK_TYPE_TD_SCDMA: //移动3G
                            netType = NETWORK_3G;
                            break;
                        case NETWORK_TYPE_IWLAN:
                            netType = NETWORK_4G;
                            break;
                        default:
                            // Subtypes not listed are matched by name, ignoring case; for example
                            // "WCDMA" gives 3G and any other name gives unknown.
                            String subTypeName = mNetworkInfo.getSubtypeName();
                            if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || subTypeName.equalsIgnoreCase("WCDMA")
                                    || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = NETWORK_3G;
                            } else {
                                netType = NETWORK_UNKNOWN;
                            }
                            break;
                    }
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = NETWORK_WIFI;
            }
        }
        return netType;
    }

    /*获取ac 与nt*/

    public static String getAc(Context context) {
        // Queries the connection again on each call. Unknown gives "unknow", 2G gives "mobile",
        // and 3G and 4G give "3g" and "4g".
        switch (getNetType(context)) {
            case NETWORK_UNKNOWN:
                return "unknow";
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_2G:
                return "mobile";
            case NETWORK_3G:
                return "3g";
            case NETWORK_4G:
                return "4g";
            default:
                break;
        }
        return "unknow";

    }

    /**
     * Queries the connection again on each call. The numbers differ from the internal codes: Wi-Fi
     * gives 4, 2G 1, 3G 2, 4G 3 and unknown 0.
     */
    public static long getNt(Context context) {
        switch (getNetType(context)) {
            case NETWORK_UNKNOWN:
                return 0;
            case NETWORK_WIFI:
                return 4;
            case NETWORK_2G:
                return 1;
            case NETWORK_3G:
                return 2;
            case NETWORK_4G:
                return 3;
            default:
                break;
        }
        return 0;
    }

    public static String getResolution(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // Width comes first in the current orientation, for example "720*1280" on a portrait
            // 720-by-1280 screen.
            return outMetrics.widthPixels + "*" + outMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when reading the display throws.
        return "1080*1920";
    }

    public static String getDeviceModel() {
        String model = "";
        try {
            model = android.os.Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public static String getOsVersion() {
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getUserAgent(Context context) {
        String ua = null;
        try {
            // API 17 and above asks WebSettings for the WebView default agent; older releases, and
            // any exception there, use the JVM's http.agent property. A null result becomes "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ua = android.webkit.WebSettings.getDefaultUserAgent(context);
            } else {
                ua = System.getProperty("http.agent");
            }
        } catch (Exception e) {
            ua = System.getProperty("http.agent");
        }
        return TextUtils.isEmpty(ua) ? "" : ua;
    }

    public static String getOs() {
        return "Android";
    }

    /**
     * Walks every interface and address and keeps the last non-loopback IPv4 address seen, so the
     * result depends on enumeration order. It is "" when none is found or when listing the
     * interfaces throws.
     */
    public static String getIp() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip2 = inet.nextElement();
                    if (ip2 instanceof Inet4Address && !ip2.isLoopbackAddress()) {
                        ip = ip2.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Always returns "".
     */
    public static String getCity() {
        return "";
    }

    /**
     * Always returns the fixed value "simplified".
     */
    public static String getLanguage() {
        return "simplified";
    }

}
