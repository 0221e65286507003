package com.galtenor.kxqp.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/** View helpers that accept views a layout may lack (null). */
public class ViewUtil {

    public static View findView(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }

    public static void setVisiable(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Sets the background of the view named {@code tag} (for the log) when both are there. */
    public static void setBgDrawable(View view, Drawable drawable, String tag) {
        if (view != null && drawable != null) {
            view.setBackground(drawable);
        } else {
            com.elnovan.wxdk.util.LogUtil.d("ViewUtil", "setBgDrawable: skipped " + tag);
        }
    }

    public static void setBgColor(View view, Drawable background, String tag) {
        setBgDrawable(view, background, tag);
    }

    /** Adds the given amounts to the view's margins. */
    public static void setMarginDiff(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMargins(lp.leftMargin + left, lp.topMargin + top, lp.rightMargin + right, lp.bottomMargin + bottom);
            view.setLayoutParams(lp);
        }
    }
}
