package com.elnovan.wxdk.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

/** Asks an activity for the storage permissions (or the given ones). */
public class StoragePermissionHelper {

    public static void requestStorage(Context context, int requestCode, String[] permissions) {
        if (!(context instanceof Activity)) return;
        if (permissions == null) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }
}
