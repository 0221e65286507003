/*
 * Runs a service that cannot be bound and whose one effect is setting LogUtil's logging switch
 * from a start intent.
 */
package com.android.app.cloud.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.elnovan.wxdk.util.LogUtil

/**
 * des:云手机服务
 */
class CloudPhoneService : Service() {

    private val tag = "CloudPhoneService"
    override fun onCreate() {
        super.onCreate()
        Log.d(tag, "onCreate: ")
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.d(tag, "onBind: ")
        // A null binder gives binding clients no interface, so only start intents reach this
        // service.
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(tag, "onStartCommand: ${intent?.action}, flags = $flags, startId = $startId")
        // The switch changes only when the extra is present; without it, the current value stays.
        if (intent != null && intent.hasExtra("logEnable")) {
            LogUtil.logEnable = intent.getBooleanExtra("logEnable", false)
            Log.d(tag, "onStartCommand: logEnable = ${LogUtil.logEnable}")
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
