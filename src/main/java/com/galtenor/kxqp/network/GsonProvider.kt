package com.galtenor.kxqp.network

import android.util.Log
import com.elnovan.wxdk.util.LogUtil
import com.google.gson.Gson

object GsonProvider {
    val gson = Gson()

    /**
     * The message is built only when debug logging is on.
     */
    fun log(message: () -> String) {
        if (LogUtil.isDebug) Log.d("GsonProvider", message())
    }
}
