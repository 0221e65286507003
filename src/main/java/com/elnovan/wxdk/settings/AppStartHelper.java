package com.elnovan.wxdk.settings;

import android.content.Context;

import com.elnovan.wxdk.settings.mirror.PayMirrorHelper;

/**
 * Start of the main process in onCreate: the Application is attached by now, so the context
 * holder is filled here when attachBaseContext was too early for it.
 */
public class AppStartHelper {
    public static void init(Context context) {
        new PayMirrorHelper().initFromContext(context);
    }
}
