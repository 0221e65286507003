package com.elnovan.wxdk.settings.banner;

import android.app.Dialog;

/** The loading dialog shown while a cloned app is being launched. */
public class LaunchLoadingDialog {
    private static final LaunchLoadingDialog INSTANCE = new LaunchLoadingDialog();
    private boolean launching;
    private Dialog dialog;

    public static LaunchLoadingDialog getInstance() {
        return INSTANCE;
    }

    public LaunchLoadingDialog setLaunching(boolean launching) {
        this.launching = launching;
        return this;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
