package com.android.zmpush

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.android.app.push.report.PushBiReporter
import com.android.push.core.DeeplinkInfo
import com.elnovan.wxdk.track.ActionTracker
import com.elnovan.wxdk.router.UriParamParser
import com.elnovan.wxdk.util.LogUtil
import java.util.Locale

object DeeplinkNavigator {

    private const val TAG = "ManufacturePushMessage"

    /**
     * 跳转
     */
    @JvmStatic
    fun navigate(activity: Activity, data: DeeplinkInfo) {
        LogUtil.d(TAG, "navigation: $data")

        // 上报
        PushBiReporter.reportPushClickEvent(data)

        // deeplink
        val url = data.url ?: return
        // Only http and https URLs open as web pages; every other scheme goes through the intent
        // path.
        if (isWebLink(url)) {
            // 链接
            openWeb(activity, url, data.target == "outer")
        } else {
            // action
            openActivity(activity, url)
        }
    }

    @JvmStatic
    fun isWebLink(deeplink: String): Boolean {
        // Any parse failure is treated as not a web link.
        return try {
            val scheme = Uri.parse(deeplink).scheme
            when (scheme?.lowercase(Locale.ROOT)) {
                "http", "https" -> true
                else -> false
            }
        } catch (e: Exception) {
            Log.e(TAG, "isWeb: $e")
            false
        }
    }

    @JvmStatic
    fun openWeb(activity: Activity, deeplink: String, isOuter: Boolean) {
        Log.d(TAG, "openWeb= $deeplink, isOuter= $isOuter")
        try {
            if (isOuter) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)))
            } else {
                // dualaid links are opened directly; other web URLs are encoded and wrapped in the
                // in-app web page route.
                if (deeplink.startsWith("dualaid://")) {
                    ActionTracker.getInstance(activity).open(deeplink)
                } else {
                    val url = UriParamParser.encodeUrl(deeplink)
                    ActionTracker.getInstance(activity).open("dualaid://page.da/aliWeb?url=$url")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "openWeb: $e")
        }
    }

    @JvmStatic
    fun openActivity(activity: Activity, deeplink: String) {
        Log.d(TAG, "openActivity: $deeplink, $activity")
        try {
            val pagePkg = activity.packageName
            // The text is parsed as an intent URI, so malformed input throws and is only logged.
            val intent = Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME)
            Log.d(TAG, "openActivity: intent = $intent")
            intent?.run {
                // When there is no selector, the parsed intent is pinned to this app's package.
                if (selector == null) {
                    setPackage(pagePkg)
                }
                activity.startActivity(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "openActivity: $e")
        }
    }
}
