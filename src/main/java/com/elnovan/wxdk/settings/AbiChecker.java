package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** The ABI this app runs in, and whether its assistant (the other-ABI helper package) is installed. */
public class AbiChecker {

    public static boolean checkIsAbi64() {
        return Process.is64Bit();
    }

    /** The assistant package is this app's package name plus ".assistant". */
    static String getAssistantPkg(Context context) {
        return context.getPackageName() + ".assistant";
    }

    public static boolean checkAssistantPkgInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(getAssistantPkg(context), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
