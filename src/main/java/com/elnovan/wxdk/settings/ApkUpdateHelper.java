package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * APK paths and the server's newest version of an added app, for "check update" in the
 * long-press menu. The newest version is kept in prefs "apk_update" (keys "<pkg>_vc" and
 * "<pkg>_md5") by the download component when it syncs (.action.syncupdate).
 */
public class ApkUpdateHelper {

    public interface UpdateCallback {
        void onSuccess();

        void onFailed(String packageName);
    }

    /** The APK the app runs from: the device's installed copy, else the inner copy. */
    public static String getLocalApkPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return getInnerApkPath(context, pkg);
        }
    }

    /** The copy kept inside this app: files/apk/<pkg>.apk. */
    public static String getInnerApkPath(Context context, String pkg) {
        return new File(context.getFilesDir(), "apk" + File.separator + pkg + ".apk").getAbsolutePath();
    }

    /** Whether savePath holds a readable APK of pkg (its version is compared by the caller). */
    public static boolean hasNewerDownload(Context context, String pkg, String savePath) {
        if (savePath == null || !new File(savePath).exists()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(savePath, 0);
        return info != null && pkg.equals(info.packageName);
    }

    /** Whether the app's local APK carries 64-bit ARM libraries. */
    public static boolean hasArm64(Context context, String pkg) {
        try (ZipFile zip = new ZipFile(getLocalApkPath(context, pkg))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                if (entries.nextElement().getName().startsWith("lib/arm64-v8a/")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("apk_update", Context.MODE_PRIVATE);
    }

    /** The newest version the server offers for pkg, or null when none was synced. */
    public static RemoteApkInfo getRemoteInfo(Context context, String pkg) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(pkg + "_vc")) {
            return null;
        }
        RemoteApkInfo info = new RemoteApkInfo();
        info.versionCode = sp.getInt(pkg + "_vc", 0);
        info.md5 = sp.getString(pkg + "_md5", null);
        info.packageName = pkg;
        return info;
    }

    /**
     * Asks the download component (.action.downloadcomp) for the new APK of the app's slot;
     * onFailed when there is nothing to update.
     */
    public static void startUpdate(Context context, RemoteApkInfo data, boolean wifiOnly, AppInfo appInfo,
                                   boolean reinstall, UpdateCallback callback) {
        if (data == null || data.packageName == null) {
            callback.onFailed(appInfo == null ? null : appInfo.getAppPackageName());
            return;
        }
        Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp").setPackage(context.getPackageName())
                .putExtra("pkg", data.packageName).putExtra("type", "apk").putExtra("uid", data.uid)
                .putExtra("versionCode", data.versionCode).putExtra("md5", data.md5)
                .putExtra("wifiOnly", wifiOnly).putExtra("reinstall", reinstall);
        context.sendBroadcast(intent);
        callback.onSuccess();
    }
}
