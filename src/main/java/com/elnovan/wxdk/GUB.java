package com.elnovan.wxdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.util.UUID;

/**
 * Game/app helper base: channel ids, install bookkeeping and the client id. GameUtil builds on it.
 */
public class GUB extends BaseGameUtil {

    private static final GUB INSTANCE = new GUB();

    public static GUB getIntance() {
        return INSTANCE;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("gub", Context.MODE_PRIVATE);
    }

    /** A random id made on first use and kept for this install. */
    public synchronized String getCliendID(Context context) {
        String id = sp(context).getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp(context).edit().putString("client_id", id).apply();
        }
        return id;
    }

    public static int getMainChId(Context context) {
        return DualaidApkInfoUser.getMainChId(context);
    }

    public static int getSubChId(Context context) {
        return DualaidApkInfoUser.getSubChId(context);
    }

    /** Records the first start time of a multi-app install once. */
    public static void initNewUserTime(Context context) {
        if (!sp(context).contains("new_user_time")) {
            sp(context).edit().putLong("new_user_time", System.currentTimeMillis()).apply();
        }
    }

    /** Debug server switching is not part of release builds. */
    public static void checkDebugSever() {
    }

    /** Ad SDKs read "app_info/privacy_setting_status" themselves when they are set up (InitFactory). */
    public static void initPrivacyForAd(Context context) {
    }

    public static void initPkgList(Context context) {
    }

    public static void checkNeddPreLoadImg(Context context) {
    }
}
