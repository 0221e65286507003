/*
 * Adds a JSON Content-Type header and a device-user header to every request, the latter carrying
 * NetRequestUtil's header value encoded as UTF-8 Base64.
 */
package com.galtenor.kxqp.network.interceptor

import android.content.Context
import android.util.Base64
import com.galtenor.kxqp.network.NetRequestUtil
import com.elnovan.wxdk.util.LogUtil
import java.io.UnsupportedEncodingException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var userInfoBase64: String? = null
        try {
            // Base64.DEFAULT breaks its output into lines, so whitespace is stripped to keep the
            // header on one line; if encoding throws, the header is sent empty.
            userInfoBase64 = Base64.encodeToString(NetRequestUtil
                    .getHeaderValue(context).toByteArray(charset("UTF-8")), Base64.DEFAULT)
                    .replace("[\\s*\t\n\r]".toRegex(), "")//去除 Base64 结果中的空白和换行
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtil.debug("HeaderInterceptor", "getRetrofitInstance: $userInfoBase64")
        // addHeader appends, so any existing headers of the same name are kept.
        return chain.proceed(chain.request()
                .newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("device-user", userInfoBase64 ?: "")
                .build())
    }

    companion object HeaderInterceptorFactory
}
