package com.elnovan.wxdk.util

import android.util.Log

/** The app's log: each call logs (tag, msg) while [enabled] is on. */
object LogUtil {
    /** The log switch. */
    @JvmField var enabled = true

    /** The cloud-phone process's name for [enabled]. */
    var logEnable: Boolean
        get() = enabled
        set(value) { enabled = value }

    /** Costly debug output (parameter dumps, request bodies); off in the shipped app. */
    @JvmField val DEBUG = false
    @JvmField val isDebug = DEBUG

    @JvmStatic fun d(tag: String?, msg: String?) { if (enabled) Log.d(tag, "$msg") }
    @JvmStatic fun debug(tag: String?, msg: String?) = d(tag, msg)
    @JvmStatic fun logDebug(tag: String?, msg: String?) = d(tag, msg)
    @JvmStatic fun log(tag: String?, msg: String?) = d(tag, msg)
    @JvmStatic fun b(tag: String?, msg: String?) = d(tag, msg)
    @JvmStatic fun print(tag: String?, msg: String?) = d(tag, msg)
    @JvmStatic fun write(tag: String?, msg: String?) = d(tag, msg)
    @JvmStatic fun trace(tag: String?, msg: String?) = d(tag, msg)
    @JvmStatic fun verbose(tag: String?, msg: String?) { if (enabled) Log.v(tag, "$msg") }
    @JvmStatic fun i(tag: String?, msg: String?) { if (enabled) Log.i(tag, "$msg") }
    @JvmStatic fun info(tag: String?, msg: String?) = i(tag, msg)
    @JvmStatic fun w(tag: String?, msg: String?) { if (enabled) Log.w(tag, "$msg") }
    @JvmStatic fun warn(tag: String?, msg: String?) = w(tag, msg)
    @JvmStatic fun e(tag: String?, msg: String?) { if (enabled) Log.e(tag, "$msg") }
    @JvmStatic fun error(tag: String?, msg: String?) = e(tag, msg)
}
