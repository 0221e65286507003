package com.elnovan.wxdk.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

/** Before launch: an app no longer on the device is offered for removal from the grid. */
public class RemoveConfirmHelper {
    private static final RemoveConfirmHelper INSTANCE = new RemoveConfirmHelper();

    public interface Callback {
        void onResult(boolean confirmed);
    }

    public static RemoveConfirmHelper getInstance() {
        return INSTANCE;
    }

    /** True when the app can be launched; false when the removal question was shown instead. */
    public boolean check(Context context, AppInfo info, Callback callback) {
        try {
            context.getPackageManager().getPackageInfo(info.getAppPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            new AlertDialog.Builder(context)
                    .setMessage(info.getAppName())
                    .setPositiveButton(android.R.string.ok, (d, w) -> callback.onResult(true))
                    .setNegativeButton(android.R.string.cancel, (d, w) -> callback.onResult(false))
                    .show();
            return false;
        }
    }
}
