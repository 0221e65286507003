package com.elnovan.wxdk.process.init.task;

import android.app.Application;

import com.android.e.SdkInitializer;

/** Sets up the ad SDKs on a background thread; the int is the start delay in milliseconds. */
public class SdkTask extends Thread {

    private final Application application;
    private final int delayMs;

    public SdkTask(Application application, int delayMs) {
        super("SdkTask");
        this.application = application;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException ignored) {
        }
        SdkInitializer.init(application);
    }
}
