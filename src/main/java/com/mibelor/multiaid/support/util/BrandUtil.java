package com.mibelor.multiaid.support.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/** The phone brand in lower case ("huawei", "xiaomi", ...). */
public class BrandUtil {

    public static String getBrand(Context context) {
        return Build.BRAND.toLowerCase(Locale.ROOT);
    }
}
