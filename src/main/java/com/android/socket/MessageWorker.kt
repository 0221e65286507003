/*
 * Runs handleMessage on a private background thread. The HandlerThread and its Handler are created
 * lazily on the first read of handler. quit stops the thread and clears both, so the next read of
 * handler starts a fresh thread.
 */
package com.android.socket

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

/**
 * 消息分发 ：开子线程来处理
 */
class MessageWorker(private val threadName: String, val handleMessage: ((Message) -> Unit)? = null) {

    @Volatile
    private var handlerThread: HandlerThread? = null

    @Volatile
    var handler: Handler? = null
        get() {
            // 如果 field 为 null, 就创建一个
            if (field == null) {
                // Both null checks are repeated under the lock, so concurrent first reads create
                // only one thread and one Handler.
                synchronized(this) {
                    if (handlerThread == null) {
                        val ht = HandlerThread(threadName)
                        ht.start()
                        handlerThread = ht
                    }
                    if (field == null) {
                        // HandlerThread.getLooper blocks until the started thread has prepared its
                        // Looper.
                        val looper: Looper = handlerThread!!.looper
                        field = object : Handler(looper) {
                            override fun handleMessage(msg: Message) {
                                // With a null handleMessage, messages are consumed with no effect.
                                this@MessageWorker.handleMessage?.invoke(msg)
                            }
                        }
                    }
                }
            }

            return field
        }
        private set

    fun quit() {
        if (handlerThread == null) return
        synchronized(this) {
            handlerThread?.quit()
            handlerThread = null
            handler = null
        }
    }
}
