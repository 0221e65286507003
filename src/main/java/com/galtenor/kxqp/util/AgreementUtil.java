package com.galtenor.kxqp.util;

import android.content.Context;

/**
 * Adds nothing but a second name for PrivacyUtil.isUserAgreed.
 */
public class AgreementUtil {

    public static boolean hasUserAgreed(Context context) {
        return PrivacyUtil.isUserAgreed(context);
    }
}
