package com.elnovan.wxdk.common.stat;

import android.content.Context;

import com.elnovan.wxdk.statistic.StatisticUtil;

/** The local launch statistic, counted on every cold or warm launch. */
public class LaunchStat {

    public static void report(Context context) {
        StatisticUtil.reportLaunch(context);
    }
}
