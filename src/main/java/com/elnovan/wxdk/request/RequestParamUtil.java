package com.elnovan.wxdk.request;

import android.content.Context;

import com.galtenor.kxqp.util.DeviceInfoJson;

/** The device and app parameters sent with a request, as JSON text. */
public class RequestParamUtil {

    public static String getParam(Context context) {
        return DeviceInfoJson.getParamsJson(context).toString();
    }
}
