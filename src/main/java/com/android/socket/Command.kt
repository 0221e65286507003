package com.android.socket

import com.google.gson.annotations.SerializedName

/**
 * 远程指令：下发某条操作
 * message 结构：{
 *  "id": "command id"
 *  "command": "指令内容"
 *  "data": "extra info"
 * }
 */
data class Command(
    @SerializedName("id")
    val id: String,
    @SerializedName("command")
    val command: String,
    @SerializedName("data")
    val data: String?,
)
