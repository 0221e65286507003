package com.elnovan.wxdk.settings;

import android.content.Context;

/** Dialog options of the app's global config ("global_config" prefs). */
public class ConfigPrefs {
    private static final ConfigPrefs INSTANCE = new ConfigPrefs();

    public static ConfigPrefs getInstance() {
        return INSTANCE;
    }

    /** Whether dialogs show only their confirm button. */
    public boolean shouldHideCancel(Context context) {
        return context.getSharedPreferences("global_config", Context.MODE_PRIVATE).getBoolean("hide_cancel", false);
    }
}
