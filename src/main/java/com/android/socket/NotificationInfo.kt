package com.android.socket

import com.google.gson.annotations.SerializedName

/**
 * 服务端下发消息：类型为通知消息
 * message 结构:{
 * "msg_id": "通知 msgid",
 * "title": "通知标题",
 * "content": "通知内容",
 * "small_picture": "小图",
 * "big_picture": "大图",
 * "click_url": "点击链接",
 * "click_type": "点击类型"
 * }
 */
data class NotificationInfo(
    @SerializedName("msg_id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("content")
    val desc: String,
    @SerializedName("small_picture")
    val largeIcon: String?,
    @SerializedName("big_picture")
    val bigPicture: String?,
    /**
     * 点击时跳转的目标
     */
    @SerializedName("click_url")
    var deeplink: String? = null,
    @SerializedName("click_type")
    var clickType: String? = null,
)
