package com.android.push.core

import android.app.Activity
import android.content.Context

/** Callback bridge that forwards push events to the registered callback, if any. */
object PushSdk : PushCallback {

    /**
     * Null until setCallback runs, and every event forwarded before then is silently dropped.
     */
    private var callback: PushCallback? = null

    /**
     * Replaces any earlier callback, so only the latest one receives events.
     */
    @JvmStatic
    fun setCallback(callback: PushCallback) {
        this.callback = callback
    }

    override fun onPlatform(context: Context, platform: PushInitData) {
        callback?.onPlatform(context, platform)
    }

    override fun onDeeplink(activity: Activity, deeplinkInfo: DeeplinkInfo) {
        callback?.onDeeplink(activity, deeplinkInfo)
    }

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
