/*
 * Singleton that implements PushCallback by forwarding each event to the single callback set
 * through setCallback. Events that arrive before a callback is set are silently dropped.
 * reportResult and openDeeplink are plain aliases for onRegisterResult and navigate.
 */
package com.android.push.core

import android.app.Activity
import android.content.Context

/** Callback bridge that forwards push events to the registered callback, if any. */
object PushSdk : PushCallback {

    /**
     * Only one callback is held at a time; calling setCallback again replaces the previous one.
     */
    private var callback: PushCallback? = null

    @JvmStatic
    fun setCallback(callback: PushCallback) {
        this.callback = callback
    }

    override fun onRegisterResult(context: Context, platform: PushInitData) {
        callback?.onRegisterResult(context, platform)
    }

    fun reportResult(context: Context, platform: PushInitData) = onRegisterResult(context, platform)

    override fun navigate(activity: Activity, deeplinkInfo: DeeplinkInfo) {
        callback?.navigate(activity, deeplinkInfo)
    }

    fun openDeeplink(activity: Activity, deeplinkInfo: DeeplinkInfo) = navigate(activity, deeplinkInfo)

    override fun onMessage(message: DeeplinkParser) {
        callback?.onMessage(message)
    }

    override fun onMessageReceived(context: Context, message: DeeplinkParser) {
        callback?.onMessageReceived(context, message)
    }

    override fun onMessageClicked(context: Context, message: DeeplinkParser) {
        callback?.onMessageClicked(context, message)
    }
}
