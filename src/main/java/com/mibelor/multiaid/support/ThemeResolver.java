package com.mibelor.multiaid.support;

import android.content.Context;

/** Colours of the app's theme, looked up by name. */
public class ThemeResolver {

    public static int getColorResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /** The colour value, or 0 when there is no colour of that name. */
    public static int getColor(Context context, String name) {
        int id = getColorResId(context, name);
        return id == 0 ? 0 : context.getResources().getColor(id, context.getTheme());
    }
}
