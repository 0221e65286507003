package com.mibelor.permissions.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.List;

/**
 * Checks on a request before it starts. The activity and argument checks decide whether it goes
 * on; the others log mistakes in the request (undeclared, unknown or repeated names).
 */
public class PermissionValidator {

    private static final String TAG = "ZMPermissions";

    public static boolean checkActivityStatus(Activity activity, boolean runtime) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean checkPermissionArgument(List<String> permissions, boolean runtime) {
        return permissions != null && !permissions.isEmpty();
    }

    public static void checkManifest(Context context, List<String> permissions) {
        checkSettingsList(permissions, PermissionUtils.getSettings(context));
    }

    public static void checkSettings(Context context, List<String> permissions, PermissionSettings settings) {
        if (settings.targetSdk < 23) {
            Log.w(TAG, "targetSdkVersion " + settings.targetSdk + " has no runtime permissions");
        }
    }

    public static void checkPermissionNames(List<String> permissions) {
        for (String p : permissions) {
            if (p == null || !p.startsWith("android.permission.")) {
                Log.w(TAG, "not a platform permission: " + p);
            }
        }
    }

    public static void checkPermissionGroups(List<String> permissions) {
        if (new HashSet<>(permissions).size() != permissions.size()) {
            Log.w(TAG, "a permission is asked twice: " + permissions);
        }
    }

    public static void checkActivityPermissions(Activity activity, List<String> permissions, PermissionSettings settings) {
        checkSettingsList(permissions, settings);
    }

    public static void checkSettingsEntries(List<String> permissions, PermissionSettings settings) {
        checkSettingsList(permissions, settings);
    }

    public static void checkSettingsList(List<String> permissions, PermissionSettings settings) {
        for (String p : permissions) {
            if (!PermissionChecker.isSpecial(p) && !settings.declared.contains(p)) {
                Log.w(TAG, "not declared in the manifest: " + p);
            }
        }
    }

    public static void checkContextList(Context context, List<String> permissions) {
        checkPermissionNames(permissions);
    }

    public static void checkContextSettings(Context context, List<String> permissions, PermissionSettings settings) {
        checkSettings(context, permissions, settings);
    }
}
