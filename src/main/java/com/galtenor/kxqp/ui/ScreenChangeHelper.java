package com.galtenor.kxqp.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Real screen size; isOpenScreen tells whether the last measured screen is an unfolded, near-square one. */
public class ScreenChangeHelper {
    public static boolean isOpenScreen;

    public static int getRealScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels);
        isOpenScreen = shorter * 10 >= longer * 7;
        return metrics.widthPixels;
    }
}
