package com.elnovan.wxdk.free;

import android.app.Activity;
import android.content.Context;

import com.elnovan.wxdk.settings.FreeTimeManager;

/** The free-time check before a clone launches: free while the trial runs, else its time is out. */
public class FTI {
    private static final FTI INSTANCE = new FTI();
    private Context context;

    public static FTI getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start(Activity activity, FreeTimeManager.Callback callback) {
        init(activity);
        if (FSU.getInstance(context).isFreeTrialEnabled()) {
            callback.onFreeTimeAvailable();
        } else {
            callback.onFreeTimeOut("freeOne");
        }
        callback.onFinish();
    }
}
