package com.elnovan.wxdk.process.init.task;

import android.content.Context;

import com.galtenor.kxqp.util.PrivacyUtil;

/** Launch work runs only once the user has agreed to the privacy terms. */
public class LaunchChecker {

    public static boolean shouldLaunch(Context context) {
        return PrivacyUtil.isUserAgreed(context);
    }
}
