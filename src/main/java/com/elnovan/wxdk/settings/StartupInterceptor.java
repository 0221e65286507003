package com.elnovan.wxdk.settings;

import android.content.Context;

/**
 * Holds the launch until a startup step calls {@code next}; true when it holds. This build has no
 * step that waits at launch, so the launch goes on at once.
 */
public class StartupInterceptor {
    public static boolean intercept(Context context, Runnable next) {
        return false;
    }
}
