/*
 * Bridges a Retrofit callback to HttpClient.Callback. A 2xx response passes its body text to
 * onSuccess, any other status passes the error body text to onFailed, and a transport failure
 * passes the exception message. A missing body yields null.
 */
package com.galtenor.kxqp.util

import com.elnovan.wxdk.settings.HttpClient

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class CallbackAdapter(private val callback: HttpClient.Callback) : retrofit2.Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            // HTTP 状态码在 200-299 之间表示成功
            val responseBody = response.body()
            callback.onSuccess(responseBody?.string())
        } else {
            // 处理 HTTP 错误
            val errorBody = response.errorBody()
            callback.onFailed(errorBody?.string())
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // 请求失败
        callback.onFailed(t.message)
    }
}
