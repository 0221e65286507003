package com.galtenor.kxqp.util.network

import org.json.JSONObject

/**
 * Holds the provider of the common params that CommonParamsInterceptor adds to requests.
 */
object NetworkParams {
    private var provider: (() -> JSONObject?)? = null

    @JvmStatic
    fun setParamsProvider(provider: () -> JSONObject?) {
        this.provider = provider
    }

    fun getParams() = provider?.invoke()
}
