package com.mibelor.permissions.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Helpers for the request flow: lists, the settings screen, orientation and app settings. */
public class PermissionUtils {

    public static List<String> toList(String[] permissions) {
        return permissions == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(permissions));
    }

    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static Intent createSettingsIntent(Activity activity, List<String> permissions) {
        Uri pkg = Uri.parse("package:" + activity.getPackageName());
        String first = permissions.isEmpty() ? "" : permissions.get(0);
        if (PermissionChecker.NOTIFICATION.equals(first)) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (android.Manifest.permission.SYSTEM_ALERT_WINDOW.equals(first)) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg);
        } else if (android.Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(first)) {
            return new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, pkg);
        } else if (android.Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(first)) {
            return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, pkg);
        } else if (android.Manifest.permission.WRITE_SETTINGS.equals(first)) {
            return new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, pkg);
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
    }

    public static void notifyResults(Activity activity, String[] permissions, int[] results) {
        Log.d("ZMPermissions", activity + ": " + Arrays.toString(permissions) + " -> " + Arrays.toString(results));
    }

    /** Runs the check a moment after returning from settings, when the new state is visible. */
    public static void dispatchResult(List<String> permissions, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 300);
    }

    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static PermissionSettings getSettings(Context context) {
        List<String> declared = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new PermissionSettings(declared, context.getApplicationInfo().targetSdkVersion);
    }

    public static boolean checkRuntime(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }
}
