package com.android.push.core

/**
 * Type passed to [PushProvider.register].
 * 传递给 [PushProvider.register] 的类型。
 */
sealed interface PushType {
    /**
     * Sealed, so a when over these three objects needs no else branch.
     */
    object Notification : PushType

    object PassThrough : PushType

    object Both : PushType
}
