package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnovan.wxdk.common.SpM;

public class AbTestUtil {

    /** The non-standard ad test is open for this user once the server has sent its config. */
    public static boolean isOpen(Context context) {
        return !TextUtils.isEmpty(SpM.getString(context, "adConfig", "non_standard_config", ""));
    }
}
