package com.mibelor.permissions.core;

import android.app.Activity;
import android.app.AlertDialog;

/** Asks with a plain dialog (title and prompt) before sending the user to the settings screen. */
public class DefaultPermissionCallback implements PermissionCallback {

    @Override
    public void onRequest(Activity activity, SinglePermission permission) {
    }

    @Override
    public void onRequest(Activity activity, SinglePermission permission, PermissionListener listener) {
        new AlertDialog.Builder(activity).setTitle(permission.title).setMessage(permission.prompt)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onGranted())
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onDenied())
                .show();
    }

    @Override
    public void onFinish() {
    }
}
