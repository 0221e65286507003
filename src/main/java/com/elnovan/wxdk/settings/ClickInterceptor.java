package com.elnovan.wxdk.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.R;

import java.io.File;

/** Stops the launch of an added app whose source (its APK, or the app on the device) is gone. */
public class ClickInterceptor {
    private static final ClickInterceptor INSTANCE = new ClickInterceptor();

    public interface Callback {
        /** success: the user chose to remove the app from the grid. */
        void onResult(boolean success);
    }

    public static ClickInterceptor getInstance() {
        return INSTANCE;
    }

    /** True when the app may be started; otherwise asks whether to remove it and answers through callback. */
    public boolean checkLaunch(Context context, AppInfo appInfo, Callback callback) {
        String path = appInfo.getPath();
        if ((!TextUtils.isEmpty(path) && new File(path).exists())
                || GameUtil.isAppInstalled(context, appInfo.getAppPackageName())) {
            return true;
        }
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.app_source_gone, appInfo.getAppName()))
                .setNegativeButton(R.string.dialog_cancel, (d, w) -> callback.onResult(false))
                .setPositiveButton(R.string.dialog_sure, (d, w) -> callback.onResult(true))
                .show();
        return false;
    }
}
