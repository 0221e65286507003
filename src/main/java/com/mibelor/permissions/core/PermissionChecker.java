package com.mibelor.permissions.core;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/** Grant checks, including the special permissions that are granted on a settings screen. */
public class PermissionChecker {

    static final String NOTIFICATION = "android.permission.NOTIFICATION_SERVICE";

    static boolean isSpecial(String p) {
        return NOTIFICATION.equals(p) || Manifest.permission.SYSTEM_ALERT_WINDOW.equals(p)
                || Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(p)
                || Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(p) || Manifest.permission.WRITE_SETTINGS.equals(p);
    }

    static boolean isGranted(Context context, String p) {
        switch (p) {
            case NOTIFICATION:
                return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return Settings.canDrawOverlays(context);
            case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                return context.getPackageManager().canRequestPackageInstalls();
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
            case Manifest.permission.WRITE_SETTINGS:
                return Settings.System.canWrite(context);
            default:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean isGranted(Context context, SinglePermission permission) {
        return getGrantedList(context, PermissionUtils.toList(permission.permissions)).size() == permission.permissions.length;
    }

    public static boolean isSpecialPermission(SinglePermission permission) {
        for (String p : permission.permissions) {
            if (isSpecial(p)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getGrantedList(Context context, List<String> permissions) {
        List<String> granted = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(context, p)) {
                granted.add(p);
            }
        }
        return granted;
    }

    public static List<String> getGrantedList(List<String> permissions, int[] results) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < results.length && i < permissions.size(); i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                list.add(permissions.get(i));
            }
        }
        return list;
    }

    public static List<String> getDeniedList(List<String> permissions, int[] results) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < results.length && i < permissions.size(); i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                list.add(permissions.get(i));
            }
        }
        return list;
    }

    public static boolean shouldShowRationale(Activity activity, List<String> permissions) {
        for (String p : permissions) {
            if (!isSpecial(p) && activity.shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAllGranted(Context context, List<SinglePermission> permissions) {
        for (SinglePermission p : permissions) {
            if (!isGranted(context, p)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermissionList(Context context, List<String> permissions) {
        return getGrantedList(context, permissions).size() == permissions.size();
    }
}
