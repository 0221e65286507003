package com.elnovan.wxdk.track

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.bytedancebi.BiReport
import org.json.JSONObject

/** Collects parameters for one tracked action, and opens the app's own "dualaid://" links. */
class ActionTracker private constructor(private val context: Context) {
    private val params = JSONObject()

    fun addParam(key: String, value: String) = apply { params.put(key, value) }

    fun addParam(key: String, value: Int) = apply { params.put(key, value) }

    /** Reports the event with the parameters added so far. */
    fun track(event: String) {
        BiReport.createFromJson(params.toString()).apply(event)
    }

    /** Opens a link with the app's own activities. */
    fun open(uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.packageName)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = ActionTracker(context)
    }
}
