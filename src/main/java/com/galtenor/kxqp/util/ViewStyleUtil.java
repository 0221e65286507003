package com.galtenor.kxqp.util;

import android.view.View;

public class ViewStyleUtil {

    /** Colours the background of the view named {@code tag} (for the log). */
    public static void setBgColor(View view, int color, String tag) {
        if (view != null) {
            view.setBackgroundColor(color);
        } else {
            com.elnovan.wxdk.util.LogUtil.d("ViewStyleUtil", "setBgColor: no view " + tag);
        }
    }
}
