package com.elnovan.wxdk.common.cloud;

import android.content.Context;

public class CloudUtil {

    /** True when the cloud phone feature is open. */
    public static boolean isEnabled(Context context) {
        return CloudPhoneConfig.isCloudSupported(context);
    }
}
