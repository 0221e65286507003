package com.elnovan.wxdk.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver slot of the launch screen for extra broadcasts; it acts on none. */
public class ExtraReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
