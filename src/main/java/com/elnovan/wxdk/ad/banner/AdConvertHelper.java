package com.elnovan.wxdk.ad.banner;

import android.content.Context;

import com.elnovan.wxdk.settings.ActivityCheck;

/** Tells whether the user is in the ad-to-pay conversion, i.e. a pay page or dialog is up. */
public class AdConvertHelper {
    public boolean isConverting(Context context) {
        return ActivityCheck.isPayActivityShown(context) || ActivityCheck.isPayDialogShown(context);
    }
}
