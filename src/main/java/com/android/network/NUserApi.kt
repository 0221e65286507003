package com.android.network

import com.android.nuser.NUser
import com.galtenor.kxqp.model.ResponseData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface NUserApi {
    @GET("apiservice/nuser/get")
    fun getNUser(
        @Query("did") did: String?,
        @Query("is_first_launch") isFirstLaunch: Int,
        @Query("install_time") installTime: Long,
        @Query("time") time: Long,
        @Query("oaid") oaid: String?,
        @Query("ua") ua: String?,
        @Query("reserve") reserve: String?,
        @Query("uqid") uqid: String?,
        @Query("uqid_created") uqidCreated: String?,
        @Query("timezone") timezone: Int,
        @Query("version") version: Int,
        @Query("params") params: String,
    ): Call<ResponseData<NUser>>
}
