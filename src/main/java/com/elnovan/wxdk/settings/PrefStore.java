package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's general settings ("global_config" prefs). */
public class PrefStore {
    private final SharedPreferences sp;

    private PrefStore(Context context) {
        sp = context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    }

    public static PrefStore getInstance(Context context) {
        return new PrefStore(context);
    }

    public Boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
