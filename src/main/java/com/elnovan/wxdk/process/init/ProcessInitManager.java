package com.elnovan.wxdk.process.init;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Tracks the main process start-up stages (attach, create, finished) and the consent given at
 * attach time.
 */
public class ProcessInitManager {

    private static final ProcessInitManager INSTANCE = new ProcessInitManager();
    private Application application;
    private boolean userAgreed;
    private int stage;

    public static ProcessInitManager getInstance() {
        return INSTANCE;
    }

    public void attach(Application application, boolean userAgreed) {
        this.application = application;
        this.userAgreed = userAgreed;
        stage = 1;
    }

    public void onCreate(Context context) {
        stage = 2;
        Log.d("ProcessInitManager", "onCreate: userAgreed = " + userAgreed + ", app = " + application);
    }

    public void onCreateFinished() {
        stage = 3;
    }
}
