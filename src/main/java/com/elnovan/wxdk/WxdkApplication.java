package com.elnovan.wxdk;

import android.app.Application;
import android.content.Context;

import com.elnovan.wxdk.process.CP;

/**
 * The application: hands every process's start to CP, the startup sequence.
 */
public class WxdkApplication extends Application {

    private CP process;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        process = new CP(this);
        process.attachBaseContext(base, getProcessName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        process.onCreate(this);
    }

    /** This process's startup sequence. */
    public CP getProcess() {
        return process;
    }
}
