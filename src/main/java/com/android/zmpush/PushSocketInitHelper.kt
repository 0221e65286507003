package com.android.zmpush

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.util.Log
import com.example.bytedancebi.BiManager

object PushSocketInitHelper {
    private const val TAG = "PushSocketInitHelper"

    private var initialized = false
    private var settingsListener: OnSharedPreferenceChangeListener? = null

    @JvmStatic
    fun initPushSocket(app: Application) {
        // Set before preInit so startServices does not call preInit a second time.
        initialized = true
        ManufacturerPushTask.preInit(app)
    }

    @JvmStatic
    fun init(app: Application) {
        val setting = app.getSharedPreferences("hello", Context.MODE_PRIVATE)
        val uqid = setting.getString("statistics_uqid", "")
        Log.d(TAG, "init: uqid= $uqid")
        // Without an id, services wait until statistics_uqid is written with a non-blank value.
        if (uqid.isNullOrBlank()) {
            // Only one listener is created and registered, however many times init is called.
            if (settingsListener == null) {
                settingsListener = OnSharedPreferenceChangeListener { sp: SharedPreferences, key: String? ->
                    val uid = setting.getString("statistics_uqid", "")
                    Log.d(TAG, "init: key= $key, uqid= $uid")
                    if (key == "statistics_uqid") {
                        if (uid.isNullOrBlank()) {
                            return@OnSharedPreferenceChangeListener
                        }
                        // Unregisters itself so services start once only.
                        setting.unregisterOnSharedPreferenceChangeListener(settingsListener)
                        startServices(uid, app)
                    }
                }
            }
            setting.registerOnSharedPreferenceChangeListener(settingsListener)
        } else {
            startServices(uqid, app)
        }
    }

    /**
     * The socket is started before push registration, because the register result is sent over
     * that socket.
     */
    private fun startServices(s: String, application: Application) {
        BiManager.setUqid(s)
        SocketKeepAliveTask.init(application)

        if (!initialized) {
            ManufacturerPushTask.preInit(application)
        }
        ManufacturerPushTask.init(application)

        NotificationPermissionTask.init(application)
    }
}
