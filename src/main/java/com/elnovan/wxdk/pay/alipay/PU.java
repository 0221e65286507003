package com.elnovan.wxdk.pay.alipay;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.elnovan.wxdk.settings.OrderItemBean;
import com.elnovan.wxdk.settings.SpAesStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pay state of this device, kept in prefs "alipay": VIP level and end time, no-ad end time,
 * free-trial end time and the last paid order type. Times are in milliseconds.
 */
public class PU {
    private static long adEndTime = -1;
    /** Type of the last paid order, as read with the latest pay state. */
    private static int orderType = -1;

    private static SharedPreferences sp(Context context) {
        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        orderType = sp.getInt("order_type", -1);
        return sp;
    }

    /** Drops the cached no-ad end time, so the next check reads the current one. */
    public static void refresh() {
        adEndTime = -1;
    }

    /** The level the server answered (the VIP page keeps it) is a member's; an end time, where one is kept, ends it. */
    public static boolean isVip(Context context) {
        SharedPreferences sp = sp(context);
        return sp.getInt("vip", 0) > 1 && (!sp.contains("end_time") || sp.getLong("end_time", 0L) > System.currentTimeMillis());
    }

    public static boolean isMemberActive(Context context) {
        return isVip(context);
    }

    public static boolean hasPaid(Context context) {
        return sp(context).getInt("vip", 0) != 0;
    }

    public static boolean isPayEnabled(Context context) {
        return hasPaid(context) && isVip(context);
    }

    /** Paid for no ads, until the no-ad end time. */
    public static boolean isPaidUser(Context context) {
        if (adEndTime < 0) {
            adEndTime = sp(context).getLong("ad_end_time", 0L);
        }
        return adEndTime > System.currentTimeMillis();
    }

    public static boolean isTrialVip(Context context) {
        return sp(context).getLong("trial_endTime", 0L) > System.currentTimeMillis();
    }

    /** A running free trial, or with orVip also a VIP, may use the paid feature. */
    public static boolean isFreePay(Context context, boolean orVip) {
        return isTrialVip(context) || (orVip && isVip(context));
    }

    /** The user is under age (youth mode), as kept in prefs "app_info". */
    public static boolean isYoungMan(Context context) {
        return context.getSharedPreferences("app_info", Context.MODE_PRIVATE).getBoolean("is_young_man", false);
    }

    public static boolean hasSuperscript(OrderItemBean bean) {
        return TextUtils.equals(bean.getType(), String.valueOf(orderType));
    }

    public static String getPrice(Context context, OrderItemBean bean) {
        return sp(context).getString("price_" + bean.getType(), bean.getPrice());
    }

    public static String getAid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String formatEndTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    public static String decrypt(String data, String key, String charset) {
        return SpAesStore.decrypt(data, key);
    }
}
