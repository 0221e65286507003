package com.android.push.core

/**
 * Type passed to [PushProvider.deliver].
 * 传递给 [PushProvider.deliver] 的类型。
 */
sealed interface PushType {
    /**
     * Sealed, so a when over these three objects needs no else branch.
     */
    object DefaultTarget : PushType

    object SilentTarget : PushType

    object ImmediateTarget : PushType
}
