package com.elnovan.wxdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept in SharedPreferences, addressed by file name and key. */
public class SpM {

    public static SharedPreferences getPreferences(Context context, String file) {
        return context == null ? null : context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String file, String key, String def) {
        return getPreferences(context, file).getString(key, def);
    }

    public static long get(Context context, String file, String key, long def) {
        return getPreferences(context, file).getLong(key, def);
    }

    public static int get(Context context, String file, String key, int def) {
        return getPreferences(context, file).getInt(key, def);
    }

    public static boolean get(Context context, String file, String key, boolean def) {
        return getPreferences(context, file).getBoolean(key, def);
    }

    public static void put(Context context, String file, String key, String value) {
        getPreferences(context, file).edit().putString(key, value).apply();
    }

    public static void put(Context context, String file, String key, long value) {
        getPreferences(context, file).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String file, String key, int value) {
        getPreferences(context, file).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String file, String key, boolean value) {
        getPreferences(context, file).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String def) {
        return get(context, file, key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        put(context, file, key, value);
    }

    public static long getLong(Context context, String file, String key, long def) {
        return get(context, file, key, def);
    }

    public static void putLong(Context context, String file, String key, long value) {
        put(context, file, key, value);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return get(context, file, key, def);
    }

    public static void putInt(Context context, String file, String key, int value) {
        put(context, file, key, value);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return get(context, file, key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        put(context, file, key, value);
    }

    public static boolean getBooleanSpValue(Context context, String file, String key, boolean def) {
        return get(context, file, key, def);
    }

    public static void setBooleanSpValue(Context context, String file, String key, boolean value) {
        put(context, file, key, value);
    }

    public static void remove(Context context, String file, String key) {
        getPreferences(context, file).edit().remove(key).apply();
    }
}
