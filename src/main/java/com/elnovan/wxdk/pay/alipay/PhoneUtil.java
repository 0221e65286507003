package com.elnovan.wxdk.pay.alipay;

import android.content.Context;

public class PhoneUtil {
    /** After a trial request: whether the paid feature is now free (a running trial, or with orVip a VIP). */
    public static boolean checkFreePay(Context context, boolean orVip) {
        return PU.isFreePay(context, orVip);
    }
}
