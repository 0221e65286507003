package com.elnovan.wxdk.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.util.BasePermissionUtil;

/** Storage permission check before an app is opened or an APK is downloaded. */
public class PermissionChecker {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Runs next when storage may be used; otherwise asks for it and leaves the answer to the callback. */
    public static void check(Context context, AppInfo info, Runnable next) {
        if (checkStoragePermission(context, new BasePermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                next.run();
            }

            @Override
            public void onDenied() {
            }
        })) {
            next.run();
        }
    }

    /** True when granted; otherwise the permission is requested (code 1) and the callback kept for the answer. */
    public static boolean checkStoragePermission(Context context, BasePermissionUtil.PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(context, STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        BasePermissionUtil.permissionCallback = callback;
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{STORAGE}, 1);
        }
        return false;
    }
}
