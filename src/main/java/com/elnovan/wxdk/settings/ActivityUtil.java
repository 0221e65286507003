package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.elnovan.wxdk.R;

public class ActivityUtil {
    /**
     * Once, when the overlay permission is missing, shows the guide that opens its settings page.
     * True when the guide was shown (the caller then does not launch).
     */
    public static boolean showGuide(Activity activity) {
        if (activity == null || activity.isFinishing() || Settings.canDrawOverlays(activity)) {
            return false;
        }
        android.content.SharedPreferences sp = activity.getSharedPreferences("overlay", Context.MODE_PRIVATE);
        if (sp.getBoolean("guide_shown", false)) {
            return false;
        }
        sp.edit().putBoolean("guide_shown", true).apply();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.overlay_guide)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_sure, (d, w) -> activity.startActivity(new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()))))
                .show();
        return true;
    }
}
