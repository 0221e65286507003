package com.android.app.util;

import android.content.Context;

/** Holds the application context for this process. */
public class AppContextUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
