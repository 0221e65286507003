package com.galtenor.kxqp.util.retrofit

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface NetService {
    @GET
    fun getUrl(@Url url: String): Call<ResponseBody>
}
