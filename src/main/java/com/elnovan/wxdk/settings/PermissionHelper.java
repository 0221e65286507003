package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.elnovan.wxdk.R;

/** The answer to the launch screen's runtime permission request. */
public class PermissionHelper {
    public interface Callback {
        void onGranted();

        void onDenied();
    }

    /** Called once with the result of the pending request, then cleared by the activity. */
    public static Callback callback;

    /** Tells the user which requested permissions were refused. */
    public static void handleDenied(Context context, String[] permissions, int[] grantResults, int requestCode) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.d("PermissionHelper", "denied " + permissions[i] + " (request " + requestCode + ")");
                ToastUtil.show(context, R.string.permission_denied_tip);
                return;
            }
        }
    }
}
