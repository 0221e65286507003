package com.android.socket

/**
 * 发往服务端的消息：type 为消息类型（如 "notification"、"startApp"），content 为消息内容
 */
data class SocketMessage(val type: String, val content: String)
