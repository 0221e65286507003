package com.android.app.cloud.zmcaplayer.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.app.cloud.account.CloudStatusManager;
import com.android.app.cloud.data.EngineInfo;
import com.galtenor.kxqp.util.ThreadUtil;

/**
 * Holds a session started ahead of VideoActivity, which takes it over or destroys it: the first cloud
 * WeChat's engine is asked for as a pre-start and a session opened on it, which ends once it connects.
 */
public class CloudPreStartService extends Service {
    public static CloudConnectManager cloudConnectManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (cloudConnectManager == null) {
            CloudConnectManager manager = new CloudConnectManager(getApplicationContext());
            manager.mUid = 0;
            manager.mHomePackage = "com.tencent.mm";
            cloudConnectManager = manager;
            ThreadUtil.runInBackground(() -> preStart(manager));
        }
        return START_NOT_STICKY;
    }

    private void preStart(CloudConnectManager manager) {
        EngineInfo engine = CloudStatusManager.getInstance().requestEngineInfo(true, manager.mHomePackage, manager.mUid,
                false, manager.vipFlag, false);
        if (!EngineInfo.isValid(engine)) {
            return;
        }
        manager.mServerAddr = engine.ip;
        manager.mServerPort = Integer.parseInt(engine.port);
        manager.mToken = engine.tokenInfo.token;
        manager.mTokenId = engine.tokenId;
        ThreadUtil.runOnUiThread(() -> {
            if (cloudConnectManager == manager) {
                manager.initConnection(manager.mWidth, manager.mHeight);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
