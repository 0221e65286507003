package com.elnovan.wxdk.settings;

import android.content.Context;

import com.galtenor.kxqp.util.ThreadUtil;

/** Loads the launch path's SharedPreferences files ahead of use, off the main thread. */
public class SharedPrefsHelper {
    private static final String[] FILES = {"hello", "global_config", "platform", "extractInfo", "user_phone_info"};

    public static void init(Context context) {
        prepare(context);
    }

    public static void prepare(Context context) {
        Context app = context.getApplicationContext();
        ThreadUtil.runInBackground(() -> {
            for (String file : FILES) {
                app.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
            }
        });
    }
}
