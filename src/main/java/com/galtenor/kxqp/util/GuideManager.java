package com.galtenor.kxqp.util;

import android.content.Context;

import com.elnovan.wxdk.common.SpM;

/** The first-run guide: marked as due until the guide screen records it as viewed. */
public class GuideManager {
    private static final GuideManager INSTANCE = new GuideManager();

    public static GuideManager getInstance() {
        return INSTANCE;
    }

    public void prepareGuide(Context context) {
        SpM.putBoolean(context, "hello", "guide_pending", true);
    }
}
