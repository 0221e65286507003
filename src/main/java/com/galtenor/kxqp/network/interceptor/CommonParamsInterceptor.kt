package com.galtenor.kxqp.network.interceptor

import android.content.Context
import com.galtenor.kxqp.util.network.NetworkParams
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's common params (NetworkParams) to each request as query parameters.
 */
class CommonParamsInterceptor(context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val params = NetworkParams.getParams() ?: return chain.proceed(request)
        val url = request.url.newBuilder()
        params.keys().forEach { url.addQueryParameter(it, params.opt(it)?.toString()) }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
