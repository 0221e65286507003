package com.android.app.content.avds.record;

import android.content.Context;

import com.android.app.content.avds.config.AdConfigCache;

/**
 * Counts the shows of an ad (platform and ad id) for the daily show times sent to the ad server.
 */
public class AdShowRecorder {

    public static void record(Context context, String adPlat, String adId) {
        AdConfigCache.increaseShowTimes(context, adPlat, adId);
    }

    public static void recordShow(Context context, String adPlat, String adId) {
        record(context, adPlat, adId);
    }
}
