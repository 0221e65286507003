package com.elnovan.wxdk.settings;

/** Whether an add of an app is under way in this process (set when the add starts). */
public class ProcessFlags {
    private static boolean enabled;

    public static void reset() {
        enabled = false;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
