package com.example.bytedancebi.ad

import android.content.Context

/**
 * UI state that BiReport adds to events (main screen in front, WeChat signed in).
 */
interface AdConfigChecker {
    fun isEnabled(): Boolean
    fun isReady(): Boolean
    fun getPlatformName(context: Context): String?
    fun isAvailable(context: Context): Boolean
}
