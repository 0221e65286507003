package com.mibelor.multiaid.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.DeviceInfoJson;

/** Older name of {@link DeviceInfoJson}'s request params. */
public class CommonParamsHelper {
    private static final CommonParamsHelper INSTANCE = new CommonParamsHelper();

    public static CommonParamsHelper getInstance() {
        return INSTANCE;
    }

    public String getParams(SharedPreferences userPrefs, Context context) {
        return DeviceInfoJson.getParamsJson(context).toString();
    }
}
