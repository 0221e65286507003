package com.elnovan.wxdk.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;

/**
 * Checks for a new version of the app in the background and records the answer ("process_check_version", and
 * "isNewVersion" in "global_config"). A launch screen that read a recorded new version waits for this check, so each
 * launch gets one answer: a newer version reopens the launch screen with the offer ("from" = "update"; a waiting one
 * is closed first); with none, a waiting launch screen closes and reopens ("from" = "hello") to go on to the main screen.
 */
public class CheckVersionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The offer's own screen and the screen that carries on a launch start this service again, and an offer may be
        // up: that check only records.
        boolean offerShown = intent != null && intent.hasExtra("from") || HelloActivity.ckServiceExtras != null;
        ThreadUtil.runInBackground(() -> {
            AddUpgradeManager manager = AddUpgradeManager.getInstance(this);
            SharedPreferences prefs = getSharedPreferences("process_check_version", Context.MODE_MULTI_PROCESS);
            String key = "hasNewVersion_" + manager.getLocalVersionCode();
            boolean waiting = prefs.getBoolean(key, false);
            boolean hasNew = manager.queryUpgrade(this, true);
            UpdateInfo info = manager.getUpdateInfo();
            hasNew = hasNew && info != null;
            prefs.edit().putBoolean(key, hasNew).apply();
            getSharedPreferences("global_config", Context.MODE_PRIVATE).edit()
                    .putBoolean(CommonData.KEY_HAS_NEW_VERSION, hasNew).apply();
            if (!offerShown && (waiting || hasNew)) {
                if (waiting) {
                    sendBroadcast(new Intent(getPackageName() + "action.finish.hello"));
                }
                Intent next = new Intent(this, HelloActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(hasNew ? next.putExtra("from", "update")
                        .putExtra("fromCkService", AddUpgradeManager.toExtras(info)) : next.putExtra("from", "hello"));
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
