/*
 * Forwards every SocketCallback event to a single registered callback, so senders can call this
 * object before any callback has been set.
 */
package com.android.socket

import kotlin.jvm.JvmStatic

/**
 * 回调消息的分发者
 */
object CallbackDispatcher : SocketCallback {

    /**
     * Only one callback is held. A later setCallback replaces it, and while it is null every event
     * is dropped.
     */
    private var callback: SocketCallback? = null

    @JvmStatic
    fun setCallback(callback: SocketCallback) {
        this.callback = callback
    }

    override fun onStatusChanged(connected: Boolean, message: String?) {
        callback?.onStatusChanged(connected, message)
    }

    override fun onNotification(notification: NotificationInfo) {
        callback?.onNotification(notification)
    }

    override fun onCommand(command: Command) {
        callback?.onCommand(command)
    }
}
