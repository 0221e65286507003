package com.elnovan.wxdk.settings;

import android.content.Context;

/** Reports a numbered user action (1 = open ad page, 5 = add-game dialog to VIP, ...). */
public class ActionReporter {
    public static void report(Context context, int action) {
        if (context == null) return;
        StatisticBeanBuilder.create().begin().setStatus(action).uploadImmediate(context);
    }
}
