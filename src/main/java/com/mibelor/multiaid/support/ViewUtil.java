package com.mibelor.multiaid.support;

import android.view.View;

/** Small view helpers for views marked with a tag. */
public class ViewUtil {

    /** The first view below root (root included) whose tag is the given text, or null. */
    public static View findByTag(String tag, View root) {
        return root == null ? null : root.findViewWithTag(tag);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /** Paints the view with the colour when it carries the tag. */
    public static void applyBackground(View view, int color, String tag) {
        if (view != null && tag.equals(view.getTag())) {
            view.setBackgroundColor(color);
        }
    }
}
