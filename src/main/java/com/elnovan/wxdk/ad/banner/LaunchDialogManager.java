package com.elnovan.wxdk.ad.banner;

import android.app.ProgressDialog;
import android.view.View;

/** The "opening" dialog shown over the grid while a tapped app starts. */
public class LaunchDialogManager {
    private static final LaunchDialogManager INSTANCE = new LaunchDialogManager();
    private boolean launching;
    private ProgressDialog dialog;

    public static LaunchDialogManager getInstance() {
        return INSTANCE;
    }

    public LaunchDialogManager setLaunching(boolean launching) {
        this.launching = launching;
        return this;
    }

    /** Shows the dialog over the tapped cell's screen. */
    public LaunchDialogManager setAnchorView(View anchor) {
        dismissDialog();
        launching = true;
        dialog = new ProgressDialog(anchor.getContext());
        dialog.show();
        return this;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
