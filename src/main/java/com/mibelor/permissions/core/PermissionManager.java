package com.mibelor.permissions.core;

import android.os.Build;

/** Runtime permission requests exist from Android 6.0. */
public class PermissionManager {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
