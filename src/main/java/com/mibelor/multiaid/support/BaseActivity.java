package com.mibelor.multiaid.support;

import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

/** Base of the app's activities that host support fragments. */
public class BaseActivity extends FragmentActivity {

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
