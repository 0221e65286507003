package com.android.app.permission;

import android.content.Context;
import android.os.Build;

public class PermissionChecker {

    /** Storage needs the all-files access grant (Android 11+ with target 30+). */
    public static boolean isAllFilesAccessRequired(Context context) {
        return Build.VERSION.SDK_INT >= 30 && context.getApplicationInfo().targetSdkVersion >= 30;
    }
}
