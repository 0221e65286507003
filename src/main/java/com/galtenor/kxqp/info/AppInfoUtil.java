package com.galtenor.kxqp.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.android.app.content.avds.cache.AdShowPolicy;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device, system, screen and network facts read from the platform.
 */
public class AppInfoUtil {

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAid(Context context) {
        return getAndroidId(context);
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /** Empty where the system does not give the IMEI to apps. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() { return Build.BRAND; }
    public static String getModel() { return Build.MODEL; }
    public static String getManufacturer() { return Build.MANUFACTURER; }
    public static String getProduct() { return Build.PRODUCT; }
    public static String getDevice() { return Build.DEVICE; }
    public static int getApiLevel() { return Build.VERSION.SDK_INT; }
    public static int getSdkVersion() { return Build.VERSION.SDK_INT; }
    public static int getOsVersionCode() { return Build.VERSION.SDK_INT; }
    public static String getOsVersion() { return Build.VERSION.RELEASE; }
    public static String getOsVersionName() { return Build.VERSION.RELEASE; }
    public static String getLanguage() { return Locale.getDefault().getLanguage(); }
    public static String getLocaleCountryCode() { return Locale.getDefault().getCountry(); }

    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        return iso == null || iso.isEmpty() ? getLocaleCountryCode() : iso.toUpperCase(Locale.ROOT);
    }

    public static boolean isVivo() { return "vivo".equalsIgnoreCase(Build.MANUFACTURER); }
    public static boolean isVivoPhone() { return isVivo(); }

    /** Phones that ask the user before an app may see other installed apps. */
    public static boolean isNewPermissionPhone() { return isVivo(); }

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("Emulator");
    }

    public static boolean isAdEnabled(Context context) {
        return AdShowPolicy.isAdAllowed();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static long getFirstInstallTimeOriginal(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getBaseTime(Context context) {
        return getFirstInstallTimeOriginal(context);
    }

    public static String getVersionTag(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName + "." + info.getLongVersionCode();
    }

    public static String getUserAgent(Context context) {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) { return metrics(context).widthPixels; }
    public static int getScreenHeight(Context context) { return metrics(context).heightPixels; }
    public static float getDensity(Context context) { return metrics(context).density; }

    public static String getScreen(Context context) {
        return getScreenWidth(context) + "*" + getScreenHeight(context);
    }

    public static String getScreenSize(Context context) {
        return getScreenWidth(context) + "," + getScreenHeight(context);
    }

    private static NetworkCapabilities caps(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities c = caps(context);
        return c != null && c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkCapabilities c = caps(context);
        return c != null && c.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    private static String address(boolean v6) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && (v6 ? a instanceof Inet6Address : a instanceof Inet4Address)) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getIp() { return address(false); }

    public static String getAnIp() { return address(true); }
}
