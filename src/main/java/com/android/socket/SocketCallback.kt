/*
 * Contract for three socket events: connection status changes, notification messages and remote
 * commands.
 */
package com.android.socket

/**
 * SocketConnect 相关的回调
 */
interface SocketCallback {

    fun onStatusChanged(connected: Boolean, message: String?)

    fun onNotification(notification: NotificationInfo)

    fun onCommand(command: Command)
}
