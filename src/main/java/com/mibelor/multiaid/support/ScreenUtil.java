package com.mibelor.multiaid.support;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** Screen insets, and layouts and view ids looked up by name. */
public class ScreenUtil {

    /** The space the status bar takes at the top of a screen drawn under it. */
    public static int getTopInset(Activity activity) {
        return getStatusBarHeight(activity);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static View inflateLayout(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        return id == 0 ? null : LayoutInflater.from(context).inflate(id, null);
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
