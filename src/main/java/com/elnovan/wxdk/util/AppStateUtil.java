package com.elnovan.wxdk.util;

import android.content.Context;

import com.elnovan.wxdk.settings.ActivityCheck;

public class AppStateUtil {

    /** True while the app runs restricted (under store review), when ad entries stay closed. */
    public static boolean isRestricted(Context context) {
        return ActivityCheck.isChecking(context);
    }
}
