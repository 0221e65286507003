package com.android.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

/** One-off flags (e.g. "this cache was migrated"), kept in MMKV. */
public class CacheFlagStore {
    private static final String ID = "cache_flag_store";

    public static boolean getFlag(String key) {
        return MMKV.mmkvWithID(ID).decodeBool(key, false);
    }

    public static void putFlag(String key, boolean value) {
        MMKV.mmkvWithID(ID).encode(key, value);
    }

    /** Moves flags kept in the SharedPreferences file of the same name into MMKV, once. */
    public static void migrateToMmkv(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
        if (!sp.getAll().isEmpty()) {
            MMKV.mmkvWithID(ID).importFromSharedPreferences(sp);
            sp.edit().clear().commit();
        }
    }
}
