package com.mibelor.multiaid.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.text.DateFormat;
import java.util.Calendar;

/** System bars and device traits for the app's screens. */
public class SystemUiUtil {
    /** True while one of the app's screens is in front. */
    public static boolean foreground;
    public static DateFormat dateFormat;
    public static Calendar calendar;

    /** Draws the screen under a transparent status bar; the layout's spacer view takes its height. */
    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Keeps the navigation bar opaque, below the screen. */
    public static void setupNavigationBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /** A tall screen (height at least twice the width), as on devices without a chin. */
    public static boolean isFullScreenDevice(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && longSide >= 2 * shortSide;
    }

    /** Runtime permissions exist on this system. */
    public static boolean supportsBasePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void setForeground(boolean inFront) {
        foreground = inFront;
    }

    public static void initDateFormat(Context context) {
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }

    public static void initCalendar(Context context) {
        calendar = Calendar.getInstance(context.getResources().getConfiguration().getLocales().get(0));
    }
}
