package com.galtenor.kxqp.util.network

/**
 * Test switches that make the domain interceptor act as if a backup host failed; both are off.
 */
object NetworkMock {
    @JvmStatic
    fun isBackUp1() = false

    @JvmStatic
    fun isBackUp2() = false
}
