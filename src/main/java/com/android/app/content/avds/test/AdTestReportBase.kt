/*
 * Offers chainable setters that return the same object, and a run step that logs post data only
 * when buildPostData returns any. Here buildPostData logs and returns null, so run returns without
 * logging.
 */
package com.android.app.content.avds.test

import android.content.Context
import android.util.Log
import org.json.JSONObject

/**
 * 广告请求上报.
 */
open class AdTestReportBase {
    /**
     * Subclasses replace this log tag in their init blocks.
     */
    var tag: String = "AdTestReport"

    fun withContext(context: Context): AdTestReportBase {
        return this
    }

    fun withParams(id: String?, plat: String?, priority: Int, index: Int): AdTestReportBase {
        return this
    }

    fun withCount(count: Int): AdTestReportBase {
        return this
    }

    fun buildPostData(): JSONObject? {
        Log.d(tag, "build: BUILD_AD_TEST_POST_DATA = false")
        return null
    }

    /** Logs the post data when there is any. */
    fun run() {
        val data = buildPostData() ?: return
        Log.d(tag, "run: $data")
    }
}
