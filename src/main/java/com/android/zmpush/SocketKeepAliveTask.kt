package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log
import com.android.app.push.report.PushBiReporter
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.android.socket.SocketCallback
import com.android.socket.SocketMessage
import com.android.socket.ZMSocketClient
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.util.LogUtil
import org.json.JSONException
import org.json.JSONObject

object SocketKeepAliveTask {

    private const val TAG = "SocketKeepAliveTask"

    private var initialized = false

    fun init(app: Application) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            ThreadUtil.runOnUiThread { initInBackground(app) }
        } else {
            initInner(app)
        }
    }

    private fun initInBackground(app: Application) {
        initInner(app)
    }

    private fun initInner(application: Application) {
        Log.d(TAG, "initInner: initialized=$initialized, host=${CommonData.PUSH_HOST}")
        if (initialized) {
            Log.e(TAG, "SocketKeepAliveTask: initialized")
            return
        }

        // 1. 连接服务器
        ZMSocketClient.connect(CommonData.PUSH_HOST, 8888)
        // 2. 设置消息回调
        ZMSocketClient.setCallback(SocketEventCallback(application))
        // 3. 启动
        ZMSocketClient.init(application)

        // Set only after all three calls, so a throw leaves the task able to retry.
        initialized = true
    }

    /**
     * 启动应用后，上报应用信息
     *
     * @param pkg 包名
     * @param uid 用户id
     */
    @Throws(JSONException::class)
    fun startApp(pkg: String, uid: Int) {
        LogUtil.d(TAG, "startApp: pkg=$pkg, uid=$uid")
        // Builds a message like {"pkg":"a.b","uid":10} with the "startApp" type.
        ZMSocketClient.sendMessage(SocketMessage("startApp",
                JSONObject().put("pkg", pkg).put("uid", uid).toString()))
    }

    class SocketEventCallback(private val app: Application) : SocketCallback {
        override fun onNotification(notification: NotificationInfo) {
            SocketMessageDispatcher.dispatchNotification(app, notification)
        }

        override fun onCommand(command: Command) {
            SocketMessageDispatcher.dispatchCommand(command)
        }

        /**
         * Every change in connection status is reported together with its reason, which may be
         * null.
         */
        override fun onStatusChanged(connected: Boolean, reason: String?) {
            PushBiReporter.reportSocketInitEvent(connected, reason)
        }
    }
}
