package com.galtenor.kxqp.util.network.fallback

/**
 * Whether an unresolvable app host is retried on a backup domain.
 */
object FallbackSwitch {
    @JvmStatic
    fun isEnabled() = true
}
