/*
 * Turns pushes received over the socket into analytics reports and, for notifications, a system
 * notification. dispatchNotification reports arrival first and shows the notification only when
 * the permission check passes. showNotification builds the notification with a click intent from
 * createClickIntent, then reports the show outcome, adding the exception message when building or
 * showing fails. Commands are logged and reported but never displayed.
 */
package com.android.zmpush

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.app.push.report.PushBiReporter
import com.android.push.core.DeeplinkInfo
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.mibelor.permissions.core.PermissionRequest
import com.elnovan.wxdk.settings.NotificationHelper
import com.elnovan.wxdk.util.LogUtil
import com.google.gson.Gson
import java.net.URISyntaxException

/**
 * @Description: zmpush 消息分发器
 *
 */
object SocketMessageDispatcher {

    private const val TAG = "SocketMessageDispatcher"

    @JvmStatic
    fun dispatchNotification(context: Context, notification: NotificationInfo, isRepost: Boolean = false) {
        LogUtil.d(TAG, "dispatch: $notification")
        PushBiReporter.reportPushArriveEvent(context, notification)
        if (PermissionRequest.hasPermissions(context, "android.permission.NOTIFICATION_SERVICE")) {
            showNotification(context, notification, isRepost)
        }
    }

    fun dispatchCommand(command: Command) {
        LogUtil.d(TAG, "dispatch: $command")
        PushBiReporter.reportPushCommandEvent(command)
    }

    private fun showNotification(context: Context, notificationInfo: NotificationInfo, isRepost: Boolean) {
        // Any Throwable from building the notification is caught here, including a
        // URISyntaxException from createClickIntent, so the failure is reported and logged instead
        // of reaching the caller.
        try {
            NotificationHelper.Builder()
                    .setIconName("icon")
                    .setTitle(notificationInfo.title)
                    .setContent(notificationInfo.desc)
                    .setNotifyId(notificationInfo.id)
                    .setImportance(4)
                    .setRepost(isRepost)
                    .setContentIntent(createClickIntent(context, notificationInfo))
                    .setDefaults(-1)
                    .setAutoCancel(true)
                    .show(context)
            // A null message marks a successful show; the catch block reports the same event with
            // the exception message.
            PushBiReporter.reportPushShowEvent(context, notificationInfo, null)
        } catch (th: Throwable) {
            PushBiReporter.reportPushShowEvent(context, notificationInfo, th.message)
            th.printStackTrace()
            LogUtil.e(TAG, "showNotification: has exception = $th")
        }
    }

    @Throws(URISyntaxException::class)
    private fun createClickIntent(context: Context, notificationInfo: NotificationInfo): PendingIntent {
        val deeplinkInfo = DeeplinkInfo()
        deeplinkInfo.setDeeplink(notificationInfo.deeplink)
        deeplinkInfo.setClickType(notificationInfo.clickType)
        deeplinkInfo.setId(notificationInfo.id)
        deeplinkInfo.setTitle(notificationInfo.title)
        deeplinkInfo.setDesc(notificationInfo.desc)
        deeplinkInfo.setChannel("长连接")

        val data = Gson().toJson(deeplinkInfo)
        val url = "zmpush://${context.packageName}/message?zmpush=${Uri.encode(data)}"
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        // Using the notification id as the request code keeps the PendingIntents of different
        // notifications apart. FLAG_UPDATE_CURRENT updates an existing matching PendingIntent
        // instead of creating another.
        return PendingIntent.getActivity(context, notificationInfo.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)

    }
}
