package com.mibelor.multiaid.support.util;

import android.content.Context;
import android.os.Build;

/** The phone model name. */
public class ModelUtil {

    public static String getModel(Context context) {
        return Build.MODEL;
    }
}
