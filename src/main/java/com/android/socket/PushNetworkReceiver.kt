package com.android.socket

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * 网络变化时，网络可用则重新建立长连接
 */
class PushNetworkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        if (cm.activeNetworkInfo?.isConnected == true) {
            ZMSocketClient.syncStatus()
        }
    }
}
