package com.elnovan.wxdk.settings;

import android.content.Context;

/** Time gate of the icon/splash ads: interval ti (s) since the last show, at least min (s). */
public class IconAdTimer {

    /** Records when the gate of this position was last checked. */
    public static void refresh(Context context, int pos) {
        context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit()
                .putLong("icon_check_" + pos, System.currentTimeMillis()).apply();
    }

    public static void update(Context context, int pos) {
        refresh(context, pos);
    }

    public static boolean isTimeOk(Context context, int ti, long lastTime, int minInterTime, int pos) {
        return Math.abs(System.currentTimeMillis() - lastTime) >= Math.max(ti, minInterTime) * 1000L;
    }

    public static boolean isTimeOk(Context context, int ti, long lastTime, int minInterTime) {
        return isTimeOk(context, ti, lastTime, minInterTime, 0);
    }
}
