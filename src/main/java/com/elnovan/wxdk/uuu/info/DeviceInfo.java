package com.elnovan.wxdk.uuu.info;

import android.content.Context;

import com.galtenor.kxqp.info.AppInfoUtil;

/** The device id used in ad and statistic ids. */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        return AppInfoUtil.getDeviceId(context);
    }
}
