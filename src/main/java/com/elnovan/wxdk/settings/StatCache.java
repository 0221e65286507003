package com.elnovan.wxdk.settings;

/** The add-app step reached last and its package, for the statistics of the add flow. */
public class StatCache {
    private static boolean enabled;
    private static int state;
    private static String lastPkg;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setState(int s) {
        state = s;
    }

    public static void setLastPkg(String pkg) {
        lastPkg = pkg;
    }
}
