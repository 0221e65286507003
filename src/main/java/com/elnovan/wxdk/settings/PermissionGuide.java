package com.elnovan.wxdk.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.elnovan.wxdk.R;

/**
 * Tells the user to allow a ROM permission and opens this app's settings page for it.
 * Type 1 is the desktop-shortcut permission. "Cancel" stops the guide ("permissionSp"/"not_remind").
 */
public class PermissionGuide {
    private static final int TYPE_SHORTCUT = 1;

    public static void show(final Context context, int type) {
        if (type != TYPE_SHORTCUT) {
            return;
        }
        Dialog dialog = CommonDialog.createDialog(context, context.getString(R.string.permission_guide_shortcut), false,
                context.getString(R.string.dialog_cancel), context.getString(R.string.permission_go_grant),
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE).edit()
                                .putBoolean("not_remind", true).apply();
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }
}
