package com.elnovan.wxdk.free;

import android.content.Context;

/** Whether the user may still ask for the free VIP trial, from the trial state FSU keeps. */
public class FreeStatusManager {
    private final FSU fsu;

    private FreeStatusManager(Context context) {
        fsu = FSU.getInstance(context);
    }

    public static FreeStatusManager getInstance(Context context) {
        return new FreeStatusManager(context);
    }

    /** No trial has been taken yet. */
    public boolean isFreeTrialAvailable() {
        return fsu.getTrialState() == 0;
    }
}
