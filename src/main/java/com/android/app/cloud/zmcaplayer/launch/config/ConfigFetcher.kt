package com.android.app.cloud.zmcaplayer.launch.config

import android.content.Context
import com.android.app.cloud.data.RequestEngineInfo
import com.android.app.cloud.data.VipStatusInfo
import com.android.app.cloud.manager.CloudUserInfoManager
import com.elnovan.wxdk.settings.HttpClient
import com.elnovan.wxdk.settings.SpAesStore
import com.galtenor.kxqp.util.CommonData
import com.google.gson.Gson
import org.json.JSONObject

/** Pulls the user's cloud slots and their VIP state from the server and keeps the answer. */
object ConfigFetcher {
    interface FetchCallback {
        fun onSuccess(info: VipStatusInfo?)
        fun onFailed(msg: String?)
    }

    /** unblock asks the server to lift a restriction on the account as well. */
    @JvmStatic
    fun fetch(context: Context?, callback: FetchCallback, unblock: Boolean) {
        if (context == null) {
            callback.onFailed("no context")
            return
        }
        val body = JSONObject()
            .put("uqid", SpAesStore.getInstance().userUniqueID(context))
            .put("rid", SpAesStore.getInstance().getRid(context))
            .put("unblock", if (unblock) 1 else 0)
        HttpClient.getInstance().post(CommonData.CLOUD_USER_INFO, body.toString(), object : HttpClient.Callback {
            override fun onSuccess(response: String?) {
                val json = try {
                    JSONObject(response ?: "")
                } catch (e: Exception) {
                    callback.onFailed(response)
                    return
                }
                val data = json.optJSONObject("data")
                if (json.optInt("code") != 1 || data == null) {
                    callback.onFailed(json.optString("msg"))
                    return
                }
                CloudUserInfoManager.getInstance().setUserInfo(data.toString())
                RequestEngineInfo.preLaunchEnabled = data.optInt("preLaunch") == 1
                callback.onSuccess(Gson().fromJson(data.toString(), VipStatusInfo::class.java))
            }

            override fun onFailed(info: String?) {
                callback.onFailed(info)
            }
        })
    }

    @JvmStatic
    fun fetchVipStatus(context: Context?, callback: FetchCallback) = fetch(context, callback, false)
}
