/*
 * Reports whether external storage is mounted. On API 23 or later, when the app also targets 23 or
 * later, WRITE_EXTERNAL_STORAGE must be granted too. With a null context only the mount state is
 * checked.
 */
package com.android.app.content.avds.gdttempletnativead_new;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

public class StorageAvailability {
  public static boolean isStorageAvailable(Context context) {
    if (context != null) {
      //SDK版本 >=23
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        //targetSDK版本 >=23
        boolean needCheck = context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
        if (needCheck) {
          boolean has = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                  == PackageManager.PERMISSION_DENIED;
          return !has && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
      }
    }
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }
}
