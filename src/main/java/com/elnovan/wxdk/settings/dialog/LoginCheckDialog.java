package com.elnovan.wxdk.settings.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.settings.SpAesStore;
import com.elnovan.wxdk.settings.LoginCheck;

/** Asks the user to log in before going on; the caller's failure path opens the sign-in screen. */
public class LoginCheckDialog {
    public void show(Activity activity, LoginCheck.Callback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.login_tip)
                .setPositiveButton(R.string.login_button, (d, w) -> {
                    if (SpAesStore.getInstance().isLoggedIn(activity)) {
                        callback.onSuccess("login");
                    } else {
                        callback.onFailure("login");
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> callback.onCancel())
                .show();
    }
}
