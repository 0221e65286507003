package com.elnovan.wxdk.settings;

import android.content.Context;

import com.android.pkg.PackageUtil;

/** Whether a package is installed on the device. */
public class AppInstallChecker {
    public static boolean isInstalled(Context context, String pkg) {
        return PackageUtil.getPackageInfo(context, pkg, true) != null;
    }
}
