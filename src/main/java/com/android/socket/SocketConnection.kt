package com.android.socket

import android.app.Application
import android.util.Log
import com.google.gson.Gson
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Writer
import java.net.InetSocketAddress
import java.net.Socket

/**
 * 长连接：TCP，双向每行一条 JSON 消息。
 * 发送：{"type": 消息类型, "content": 内容}；接收：{"type": "notification"|"command", "message": {...}}
 * 连接断开后延时重连。
 */
class SocketConnection {

    var ip: String = ""
    var port: Int = 0

    @Volatile
    private var connected = false
    @Volatile
    private var writer: Writer? = null
    private val gson = Gson()
    /** The push registration ("notification" message); the server needs it on every new connection. */
    @Volatile
    private var registration: SocketMessage? = null
    private val worker = MessageWorker("PushSocket") { if (it.what == MSG_CONNECT) connectAndRead() }

    fun start(app: Application) {
        if (connected || ip.isBlank() || port <= 0) {
            return
        }
        val handler = worker.handler ?: return
        handler.removeMessages(MSG_CONNECT)
        handler.sendEmptyMessage(MSG_CONNECT)
    }

    fun send(message: SocketMessage): Boolean {
        if (message.type == "notification") registration = message
        val out = writer ?: return false
        return try {
            val line = JSONObject().put("type", message.type).put("content", message.content).toString()
            synchronized(this) {
                out.write(line + "\n")
                out.flush()
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "send: $e")
            false
        }
    }

    private fun connectAndRead() {
        if (connected) return
        val socket = Socket()
        try {
            socket.connect(InetSocketAddress(ip, port), 10_000)
            writer = OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8)
            connected = true
            CallbackDispatcher.onStatusChanged(true, registration?.takeIf { send(it) }?.content)
            val reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
            while (true) {
                val line = reader.readLine() ?: break
                handleLine(line)
            }
            CallbackDispatcher.onStatusChanged(false, "connection closed")
        } catch (e: Exception) {
            Log.e(TAG, "connect: $e")
            CallbackDispatcher.onStatusChanged(false, e.toString())
        } finally {
            connected = false
            writer = null
            try {
                socket.close()
            } catch (ignored: Exception) {
            }
            worker.handler?.sendEmptyMessageDelayed(MSG_CONNECT, RETRY_DELAY)
        }
    }

    private fun handleLine(line: String) {
        try {
            val json = JSONObject(line)
            val type = json.optString("type")
            val message = json.optString("message")
            when (type) {
                "notification" -> {
                    val info = gson.fromJson(message, NotificationInfo::class.java)
                    if (!DuplicateMessageFilter.checkDuplicate(info.id.toString(), type)) {
                        CallbackDispatcher.onNotification(info)
                    }
                }
                "command" -> {
                    val command = gson.fromJson(message, Command::class.java)
                    if (!DuplicateMessageFilter.checkDuplicate(command.id, type)) {
                        CallbackDispatcher.onCommand(command)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "handleLine: $e")
        }
    }

    private companion object {
        const val TAG = "PushSocketClient"
        const val MSG_CONNECT = 1
        const val RETRY_DELAY = 5_000L
    }
}
