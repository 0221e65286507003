package com.galtenor.kxqp.util;

/** Clone shortcut launches in this process; the discount hint is offered once a launch happened. */
public class LaunchHelper {
    private static int launchCount;

    public static void onLaunch() {
        launchCount++;
    }

    public static boolean isDiscountEnabled() {
        return launchCount > 0;
    }
}
