package com.android.push.core

import android.app.Activity
import android.content.Context

/**
 * Callback for push events: platform registration results, messages and deeplinks.
 * 推送事件回调，包括平台注册结果、消息及深链。
 */
interface PushCallback {
    /**
     * Triggered with the platform registration result.
     * 平台注册结果回调。
     */
    fun onRegisterResult(context: Context, platform: PushInitData)

    // 打开应用页面
    fun navigate(activity: Activity, deeplinkInfo: DeeplinkInfo)

    /**
     * Message hooks have empty default bodies, so implementations override only the events they
     * need.
     */
    fun onMessage(message: DeeplinkParser) {
    }

    fun onMessageReceived(context: Context, message: DeeplinkParser) {
    }

    fun onMessageClicked(context: Context, message: DeeplinkParser) {
    }
}
