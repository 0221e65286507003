package com.galtenor.kxqp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elnovan.wxdk.WxdkApplication;

/**
 * The app's background service, started with the actions "com.galtenor.kxqp.action.init",
 * SERVICE_ACTION and "<pkg>.action.check_back_up_app". The init action, sent once the user has
 * agreed, runs what the process's start left waiting for consent. Binding gives no interface.
 */
public class SmtServService extends Service {
    public static final String SERVICE_ACTION = "com.galtenor.kxqp.action.SmtServService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.galtenor.kxqp.action.init".equals(intent.getAction())) {
            ((WxdkApplication) getApplication()).getProcess().initAgreed(getApplication());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
