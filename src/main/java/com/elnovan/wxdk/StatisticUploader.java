package com.elnovan.wxdk;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the extra common fields (user id, channels) sent with every statistic upload. */
public class StatisticUploader {

    private static StatisticUploader instance;
    private final SharedPreferences sp;

    private StatisticUploader(Context context) {
        sp = context.getSharedPreferences("statistic_common_info", Context.MODE_PRIVATE);
    }

    public static synchronized StatisticUploader getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new StatisticUploader(context.getApplicationContext());
        }
        return instance;
    }

    public void putExtra_common_info(String key, Object value) {
        sp.edit().putString(key, String.valueOf(value)).apply();
    }
}
