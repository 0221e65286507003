package com.elnovan.wxdk;

import android.content.Context;

/** Launch rules per added app: the highest clone slot in use, and which packages carry a launch ad. */
public class LaunchRuleManager {
    private static final LaunchRuleManager INSTANCE = new LaunchRuleManager();
    private static final String FILE = "launch_rule";

    public static LaunchRuleManager getInstance() {
        return INSTANCE;
    }

    public static int getMaxSlotIndex(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt("max_slot_index", 0);
    }

    public static void setMaxSlotIndex(Context context, int index) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt("max_slot_index", index).apply();
    }

    /** True when a launch ad is configured for the package ("ad_<pkg>" in the rule store). */
    public boolean hasAdForPackage(Context context, String pkg) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("ad_" + pkg, false);
    }
}
