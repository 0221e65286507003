/*
 * Lazily created singleton that checks whether the current user's stored used space passes a
 * quota, and asks the cloud API to refresh storage info on a worker thread. The quota check reads
 * an encrypted long from the CLOUD_USER_INFO preferences under a per-user key. It takes its limit
 * from the VIP type that VipInfoManager holds. The refresh path maps a uid to a directory id and
 * posts a GetStorageRequest, blocking on the call inside the worker.
 */
package com.android.app.cloud.account;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.app.cloud.config.CloudConfig;
import com.android.app.cloud.data.request.GetStorageRequest;
import com.android.app.cloud.manager.CloudApiFactory;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.SpAesStore;

import java.io.IOException;

public class CloudSpaceManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile CloudSpaceManager instance;

    private Application application;

    private CloudSpaceManager() {
        application = AppContextHolder.getApplication();
    }

    /**
     * The unsynchronized check skips the lock after first creation; the second check inside the
     * lock stops two threads that both passed the first from each constructing an instance.
     */
    public static CloudSpaceManager getInstance() {
        if (instance == null) {
            synchronized (CloudSpaceManager.class) {
                if (instance == null) {
                    instance = new CloudSpaceManager();
                }
            }
        }
        return instance;
    }

    public boolean isSpaceExceeded() {
        SharedPreferences sp = application.getSharedPreferences(
                "CLOUD_USER_INFO", Context.MODE_PRIVATE);

        // The key is per user, e.g. user id 57 gives USER_USED_SPACE_57, so switching users reads
        // a different counter.
        String spaceKey = "USER_USED_SPACE_" + CloudTokenRefresher.getInstance().getUserInfo().userId;
        long space = SpAesStore.getInstance().getLong(sp, spaceKey);
        // VIP type 4 gets the 512 GiB limit and every other type gets 1 GiB; the comparison is
        // strict, so usage exactly at the limit is not exceeded.
        if (VipInfoManager.getInstance().getVipInfo().vipType == 4) {
            // 512G = 512 * 1024 * 1024 * 1024
            return space > 549755813888L;
        }
        // 1024 * 1024 * 1024 = 1073741824 fits in an int (max 2147483647) and is widened to long
        // for the comparison.
        return space > 1024 * 1024 * 1024;
    }

    public void refreshSpaceInfoAsync(Context context, int uid) {
        // Returns at once; the network call and its IOException handling run on the worker thread.
        ThreadUtil.runOnWorkerThread(() -> refreshSpaceInfo2(uid, context));
    }

    private static void refreshSpaceInfo2(int uid, Context context) {
        int dirId = CloudUserInfoManager.getInstance().getDirId(uid);
        try {
            // Synchronous execute() with 30000 ms for both timeouts; an IOException is printed and
            // swallowed, so the caller gets no signal of failure.
            CloudApiFactory.getInstance().getApi(context, 30000L, 30000L, CloudConfig.getBaseUrl())
                    .refreshSpaceInfo(new GetStorageRequest(dirId)).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
