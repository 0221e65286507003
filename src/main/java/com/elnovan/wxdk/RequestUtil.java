package com.elnovan.wxdk;

import android.content.Context;

import com.galtenor.kxqp.util.DeviceInfoJson;

import java.util.Map;

import org.json.JSONObject;

/** Older name of {@link DeviceInfoJson}. */
public class RequestUtil {
    public static Map<String, Object> getBaseParams(Context context) {
        return DeviceInfoJson.buildBaseParams(context);
    }

    public static JSONObject toJson(Map<String, Object> params) {
        return DeviceInfoJson.INSTANCE.toJson(params);
    }
}
