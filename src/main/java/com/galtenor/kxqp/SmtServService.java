package com.galtenor.kxqp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service, started with the actions "com.galtenor.kxqp.action.init",
 * SERVICE_ACTION and "<pkg>.action.check_back_up_app". Binding gives no interface.
 */
public class SmtServService extends Service {
    public static final String SERVICE_ACTION = "com.galtenor.kxqp.action.SmtServService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
