/*
 * Handles a notification click: it reads the "zmpush" query parameter from the incoming intent's
 * data URI, passes it to DeeplinkParser and, if that yields a result, opens it through PushSdk. It
 * then closes itself with no transition animation. A fresh launch and a re-delivered intent follow
 * the same path.
 */
package com.android.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.android.push.core.DeeplinkParser
import com.android.push.core.PushSdk

/**
 * 通知点击意图解析.
 */
internal class PushClickDispatcher : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rawData = intent?.data?.getQueryParameter(PUSH_EXTRA_WRAPPER_KEY)
        dispatchDeeplink(rawData)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val rawData = intent?.data?.getQueryParameter(PUSH_EXTRA_WRAPPER_KEY)
        dispatchDeeplink(rawData)
    }

    private fun dispatchDeeplink(rawData: String?) {
        DeeplinkParser.parse(rawData)?.let {
            PushSdk.openDeeplink(this, it)
        }
        // finish runs whether or not parsing produced a deeplink, so the activity never stays open
        // after a click.
        finish()
    }

    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        // Whatever animation pair is requested, 0 and 0 are passed on instead, which suppresses
        // the animation.
        super.overridePendingTransition(0, 0)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    private companion object {
        private const val PUSH_EXTRA_WRAPPER_KEY = "zmpush"
    }

}
