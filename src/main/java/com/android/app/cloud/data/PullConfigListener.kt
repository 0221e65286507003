/*
 * Receives the result of the fetch started by CloudDataManager.pullCloudAppConfig, caches a usable
 * server config as JSON under "cloud_server_config" for getCachedServerConfig, then passes the
 * result on to the caller's callback. Failures are forwarded without touching the cache.
 */
package com.android.app.cloud.data

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.cloud.data.CloudDataManager.ConfigCallback
import com.android.app.cloud.zmcaplayer.launch.config.ConfigFetcher
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.util.LogUtil
import com.google.gson.Gson

class PullConfigListener(
    private val unblockAccount:Boolean, private val context: Context?,
    private val callback: ConfigCallback?

) : ConfigFetcher.FetchCallback {

    override fun onSuccess(info: VipStatusInfo?) {
        Log.d(CloudDataManager.TAG, "onSuccess: $info")
        // Only a non-empty list with a positive serverTime replaces the cache; otherwise the
        // earlier cache stays.
        if (info != null && info.list != null && info.list.size > 0) {
            val serverTime = info.serverTime
            if (serverTime > 0) {
                val gson = Gson().toJson(info)
                gson?.let {
                    LogUtil.d(CloudDataManager.TAG, "pullCloudAppConfig: gson = $it")
                    if (!TextUtils.isEmpty(it)) {
                        SpM.put(context, "cloud_phone", "cloud_server_config", it)
                    }
                }
                // The unblock time, in milliseconds, is stored only when the config was cached.
                if (unblockAccount) {
                    SpM.put(
                        context, "cloud_phone", "unblock_account_time",
                        System.currentTimeMillis()
                    )
                }
            }
        }

        // Called for every success, including null or empty info that was not cached.
        callback?.onSuccess(info)
    }

    override fun onFailed(msg: String?) {
        Log.d(CloudDataManager.TAG, "onFailed: $msg")
        callback?.onFailed(msg)
    }

}
