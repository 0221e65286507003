package com.galtenor.kxqp.util;

import android.content.Context;

import com.elnovan.wxdk.StaticSdk;

/** Whether the user has agreed to the privacy policy. */
public class PrivacyUtil {

    public static boolean isUserAgreed(Context context) {
        return StaticSdk.isUserAgree(context);
    }
}
