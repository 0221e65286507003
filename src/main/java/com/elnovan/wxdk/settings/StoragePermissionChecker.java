package com.elnovan.wxdk.settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Whether the app may read and write shared storage; asks for it when {@code request} is set. */
public class StoragePermissionChecker {
    public static boolean hasStoragePermission(Activity activity, boolean request) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (request) {
                    StoragePermissionHelper.requestStorage(activity, 4, permissions);
                }
                return false;
            }
        }
        return true;
    }
}
