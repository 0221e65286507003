package com.galtenor.kxqp.util;

import android.content.Context;

/** Resource ids looked up by name; 0 when there is none. */
public class ResIdUtil {

    public static int getIdOfDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getIdOfString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
