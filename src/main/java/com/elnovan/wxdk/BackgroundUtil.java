package com.elnovan.wxdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Background setters on top of ViewUtil's themed setBgDrawable. */
public class BackgroundUtil extends com.galtenor.kxqp.util.BackgroundUtil {

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundDrawable(int resId, View view, Context context) {
        if (view != null) {
            view.setBackground(context.getDrawable(resId));
        }
    }
}
