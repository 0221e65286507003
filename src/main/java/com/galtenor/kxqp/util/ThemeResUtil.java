package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/** Reads theme attributes given by name. */
public class ThemeResUtil {

    private static TypedValue resolve(Context context, String attrName) {
        int attr = context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
        TypedValue value = new TypedValue();
        if (attr == 0 || !context.getTheme().resolveAttribute(attr, value, true)) {
            return null;
        }
        return value;
    }

    /** The colour resource the attribute points at; 0 when the theme lacks it. */
    public static int getColorId(Context context, String attrName) {
        TypedValue value = resolve(context, attrName);
        return value == null ? 0 : value.resourceId;
    }

    /** The attribute as a drawable (a plain colour becomes a colour drawable); null when absent. */
    public static Drawable getBackground(Context context, String attrName) {
        TypedValue value = resolve(context, attrName);
        if (value == null) {
            return null;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getDrawable(context, value.resourceId);
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return new ColorDrawable(value.data);
        }
        return null;
    }
}
