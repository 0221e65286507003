/*
 * Runs the supplied block when the app process reaches ON_RESUME or when a connectivity broadcast
 * shows a change from disconnected to connected. Both triggers are added by register and removed
 * by unregister. Each runs on the main dispatcher, and the active flag makes repeated calls do
 * nothing.
 */
package com.android.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在网络恢复连接或应用回到前台时执行重试
 */
class RetryOnActiveHelper(private val context: Context, private val block: () -> Unit) : LifecycleEventObserver {

    /**
     * Set only by register and cleared only by unregister, so a second register cannot add the
     * observer or receiver twice.
     */
    private var active = false

    /**
     * Every other lifecycle event is ignored. Adding this observer while the process is already
     * resumed replays ON_RESUME, so block can run straight away during register.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            block()
        }
    }

    private val receiver = object : BroadcastReceiver() {
        // Last state seen by this receiver. It starts false, so the first broadcast that reports a
        // connection runs block. Broadcasts that repeat the same state are skipped. unregister
        // does not reset it.
        private var connected = false
        override fun onReceive(context: Context, intent: Intent?) {
            val manager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // A missing manager or no active network both count as disconnected.
            val isConnected = manager?.activeNetworkInfo?.isConnected ?: false
            if (connected != isConnected) {
                connected = isConnected
                if (isConnected) block()
            }
        }
    }

    /**
     * Main is used because lifecycle observers must be added on the main thread.
     */
    suspend fun register() = withContext(Dispatchers.Main) {
        if (!active) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@RetryOnActiveHelper)
            context.registerReceiver(
                receiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
            active = true
        }
    }

    suspend fun unregister() = withContext(Dispatchers.Main) {
        if (active) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this@RetryOnActiveHelper)
            context.unregisterReceiver(receiver)
            active = false
        }
    }

}
