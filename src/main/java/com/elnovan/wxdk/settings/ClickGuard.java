package com.elnovan.wxdk.settings;

import android.content.Context;

/** Drops a click that follows the previous accepted one within 800 ms. */
public class ClickGuard {
    private static long lastClick;

    public static synchronized boolean isBlocked(Context context) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClick) < 800) return true;
        lastClick = now;
        return false;
    }

    public static boolean shouldIntercept(Context context) {
        return isBlocked(context);
    }
}
