package com.elnovan.wxdk.settings;

import android.app.AlertDialog;
import android.content.Context;

import com.android.app.alone.AloneManager;
import com.elnovan.wxdk.R;

/**
 * Before the first start of a normal clone, tells the user the install type it opens with; the
 * type is then saved and later starts go straight on.
 */
public class InstallTypeDialog {
    public static void show(Context context, AppInfo appInfo, Runnable next) {
        if (appInfo.getAppInstallType() == 0) {
            next.run();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.install_type_tip, appInfo.getAppName(), AloneManager.getTypeName(0)))
                .setPositiveButton(R.string.dialog_sure, (d, w) -> {
                    AloneManager.saveInstallType(context, appInfo, 0);
                    next.run();
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
