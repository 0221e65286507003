package com.mibelor.permissions.core;

import android.app.Activity;

/** Hooks around each prompt; the three-argument form decides on a trip to the settings screen. */
public interface PermissionCallback {
    void onRequest(Activity activity, SinglePermission permission);

    void onRequest(Activity activity, SinglePermission permission, PermissionListener listener);

    void onFinish();
}
