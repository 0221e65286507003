/*
 * Wraps the app's server traffic on top of Retrofit. Three clients are built when the object is
 * first touched, and other calls get a client per request through createRetrofit with a
 * HeaderInterceptor. Most pull methods enqueue a call whose callback class writes the returned
 * data into SpM groups or the "adSwitcher" preferences, where other code reads it back later.
 * pullWechatTipsConfig, getGoodsPayTypeConfig, isWeekNoAd and verifyPhone run execute() on the
 * calling thread, so Android requires them to be called off the main thread. Ad-result posts keep
 * one failed payload per variant and resend it, marked with tryAgain 1, before the next post.
 * hasAdPlatConfig, lastCityIpPullTime and clientActiveRunning are process-wide flags that gate
 * repeat calls.
 */
package com.galtenor.kxqp.network

import android.content.Context
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.android.config.AdConfigChecker
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.adcontrol.AdControlManager
import com.android.app.content.avds.bean.AdPlatNameConfig
import com.android.app.content.avds.config.NetworkUtil
import com.android.date.DateUtil
import com.android.ip.iptool.IpTool
import com.android.nuser.NUserHelper
import com.example.bytedancebi.BiManager
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.AppInfoUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.model.LocalAppDefendBean
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.WechatTipsBean
import com.galtenor.kxqp.network.dns.DnsProvider
import com.galtenor.kxqp.network.interceptor.HeaderInterceptor
import com.galtenor.kxqp.pay.PayHandleUtil
import com.galtenor.kxqp.pay.ali.GoodsPayType
import com.galtenor.kxqp.splash.bean.AdPubBean
import com.galtenor.kxqp.splash.bean.AdPubPostBean
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.RetrofitUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.GUB
import com.elnovan.wxdk.ReportSender
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.common.cloud.CloudPhoneConfig
import com.elnovan.wxdk.settings.ActiveDateTracker
import com.elnovan.wxdk.settings.AddUpgradeManager
import com.elnovan.wxdk.settings.AppContextHolder
import com.elnovan.wxdk.settings.HttpClient
import com.elnovan.wxdk.settings.SpAesStore as RidHelper
import com.elnovan.wxdk.util.LogUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import kotlin.math.abs

object NetRequestUtil {

    private const val TAG = "NetRequestUtil"

    private const val devServerUrl = "http://10.0.0.16:8885/"

    /**
     * Host used by getRetrofit and by busRetrofit. Nothing in this object assigns it after
     * startup, so every getRetrofit client points at the same host. It is declared above init on
     * purpose: property initializers and init blocks run in source order, so moving it below init
     * would leave getRetrofit in init reading an unset value.
     */
    private var baseUrl = CommonData.userIconServerHostUrlSsl

    /**
     * Client for CommonData.folderHostUrlSsl, built once in init. Only the deprecated
     * getApiService and getFolderService hand out services from it.
     */
    private var folderRetrofit: Retrofit

    /**
     * Client for baseUrl, built once in init. getBusService reuses it, whereas getRetrofit goes
     * back through createRetrofit on every call.
     */
    private var busRetrofit: Retrofit

    /**
     * Built with a null base URL, a null interceptor and the resolver from DnsProvider. Its only
     * user here is CityIpProvider, which passes the complete URL to fetchCityIp, so no request
     * headers from HeaderInterceptor are added.
     */
    private var dnsRetrofit: Retrofit

    /**
     * Runs on the first access to NetRequestUtil from Kotlin or Java. It takes the application
     * context from AppContextHolder, so that holder must already be filled before anything touches
     * this object.
     */
    init {
        Log.d(TAG, "init : ")
        folderRetrofit = createRetrofit(AppContextHolder.getGlobalApplicationContext(), CommonData.folderHostUrlSsl)
        busRetrofit = getRetrofit(AppContextHolder.getGlobalApplicationContext())
        dnsRetrofit = RetrofitUtil.getRetrofitInstance(null, null, DnsProvider.getDns())
    }

    fun getBaseUrl(): String? = baseUrl

    fun requireBaseUrl(): String {
        return baseUrl
    }

    /**
     * 获取通用的接口地址
     */
    fun getRetrofit(context: Context) = createRetrofit(context, requireBaseUrl())

    /**
     * Pairs any host with a HeaderInterceptor for the given context. The methods that talk to
     * API_SERVICE_DOMAIN_URL, statisServerHostUrlSsl and rdServerHostUrlSsl use this instead of
     * the shared clients.
     */
    fun createRetrofit(context: Context, baseUrl: String) = RetrofitUtil.getRetrofitInstance(baseUrl,
        HeaderInterceptor(context))

    /**
     * 获取接口
     */
    @Deprecated("新增接口应尽可能使用busRetrofit")
    fun getApiService(): ApiRequest {
        return getFolderService(ApiRequest::class.java)
    }

    @Deprecated("新增接口应尽可能使用busRetrofit")
    fun <T> getFolderService(service: Class<T>): T {
        // Each call asks Retrofit for a new service proxy bound to the folder host. The same
        // applies to the bus and DNS variants below.
        return folderRetrofit.create(service)
    }

    fun getBusApiService(): ApiRequest {
        return getBusService(ApiRequest::class.java)
    }

    fun <T> getBusService(service: Class<T>): T {
        return busRetrofit.create(service)
    }

    fun getDnsApiService(): ApiRequest {
        return getDnsService(ApiRequest::class.java)
    }

    fun <T> getDnsService(service: Class<T>): T {
        // Services from here have no usable base URL of their own, so their methods need full
        // URLs, as fetchCityIp(url) gets.
        return dnsRetrofit.create(service)
    }

    /**
     * Posts one ad result and keeps it for a retry if the server does not answer with a body. Any
     * payload left by an earlier failure is sent first through postParallelAdResult2.
     */
    @JvmStatic
    fun postParallelAdResult(context: Context, parallelAdResultBean: ParellelAdResultBean) {
        // Runs before the new result is serialized. A resend already in flight therefore cannot be
        // overwritten by this call's own failure handling until its callback runs later.
        checkNeedRePostAdData(context)
        LogUtil.info(TAG, "postParallelAdResult: toJson start")
        // The JSON is taken before the request, so the failure paths store exactly what was sent
        // rather than re-serializing a bean that may have changed since.
        val toJson = Gson().toJson(parallelAdResultBean)
        LogUtil.info(TAG, "postParallelAdResult: toJson = $toJson")
        val adResult = getRetrofit(context).create(ApiRequest::class.java).postAdResult(parallelAdResultBean)
        adResult?.enqueue(object : Callback<ResponseData<Any>> {
            override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
                LogUtil.info(TAG, "postParallelAdResult onResponse: $response")
                val body = response.body()
                LogUtil.info(TAG, "postParallelAdResult onResponse: $body")
                // A null body counts as failure. This covers non-2xx responses as well as an empty
                // body on a 2xx, and either one stores the payload like a network error does.
                if (body == null && !TextUtils.isEmpty(toJson)) {
                    handleFailed(toJson, context)
                }
            }

            override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                Log.d(TAG, "postParallelAdResult onFailure: " + t.message)
                if (!TextUtils.isEmpty(toJson)) {
                    handleFailed(toJson, context)
                }
            }

        })
    }

    /**
     * There is one slot, so a second failure replaces the first. Example: results A and B both
     * fail; only B's JSON remains under "post_ad_data" and A is never resent.
     */
    private fun handleFailed(toJson: String, context: Context) {
        LogUtil.info(TAG, "handleFailed onFailure: toJson = $toJson")
        if (!TextUtils.isEmpty(toJson)) {
            SpM.put(context, "splashStrategy", "post_ad_data", toJson)
        }
    }

    /**
     * The default "" means nothing is pending. A stored payload is parsed back into a bean, marked
     * with setTryAgain(1) so the server can tell it from a first send, and resent without going
     * through the store-on-failure path again.
     */
    private fun checkNeedRePostAdData(context: Context) {
        val adData = SpM.get(context, "splashStrategy", "post_ad_data", "")
        LogUtil.info(TAG, "checkNeedRePostAdData: ad_data = $adData")
        if (!TextUtils.isEmpty(adData)) {
            val fromJson = Gson().fromJson(adData, ParellelAdResultBean::class.java)
            fromJson?.setTryAgain(1)
            LogUtil.info(TAG, "checkNeedRePostAdData: fromJson = $fromJson")
            fromJson?.let {
                postParallelAdResult2(context, it)
            }
        }
    }

    @JvmStatic
    fun postParallelAdResult2(context: Context, parallelAdResultBean: ParellelAdResultBean) {
        LogUtil.info(TAG, "postParallelAdResult2: $parallelAdResultBean")
        val adResult = getRetrofit(context).create(ApiRequest::class.java).postAdResult(parallelAdResultBean)
        adResult?.enqueue(object : Callback<ResponseData<Any>> {
            override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
                val body = response.body()
                LogUtil.info(TAG, "postParallelAdResult2 onResponse: $body")
                if (body != null) {
                    SpM.remove(context, "splashStrategy", "post_ad_data")
                }
            }

            override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                Log.d(TAG, "postParallelAdResult2 onFailure: " + t.message)
            }

        })
    }

    @JvmStatic
    fun getHeaderValue(context: Context): String {
        LogUtil.info(TAG, "getHeaderValue: start")
        val obj = buildHeaderJson(context)
        return obj.toString()
    }

    /**
     * Collects identifiers, channel data, A/B groups and launch counts into one JSONObject. It
     * returns whatever was added before an exception, never throwing itself.
     */
    fun buildHeaderJson(context: Context): JSONObject {
        // 拼接公用描述
        val obj = JSONObject()
        val info = ReportSender.getInstance()
        // ReportSender is initialised with this context before uid is read from it.
        info.init(context)
        val uid = info.uid
        try {
            val rid = RidHelper.getInstance().getRid(context)
            // An empty rid becomes 0 and a numeric one is converted, so "123" gives 123. A
            // non-numeric rid such as "abc" throws before the first put; the catch below then
            // returns an empty object.
            val intRid = if (!TextUtils.isEmpty(rid)) rid.toInt() else 0
            // JSONObject.put replaces an existing key, so "now_sub_channel", which is added twice
            // with the same value, appears once. If any getter in this chain throws, the keys
            // added before it stay and the rest are skipped.
            obj.put("pkg", context.packageName)
                .put("packageName", context.packageName)
                .put("chid", DualaidApkInfoUser.getMainChId(context))
                .put("subchid", DualaidApkInfoUser.getSubChId(context))
                .put("vc", DualaidApkInfoUser.getApkVersion(context))
                .put("vn", DualaidApkInfoUser.getApkVersionName(context))
                .put("aid", AppInfoUtil.getAndroidId(context))
                .put("android", AppInfoUtil.getAndroidId(context))
                .put("oaid", DualaidApkInfoUser.getOAID(context))
                .put("c_uuid", DualaidApkInfoUser.getDeviceUuid(context))
                .put("brand", AppInfoUtil.getBrand())
                .put("manufacturer", AppInfoUtil.getManufacturer())
                .put("model", AppInfoUtil.getModel())
                .put("screen", AppInfoUtil.getScreenSize(context))
                .put("compver", DualaidApkInfoUser.getCurrentUseCompVersion(context))
                .put("mainver", DualaidApkInfoUser.getApkMainVersion(context))
                .put("api", AppInfoUtil.getApiLevel())
                .put("release", Build.VERSION.RELEASE)
                .put("uid", uid)
                .put("uuid", DualaidApkInfoUser.getUUId(context))
                .put("rid", intRid)
                .put("uqid", GUB.getUqID(context))
                .put("uqid_created", GUB.getUqIDCreateTime(context))
                .put("cqid", GUB.getIntance().getCliendID(context))
                .put("productId", 5000)
                .put("productId2", 6)
                .put("os", "Android")
                .put("adchidstr", DualaidApkInfoUser.getToufangChannel(context))
                .put("bi_appid", BiManager.getBi2AppId(context, DualaidApkInfoUser.getMainChId(context),
                    DualaidApkInfoUser.getSubChId(context)))
                .put("firstInstallTime", DualaidApkInfoUser.getFirstInstallTime(context))
                .put("firstInstallTimeOriginal", AppInfoUtil.getFirstInstallTimeOriginal(context))
                .put("installer", DualaidApkInfoUser.getPackageInstallerPacakgeName(context))
                .put("wxLoginSuccess", if (AdConfigUtil.checkWxHasLoginSuccess(context)) 1 else 0)
                .put("ab_info", AppContextHolder.getGroup(context))
                .put("all_ab_info", AdConfigChecker.getAllAbInfo())
                .put("bi_server_ab", AppContextHolder.getBiServerAb(context))
                .put("mac", NetworkUtil.getMacAddress(context))
                .put("mirror", DualaidApkInfoUser.isMultiApp())
                .put("nuser_id", NUserHelper.getNUserId(context))
                .put("nuserid_channel", NUserHelper.getNUserIdChannelId(context))
                .put("nuserid_sub_channel", NUserHelper.getNUserIdSubChannelId(context))
                .put("nuser_platform", DualaidApkInfoUser.getTouFangPlatFrom(context))
                .put("first_channel", NUserHelper.getFirstChannelId(context))
                .put("first_sub_channel", NUserHelper.getFirstSubChannelId(context))
                .put("last_channel", NUserHelper.getLastMainChannelId(context))
                .put("last_sub_channel", NUserHelper.getLastSubChannelId(context))
                .put("now_channel", NUserHelper.getMainChannelId(context))
                .put("now_sub_channel", NUserHelper.getSubChannelId(context))
                .put("now_sub_channel", NUserHelper.getSubChannelId(context))
                .put("activeDays", ActiveDateTracker.getAppActiveDays(context))
            // The four launch counters are the same figures that pullAdFrequencyConfigForPackages
            // and pullAdAllFrequencyConfig send, so the header and those requests agree.
            obj.put("open_app_times", AdConfigUtil.getLast3DaysAppLaunchCount(context))
            obj.put("history_open_app_times", AdConfigUtil.getHistoryAppLaunchCount(context))
            obj.put("mm_open_app_times", AdConfigUtil.getMMAppLaunchCount(context))
            obj.put("other_open_app_times", AdConfigUtil.getOtherAppLaunchCount(context))
            // Filled by CityIpProvider.onCityIP after pullServerCityIp. Until a city IP has been
            // cached, the "ipv4" key is absent rather than empty.
            val cityIp = DualaidApkInfoUser.getCityipv4(context)
            if (!TextUtils.isEmpty(cityIp)) {
                obj.put("ipv4", cityIp)
            }

            val ssid = BiManager.getSsid()
            if (ssid != null) {
                obj.put("ssid", ssid)
            }
            // putOpt does nothing when the value is null, so a missing device id leaves the key
            // out instead of storing null.
            obj.putOpt("deviceId", BiManager.getDeviceId())
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtil.info(TAG, "getHeaderValue: $obj")
        return obj
    }

    @JvmStatic
    fun postParallelAdResultForOld(context: Context, parallelAdResultBean: ParellelAdResultBean) {
        // The first time is stamped on the bean before serializing, so a stored failed payload
        // carries it too.
        parallelAdResultBean.setFirstTime(AppContextHolder.getFirstTime(context))
        try {
            checkNeedRePostAdDataForOld(context)
            LogUtil.info(TAG, "postParallelAdResultForOld: toJson start")
            val toJson = Gson().toJson(parallelAdResultBean)
            LogUtil.info(TAG, "postParallelAdResultForOld: toJson = $toJson")
            val adResult = getRetrofit(context).create(ApiRequest::class.java).postAdResultWithTime(AppContextHolder.getFirstTime(
                context), parallelAdResultBean)
            adResult?.enqueue(object : Callback<ResponseData<Any>> {
                override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
                    LogUtil.info(TAG, "postParallelAdResultForOld onResponse: $response")
                    val body = response.body()
                    LogUtil.info(TAG, "postParallelAdResultForOld onResponse: $body")
                    if (body == null && !TextUtils.isEmpty(toJson)) {
                        handleFailedForOld(toJson, context)
                    }
                }

                override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                    Log.d(TAG, "postParallelAdResultForOld onFailure: " + t.message)
                    if (!TextUtils.isEmpty(toJson)) {
                        handleFailedForOld(toJson, context)
                    }
                }

            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * A separate slot from handleFailed, so failures in the two variants do not replace each
     * other; within this variant only the latest failed payload is kept.
     */
    private fun handleFailedForOld(toJson: String, context: Context) {
        LogUtil.info(TAG, "handleFailedForOld onFailure: toJson = $toJson")
        if (!TextUtils.isEmpty(toJson)) {
            SpM.put(context, "splashStrategy", "post_ad_data_old", toJson)
        }
    }

    /**
     * Reads and resends the pending payload for this variant with tryAgain set to 1, mirroring
     * checkNeedRePostAdData.
     */
    private fun checkNeedRePostAdDataForOld(context: Context) {
        val adData = SpM.get(context, "splashStrategy", "post_ad_data_old", "")
        LogUtil.info(TAG, "checkNeedRePostAdDataForOld: ad_data = $adData")
        if (!TextUtils.isEmpty(adData)) {
            val fromJson = Gson().fromJson(adData, ParellelAdResultBean::class.java)
            fromJson?.setTryAgain(1)
            LogUtil.info(TAG, "checkNeedRePostAdDataForOld: fromJson = $fromJson")
            fromJson?.let {
                postParallelAdResultForOld2(context, it)
            }
        }
    }

    @JvmStatic
    fun postParallelAdResultForOld2(context: Context, parallelAdResultBean: ParellelAdResultBean) {
        parallelAdResultBean.setFirstTime(AppContextHolder.getFirstTime(context))
        LogUtil.info(TAG, "postParallelAdResultForOld2: $parallelAdResultBean")
        val adResult = getRetrofit(context).create(ApiRequest::class.java).postAdResultWithTime(AppContextHolder.getFirstTime(
            context), parallelAdResultBean)
        adResult?.enqueue(object : Callback<ResponseData<Any>> {
            override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
                val body = response.body()
                LogUtil.info(TAG, "postParallelAdResultForOld2 onResponse: $body")
                if (body != null) {
                    // Only a non-null body clears the slot; a failed resend keeps it for the next
                    // postParallelAdResultForOld.
                    SpM.remove(context, "splashStrategy", "post_ad_data_old")
                }
            }

            override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                Log.d(TAG, "postParallelAdResultForOld2 onFailure: " + t.message)
            }

        })
    }

    fun pullAdFrequencyConfig(context: Context) {
        // Passes null, leaving the choice of packages to AddUpgradeManager.getMultiPkgList.
        pullAdFrequencyConfigForPackages(context, null)
    }

    fun pullAdFrequencyConfigForPackage(context: Context, pkgName: String) {
        pullAdFrequencyConfigForPackages(context, listOf(pkgName))
    }

    /**
     * Builds the frequency request as a JSONObject, converts it to AdPubPostBean through Gson, and
     * enqueues it. The reply is handled by AdFrequencyCallback.
     */
    fun pullAdFrequencyConfigForPackages(context: Context, pkgNames: List<String>?) {
        val retrofit = getRetrofit(context)
        val jsonObject = JSONObject()
        val adVer = 20251213
        jsonObject.put("apiVer", adVer)
        jsonObject.put("firstTime", AppContextHolder.getFirstTime(context))
        val multiPkgList = AddUpgradeManager.getInstance(context).getMultiPkgList(pkgNames)
        // The value must be JSON array text, since JSONArray parses it. When the list is empty the
        // key is left out instead of being sent empty.
        if (!TextUtils.isEmpty(multiPkgList)) {
            jsonObject.put("multiPkgList", JSONArray(multiPkgList))
        }
        val adToNoAdBean = AdConfigUtil.getAdToNoAdBean(context)
        // "del_branch" is only sent when an ad-to-no-ad bean exists, and carries its tag.
        if (adToNoAdBean != null) {
            jsonObject.put("del_branch", adToNoAdBean.getTag())
        }
        val firstVc = DualaidApkInfoUser.getFirstApkVersion(context)
        jsonObject.put("first_vc", firstVc)
        jsonObject.put("nuser_platform", DualaidApkInfoUser.getTouFangPlatFrom(context))
        jsonObject.put("activeDays", ActiveDateTracker.getAppActiveDays(context))
        jsonObject.put("user_status", NUserHelper.getNUserIdIsNew(context))
        jsonObject.put("open_app_times", AdConfigUtil.getLast3DaysAppLaunchCount(context))
        jsonObject.put("history_open_app_times", AdConfigUtil.getHistoryAppLaunchCount(context))
        jsonObject.put("mm_open_app_times", AdConfigUtil.getMMAppLaunchCount(context))
        jsonObject.put("other_open_app_times", AdConfigUtil.getOtherAppLaunchCount(context))
        // Gson maps keys onto AdPubPostBean fields by name, so a key added above without a
        // matching field in that bean is dropped silently from the request.
        val adPostBean = Gson().fromJson(jsonObject.toString(), AdPubPostBean::class.java)
        LogUtil.info(TAG, "pullAdFrequencyConfig: adPubPostBean = $adPostBean")
        if (adPostBean == null) {
            Log.e(TAG, "pullAdFrequencyConfig: adPubPostBean is null.")
            return
        }
        val call = retrofit.create(ApiRequest::class.java).pullAdFrequency(adPostBean)
        Log.d(TAG, "pullAdFrequencyConfig: $call")
        call?.enqueue(AdFrequencyCallback(context))
    }

    /**
     * Handles the frequency-config reply. Retrofit on Android delivers onResponse on the main
     * thread by default, so the parsing and many preference writes are moved onto ThreadUtil.
     */
    class AdFrequencyCallback(
        private val context: Context,
    ) : Callback<ResponseData<AdPubBean>> {

        override fun onResponse(call: Call<ResponseData<AdPubBean>>, response: Response<ResponseData<AdPubBean>>) {
            ThreadUtil.execute {
                restoreResponse(response)
            }
        }

        /**
         * Each part of the reply is written only to its own key. The interstitial and splash
         * blocks run only when present, but the shake, button-size, banner and blacklist values
         * are written in every case. Gson turns a null value into the text "null", so a reply
         * without them replaces earlier values with "null", and readers of those keys must accept
         * it.
         */
        private fun restoreResponse(response: Response<ResponseData<AdPubBean>>) {
            Log.d(TAG, "restoreResponse: start")
            val body = response.body()
            val time = body?.data?.getTime()
            val priceList = body?.data?.getPriceList()
            val gson = Gson()
            LogUtil.info(TAG, "${Thread.currentThread().name}, restoreResponse onResponse: ${body?.data}, \n$time")
            // Interval settings go to the "adSwitcher" preferences of the application context, not
            // to an SpM group. Keys there are built from InitFactory.getPref prefixes.
            val preference = AppContextHolder.getGlobalApplicationContext().getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
            val insert = time?.getInsert()
            val splash = time?.getSplash()
            var userTag = body?.data?.getUserTag()
            val defaultPlatList = body?.data?.getDefaultPlats()
            // When defaultPlats is missing, the earlier "cache_filter_ad_plat" value is kept.
            if (defaultPlatList != null) {
                val toJson = gson.toJson(defaultPlatList)
                LogUtil.info(TAG, "restoreResponse: defaultPlats=$toJson")
                SpM.put(context, "adConfig", "cache_filter_ad_plat", toJson)
            }
            Log.d(TAG, "restoreResponse: userTag=$userTag, $priceList")
            // A missing userTag, including a null body, becomes "default". Then the same value
            // goes into both BI parameter sets and "ad_user_type", so they always match after this
            // point.
            if (userTag == null) {
                userTag = "default"
            }
            BiManager.setBiParamExtra("da_ad_user_type", userTag)
            BiManager.setBiParam("da_ad_user_type", userTag)
            SpM.put(context, "adConfig", "ad_user_type", userTag)
            // priceList, the floors by position, is stored as its JSON text. A response without
            // it leaves the older value untouched.
            if (!TextUtils.isEmpty(priceList?.toString())) {
                SpM.put(context, "app_info", "check_ad_price_limit", "$priceList")
            }
            // Interstitial slots 1 to 6 and 8 each get three ints under their getPref prefix:
            // "time", "minInterTime" and "interstitial_jump_time". Example: with prefix P for slot
            // 1, "Ptime", "PminInterTime" and "Pinterstitial_jump_time" take main_time, main_min
            // and main_jump. Slots 2 to 6 and 8 take the app, short, home, switch, cache and
            // notify values in that order. Slot 7 is not written.
            if (insert != null) {
                val main1 = InitFactory.getPref("interstitial", 1);
                val main2 = InitFactory.getPref("interstitial", 2);
                val line3 = InitFactory.getPref("interstitial", 3);
                val in_ad_link = InitFactory.getPref("interstitial", 4);
                val boos1 = InitFactory.getPref("interstitial", 5);
                val boos2 = InitFactory.getPref("interstitial", 6);
                val check_compname = InitFactory.getPref("interstitial", 8);
                preference.edit()
                    .putInt(main1 + "time", insert.getMain_time())
                    .putInt(main1 + "minInterTime", insert.getMain_min())
                    .putInt(main1 + "interstitial_jump_time", insert.getMain_jump())
                    .putInt(main2 + "time", insert.getApp_time())
                    .putInt(main2 + "minInterTime", insert.getApp_min())
                    .putInt(main2 + "interstitial_jump_time", insert.getApp_jump())
                    .putInt(line3 + "time", insert.getShort_time())
                    .putInt(line3 + "minInterTime", insert.getShort_min())
                    .putInt(line3 + "interstitial_jump_time", insert.getShort_jump())
                    .putInt(in_ad_link + "time", insert.getHome_time())
                    .putInt(in_ad_link + "minInterTime", insert.getHome_min())
                    .putInt(in_ad_link + "interstitial_jump_time", insert.getHome_jump())
                    .putInt(boos1 + "time", insert.getSwitch_time())
                    .putInt(boos1 + "minInterTime", insert.getSwitch_min())
                    .putInt(boos1 + "interstitial_jump_time", insert.getSwitch_jump())
                    .putInt(boos2 + "time", insert.getCache_time())
                    .putInt(boos2 + "minInterTime", insert.getCache_min())
                    .putInt(boos2 + "interstitial_jump_time", insert.getCache_jump())
                    .putInt(check_compname + "time", insert.getNotify_time())
                    .putInt(check_compname + "minInterTime", insert.getNotify_min())
                    .putInt(check_compname + "interstitial_jump_time", insert.getNotify_jump())
                    .apply()
            }
            // Splash prefixes use the "sl" family, and each slot gets only "time" and
            // "minInterTime", with no jump value. Slots 1 to 5 and 8 take the main, app, short,
            // home, switch and notify values. There is no splash value for slot 6, unlike the
            // interstitial block.
            if (splash != null) {
                preference.edit()
                    .putInt(InitFactory.getPref("sl", 1) + "time", splash.getMain_time())
                    .putInt("${InitFactory.getPref("sl", 1)}minInterTime", splash.getMain_min())
                    .putInt(InitFactory.getPref("sl", 2) + "time", splash.getApp_time())
                    .putInt("${InitFactory.getPref("sl", 2)}minInterTime", splash.getApp_min())
                    .putInt(InitFactory.getPref("sl", 3) + "time", splash.getShort_time())
                    .putInt("${InitFactory.getPref("sl", 3)}minInterTime", splash.getShort_min())
                    .putInt(InitFactory.getPref("sl", 4) + "time", splash.getHome_time())
                    .putInt("${InitFactory.getPref("sl", 4)}minInterTime", splash.getHome_min())
                    .putInt(InitFactory.getPref("sl", 5) + "time", splash.getSwitch_time())
                    .putInt("${InitFactory.getPref("sl", 5)}minInterTime", splash.getSwitch_min())
                    .putInt(InitFactory.getPref("sl", 8) + "time", splash.getNotify_time())
                    .putInt("${InitFactory.getPref("sl", 8)}minInterTime", splash.getNotify_min())
                    .apply()
            }

            // Written even when shake is absent, as the text "null".
            val shake = body?.data?.getShake()
            val toJson = gson.toJson(shake)
            LogUtil.info(TAG, "restoreResponse: toJson=$toJson")
            SpM.put(context, "adConfig", "ad_shake", toJson)

            val btnSize = body?.data?.getBtnSize()
            val toJsonBtnSize = gson.toJson(btnSize)
            LogUtil.info(TAG, "restoreResponse: btnSize=$toJsonBtnSize")
            SpM.put(context, "adConfig", "insert_close_click_area", toJsonBtnSize)

            // The banner interval comes from the same time section as insert and splash, not from
            // the top level of data.
            val bannerInterval = time?.getBanner()
            val toJsonBannerInterval = gson.toJson(bannerInterval)
            LogUtil.info(TAG, "restoreResponse: bannerInterval=$toJsonBannerInterval")
            SpM.put(context, "adConfig", "banner_interval", toJsonBannerInterval)

            val blackPkgList = body?.data?.getBlacklist()
            val toJsonblackPkgList = gson.toJson(blackPkgList)
            LogUtil.info(TAG, "restoreResponse: blackPkgList =$toJsonblackPkgList")
            SpM.put(context, "adConfig", "ad_black_pkg_list", toJsonblackPkgList)
            Log.d(TAG, "restoreResponse: end")
        }

        /**
         * A failed pull only logs, so every value from the last successful reply stays in place.
         */
        override fun onFailure(call: Call<ResponseData<AdPubBean>>, t: Throwable) {
            Log.d(TAG, "pullAdFrequencyConfig onFailure: " + t.message)
        }

    }

    fun pullAutoPubCnt(context: Context) {
        val autoPubCnt = getRetrofit(context).create(ApiRequest::class.java).pullAutoPubCnt()
        Log.d(TAG, "pullAutoPubCnt: $autoPubCnt")
        autoPubCnt?.enqueue(AutoPubCntCallback(context))
    }

    /**
     * Reads the body as raw text and parses it with org.json instead of a typed bean, so the whole
     * "data" object can be stored as it arrived.
     */
    class AutoPubCntCallback(val context: Context) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            Log.d(TAG, "pullAutoPubCnt onResponse: " + response.code() + " " + response.message())
            if (response.isSuccessful) {
                // string() consumes the body, so it can be read only once. Everything below works
                // on this copy.
                val body: String? = response.body()?.string()
                LogUtil.info(TAG, "pullAutoPubCnt onResponse: $body")
                if (body != null) {
                    val responseData = JSONObject(body)
                    val data = responseData.optJSONObject("data")
                    if (data != null) {
                        Log.d(TAG, "pullAutoPubCnt onResponse: $data")
                        // The config is written before the two calls that follow, so any of them
                        // that read the "ad_client_config" store get the new value. When "data" is
                        // missing, nothing is written and neither call runs.
                        SpM.put(context, "ad_client_config", "ad_client_config", data.toString())
                        GUB.initPrivacyForAd(context)
                        AdControlManager.readCanUploadAdPlatFromSp(context)
                    }
                }
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Log.d(TAG, "pullAutoPubCnt onFailure: " + t.message)
        }

    }

    fun pullAdAppIdConfig(context: Context) {
        val callObj = getRetrofit(context).create(ApiRequest::class.java).pullAdAppIds()
        Log.d(TAG, "pullAdAppIdConfig: $callObj")
        callObj?.enqueue(AdAppIdConfigCallback(context))
    }

    /**
     * Blocking call. Its result is returned directly and also cached as JSON under
     * "wechat_start_tips". The fetch time is recorded on any successful response, even when data
     * is null. Null is returned on failure, on a missing bean, or on any exception, including one
     * from running on the main thread.
     */
    fun pullWechatTipsConfig(context: Context): WechatTipsBean? {
        val callObj = getRetrofit(context)
            .create(ApiRequest::class.java)
            .pullWechatTips(AppContextHolder.getGroup(context), context.packageName)
        LogUtil.info(TAG, "pullAdAppIdConfig: $callObj")
        try {
            val response = callObj?.execute()
            if (response != null && response.isSuccessful) {
                val body = response.body()
                SpM.put(context, "user_phone_info", "wechat_tips_time", System.currentTimeMillis())
                LogUtil.info(TAG, "pullWechatTipsConfig onResponse: $body")
                val wechatTipsBean = body?.data
                if (wechatTipsBean != null) {
                    SpM.put(context, "user_phone_info", "wechat_start_tips", Gson().toJson(wechatTipsBean))

                    return wechatTipsBean
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The data is turned into text with a string template, so a null body or null data passes the
     * string "null" to handleAdIdSetting rather than skipping the call.
     */
    class AdAppIdConfigCallback(val context: Context) : Callback<ResponseData<JsonObject>> {
        override fun onResponse(call: Call<ResponseData<JsonObject>>, response: Response<ResponseData<JsonObject>>) {
            val body = response.body()
            LogUtil.info(TAG, "pullAdAppIdConfig onResponse: ${body?.data}")
            AdConfigUtil.getInstance().handleAdIdSetting(context, "${body?.data}")
        }

        override fun onFailure(call: Call<ResponseData<JsonObject>>, t: Throwable) {
            Log.d(TAG, "pullAdAppIdConfig onFailure: " + t.message)
        }

    }

    fun pullComAutoPubCnt(context: Context) {
        val autoPubCnt = getRetrofit(context).create(ApiRequest::class.java).pullComAutoPubCnt()
        Log.d(TAG, "pullComAutoPubCnt: $autoPubCnt")
        autoPubCnt?.enqueue(ComAutoPubCntCallback(context))
    }

    /**
     * Stores the "data" object under "auto_pub_cnt", then settles the cloud-phone switch. A local
     * setting that is already on is kept; otherwise the server's value decides.
     */
    class ComAutoPubCntCallback(val context: Context) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            Log.d(TAG, "pullComAutoPubCnt onResponse: " + response.code() + " " + response.message())
            if (response.isSuccessful) {
                val body: String? = response.body()?.string()
                LogUtil.info(TAG, "pullComAutoPubCnt onResponse: $body")
                if (body != null) {
                    val responseData = JSONObject(body)
                    val data = responseData.optJSONObject("data")
                    if (data != null) {
                        Log.d(TAG, "pullComAutoPubCnt onResponse: $data")
                        SpM.put(context, "user_phone_info", "auto_pub_cnt", data.toString())

                        val supportCloud = CloudPhoneConfig.isCloudSupported(context)
                        Log.d(TAG, "pullComAutoPubCnt: supportCloud C = ${supportCloud})")
                        // 本地未开启云手机时，以服务端配置为准
                        if (!supportCloud) {
                            // Example: {"intConf":{"cloud_phone_open":1}} turns the switch on, and
                            // 0 or a missing key turns it off. A reply without "intConf" leaves
                            // the local setting as it was.
                            val params = data.optJSONObject("intConf")
                            if (params != null) {
                                val supportCloudByServer = params.optInt("cloud_phone_open", 0) == 1
                                Log.d(TAG, "pullComAutoPubCnt: supportCloud E = ${supportCloudByServer})")
                                CloudPhoneConfig.setCloudPhoneOpen(context, supportCloudByServer)
                            }
                        }
                    }
                }
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Log.d(TAG, "pullComAutoPubCnt onFailure: " + t.message)
        }

    }

    /**
     * Skips the request once a non-empty name list has been received in this process. The flag is
     * set only inside the callback, so calls made before the first reply arrives all go out, and a
     * failed or empty reply leaves later calls free to retry.
     */
    fun pullAdPlatNameConfig(context: Context) {
        Log.d(TAG, "pullAdPlatNameConfig: hasAdPlatConfig=$hasAdPlatConfig")
        if (hasAdPlatConfig) {
            return
        }
        val callObj = getRetrofit(context).create(ApiRequest::class.java).pullAdPlatNames()
        LogUtil.info(TAG, "pullAdPlatNameConfig: $callObj")
        callObj?.enqueue(AdPlatNameCallback(context))
    }

    /**
     * In-memory only, so every new process fetches the names once again.
     */
    private var hasAdPlatConfig = false

    /**
     * Moves the work onto ThreadUtil, then stores the whole config as JSON under "ad_plat_name"
     * only when its plat name list is non-null and non-empty. An empty list is neither stored nor
     * counted as received.
     */
    class AdPlatNameCallback(val context: Context) : Callback<ResponseData<AdPlatNameConfig>> {

        override fun onResponse(call: Call<ResponseData<AdPlatNameConfig>>, response: Response<ResponseData<AdPlatNameConfig>>) {
            ThreadUtil.execute {
                Log.d(
                    TAG, "pullAdPlatNameConfig onResponse: code = ${response.code()}, " +
                            "msg = ${response.message()}, ${Looper.myLooper()}, " +
                            "thread = ${Thread.currentThread().name}, " +
                            "mainLooper = ${Looper.getMainLooper()}"
                )
                if (response.isSuccessful) {
                    val body = response.body()
                    LogUtil.info(TAG, "pullAdPlatNameConfig onResponse: ${body?.data}")
                    val data = body?.data

                    if (data != null && data.getPlatName() != null && data.getPlatName().isNotEmpty()) {
                        hasAdPlatConfig = true
                        val toJson = Gson().toJson(data)
                        LogUtil.info(TAG, "pullAdPlatNameConfig onResponse: toJson = $toJson")
                        SpM.put(context, "ad_client_config", "ad_plat_name", toJson)
                    }
                } else {
                    Log.e(TAG, "pullAdPlatNameConfig onResponse: " + response.errorBody())
                }
            }
        }

        override fun onFailure(call: Call<ResponseData<AdPlatNameConfig>>, t: Throwable) {
            Log.d(TAG, "onFailure: " + t.message)
        }

    }

    /**
     * Time of the last started city-IP request, 0 before the first call in this process.
     */
    private var lastCityIpPullTime: Long = 0

    /**
     * Throttles requests to one per 5 seconds. Example: a pull at 10,000 ms blocks calls until
     * 15,000 ms; a call at 13,000 ms returns, one at 16,000 ms proceeds. The time is saved before
     * the request, so a failed request also holds off retries. abs also blocks calls when the
     * clock is set back by less than 5 s.
     */
    fun pullServerCityIp(context: Context) {
        Log.d(TAG, "pullServerCityIp: ")

        if (abs(System.currentTimeMillis() - lastCityIpPullTime) < 5000) {
            Log.e(TAG, "pullServerCityIp: diffTime in 5s")
            return
        }
        lastCityIpPullTime = System.currentTimeMillis()

        // Passes null as the server URL, leaving the choice of URL to IpTool.
        val serverUrl = null
        IpTool.pullCityIp(context, serverUrl, CityIpProvider(context))
    }

    /**
     * Bridges IpTool to this object's DNS client. IpTool asks for a URL through request, the reply
     * is relayed through CityIpResultCallback, and the resolved value comes back through onCityIP.
     * An empty value is not stored, so the previously cached city IP stays.
     */
    class CityIpProvider(private val context: Context) : IpTool.CityIpRequester {
        override fun request(url: String, callBack: IpTool.CityIpRequester.ResultCallback) {
            val call = getDnsApiService().fetchCityIp(url)
            RetrofitUtil.enqueueRetrofitCall(call, CityIpResultCallback(url, callBack))
        }

        override fun onCityIP(cityIp: String?) {
            LogUtil.info(TAG, "pullServerCityIp onCityIP: cityIp=$cityIp")
            if (!TextUtils.isEmpty(cityIp)) {
                DualaidApkInfoUser.setCityIpv4(context, cityIp)
            }
        }

        /**
         * Forwards success and failure text unchanged to IpTool's callback, which does the
         * parsing.
         */
        class CityIpResultCallback(
            private val url: String, private val callBack: IpTool.CityIpRequester.ResultCallback
        ) : HttpClient.Callback {
            override fun onSuccess(response: String?) {
                LogUtil.info(TAG, "pullServerCityIp onSuccess: response=$response")
                callBack.onSuccess(response)
            }

            override fun onFailed(info: String?) {
                LogUtil.info(TAG, "pullServerCityIp onFailed: info=$info")
                callBack.onFailed(info)
            }

        }
    }

    /**
     * Does nothing unless local app defend is enabled. It sends whether this looks like a first
     * install, the tag of the cached config ("" when none is cached), and the installer package
     * name.
     */
    fun pullLocalAppDefendConfig(context: Context) {
        if (!AppContextHolder.isLocalAppDefendEnabled()) {
            return
        }
        val retrofit = getRetrofit(context)
        val localAppDefendBean = getLocalAppDefendBean(context)

        val newUserTime = DualaidApkInfoUser.getNewUserTime(context)
        val firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context)
        val curVersion = DualaidApkInfoUser.getCurrentApkVersion(context)
        val curTime = System.currentTimeMillis()
        // True only when the first recorded version equals the current one, is positive, and the
        // new-user time lies within the past 24 hours (86,400,000 ms). Example: new user 3 hours
        // ago on the same version gives 1, 25 hours ago gives 0, and a new-user time later than
        // now also gives 0.
        val firstInstall =
            firstApkVersion > 0 && firstApkVersion == curVersion && newUserTime < curTime && curTime - newUserTime < 24 * 60 * 60 * 1000

        val call = retrofit.create(ApiRequest::class.java)
            .pullLocalAppDefend(if (firstInstall) 1 else 0, localAppDefendBean?.tag ?: "",
                DualaidApkInfoUser.getPackageInstallerPacakgeName(context)
            )
        LogUtil.info(TAG, "pullLocalAppDefendConfig: ${firstInstall}, ${localAppDefendBean?.tag ?: ""}")
        try {
            call?.enqueue(LocalAppDefendCallback(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stores the data as JSON under "local_app_defend_config" on every response. A null body
     * stores "null", which getLocalAppDefendBean reads back as no config. The BI group parameter
     * is set only when the tag is non-empty.
     */
    class LocalAppDefendCallback(val context: Context) : Callback<ResponseData<LocalAppDefendBean>> {

        override fun onResponse(call: Call<ResponseData<LocalAppDefendBean>>, response: Response<ResponseData<LocalAppDefendBean>>) {
            val body = response.body()
            val toJson = Gson().toJson(body?.data)
            SpM.put(context, "app_info", "local_app_defend_config", toJson)
            val tag = body?.data?.getTag()
            if (!TextUtils.isEmpty(tag)) {
                BiManager.setBiParam("da_ffh_server_ab_group", body?.data?.getTag()!!)
            }
            LogUtil.info(TAG, "pullLocalAppDefendConfig onResponse: $body" + ", data ==$toJson")
        }

        override fun onFailure(call: Call<ResponseData<LocalAppDefendBean>>, t: Throwable) {
            Log.d(TAG, "onFailure: pullLocalAppDefendConfig t = " + t.message)
        }
    }

    /** Java callers reach these as NetRequestUtil.Companion / NetRequestUtil.LoginRequest. */
    object Companion {
        /**
         * Forwards to the top-level method so Java code can call it statically through this nested
         * object.
         */
        @JvmStatic
        fun getLocalAppDefendBean(context: Context) = NetRequestUtil.getLocalAppDefendBean(context)
    }

    object LoginRequest {
        /**
         * loginType is passed as verifyPhone's changeDevice value.
         */
        @JvmStatic
        fun checkLogin(context: Context, phone: String, pwd: String, loginType: Int) = verifyPhone(context, phone, pwd, loginType)
    }

    /**
     * 获取本地app防御的配置
     */
    fun getLocalAppDefendBean(context: Context): LocalAppDefendBean? {
        // With the feature off, null is returned whatever is stored. Otherwise the cached config
        // is parsed with Gson, and a parse error is caught and gives null.
        if (!AppContextHolder.isLocalAppDefendEnabled()) {
            return null
        }
        val localAppDefendConfig = SpM.get(context, "app_info", "local_app_defend_config", "")
        var result: LocalAppDefendBean? = null
        try {
            result = Gson().fromJson(localAppDefendConfig, LocalAppDefendBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(TAG, "getLocalAppDefendBean: $result, localAppDefendConfig = $localAppDefendConfig")
        return result
    }

    fun getGoodsPayTypeConfig(context: Context) {
        // Blocking call to the API_SERVICE_DOMAIN_URL host. Only a successful response with
        // non-null data replaces the cached "goods_pay_type_config", and errors are only printed.
        val callObj = createRetrofit(context, CommonData.API_SERVICE_DOMAIN_URL).create(ApiRequest::class.java).fetchGoodsPayType(1, 1)
        LogUtil.info(TAG, "getGoodsPayTypeConfig: $callObj")
        try {
            val response = callObj?.execute()
            if (response != null && response.isSuccessful) {
                val body = response.body()
                LogUtil.info(TAG, "getGoodsPayTypeConfig onResponse: $body")
                if (body?.data != null) {
                    SpM.put(context, "alipay", "goods_pay_type_config", Gson().toJson(body.data))

                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads back what getGoodsPayTypeConfig stored. Unlike getLocalAppDefendBean there is no try
     * here, so a parse error reaches the caller.
     */
    fun getGoodsPayType(context: Context): GoodsPayType? {
        val payTypeConfig = SpM.get(context, "alipay", "goods_pay_type_config", "")
        val payType = Gson().fromJson(payTypeConfig, GoodsPayType::class.java)
        Log.d(TAG, "getGoodsPayType: $payType, config = $payTypeConfig")
        return payType
    }

    /**
     * 服务端的周免广告开关是否开启
     */
    fun isWeekNoAd(context: Context): Boolean {
        // Blocking call. The response data is decrypted with PayHandleUtil and parsed as JSON, and
        // the result is true only when its "code" is 1. A non-2xx response, a decrypt or parse
        // error, or any other exception gives false.
        val call = createRetrofit(context, CommonData.API_SERVICE_DOMAIN_URL).create(ApiRequest::class.java).getWeekNoAd()
        LogUtil.info(TAG, "getWeekNoAdConfig: $call")
        try {
            val response = call?.execute()
            if (response != null && response.isSuccessful) {
                val body = response.body()
                val decryptStr = PayHandleUtil.decrypt(body?.data ?: "", "utf-8")
                LogUtil.info(TAG, "getWeekNoAdConfig onResponse: $decryptStr")
                val noAdBean = JSONObject(decryptStr)
                val code = noAdBean.optInt("code")
                return code == 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Packs phone, password and changeDevice into JSON, encrypts it with PayHandleUtil, and sends
     * it in one blocking call. execute() sits outside the try, so an I/O error reaches the caller.
     * Only the parsing below is caught and turned into false.
     */
    fun verifyPhone(context: Context, phone: String, pwd: String, changeDevice: Int): Boolean {
        val data = JSONObject()
        data.put("phone", phone)
        data.put("pwd", pwd)
        data.put("changeDevice", changeDevice)
        val encryptPhone = PayHandleUtil.encrypt(data.toString())

        val call = createRetrofit(context, CommonData.API_SERVICE_DOMAIN_URL).create(ApiRequest::class.java).verifyPhone(encryptPhone)
        val response = call!!.execute()
        val responseData = response.body()
        try {
            if (response.isSuccessful && responseData != null) {
                // The body text is read once and parsed twice: with Gson for the code, and with
                // JSONObject to pass the raw "data" object on.
                val body = responseData.string()
                LogUtil.info(TAG, "verifyPhone onSuccess: response=$body")

                // 解析成自己的实体
                val verifyBean = Gson().fromJson<ResponseData<*>>(body, object : TypeToken<ResponseData<Any>>() {}.type)
                if (verifyBean != null) {
                    // Only code 1 counts as verified; its data, the account, is kept for the account screens.
                    if (verifyBean.code == 1) {
                        RidHelper.getInstance().saveUserInfo(context, JSONObject(body).optJSONObject("data"))
                    }
                    return verifyBean.code == 1
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Copies the VIP fields into BI parameters. A missing "da_membership_order", missing data or a
     * null body all reset the membership order to "". The purchased-VIP value is only set when
     * present, and a failed call changes neither.
     */
    class VipStatusCallback : Callback<ResponseData<JsonObject>> {
        override fun onResponse(call: Call<ResponseData<JsonObject>>, response: Response<ResponseData<JsonObject>>) {
            val dataBean = response.body()
            val data = dataBean?.data
            LogUtil.info(TAG, "getVipStatusFromServer onResponse: $data")
            if (data != null) {
                val order = data.get("da_membership_order")
                val purchasedVip = data.get("da_purchased_vip")
                if (purchasedVip != null) {
                    BiManager.setPurchasedVip(purchasedVip.asString)
                }
                if (order != null) {
                    BiManager.setMembershipOrder(order.asString)
                    return
                }
            }

            BiManager.setMembershipOrder("")
        }

        override fun onFailure(call: Call<ResponseData<JsonObject>>, t: Throwable) {
            Log.d(TAG, "getVipStatusFromServer onFailure: " + t.message)
        }
    }

    /**
     * Sends the frequency inputs as separate arguments instead of a bean. startTime travels with
     * the callback so the reply can log how long the request took.
     */
    fun pullAdAllFrequencyConfig(context: Context) {
        val startTime = System.currentTimeMillis()
        val retrofit = getRetrofit(context)
        val last3DayOpenCount = AdConfigUtil.getLast3DaysAppLaunchCount(context)
        val historyCount = AdConfigUtil.getHistoryAppLaunchCount(context)
        val mmOpenCount = AdConfigUtil.getMMAppLaunchCount(context)
        val otherOpenCount = AdConfigUtil.getOtherAppLaunchCount(context)
        val call = retrofit.create(ApiRequest::class.java).pullAdAllFrequency(
            "20251204",
            AppContextHolder.getFirstTime(context), DualaidApkInfoUser.getFirstApkVersion(context), DualaidApkInfoUser.getTouFangPlatFrom(context),
            ActiveDateTracker.getAppActiveDays(context),
            last3DayOpenCount, historyCount, mmOpenCount, otherOpenCount
        )
        Log.d(TAG, "pullAdAllFrequencyConfig: $call")
        call?.enqueue(AllFrequencyConfigCallback(startTime, context))
    }

    /**
     * Logs the latency, then stores the "show" object from data under
     * "check_new_user_for_ad_path".
     */
    class AllFrequencyConfigCallback(
        private val startTime: Long,
        private val context: Context,
    ) : Callback<ResponseData<JsonObject>> {

        override fun onResponse(call: Call<ResponseData<JsonObject>>, response: Response<ResponseData<JsonObject>>) {
            LogUtil.info(
                TAG, "pullAdAllFrequencyConfig: onResponse: diffTime = ${System.currentTimeMillis() - startTime}, " +
                        "${System.currentTimeMillis() - DualaidApkInfoUser.getFirstAgreePrivcyTime(context)}"
            )
            val body = response.body()
            LogUtil.info(TAG, "pullAdAllFrequencyConfig onResponse: ${body?.data}")

            try {
                // Gson renders a missing "show" as the text "null", which is not empty, so a reply
                // without it still replaces the stored value with "null".
                val showJson = Gson().toJson(body?.data?.get("show"))
                if (!TextUtils.isEmpty(showJson)) {
                    SpM.put(context, "app_info",
                        "check_new_user_for_ad_path", showJson)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(call: Call<ResponseData<JsonObject>>, t: Throwable) {
            Log.d(TAG, "pullAdAllFrequencyConfig onFailure: " + t.message)
        }

    }

    /**
     * adType is only logged; the request carries the JSON object alone, as text, to the statistics
     * host.
     */
    fun reportAdMediaInfo(context: Context, adType: String, jsonObject: JSONObject) {
        Log.d(TAG, "reportAdMediaInfo: adType = $adType, $jsonObject")
        try {
            val call = createRetrofit(context, CommonData.statisServerHostUrlSsl).create(ApiRequest::class.java)
                .reportMediaInfo(jsonObject.toString())
            call?.enqueue(MediaInfoCallback())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs the outcome only; nothing is stored or retried.
     */
    class MediaInfoCallback : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            Log.d(TAG, "reportAdMediaInfo: onResponse: " + response.code() + " " + response.message() + ", " + response.body()?.toString())
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Log.e(TAG, "reportAdMediaInfo: onFailure: " + t.message)
        }
    }

    /**
     * Uses the API_SERVICE_DOMAIN_URL host, and VipStatusCallback applies the reply to BI
     * parameters.
     */
    fun getVipStatusFromServer(context: Context) {
        val call = createRetrofit(context, CommonData.API_SERVICE_DOMAIN_URL).create(ApiRequest::class.java).getVipStatus()
        Log.d(TAG, "getVipStatusFromServer: $call")
        call?.enqueue(VipStatusCallback())
    }

    /**
     * Set when an active report starts and cleared when it ends, so a second call during a report
     * returns early. It lives only in memory, so a new process starts with it off.
     */
    private var clientActiveRunning = false
    /**
     * SpM keys for the date and time of the last report attempt, read and written only by
     * postClientActiveWithFirstFlag.
     */
    private val CLIENT_REPORT_DATE = "client_report_date"
    private val CLIENT_REPORT_TIME = "client_report_time"

    @JvmStatic
    fun postClientActive(context: Context, isColdActivie: Boolean) {
        postClientActiveWithFirstFlag(context, isColdActivie, false)
    }

    /**
     * Reports app activity at most roughly every 3 hours. A report goes out on a cold start, on a
     * new calendar day, when more than 3 hours (10,800,000 ms) have passed since the saved time,
     * or when the user id has changed. Example: last report at 09:00; a warm start at 11:00 is
     * skipped, and one at 12:30 sends. An empty nUserId skips the report entirely.
     */
    @Synchronized
    fun postClientActiveWithFirstFlag(context: Context, isColdActivie: Boolean, changeNUserId: Boolean) {
        if (clientActiveRunning) {
            Log.e(TAG, "postClientActive: ing")
            return
        }
        val userId = NUserHelper.getNUserId(context)
        if (TextUtils.isEmpty(userId)) {
            LogUtil.info(TAG, "postClientActive: nUserId is empty")
            return
        }
        val curTime = System.currentTimeMillis()
        val curDate = DateUtil.formatDate(curTime)
        val saveDate = SpM.get(context, "app_info", CLIENT_REPORT_DATE, "")
        val saveTime = SpM.get(context, "app_info", CLIENT_REPORT_TIME, 0L)

        LogUtil.info(
            TAG, "postClientActive: $curDate, $saveDate, $curTime, $saveTime, $isColdActivie, $userId, $changeNUserId"
        )
        if (isColdActivie || curDate != saveDate || abs(curTime - saveTime) > 3 * 60 * 60 * 1000 || changeNUserId) {
            clientActiveRunning = true
            // The BI event is fired before the request, so it counts attempts; failures add a
            // separate "_fail" event below.
            BiReport.getBuilder()
                .putKey("da_ad_start_mode", if (isColdActivie) "冷启动" else "热启动")
                .putKey("da_first_nuserid", changeNUserId)
                .apply("da_ui_app_activie")

            // The blocking request runs on ThreadUtil, so this method returns at once and releases
            // the lock while clientActiveRunning stays true.
            ThreadUtil.execute {

                var result = false
                try {
                    val call = createRetrofit(context, CommonData.rdServerHostUrlSsl).create(ApiRequest::class.java).reportClientActive()
                    LogUtil.info(TAG, "postClientActive: $call")
                    if (call != null) {
                        val response = call.execute()
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            result = true
                            // On success, today's date and the exact request time are saved, which
                            // starts a full 3-hour wait.
                            clientActiveRunning = false
                            SpM.put(context, "app_info", CLIENT_REPORT_DATE, curDate)
                            SpM.put(context, "app_info", CLIENT_REPORT_TIME, curTime)
                            LogUtil.info(TAG, "postClientActive: " + body.string())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Covers a null call, a non-2xx response, a missing body and any exception. The
                // flag is cleared so later calls can run again.
                if (!result) {
                    clientActiveRunning = false
                    BiReport.getBuilder()
                        .putKey("da_ad_start_mode", if (isColdActivie) "冷启动" else "热启动")
                        .putKey("da_first_nuserid", changeNUserId)
                        .apply("da_ui_app_activie_fail")

                    SpM.put(context, "app_info", CLIENT_REPORT_DATE, curDate)
                    // Backdating by 2 hours lets the 3-hour rule fire about 1 hour after a
                    // failure. Example: a failure at 10:00 saves 08:00, so a warm start after
                    // 11:00 retries. The date is saved as today, so a new-day check does not retry
                    // sooner.
                    SpM.put(context, "app_info", CLIENT_REPORT_TIME, curTime - 2 * 60 * 60 * 1000)
                }
            }

        }
    }
}
