package com.android.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackageUtil {

    /** The package's info, or null when it is not installed (logged unless {@code quiet}). */
    public static PackageInfo getPackageInfo(Context context, String pkg, boolean quiet) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (!quiet) {
                Log.w("PackageUtil", "getPackageInfo: not installed " + pkg);
            }
            return null;
        }
    }
}
