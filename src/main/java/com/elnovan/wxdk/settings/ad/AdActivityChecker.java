package com.elnovan.wxdk.settings.ad;

import android.app.Activity;

/** Whether a screen is the cloud-phone video player. */
public class AdActivityChecker {
    public boolean isVideoActivity(Activity activity) {
        return activity.getClass().getName().equals("com.android.app.cloud.zmcaplayer.client.VideoActivity");
    }
}
