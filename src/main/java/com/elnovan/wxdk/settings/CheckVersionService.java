package com.elnovan.wxdk.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;

/**
 * Checks for a new version of the app in the background. When one is offered it records it
 * ("process_check_version", and "isNewVersion" in "global_config") and reopens the launch screen with the offer ("from" = "update"),
 * once per process.
 */
public class CheckVersionService extends Service {
    /** The version offered in this process: the offer's own screen starts this service again, and it is not offered twice. */
    private static String offered;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ThreadUtil.runInBackground(() -> {
            AddUpgradeManager manager = AddUpgradeManager.getInstance(this);
            boolean hasNew = manager.queryUpgrade(this, true);
            getSharedPreferences("process_check_version", Context.MODE_MULTI_PROCESS).edit()
                    .putBoolean("hasNewVersion_" + manager.getLocalVersionCode(), hasNew).apply();
            getSharedPreferences("global_config", Context.MODE_PRIVATE).edit()
                    .putBoolean(CommonData.KEY_HAS_NEW_VERSION, hasNew).apply();
            UpdateInfo info = manager.getUpdateInfo();
            if (hasNew && info != null && !info.getVersionCode().equals(offered)) {
                offered = info.getVersionCode();
                startActivity(new Intent(this, HelloActivity.class).putExtra("from", "update")
                        .putExtra("fromCkService", AddUpgradeManager.toExtras(info)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
