package com.elnovan.wxdk.uuu.info;

import android.content.Context;
import android.os.Build;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

/**
 * Base of DualaidApkInfoUser: the apk version and channel reads callers make through DAI, and
 * the version/channel names DualaidApkInfoUser's callers use, mapped onto its members.
 */
public class DAI {

    public static int getApkVersion(Context context) {
        return DualaidApkInfoUser.getApkVersion(context);
    }

    public static int getMainChId(Context context) {
        return DualaidApkInfoUser.getMainChId(context);
    }

    public static int getSubChId(Context context) {
        return DualaidApkInfoUser.getSubChId(context);
    }

    public static int getApkMainCh(Context context) {
        return DualaidApkInfoUser.getMainChId(context);
    }

    public static int getApkSubCh(Context context) {
        return DualaidApkInfoUser.getSubChId(context);
    }

    public static int getMainVersion(Context context) {
        return DualaidApkInfoUser.getApkMainVersion(context);
    }

    public static int getCurrentMainVersion(Context context) {
        return DualaidApkInfoUser.getCurrentUseMainVersion(context);
    }

    /** The system (OTA) version the app runs on. */
    public static int getOTAVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }
}
