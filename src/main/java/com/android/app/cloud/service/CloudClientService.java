/*
 * Started service (onBind returns null, so it cannot be bound) that handles one intent action. For
 * the launch.wx action with a non-negative uid extra, it records the launch through
 * CloudUserInfoManager. It then broadcasts <package>.action.cloud.refresh.data. Null intents,
 * empty actions and other actions do nothing.
 */
package com.android.app.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.manager.CloudUserInfoManager;

public class CloudClientService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default restart mode from Service is returned on every path.
        int result = super.onStartCommand(intent, flags, startId);
        // The system can deliver a null intent when it restarts a sticky service.
        if (intent == null) {
            return result;
        }
        String action = intent.getAction();
        Log.d("CloudClientService", "onStartCommand: " + action);
        if (TextUtils.isEmpty(action)) {
            return result;
        }
        switch (action) {
            case "com.android.app.cloud.service.launch.wx":
                int uid = intent.getIntExtra("uid", -1);
                // A missing uid extra defaults to -1 and is ignored.
                if (uid >= 0) {
                    CloudUserInfoManager.getInstance().setLaunchedWx(getApplicationContext(), uid);
                    sendBroadcast(new Intent(getApplicationContext().getPackageName() + ".action.cloud.refresh.data"));
                }
                break;
        }
        return result;
    }
}
