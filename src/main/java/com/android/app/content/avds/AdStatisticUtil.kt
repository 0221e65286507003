/*
 * Records when splash, banner and interstitial ads start loading and later sends show and action
 * statistics that carry the elapsed load time, a numeric type code and a numeric position code.
 * The set...LoadTime methods stamp the time, position and tag into shared object state, and the
 * matching upload...Show method reads them back, so a load call must come before its show call.
 * The action uploads keep one flag per ad type so that an action 4 is sent only after an action 3.
 * Two helper methods build a JSON summary of a splash ad's media and post a string to a media
 * endpoint.
 */
package com.android.app.content.avds

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.splash.SplashManager
import com.galtenor.kxqp.network.ApiRequest
import com.galtenor.kxqp.network.NetRequestUtil
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ParamBuilder
import com.galtenor.kxqp.util.RetrofitUtil
import com.elnovan.wxdk.ad.banner.Md5Util
import com.elnovan.wxdk.settings.HttpClient
import com.elnovan.wxdk.settings.StatisticBeanBuilder
import com.elnovan.wxdk.uuu.info.DAI
import com.elnovan.wxdk.util.LogUtil
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

object AdStatisticUtil {

    private const val TAG = "AdStatisticUtil"

    /**
     * Ad kinds that getAdTypeValue maps to the codes 1, 2 and 3.
     */
    enum class AD_TYPE {
        SPLASH, BANNER, INSERT
    }

    /**
     * Placements that getAdPosition maps to codes 1 to 8, with OTHER mapped to 100.
     */
    enum class AD_POSITION {
        MAIN,
        APP,
        SHORT,
        HOME,
        SWITCH,
        CACHE,
        POOL,
        NOTIFICATION,
        OTHER
    }

    const val KEY_AD_POSITION = "ad_pos"
    const val KEY_AD_TAG = "ad_tag"
    const val KEY_AD_TYPE = "ad_type"
    const val KEY_BEST_AD = "ad_use"
    const val KEY_RULE_ID = "rule_id"

    /**
     * Wall-clock stamps in milliseconds taken by the set...LoadTime methods; at 0 they have not
     * been set, and the elapsed time becomes the time since the epoch.
     */
    private var splashLoadTime: Long = 0
    private var bannerLoadTime: Long = 0
    private var insertLoadTime: Long = 0
    /**
     * Separate from splashLoadTime because getSplashActionTime moves it forward on each call,
     * while splashLoadTime stays fixed until the next setSplashLoadTime.
     */
    private var splashActionTime: Long = 0

    /**
     * Position used by uploadSplashShow; until setSplashLoadTime runs it stays OTHER, which is
     * reported as 100.
     */
    private var splashPostion: AD_POSITION = AD_POSITION.OTHER
    private var insertPostion: AD_POSITION = AD_POSITION.OTHER

    /**
     * Tags from the last load call, sent as "tag" in the matching show upload; they may be null.
     */
    var splashTag: String? = null
    var insertTag: String? = null
    var bannerTag: String? = null

    /**
     * Resets both splash timers to the same instant, so getSplashDiffLoadTime and the first
     * getSplashActionTime afterwards measure from this call.
     */
    fun setSplashLoadTime(position: AD_POSITION, tag: String?) {
        LogUtil.log(TAG, "setSplashLoadTime: $position, userTag= $tag")
        splashLoadTime = System.currentTimeMillis()
        splashActionTime = splashLoadTime
        splashPostion = position
        splashTag = tag
    }

    fun setBannerLoadTime(tag: String?) {
        LogUtil.log(TAG, "setBannerLoadTime: userTag= $tag")
        bannerLoadTime = System.currentTimeMillis()
        bannerTag = tag
    }

    fun setInserLoadTime(position: AD_POSITION, tag: String?) {
        LogUtil.log(TAG, "setInserLoadTime: $position, userTag= $tag")
        insertLoadTime = System.currentTimeMillis()
        insertPostion = position
        insertTag = tag
    }

    /**
     * Sends a splash show event with fixed code 179, the type code as status and the position code
     * as type. The position, tag and elapsed time come from the last setSplashLoadTime call. Only
     * the application context is passed on to the upload.
     */
    fun uploadSplashShow(context: Context) {
        val ad_type = getAdTypeValue(AD_TYPE.SPLASH)
        val ad_pos = getAdPosition(splashPostion)
        val loadTime = getSplashDiffLoadTime()
        val codeLaunch = SplashManager.isColdStart()
        Log.d(TAG, "uploadSplashShow: codeLaunch = $codeLaunch")
        LogUtil.log(
            TAG,
            "AD_DEBUG 开屏上报 uploadSplashShow: $splashPostion, 类型=$ad_type, 位置=$ad_pos, 耗时=$loadTime, $splashTag"
        )

        val dataMap = ParamBuilder.getInstance().reset()
            .put("time", loadTime)
            .put("tag", splashTag)
            .build()

        val uploadMap = StatisticBeanBuilder.create()
            .begin()
            .setCode(179)
            .setStatus(ad_type)
            .setType(ad_pos)
            .setTag(dataMap)

        uploadMap.uploadImmediate(context.applicationContext)
    }

    /**
     * Time since the last setSplashLoadTime, e.g. loaded at 1000 ms and called at 3500 ms gives
     * 2500. abs keeps the result non-negative if the clock moves backwards.
     */
    fun getSplashDiffLoadTime(): Long {
        val loadTime = abs(System.currentTimeMillis() - splashLoadTime)
        return loadTime
    }

    /**
     * Works as a lap timer: returns the time since the previous call or since setSplashLoadTime,
     * then restarts from now. Calls at 2000 and 5000 after a load at 1000 return 1000 and then
     * 3000.
     */
    fun getSplashActionTime(): Long {
        val loadTime = abs(System.currentTimeMillis() - splashActionTime)
        splashActionTime = System.currentTimeMillis()
        return loadTime
    }

    /**
     * Unlike the splash and interstitial uploads, the position is passed in by the caller and not
     * stored at load time; only the time and tag come from setBannerLoadTime.
     */
    fun uploadBannerShow(context: Context, position: AD_POSITION) {
        val ad_type = getAdTypeValue(AD_TYPE.BANNER)
        val ad_pos = getAdPosition(position)
        val loadTime = abs(System.currentTimeMillis() - bannerLoadTime)
        LogUtil.log(
            TAG,
            "AD_DEBUG banner上报 uploadBannerShow: 类型=$ad_type, 位置=$ad_pos, 耗时=$loadTime, $bannerTag"
        )

        val dataMap = ParamBuilder.getInstance().reset()
            .put("time", loadTime)
            .put("tag", bannerTag)
            .build()

        val uploadMap = StatisticBeanBuilder.create()
            .begin()
            .setCode(179)
            .setStatus(ad_type)
            .setType(ad_pos)
            .setTag(dataMap)

        uploadMap.uploadImmediate(context.applicationContext)
    }

    /**
     * Same flow as uploadSplashShow, using the state stored by setInserLoadTime.
     */
    fun uploadInsertShow(context: Context) {
        val ad_type = getAdTypeValue(AD_TYPE.INSERT)
        val ad_pos = getAdPosition(insertPostion)
        val loadTime = getInsertDiffLoadTime()
        LogUtil.log(
            TAG,
            "AD_DEBUG 插屏上报 uploadInsertShow: $insertPostion, 类型=$ad_type, 位置=$ad_pos, 耗时=$loadTime, $insertTag"
        )

        val dataMap = ParamBuilder.getInstance().reset()
            .put("time", loadTime)
            .put("tag", insertTag)
            .build()

        val uploadMap = StatisticBeanBuilder.create()
            .begin()
            .setCode(179)
            .setStatus(ad_type)
            .setType(ad_pos)
            .setTag(dataMap)

        uploadMap.uploadImmediate(context.applicationContext)
    }

    fun getInsertDiffLoadTime(): Long {
        val loadTime = abs(System.currentTimeMillis() - insertLoadTime)
        return loadTime
    }

    /**
     * Gives the numeric code for a placement, e.g. HOME gives 4. The 100 default is overwritten
     * because every constant has its own branch.
     */
    fun getAdPosition(position: AD_POSITION): Int {
        var adPos = 100
        when (position) {
            AD_POSITION.MAIN -> {
                adPos = 1
            }
            AD_POSITION.APP -> {
                adPos = 2
            }
            AD_POSITION.SHORT -> {
                adPos = 3
            }
            AD_POSITION.HOME -> {
                adPos = 4
            }
            AD_POSITION.SWITCH -> {
                adPos = 5
            }
            AD_POSITION.CACHE -> {
                adPos = 6
            }
            AD_POSITION.POOL -> {
                adPos = 7
            }
            AD_POSITION.NOTIFICATION -> {
                adPos = 8
            }
            AD_POSITION.OTHER -> {
                adPos = 100
            }
        }
        Log.d(TAG, "getAdPosition: $position, $adPos")
        return adPos
    }

    /**
     * Reverse of the other getAdPosition: codes 1 to 8 and 100 map back to their constants, and
     * any other number, such as 0 or 9, falls back to OTHER.
     */
    fun getAdPosition(splashPosition: Int): AD_POSITION {
        var adPos = AD_POSITION.OTHER
        when (splashPosition) {
            1 -> {
                adPos = AD_POSITION.MAIN
            }
            2 -> {
                adPos = AD_POSITION.APP
            }
            3 -> {
                adPos = AD_POSITION.SHORT
            }
            4 -> {
                adPos = AD_POSITION.HOME
            }
            5 -> {
                adPos = AD_POSITION.SWITCH
            }
            6 -> {
                adPos = AD_POSITION.CACHE
            }
            7 -> {
                adPos = AD_POSITION.POOL
            }
            8 -> {
                adPos = AD_POSITION.NOTIFICATION
            }
            100 -> {
                adPos = AD_POSITION.OTHER
            }
        }
        return adPos
    }

    /**
     * Gives SPLASH 1, BANNER 2 and INSERT 3. Each constant has a branch, so the initial 3 is never
     * what decides the result.
     */
    fun getAdTypeValue(type: AD_TYPE): Int {
        var adType = 3
        when (type) {
            AD_TYPE.SPLASH -> {
                adType = 1
            }
            AD_TYPE.BANNER -> {
                adType = 2
            }
            AD_TYPE.INSERT -> {
                adType = 3
            }
        }
        Log.d(TAG, "getAdTypeValue: $type, $adType")
        return adType
    }

    /**
     * One gate per ad type: action 3 sets it, and the next action 4 clears it, so each 3 lets
     * through at most one 4 for that type.
     */
    private var canUploadSplashClick = false
    private var canUploadBannerClick = false
    private var canUploadInsertClick = false

    /**
     * Sends an ad action with fixed status 130000 and the action as type. An action 4 with no
     * action 3 before it, or a second 4 after one 3, is dropped before anything is built. Any
     * other action value is sent and leaves the gate as it is.
     */
    @JvmStatic
    fun uploadSplashAction(context: Context, positionType: AD_POSITION, adTag: String, action: Int) {
        if (action == 3) {
            canUploadSplashClick = true
        } else if (action == 4) {
            if (!canUploadSplashClick) {
                Log.d(TAG, "uploadSplashAction: hasclicked return")
                return
            } else {
                canUploadSplashClick = false
            }
        }

        val dataMap = ParamBuilder.getInstance().reset()
            .put(KEY_AD_TYPE, getAdTypeValue(AD_TYPE.SPLASH))
            .put(KEY_AD_POSITION, getAdPosition(positionType))
            .put(KEY_AD_TAG, adTag)
            .put(KEY_AD_TAG, adTag)
            .put("apkVer", DAI.getApkVersion(context))
            .build()
        LogUtil.log(TAG, "uploadSplashAction: $dataMap, action = $action")
        StatisticBeanBuilder.create().
            begin().
            setLabel("广告行为统计").
            setStatus(130000).
            setType(action).
            setTag(dataMap).
            uploadImmediate(context)
    }

    /**
     * Same gating and payload as uploadSplashAction, but it uses the interstitial gate and the
     * INSERT type code.
     */
    @JvmStatic
    fun uploadInsertAction(context: Context, positionType: AD_POSITION, adTag: String, action: Int) {
        if (action == 3) {
            canUploadInsertClick = true
        } else if (action == 4) {
            if (!canUploadInsertClick) {
                Log.d(TAG, "uploadInsertAction: hasclicked return")
                return
            } else {
                canUploadInsertClick = false
            }
        }
        val dataMap = ParamBuilder.getInstance().reset()
            .put(KEY_AD_TYPE, getAdTypeValue(AD_TYPE.INSERT))
            .put(KEY_AD_POSITION, getAdPosition(positionType))
            .put(KEY_AD_TAG, adTag)
            .put("apkVer", DAI.getApkVersion(context))
            .build()
        LogUtil.log(TAG, "uploadInsertAction: $dataMap, action = $action")
        StatisticBeanBuilder.create().
            begin().
            setLabel("广告行为统计").
            setStatus(130000).
            setType(action).
            setTag(dataMap).
            uploadImmediate(context)
    }

    /**
     * Uses the banner gate and always reports position code 1, because there is no position
     * parameter.
     */
    @JvmStatic
    fun uploadBannerAction(context: Context, adTag: String, action: Int) {
        if (action == 3) {
            canUploadBannerClick = true
        } else if (action == 4) {
            if (!canUploadBannerClick) {
                Log.d(TAG, "uploadBannerAction: hasclicked return")
                return
            } else {
                canUploadBannerClick = false
            }
        }
        val dataMap = ParamBuilder.getInstance().reset()
            .put(KEY_AD_TYPE, getAdTypeValue(AD_TYPE.BANNER))
            .put(KEY_AD_POSITION, 1)
            .put(KEY_AD_TAG, adTag)
            .put("apkVer", DAI.getApkVersion(context))
            .build()
        LogUtil.log(TAG, "uploadBannerAction: $dataMap, action = $action")
        StatisticBeanBuilder.create().
            begin().
            setLabel("广告行为统计").
            setStatus(130000).
            setType(action).
            setTag(dataMap).
            uploadImmediate(context)
    }

    /**
     * Posts the given string to the media endpoint asynchronously; both callbacks only log, so a
     * failure is not retried or reported to the caller.
     */
    @JvmStatic
    fun uploadSplashMediaInfo(stringKey: String){
        LogUtil.log(TAG, "uploadSplashMediaInfo: $stringKey")
        val apiRequest: ApiRequest = NetRequestUtil.getApiService()
        val call: Call<ResponseBody> = apiRequest.postRequest(CommonData.SAVE_ALL_AD_MEDIA_URL, stringKey)
        RetrofitUtil.enqueueRetrofitCall(call, object : HttpClient.Callback{
            override fun onSuccess(response: String) {
                Log.d(TAG, "uploadSplashMediaInfo onSuccess: $response")
            }

            override fun onFailed(info: String?) {
                Log.d(TAG, "uploadSplashMediaInfo onFailed: $info")
            }

        })
    }

    /**
     * Returns the JSON text built from the ad's platform, id and media fields, or an empty string
     * when either argument is null. adPosition is only logged.
     */
    @JvmStatic
    fun scheduleSaveSplashAdMedia(adPosition:Int, adResultMap: Map<String, Any>?, jsonObject: JSONObject?) : String{
        if (adResultMap != null && jsonObject != null) {
            // adPlat must be present and numeric: a missing key gives the text "null", and toInt
            // throws on it. This is outside the try, which only catches JSONException.
            val adPlat = adResultMap["adPlat"].toString().toInt()
            val adId = adResultMap["adId"].toString()
            LogUtil.log(TAG, "scheduleSaveSplashAdMedia: $adPlat, $adId, $adPosition")
            val imgUrl = jsonObject.optString("image")
            val videoUrl = jsonObject.optString("video")
            val adTitle = jsonObject.optString("title")
            val subTitle = jsonObject.optString("sub_title")
            val landingUrl = jsonObject.optString("landing_url")
            val json = JSONObject()
            try {
                json.put("adPlat", adPlat)
                json.put("adId", adId)
                // Optional fields are added only when not empty, so optString's "" for absent keys
                // leaves them out.
                if (!TextUtils.isEmpty(adTitle)) json.put("ad_title", adTitle)
                if (!TextUtils.isEmpty(subTitle)) json.put("ad_description", subTitle)
                if (!TextUtils.isEmpty(landingUrl)) json.put("target_url", landingUrl)
                // A video URL wins over an image URL; only one media_url is written, together with
                // the MD5 of that same URL. If both are empty, neither key is added.
                if (!TextUtils.isEmpty(videoUrl)) {
                    json.put("media_url", videoUrl)
                    json.put("media_url_md5", Md5Util.md5(videoUrl))
                } else if (!TextUtils.isEmpty(imgUrl)) {
                    json.put("media_url", imgUrl)
                    json.put("media_url_md5", Md5Util.md5(imgUrl))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json.toString()
        }
        return ""
    }

}
