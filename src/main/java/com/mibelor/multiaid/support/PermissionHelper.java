package com.mibelor.multiaid.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/** Permission state around launching an added app. */
public class PermissionHelper {
    /** Set while a launch goes on after its permission was refused. */
    public static boolean permissionDenied;
    /** The launch held back for a permission request (apkPath, pkg, uid, withPlugin, ignoreLimit). */
    public static Bundle pendingStartInfo;
    /** The package of the last launch that needed a permission. */
    public static String pendingPackage;

    /** Notes a refusal among the answers to requests 2 and 3. */
    public static void onPermissionResult(Activity activity, String[] permissions, int[] grantResults, int requestCode) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionDenied = true;
                return;
            }
        }
    }

    /** Opens the system page where the base permissions of this app are granted. */
    public static void handleBasePermission(Context context, String pkg, boolean fromLaunch) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
