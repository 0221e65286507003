/*
 * Configures and drives one shared SocketConnection for the process. connect and setCallback store
 * settings and return this for chaining. init records the Application once, registers the
 * connectivity receiver and observes the process lifecycle. Each ON_RESUME, and any direct
 * syncStatus call, starts the connection with that Application, so init must run before syncStatus
 * does anything.
 */
package com.android.socket

import android.app.Application
import android.content.IntentFilter
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlin.jvm.JvmStatic

object ZMSocketClient : LifecycleEventObserver {

    private val connection = SocketConnection()
    private var application: Application? = null

    @JvmStatic
    fun connect(ip: String, port: Int): ZMSocketClient {
        // Invalid input is logged and ignored, keeping the previous ip and port; for example, port
        // 0 leaves both unchanged.
        if (ip.isBlank() || port <= 0) {
            Log.e("PushSocketClient", "connect: invalidate params ip: $ip port: $port")
            return this
        }
        connection.ip = ip
        connection.port = port
        return this
    }

    @JvmStatic
    fun setCallback(callback: SocketCallback): ZMSocketClient {
        CallbackDispatcher.setCallback(callback)
        return this
    }

    private var initialized = false

    @JvmStatic
    fun init(app: Application) {
        // A repeated call is ignored, even one with a different Application, so the observer and
        // receiver are registered only once.
        if (initialized) {
            return
        }
        application = app
        DuplicateMessageFilter.setApplication(app)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        app.registerReceiver(PushNetworkReceiver(), IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        initialized = true
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_RESUME -> {
                // Every return to the foreground calls connection.start again through syncStatus.
                syncStatus()
            }

            else -> {}
        }
    }

    @JvmStatic
    fun sendMessage(message: SocketMessage): Boolean {
        return connection.send(message)
    }

    fun syncStatus() {
        val context = application
        if (context == null) {
            Log.e("PushSocketClient", "syncStatus: app is null")
            return
        }
        // The Application recorded by init is passed as the Context.
        connection.start(context)
    }
}
