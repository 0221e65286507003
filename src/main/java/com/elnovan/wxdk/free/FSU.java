package com.elnovan.wxdk.free;

import android.content.Context;

import com.elnovan.wxdk.pay.alipay.PU;

/**
 * Free-trial state, from the trial end time the pay state keeps (prefs "alipay", "trial_endTime"):
 * 0 no trial yet, 1 trial running, 2 trial used up.
 */
public class FSU {

    private final Context context;

    private FSU(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FSU getInstance(Context context) {
        return new FSU(context);
    }

    public int getTrialState() {
        if (PU.isTrialVip(context)) {
            return 1;
        }
        return context.getSharedPreferences("alipay", Context.MODE_PRIVATE).getLong("trial_endTime", 0L) > 0 ? 2 : 0;
    }

    public boolean isFreeTrialEnabled() {
        return getTrialState() == 1;
    }

    public boolean isFreeUsedUp() {
        return getTrialState() == 2;
    }
}
