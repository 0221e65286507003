package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.List;

/**
 * Installed packages of the device and the state of the app-list cache (an XML of
 * CachedAppInfo rows in the files dir, written by the list task).
 */
public class PackageHelper {
    public static final String[] DEFAULT_PKG_LIST = {"com.tencent.mm", "com.tencent.mobileqq"};

    private static PackageManager pm() {
        return AppContextHolder.getContext().getPackageManager();
    }

    public static List<PackageInfo> getInstalledPackages() {
        return pm().getInstalledPackages(0);
    }

    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return pm().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** System apps are excluded unless allowSystem. */
    public static boolean isExcludedPackage(ApplicationInfo info, boolean allowSystem) {
        return info == null || (!allowSystem && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("app_list_cache", Context.MODE_PRIVATE);
    }

    /** Whether the cache file can be read (and is not being written). */
    public static boolean readAppListCache(Context context, boolean force, Object callback) {
        File f = new File(context.getFilesDir(), "applist.xml");
        return f.canRead() && (force || !isCacheBusy(context));
    }

    public static boolean isCacheBusy(Context context) {
        return getPendingTask(context).length() > 0;
    }

    public static String getPendingTask(Context context) {
        return sp(context).getString("pending_task", "");
    }

    public static void clearPendingTask(Context context) {
        sp(context).edit().remove("pending_task").apply();
    }

    public static String getPathSuffix(Context context, String suffix) {
        return File.separator + context.getPackageName() + suffix;
    }
}
