package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Counts the days on which the app was used. */
public class ActiveDateTracker {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("active_date", Context.MODE_PRIVATE);
    }

    /** Counts today once. */
    public static void checkAppActiveDateCount(Context context) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences sp = sp(context);
        if (!today.equals(sp.getString("last_date", null))) {
            sp.edit().putString("last_date", today).putInt("days", sp.getInt("days", 0) + 1).apply();
        }
    }

    public static int getAppActiveDays(Context context) {
        return sp(context).getInt("days", 0);
    }
}
