package com.elnovan.wxdk.common.cloud;

import android.content.Context;

public class CloudSupport {

    /** True when the cloud phone feature is open. */
    public static boolean isAvailable(Context context) {
        return CloudPhoneConfig.isCloudSupported(context);
    }
}
