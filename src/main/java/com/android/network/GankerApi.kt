package com.android.network

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface GankerApi {
    @POST("apiservice/ganker/timestamp")
    fun fetchTimestamp(@Body body: RequestBody): Call<String>

    @POST("apiservice/ganker/report")
    fun report(@Body body: RequestBody): Call<String>
}
