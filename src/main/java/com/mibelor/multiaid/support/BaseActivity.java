package com.mibelor.multiaid.support;

import android.view.WindowManager;

/** The app's screen base (com.elnovan.wxdk.settings.BaseActivity, the one the home-key ads check for) with the window helpers of the screens that host support fragments. */
public class BaseActivity extends com.elnovan.wxdk.settings.BaseActivity {

    /** Full screen (no status bar) or not. */
    protected void applyWindowStyle(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Called by subclasses at the end of onCreate. */
    protected void afterCreate() {
    }
}
