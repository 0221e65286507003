package com.android.zmpush

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.Log
import com.android.app.push.report.PushBiReporter
import com.android.push.PushRegistry
import com.android.push.core.DeeplinkInfo
import com.android.push.core.DeeplinkParser
import com.android.push.core.PushCallback
import com.android.push.core.PushInitData
import com.android.socket.SocketMessage
import com.android.socket.ZMSocketClient
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.util.LogUtil
import org.json.JSONObject

object ManufacturerPushTask {
    private val TAG = "ManufacturerPushTask"

    /**
     * preInit and initInner each run once; these flags are plain fields with no locking.
     */
    private var preInitialized = false
    private var innerInitialized = false

    var callback: PushExtraProvider? = null

    fun preInit(app: Application) {
        Log.d(TAG, "preInit: $preInitialized")
        if (preInitialized) {
            Log.e(TAG, "ManufacturerPushTask: preInited")
            return
        }
        preInitialized = true

        PushRegistry.setCallback(PushRegisterCallback(app))
    }

    fun init(app: Application) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            ThreadUtil.runInBackground { initInnerInBackground(app) }
        } else {
            initInner(app)
        }
    }

    private fun initInnerInBackground(app: Application) {
        initInner(app)
    }

    private fun initInner(application: Application) {
        Log.d(TAG, "initInner: $innerInitialized, $preInitialized")
        if (innerInitialized) {
            Log.e(TAG, "ManufacturerPushTask: initialized")
            return
        }

        // Ensures the callback is set before register so the register result is not lost.
        if (!preInitialized) {
            preInit(application)
        }
        PushRegistry.register(application)

        innerInitialized = true
    }

    class PushRegisterCallback(private val app: Application) : PushCallback {
        override fun onRegisterResult(context: Context, data: PushInitData) {
            LogUtil.d(TAG, "onRegisterResult: $data, $context")
            val message = DeeplinkParser.buildRegisterMessage(
                    DualaidApkInfoUser.getUqID(context),
                    app.packageName,
                    data,
                    callback?.getExtraJson()
            )
            // The register result is sent over the socket together with the device id, package and
            // optional extra JSON from callback.
            ZMSocketClient.sendMessage(SocketMessage("notification", message))

            // 上报
            PushBiReporter.reportPushInitEvent(data)
        }

        override fun navigate(activity: Activity, deeplinkInfo: DeeplinkInfo) {
            DeeplinkNavigator.navigate(activity, deeplinkInfo)
        }
    }

    /**
     * 提供推送注册消息的拓展data
     */
    interface PushExtraProvider {
        /**
         * @return json
         */
        fun getExtraJson(): JSONObject
    }

}
