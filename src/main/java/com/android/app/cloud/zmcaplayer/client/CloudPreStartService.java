package com.android.app.cloud.zmcaplayer.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Holds a session started ahead of VideoActivity, which takes it over or destroys it. */
public class CloudPreStartService extends Service {
    public static CloudConnectManager cloudConnectManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
