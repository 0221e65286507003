package com.elnovan.wxdk.common.cloud;

import android.content.Context;

import com.elnovan.wxdk.common.SpM;

/** Whether the cloud phone feature is open on this device (set from the server config). */
public class CloudPhoneConfig {

    public static boolean isCloudSupported(Context context) {
        return SpM.getBoolean(context, "cloud_phone", "cloud_phone_open", false);
    }

    public static void setCloudPhoneOpen(Context context, boolean open) {
        SpM.putBoolean(context, "cloud_phone", "cloud_phone_open", open);
    }
}
