package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnovan.wxdk.pay.alipay.PU;

/**
 * User and screen state checks that gate ads and pay entries; the states are kept in the
 * "user_state" prefs by the screens that enter them.
 */
public class ActivityCheck {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("user_state", Context.MODE_PRIVATE);
    }

    public static boolean isVip(Context context) {
        return PU.isVip(context);
    }

    public static boolean isAdFree(Context context) {
        return sp(context).getBoolean("ad_free", false);
    }

    public static boolean isAdFreeUser(Context context) {
        return isAdFree(context);
    }

    public static boolean isHideAd(Context context) {
        return isVip(context) || isAdFree(context);
    }

    public static boolean isBannerDisabled(Context context) {
        return isHideAd(context) || isPrivacyMode(context);
    }

    public static boolean isPrivacyMode(Context context) {
        return sp(context).getBoolean("privacy_mode", false);
    }

    public static boolean isChecking(Context context) {
        return sp(context).getBoolean("checking", false);
    }

    public static boolean isNewMan(Context context) {
        return System.currentTimeMillis() - AppContextHolder.getFirstTime(context) < 24L * 60 * 60 * 1000;
    }

    public static boolean isDueFreePay(Context context) {
        return sp(context).getBoolean("due_free_pay", false);
    }

    public static boolean hasEnteredInDueFreePay(Context context) {
        return sp(context).getBoolean("entered_due_free_pay", false);
    }

    public static boolean isPayActivityShown(Context context) {
        return sp(context).getBoolean("pay_activity_shown", false);
    }

    public static boolean isPayDialogShown(Context context) {
        return sp(context).getBoolean("pay_dialog_shown", false);
    }

    /** Screens of other apps or of pay flows where no interstitial may stay. */
    public static boolean isExcludedActivity(Activity activity) {
        return !AppContextHolder.isAppActivity(activity);
    }

    public static boolean isBlockedActivity(Activity activity) {
        return activity.isFinishing() || isHideAd(activity);
    }
}
