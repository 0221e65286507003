package com.galtenor.kxqp.network

import com.android.app.content.avds.bean.AdPlatNameConfig
import com.galtenor.kxqp.model.LocalAppDefendBean
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.WechatTipsBean
import com.galtenor.kxqp.splash.bean.AdPubBean
import com.galtenor.kxqp.splash.bean.AdPubPostBean
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app server's endpoints; paths are relative to the base URL each Retrofit is built with.
 */
interface ApiRequest {
    @POST("ad/adResult.php")
    fun postAdResult(@Body bean: ParellelAdResultBean): Call<ResponseData<Any>>

    @POST("ad/adResult.php")
    fun postAdResultWithTime(@Query("firstTime") firstTime: Long, @Body bean: ParellelAdResultBean): Call<ResponseData<Any>>

    @POST("ad/adPubConfig.php")
    fun pullAdFrequency(@Body bean: AdPubPostBean): Call<ResponseData<AdPubBean>>

    @GET("ad/autoPubCnt.php")
    fun pullAutoPubCnt(): Call<ResponseBody>

    @GET("ad/comAutoPubCnt.php")
    fun pullComAutoPubCnt(): Call<ResponseBody>

    @GET("ad/adAppIds.php")
    fun pullAdAppIds(): Call<ResponseData<JsonObject>>

    @GET("config/wechatTips.php")
    fun pullWechatTips(@Query("group") group: String?, @Query("pkg") pkg: String): Call<ResponseData<WechatTipsBean>>

    @GET("ad/adPlatNames.php")
    fun pullAdPlatNames(): Call<ResponseData<AdPlatNameConfig>>

    @GET
    fun fetchCityIp(@Url url: String): Call<ResponseBody>

    @GET("config/localAppDefend.php")
    fun pullLocalAppDefend(
        @Query("first_install") firstInstall: Int,
        @Query("tag") tag: String,
        @Query("installer") installer: String?,
    ): Call<ResponseData<LocalAppDefendBean>>

    @GET("goods/payType")
    fun fetchGoodsPayType(@Query("type") type: Int, @Query("version") version: Int): Call<ResponseData<Any>>

    @GET("ad/weekNoAd")
    fun getWeekNoAd(): Call<ResponseData<String>>

    @POST("user/verifyPhone")
    fun verifyPhone(@Body data: String): Call<ResponseBody>

    @GET("ad/adAllPubConfig.php")
    fun pullAdAllFrequency(
        @Query("apiVer") apiVer: String,
        @Query("firstTime") firstTime: Long,
        @Query("first_vc") firstVc: Int,
        @Query("nuser_platform") nuserPlatform: String?,
        @Query("activeDays") activeDays: Int,
        @Query("open_app_times") openAppTimes: Int,
        @Query("history_open_app_times") historyOpenAppTimes: Int,
        @Query("mm_open_app_times") mmOpenAppTimes: Int,
        @Query("other_open_app_times") otherOpenAppTimes: Int,
    ): Call<ResponseData<JsonObject>>

    @POST("adStatisService/adSdkImg")
    fun reportMediaInfo(@Body info: String): Call<ResponseBody>

    @GET("user/vipStatus")
    fun getVipStatus(): Call<ResponseData<JsonObject>>

    @POST("acqservice/report/act")
    fun reportClientActive(): Call<ResponseBody>

    @POST
    fun postRequest(@Url url: String, @Body body: String): Call<ResponseBody>
}
