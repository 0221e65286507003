/*
 * Builds and sends analytics events. A BiReport wraps an optional JSON string whose parsed object
 * is created lazily, and apply mutates that object before passing it to AppLog.onEventV3. The
 * companion holds settings shared by every instance: consent, the push-launch flag, the
 * supported-price list and the AdConfigChecker used for foreground and availability fields. These
 * settings must be in place before apply runs to take effect. Several builders, the putKey setters
 * and the view and dialog helpers are native.
 */
package com.example.bytedancebi

import android.text.TextUtils
import android.util.Log
import com.bytedance.applog.AppLog
import com.example.bytedancebi.ad.AdParamsProvider
import com.example.bytedancebi.ad.AdPlatNameProvider
import com.example.bytedancebi.ad.AdConfigChecker
import com.elnovan.wxdk.settings.AppContextHolder as ContextHolder
import com.elnovan.wxdk.util.LogUtil
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class BiReport {
    companion object {
        private const val TAG = "BiReport"
        @JvmField
        var launchFromOther: Boolean = false
        /**
         * When the list is non-empty, apply keeps da_ad_price only for ad types in it; an empty
         * list means no filtering. The caller's list is stored by reference, so the caller's later
         * changes show up here.
         */
        private var supportPriceList = ArrayList<String>()

        private var agreePrivcy: Boolean? = null
        /**
         * Null means unknown. apply adds the push launch source only when this is true.
         */
        private var isFromPush: Boolean? = null
        private var uiCallBack: AdConfigChecker? = null
        private var commonParamsProvider: AdParamsProvider? = null
        private var adConfigCallBack: AdPlatNameProvider? = null
        private var adParamsCallBack: AdParamsProvider? = null
        private var sAdPlatNames: Map<Int, String>? = null


        @JvmStatic
        external fun builder():BiReport

        @JvmStatic
        external fun builder(json: String):BiReport

        /**
         * create, getInstance, instance and getBuilder each return a fresh empty BiReport; no
         * instance is shared.
         */
        @JvmStatic
        fun create():BiReport {
            return BiReport()
        }

        @JvmStatic
        fun getInstance() = create()

        @JvmStatic
        fun instance() = create()

        @JvmStatic
        fun getBuilder() = create()

        /**
         * Stores the checker in uiCallBack, the same field that setUiCallBack writes.
         */
        fun init(checker: AdConfigChecker) = setUiCallBack(checker)

        fun setCommonParamsProvider(provider: AdParamsProvider) {
            commonParamsProvider = provider
        }

        /**
         * Returns null when no provider is set; BiManager turns that into an empty map.
         */
        fun getCommonParams(): Map<*, *>? = commonParamsProvider?.getParams()

        fun addParamsProvider(provider: AdParamsProvider) = setAdParamsCallBack(provider)

        @JvmStatic
        fun createFromJson(json: String?):BiReport {
            // A null json gives an empty JSONObject on first use. Malformed JSON throws
            // JSONException the first time jsonObject is read, which in apply happens only after
            // the consent check.
            return BiReport().apply { this.json = json }
        }

        @JvmStatic
        external fun setFromPush(fromPush: Boolean)

        @JvmStatic
        external fun setAgreePrivcy(agreePrivcy: Boolean)

        fun setSupportPriceList(list: ArrayList<String>) {
            supportPriceList = list
        }

        fun setAgreePrivcyValue(agreePrivcy: Boolean?) {
            this.agreePrivcy = agreePrivcy
        }

        fun getAgreePrivcy(): Boolean? {
            return this.agreePrivcy
        }

        @JvmStatic
        fun setAgreePrivcy2(agreePrivcy: Boolean) {
            setAgreePrivcyValue(agreePrivcy)
            Log.d(TAG, "setAgreePrivcy: ${getAgreePrivcy()}")
        }

        fun setUiCallBack(uiCallBack: AdConfigChecker) {
            Log.d(TAG, "setUICallBack: ")
            this.uiCallBack = uiCallBack
        }

        fun getUiCallBack(): AdConfigChecker? {
            return uiCallBack
        }

        fun setAdConfigCallBack(uiCallBack: AdPlatNameProvider) {
            Log.d(TAG, "setAdConfigCallBack: ")
            adConfigCallBack = uiCallBack
        }

        /**
         * Both this method and addParamsProvider write adParamsCallBack, which is separate from
         * the commonParamsProvider read by getCommonParams.
         */
        fun setAdParamsCallBack(callBack: AdParamsProvider) {
            Log.d(TAG, "setAdConfigCallBack: ")
            adParamsCallBack = callBack
        }

        fun setIsFromPush(fromPush: Boolean?) {
            isFromPush = fromPush
        }

        @JvmStatic
        fun setFromPush2(fromPush: Boolean) {
            setIsFromPush(fromPush)
        }
    }

    var json: String? = null

    /**
     * The object is parsed once and cached, so changes to json after the first access are not
     * seen. apply mutates this same object, so a second apply re-sends the already enriched
     * params.
     */
    val jsonObject:JSONObject by lazy {
        if (json == null) {
            return@lazy JSONObject()
        }
        return@lazy JSONObject(json!!)
    }

    external fun applyActive()

    /**
     * Enriches the event's params according to key and sends it through AppLog.onEventV3. Consent
     * must be recorded as true; null or false drops the event.
     */
    fun apply(key: String) {
        if (agreePrivcy != true) {
            Log.e(TAG, "apply: not agreePrivcy, key = $key, biHasInit = ${BiManager.hasInit()}")
            return
        }

        // For example, with the list ["a"], an event whose da_ad_type_new is "b" loses da_ad_price
        // before it is sent.
        if (supportPriceList.isNotEmpty()) {
            val type = jsonObject.optString("da_ad_type_new")
            if (!supportPriceList.contains(type)) {
                jsonObject.remove("da_ad_price")
            }
        }

        //广告展示、点击事件补充广告相关参数
        if (TextUtils.equals(key, "da_ad_event_show") || TextUtils.equals(key, "da_ad_event_click")) {
            // da_ad_pull_status takes precedence over da_pull_status. The installed package list
            // is attached only when the chosen value is among AdStatusRegistry's pull statuses.
            val isReportPullStatus = if (jsonObject.has("da_ad_pull_status")) {
                AdStatusRegistry.instance.getPullStatuses().contains(jsonObject.optString("da_ad_pull_status"))
            } else if (jsonObject.has("da_pull_status")) {
                AdStatusRegistry.instance.getPullStatuses().contains(jsonObject.optString("da_pull_status"))
            } else {
                false
            }
            if (isReportPullStatus) {

                val pkgs = com.android.apps.InstalledPackages.getPackageList(ContextHolder.getContext())
                // A null or empty package list leaves da_pkgs unset.
                if (pkgs != null && pkgs.length() > 0) {
                    jsonObject.put("da_pkgs", pkgs)
                }
            }

            if (jsonObject.has("da_ad_type_new") && TextUtils.equals(jsonObject.optString("da_ad_type_new"), "插屏广告") &&
                jsonObject.has("da_ad_position_new") && TextUtils.equals(jsonObject.optString("da_ad_position_new"), "切换应用")) {
                // An existing da_ad_main_is_foreground value is kept. Without a uiCallBack, the
                // field stays absent.
                if (!jsonObject.has("da_ad_main_is_foreground")) {
                    uiCallBack?.let {
                        jsonObject.put("da_ad_main_is_foreground", it.isEnabled())
                    }
                }
            }
            appendAdPlatName()
            appendAdServerParams()
        } else if (TextUtils.equals(key, "da_launch_app") || TextUtils.equals(key, "da_click_app_launch")) {
            // The launch source is set to push only when isFromPush is true and the caller has not
            // already supplied da_launch_from.
            isFromPush?.let {
                if (!jsonObject.has("da_launch_from") && (isFromPush as Boolean)) {
                    jsonObject.put("da_launch_from", "push")
                }
            }
        }

        //广告平台为 131 或 132 时，上报的广告单价强制为0
        if (jsonObject.has("da_ad_price") && jsonObject.has("da_ad_plat")) {
            // The check reads both fields with optInt, so a fractional price such as 0.5 reads as
            // 0 and is not reset.
            val adPlatName = jsonObject.optInt("da_ad_plat")
            val price = jsonObject.optInt("da_ad_price")
            if (price > 0 && (adPlatName == 131 || adPlatName == 132)) {
                jsonObject.put("da_ad_price", 0)
            }
        }

        try {
            //手机本地时间戳
            jsonObject.put("da_local_time_ms", System.currentTimeMillis())
            //手机本地日期时间
            val date = Date()
            // A new formatter is built on each call, using the device's default time zone and
            // locale, so no formatter instance is shared between threads.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            jsonObject.put("da_local_time_date", sdf.format(date))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        uiCallBack?.let {
            // This runs on every apply, even for non-ad events, and overwrites any value the
            // caller put under this key.
            jsonObject.put("da_is_wls_true2", if (it.isAvailable(ContextHolder.getContext())) "是" else "否")
        }

        val proxyKey = key
            LogUtil.d(TAG,
                "apply: key: $proxyKey : $jsonObject," +
                        " biHasInit = ${BiManager.hasInit()}"
            )
        if (jsonObject.length() == 0) {
            Log.d(TAG, "apply: jsonObject is empty")
            AppLog.onEventV3(proxyKey)
        } else {
            AppLog.onEventV3(proxyKey, jsonObject)
        }
    }

    /**
     * Unlike apply, this method sends no params and does not check consent; applyWxloseSo below
     * behaves the same way.
     */
    fun applyNewUser() {
        val key = "da_app_new_user"
        LogUtil.d(TAG, "applyNewUser: biHasInit = ${BiManager.hasInit()}")
        AppLog.onEventV3(key)
    }

    fun applyWxloseSo() {
        val key = "da_wx_lose_so"
        Log.d(TAG, "applyWxloseSo: ")
        AppLog.onEventV3(key)
    }

    external fun putKey(key: String, eventVal: Boolean): BiReport
    external fun putKey(key: String, eventVal: Int): BiReport
    external fun putKey(key: String, eventVal: Long): BiReport
    external fun putKey(key: String, eventVal: Float): BiReport
    external fun putKey(key: String, eventVal: String?): BiReport
    external fun putKey(key: String, eventVal: JSONArray?): BiReport

    external fun exposureView(
        eventKey: String,
        viewName: String
    )


    external fun exposureView(
        eventKey: String,
        viewName: String,
        position: String
    )

    external fun exposureView(
        eventKey: String,
        viewName: String,
        adTitle: String,
        position: String
    )

    external fun clickView(
        eventKey: String,
        viewName: String
    )

    external fun clickView(
        eventKey: String,
        viewName: String,
        position: String
    )

    external fun clickView(
        eventKey: String,
        viewName: String,
        position: String,
        uid: String
    )

    external fun exposureDialog(
        eventKey: String,
        dialogName: String
    )

    external fun clickDialogBtn(
        eventKey: String,
        dialogName: String,
        viewName: String
    )

    /**
     * apply calls these native helpers only for ad show and click events, after the pull-status
     * and foreground fields are set.
     */
    private external fun appendAdPlatName()

    private external fun appendAdServerParams()
}
