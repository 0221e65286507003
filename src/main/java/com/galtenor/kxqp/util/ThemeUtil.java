package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.android.app.util.resource.ResourceUtil;

/** The app's skin. Only the built-in skin ships; its name is "" and its resources are the app's own. */
public class ThemeUtil {
    private static final String THEME_NAME = "";

    public static String getThemeName() {
        return THEME_NAME;
    }

    /** The built-in skin marks items with a text badge, not a corner icon. */
    public static boolean isSuperscriptStyle() {
        return false;
    }

    public static int getColor(Context context, String name) {
        return ResourceUtil.getColor(context, name);
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
