/*
 * Sends analytics events for the push pipeline: vendor push initialisation, long-connection setup,
 * notification arrival, display, click and long-connection commands. Each method starts a fresh
 * BiReport builder, adds key/value pairs with putKey and sends them under one event name through
 * apply. The two connect reports share "da_push_connect", and arrival, display and command reports
 * share "da_push_show_event", so readers tell them apart by da_push_situation and
 * da_push_instruct. The channel is resolved the same way almost everywhere: the PushRegistry
 * provider when it is non-empty, otherwise DefaultChannelInfo's default. Each method wraps its
 * work in a try/catch that logs the error and swallows it, so a failed report never reaches the
 * caller.
 */
package com.android.app.push.report

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.push.PushRegistry
import com.android.push.core.DeeplinkInfo
import com.android.push.core.PushInitData
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.example.bytedancebi.BiReport
import com.mibelor.permissions.core.PermissionRequest
import com.elnovan.wxdk.uuu.info.DefaultChannelInfo
import org.json.JSONObject

object PushBiReporter {
    private const val TAG = "BiPushReport"

    /**
     * 上报推送初始化相关埋点
     */
    fun reportPushInitEvent(data: PushInitData) {
        Log.d(TAG, "reportPushInitEvent: ")
        try {
            // An empty or null token alone marks the init as failed, whatever the reason field
            // holds. For example, token "" with reason "timeout" gives the failure label plus that
            // reason.
            val isInitFailed = TextUtils.isEmpty(data.token)
            // For the channel, an empty name gives the in-app label; otherwise it uses the
            // provider-or-default rule that the other reports use.
            BiReport.create()
                .putKey("da_push_type", "厂商推送") //推送类型
                .putKey("da_push_situation", if (isInitFailed) "初始化失败" else "初始化成功") //推送情况
                .also {
                    // `also` keeps the chain going while adding the reason only on failure with a
                    // non-empty reason. A successful init never carries da_push_err_reason.
                    if (isInitFailed && !TextUtils.isEmpty(data.reason)) {
                        it.putKey("da_push_err_reason", data.reason) //异常数据（初始化失败情况）
                    }
                }
                .putKey(
                    "da_push_channel",
                    if (TextUtils.isEmpty(data.name)) "应用内"
                    else if (!TextUtils.isEmpty(PushRegistry.findNotificationProvider())) PushRegistry.findNotificationProvider()
                    else DefaultChannelInfo.getDefaultChannel()
                ) //渠道
                .putKey("da_push_token", data.token) //token
                .apply("da_push_connect")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportPushInitEvent: has exception = $e")
        }
    }

    /**
     * 上报长连接初始化相关埋点
     * @param isSuccess 是否连接成功
     * @param jsonData 成功时，返回数据；失败时，返回异常原因
     */
    fun reportSocketInitEvent(isSuccess: Boolean, jsonData: String?) {
        try {
            Log.d(TAG, "reportSocketInitEvent: $isSuccess, $jsonData")
            // The builder is held in a val so that each branch can add its own keys before the
            // single apply at the end.
            val builder = BiReport.create()
                .putKey("da_push_type", "长连接") //推送类型
            if (isSuccess) {
                builder.putKey("da_push_situation", "建连成功") //推送情况
                // A successful connection with an empty payload is still reported as a success,
                // but with a reason saying it is waiting for vendor push init to finish.
                if (!TextUtils.isEmpty(jsonData)) {
                    // jsonData is non-null here because TextUtils.isEmpty returned false.
                    // Malformed JSON throws JSONException, which the catch logs, so no event is
                    // sent for that call.
                    val jsonObject = JSONObject(jsonData!!)
                    // optString returns "" for a missing key, so a payload without "manufacturer"
                    // gives the in-app label and one without "push_id" gives an empty token.
                    builder.putKey("da_push_channel", if (TextUtils.isEmpty(jsonObject.optString("manufacturer"))) "应用内"
                    else if (!TextUtils.isEmpty(PushRegistry.findNotificationProvider())) PushRegistry.findNotificationProvider()
                    else DefaultChannelInfo.getDefaultChannel()) //渠道
                        .putKey("da_push_token", jsonObject.optString("push_id")) //token
                } else {
                    builder.putKey("da_push_channel",
                        if (!TextUtils.isEmpty(PushRegistry.findNotificationProvider())) PushRegistry.findNotificationProvider()
                        else DefaultChannelInfo.getDefaultChannel()) //渠道
                    builder.putKey("da_push_err_reason", "等待厂商推送初始化完成") //异常数据（初始化失败情况）
                }
            } else {
                // On failure jsonData holds the error text and goes straight into the reason, even
                // when it is null.
                builder.putKey("da_push_situation", "建连失败") //推送情况
                    .putKey("da_push_err_reason", jsonData) //异常数据（初始化失败情况）
            }
            builder.apply("da_push_connect")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportSocketInitEvent: has exception = $e")
        }
    }

    /**
     * 点击推送通知后上报埋点
     */
    fun reportPushClickEvent(data: DeeplinkInfo) {
        try {
            val builder = BiReport.create()
                .putKey("da_push_id", data.id()) //推送id
                .putKey("da_push_title", data.title()) //标题
                .putKey("da_push_content", data.content()) //内容
                .putKey("da_push_to_page", data.toPage()) //跳转页面
            // A null or empty type from the deeplink falls back to the vendor-push label.
            val pushType = data.type()
            builder.putKey("da_push_type", if (TextUtils.isEmpty(pushType)) "厂商推送" else pushType) //推送类型
                .putKey("da_push_channel", if (!TextUtils.isEmpty(PushRegistry.findNotificationProvider())) PushRegistry.findNotificationProvider() else DefaultChannelInfo.getDefaultChannel()) //渠道
                .putKey("da_push_instruct", "通知栏消息") //指令
                .apply("da_push_click_event")
        } catch (t: Exception) {
            t.printStackTrace()
            Log.e(TAG, "reportPushClickEvent: $t")
        }
    }

    /**
     * 上报消息到达
     */
    fun reportPushArriveEvent(context: Context?, data: NotificationInfo) {
        try {
            val builder = BiReport.create()
                .putKey("da_push_id", data.id) //推送id
                .putKey("da_push_title", data.title) //标题
                .putKey("da_push_content", data.desc) //内容
                .putKey("da_push_to_page", data.deeplink) //跳转页面
                .putKey("da_push_type", "长连接") //推送类型
                .putKey("da_push_channel", if (!TextUtils.isEmpty(PushRegistry.findNotificationProvider())) PushRegistry.findNotificationProvider() else DefaultChannelInfo.getDefaultChannel()) //渠道
                .putKey("da_push_instruct", "通知栏消息") //指令
            // The permission result is stored as a yes/no label, not a boolean. A null context
            // throws here, and the Throwable catch below logs it, so no event is sent.
            val hasPermission = PermissionRequest.hasPermissions(context!!, "android.permission.NOTIFICATION_SERVICE")
            builder.putKey("da_push_permission", if (hasPermission) "是" else "否") //通知权限
                .putKey("da_push_situation", "消息到达") //推送情况（到达）
            // This shares its event name with the display and command reports, and only the
            // "message arrived" situation value sets it apart.
            builder.apply("da_push_show_event")
        } catch (t: Throwable) {
            t.printStackTrace()
            Log.e(TAG, "reportPushArriveEvent: $t")
        }
    }

    /**
     * 上报推送展示事件
     */
    fun reportPushShowEvent(context: Context, data: NotificationInfo, errorReason: String?) {
        try {
            val builder = BiReport.create()
                .putKey("da_push_id", data.id) //推送id
                .putKey("da_push_title", data.title) //标题
                .putKey("da_push_content", data.desc) //内容
                .putKey("da_push_to_page", data.deeplink) //跳转页面
                .putKey("da_push_type", "长连接") //推送类型
                .putKey("da_push_channel", if (!TextUtils.isEmpty(PushRegistry.findNotificationProvider())) PushRegistry.findNotificationProvider() else DefaultChannelInfo.getDefaultChannel()) //渠道
                .putKey("da_push_instruct", "通知栏消息") //指令
            val hasPermission = PermissionRequest.hasPermissions(context, "android.permission.NOTIFICATION_SERVICE")
            builder.putKey("da_push_permission", if (hasPermission) "是" else "否") //通知权限
            // A null or empty errorReason counts as a successful display. Any text makes it a
            // failure and attaches that text as the reason.
            if (TextUtils.isEmpty(errorReason)) {
                builder.putKey("da_push_situation", "展示成功") //推送情况（展示）
            } else {
                builder.putKey("da_push_situation", "展示失败") //推送情况（展示）
                    .putKey("da_push_err_reason", errorReason) //异常数据
            }
            builder.apply("da_push_show_event")
        } catch (t: Exception) {
            t.printStackTrace()
            Log.e(TAG, "reportPushShowEvent: $t")
        }
    }

    /**
     * 上报长连接指令
     */
    fun reportPushCommandEvent(data: Command) {
        try {
            // Command reports carry only the id, type, channel and the command string as the
            // instruction, with no title, content or situation.
            val builder = BiReport.create()
                .putKey("da_push_id", data.id) //推送id
                .putKey("da_push_type", "长连接") //推送类型
                .putKey("da_push_channel", if (!TextUtils.isEmpty(PushRegistry.findNotificationProvider())) PushRegistry.findNotificationProvider() else DefaultChannelInfo.getDefaultChannel()) //渠道
                .putKey("da_push_instruct", data.command) //指令
            builder.apply("da_push_show_event")
        } catch (t: Exception) {
            t.printStackTrace()
            Log.e(TAG, "reportPushShowEvent: $t")
        }
    }

}
