package com.android.push.core

import android.content.Context

/**
 * Push provider contract implemented by each push platform.
 * 推送提供者接口，各平台实现都需要遵循该契约。
 */
interface PushProvider {
    /**
     * Returns whether this provider is supported on the current device.
     * 返回当前设备是否支持该推送提供者。
     */
    fun isSupported(context: Context): Boolean

    /**
     * Returns whether this provider can currently be used.
     * 返回该推送提供者当前是否可用。
     */
    fun isPassThroughSupported(context: Context): Boolean

    /**
     * Runs the provider for the given [PushType].
     * 根据 [PushType] 执行推送处理。
     */
    fun register(context: Context, type: PushType)

    /**
     * Returns the channel name of this provider.
     * 返回推送渠道名称。
     */
    fun brand(): String
}
