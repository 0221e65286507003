package com.mibelor.permissions.core;

/** Result of a permission request. */
public interface PermissionListener {
    void onGranted();

    void onDenied();
}
