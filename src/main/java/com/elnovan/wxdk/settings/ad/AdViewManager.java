package com.elnovan.wxdk.settings.ad;

import android.content.Context;
import android.content.Intent;

import com.elnovan.wxdk.settings.AppContextHolder;

/** Asks the showing ad views to close (broadcast "<pkg>.action.ad.dismiss"). */
public class AdViewManager {
    private static final AdViewManager INSTANCE = new AdViewManager();

    public static AdViewManager getInstance() {
        return INSTANCE;
    }

    public void requestDismiss() {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.ad.dismiss").setPackage(context.getPackageName()));
        }
    }
}
