package com.elnovan.wxdk.uuu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.elnovan.wxdk.settings.AppInfo;

/**
 * App test helpers: debug-only extras (ad debug info, app info dialog) are on only in a
 * debuggable build.
 */
public class ATFU {

    public static boolean checkIsDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isShowAdDebugInfo(Context context) {
        return checkIsDebugMode(context);
    }

    public static boolean isTestMode(Context context) {
        return checkIsDebugMode(context);
    }

    public static boolean isAppInfoEnabled(Context context) {
        return checkIsDebugMode(context);
    }

    public static void start(Context context) {
        if (checkIsDebugMode(context)) {
            Log.d("ATFU", "test mode on for " + context.getPackageName());
        }
    }

    public static void showAppInfo(Context context, AppInfo appInfo) {
        new AlertDialog.Builder(context)
                .setMessage(appInfo.getAppName() + "\n" + appInfo.getAppPackageName() + "\nuid " + appInfo.getUid())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
