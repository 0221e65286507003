/*
 * Keeps ad bookkeeping for the whole process in one singleton. Per ad type string it holds tags
 * and strategy types, load times, status and statistics beans, show flags, and splash click types
 * and times. It decides whether a banner may be requested, sending a start BI event and then one
 * outcome event. It also turns numeric codes for positions, types, pages and platforms into labels
 * and config keys. The KA click counter is mirrored through SpM so it survives restarts, and it is
 * cleared once the configured interval has passed since the first click. The members near the end
 * and CacheKeys mostly forward to the earlier methods under other names.
 */
package com.android.app.content.avds.adcontrol

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.cache.AdShowPolicy
import com.android.app.content.avds.bean.AdStatusBean
import com.android.app.content.avds.config.AdConfigUtil2
import com.android.app.content.avds.config.AdTagBean
import com.android.app.content.avds.splash.SplashManager
import com.android.config.AdConfigChecker
import com.example.bytedancebi.BiReport
import com.elnovan.wxdk.settings.ActivityCheck
import com.elnovan.wxdk.ad.banner.InsertAdController
import com.elnovan.wxdk.ad.banner.InsertAdStatistic
import com.elnovan.wxdk.ad.banner.ShareUtil2
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.pay.alipay.PU
import com.elnovan.wxdk.util.LogUtil
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

object AdControlManager {
    private var callback: InsertAdController?=null
    /**
     * In-memory KA click count. A value of 0 also means "not loaded yet", so isKAAdClick reloads
     * it from SpM whenever it is 0.
     */
    private var kaAdClickCount=0
    private var lastCheckTime: Long=0
    /**
     * Runs once on the next click counted by addKaAdClick, and is cleared right after it runs.
     */
    private var pendingClickAction: Runnable?=null
    private val TAG="AdControlManager"

    /**
     * The same value is read through adStatus2 and getRequestPath and written through adStatus2
     * and setAdStatus, so all four share it.
     */
    private var adStatus=0 // 广告状态


    var adStatus2: Int
        get() = adStatus
        set(adStatus) {
            this.adStatus=adStatus
        }

    /**
     * Returns false for VIP, paid or ad-free users, or when ShareUtil2.checkOldMan(context, 7) is
     * false, and true otherwise. The refresh-mode label comes from adPage via getAdPageName.
     */
    fun checkBannerAdAllowed(
        context: Context,
        adPage: Int
    ): Boolean {

        // The start event is sent before any check, so every call produces exactly two
        // da_ad_event_show events.
        BiReport.create().putKey("da_ad_position_new", "主界面")
            .putKey("da_ad_type_new", "Banner广告")
            .putKey("da_ad_pull_status", "频控判断开始")
            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
            .putKey("da_ad_refresh_mode", getAdPageName(adPage)).apply("da_ad_event_show")

        // Membership checks run first, so a VIP user who is also new is reported with the VIP
        // reason, not the new-user one.
        if (ActivityCheck.isVip(context) || PU.isPaidUser(context) ||
            ActivityCheck.isAdFreeUser(context)
        ) {
            BiReport.create().putKey("da_ad_position_new", "主界面")
                .putKey("da_ad_type_new", "Banner广告")
                .putKey("da_ad_pull_status", "频控不满足")
                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                .putKey("da_ad_time_not_ok_reason", "VIP用户")
                .putKey("da_ad_refresh_mode", getAdPageName(adPage)).apply("da_ad_event_show")
            return false
        }
        if (!ShareUtil2.checkOldMan(context, 7)) {
            // 新用户
            BiReport.create().putKey("da_ad_position_new", "主界面")
                .putKey("da_ad_type_new", "Banner广告")
                .putKey("da_ad_pull_status", "频控不满足")
                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                .putKey("da_ad_time_not_ok_reason", "新用户")
                .putKey("da_ad_refresh_mode", getAdPageName(adPage)).apply("da_ad_event_show")
            return false
        }
        BiReport.create().putKey("da_ad_position_new", "主界面")
            .putKey("da_ad_type_new", "Banner广告")
            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
            .putKey("da_ad_pull_status", "频控满足")
            .putKey("da_ad_refresh_mode", getAdPageName(adPage))
            .apply("da_ad_event_show")
        return true
    }

    /**
     * Codes 1 to 9 map to labels and anything else maps to "other". Code 6 depends on
     * AdShowPolicy.isSplashAllowed() at call time: it gives the plain switch label when splash is
     * allowed and the cache label otherwise.
     */
    fun getPositionName(adPosition: Int): String {
        var pos="other"
        when (adPosition) {
            1 -> pos="主界面"
            2 -> pos="应用"
            3 -> pos="快捷方式"
            4 -> pos="HOME"
            5 -> pos="切换应用"
            6 -> if (!AdShowPolicy.isSplashAllowed()) {
                pos="切换应用缓存"
            } else {
                pos="切换应用"
            }
            7 -> pos="高价缓存池"
            8 -> pos="通知栏"
            9 -> pos="无摇一摇"
        }
        return pos
    }

    /**
     * 按广告类型保存广告标签和策略类型
     */
    private val adTagBeans: MutableMap<String, AdTagBean> =
        LinkedHashMap()

    /**
     * 保存广告SDK加载时间
     */
    private val adLoadTimes =
        LinkedHashMap<String, Long>()

    /**
     * 保存广告的基本请求状态参数
     */
    private val adBeans: MutableMap<String, AdStatusBean> =
        LinkedHashMap()

    /**
     * 保存统计参数
     */
    private val insertStaticBeans: MutableMap<String, InsertAdStatistic> =
        LinkedHashMap()

    /**
     * 保存一些广告标志
     */
    private val adFlags =
        LinkedHashMap<String, Boolean>()

    /**
     * When the type is already present, the existing bean is updated in place, so anyone holding
     * that bean sees the change; otherwise a new bean is inserted.
     */
    @Synchronized
    fun setAdTagBean(
        adType: String,
        adTag: String,
        strategyType: String
    ) {
        if (adTagBeans.containsKey(adType)) {
            val tagBean: AdTagBean? =
                adTagBeans[adType]
            tagBean!!.adTag=adTag
            tagBean.strategyType=strategyType
        } else {
            val tagBean=AdTagBean()
            tagBean.adTag=adTag
            tagBean.strategyType=strategyType
            adTagBeans[adType]=tagBean
        }
        LogUtil.log(
            TAG,
            "setAdTagBean: $adType, $adTag, $strategyType"
        )
    }

    /**
     * Returns null when setAdTagBean was never called for this type. getAdTypeId and
     * CacheKeys.getStrategyType both end up here.
     */
    fun getAdStrategyType(adType: String): String? {
        val tagBean: AdTagBean? = adTagBeans[adType]
        LogUtil.log(
            TAG,
            "getAdTagBean: " + adType + ", " + tagBean?.adTag + ", " + tagBean?.strategyType
        )
        return tagBean?.strategyType
    }

    fun recordAdLoadTime(adType: String) {
        adLoadTimes[adType]=System.currentTimeMillis();
    }

    /**
     * A type that was never recorded reads as 0.
     */
    fun getAdLoadTime(adType: String): Long {
        val time: Long? =
            adLoadTimes[adType]
        return if (time == null) 0 else time
    }

    /**
     * The difference is made absolute with abs, so the result is never negative even if the clock
     * was set back. If the type was never recorded, the load time is 0 and the result is the
     * current epoch millis.
     */
    fun getAdDiffLoadTime(adType: String): Long {
        val time= abs(System.currentTimeMillis() - getAdLoadTime(adType))
        LogUtil.log(
            TAG,
            "getAdDiffLoadTime: $adType, $time"
        )
        return time
    }

    /**
     * Replaces any existing bean, so the earlier status for this type is dropped.
     */
    fun createAdBean(adType: String) {
        adBeans[adType]=AdStatusBean()
    }

    fun getAdBean(adType: String): AdStatusBean? {
        return adBeans[adType]
    }

    /**
     * Replaces any existing statistic for the type with a fresh one.
     */
    fun createInsertStaticBean(adType: String) {
        insertStaticBeans[adType]=InsertAdStatistic()
        LogUtil.log(
            TAG,
            "setInsertStaticMap: " + adType + " =>>> " + insertStaticBeans[adType]
        )
    }

    fun getInsertStaticBean(adType: String): InsertAdStatistic? {
        val statistic=insertStaticBeans[adType]
        LogUtil.log(
            TAG,
            "getInsertStaticMap: $adType =>>> $statistic"
        )
        return statistic
    }

    fun setAdFlag(adType: String, isShow: Boolean) {
        adFlags[adType]=isShow
    }

    /**
     * Entries that are missing read as false.
     */
    fun getAdFlag(adType: String): Boolean {
        val show=adFlags[adType]
        return if (show == null) false else show
    }

    /**
     * setSplashClickType keeps these two maps in step: a type's time is 0 when its click type is
     * "无" and the set moment otherwise.
     */
    private val splashClickTypes =
        LinkedHashMap<String, String>()
    private val splashClickTimes =
        LinkedHashMap<String, Long>()

    /**
     * A write is accepted only when the new type or the stored type is "无", and a missing entry
     * also reads as "无". So the first real type sticks until "无" is written. For example: set "A"
     * → stored, time now; set "B" → ignored; set "无" → reset, time 0; set "B" → accepted.
     */
    fun setSplashClickType(adType: String, clickType: String) {
        val clickType2 =
            getSplashClickType(adType)
        Log.d(
            TAG,
            "setSplasClickTypehMap: adType=$adType, clickType=$clickType, lastClickType=$clickType2"
        )

        if (TextUtils.equals(clickType, "无") ||
            TextUtils.equals(clickType2, "无")
        ) {
            splashClickTypes[adType]=clickType
            if (clickType == "无") {
                splashClickTimes[adType]=0L
            } else {
                splashClickTimes[adType]=System.currentTimeMillis()
            }
            Log.d(
                TAG,
                "setSplasClickTypehMap: adType=$adType, clickType=$clickType, time=" + splashClickTimes[adType]
            )
        }
    }

    /**
     * A type with no entry reads as "无".
     */
    fun getSplashClickType(adType: String): String {
        if (splashClickTypes[adType] != null) {
            return splashClickTypes[adType]!!
        }
        return "无"
    }

    /**
     * Returns 0 when no time is stored and also after a reset to "无". Otherwise it returns the
     * milliseconds since the accepted type was set, e.g. set 1500 ms ago → 1500.
     */
    fun getSplashClickTime(adType: String): Long {
        var time=splashClickTimes[adType]
        if (time == null) {
            time=0L;
        }
        if (time == 0L) {
            return 0
        }
        return abs(System.currentTimeMillis() - time)
    }

    /**
     * Returns -1 for null or when toString does not parse as an Int, e.g. "12" → 12 and "1.5" →
     * -1. A real input of -1 therefore returns the same value as a failure.
     */
    fun parseIntSafe(obj: Any?): Int {
        if (obj != null) {
            try {
                return obj.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return -1
    }

    /**
     * Comma-separated platform codes, loaded lazily on the first check and then cached. A later
     * config change shows up only after readCanUploadAdPlatFromSp is called again.
     */
    private var canUploadAdPlat: String?=null
    /**
     * Each comma-separated piece is compared as text with adPlat, e.g. "8,15" with adPlat 15 →
     * true. Pieces are not trimmed, so "8, 15" does not match 15.
     */
    fun checkCanUploadAdError(
        context: Context, adPlat: Int
    ): Boolean {
        if (canUploadAdPlat == null) {
            readCanUploadAdPlatFromSp(context)
        }
        if (canUploadAdPlat != null) {
            val arr=
                canUploadAdPlat!!.split(",")
            for (plat in arr) {
                if (TextUtils.equals(plat, adPlat.toString())) {
                    LogUtil.log(
                        TAG,
                        "checkCanUploadAdError: can upload ad error for $adPlat"
                    )
                    return true
                }
            }
        }
        return false
    }

    fun readCanUploadAdPlatFromSp(context: Context) {
        canUploadAdPlat=
            AdConfigUtil2.getStringConf(context, "upload_ad_error_plat", "")
        LogUtil.log(
            TAG,
            "readCanUploadAdPlatFromSp: $canUploadAdPlat"
        )
    }

    fun setCallback(callback: InsertAdController?) {
        this.callback=callback
    }

    fun getCallback(): InsertAdController? {
        return callback
    }

    fun setKaAdClickCount(count: Int) {
        kaAdClickCount=count
    }

    fun setPendingClickAction(run: Runnable?) {
        pendingClickAction=run
    }

    /**
     * Does nothing when KA is disabled. The first-click time is stored only while the count is 0,
     * which starts the reset window that isKAAdClick checks. The count is then incremented and
     * persisted, and any pending action runs once.
     */
    fun addKaAdClick(context: Context) {
        if (AdConfigChecker.isKaEnabled()) {
            if (kaAdClickCount == 0) {
                SpM.put(
                    context, "adConfig", "ka_first_click_time",
                    System.currentTimeMillis()
                )
            }
            kaAdClickCount++
            SpM.put(
                context, "adConfig", "ka_ad_click_count",
                kaAdClickCount
            )
            Log.d(TAG, "isKAAdClick addClick: $kaAdClickCount")
            if (pendingClickAction != null) {
                pendingClickAction!!.run()
                pendingClickAction=null
            }
        }
    }

    // 是否有KA广告点击
    fun isKAAdClick(context: Context): Boolean {

        // Loads the count from SpM when memory holds 0, then clears memory and storage once more
        // than no_shake_reset_interval seconds (default 300) have passed since the first click.
        // For example, a first click 400 s ago → reset → false. A stored first-click time of 0
        // always counts as expired. With KA disabled, this returns the in-memory count as it
        // stands.
        if (AdConfigChecker.isKaEnabled()) {
            val clickTime= SpM.get(
                context, "adConfig", "ka_first_click_time", 0L
            )
            Log.d(
                TAG,
                "1isKAAdClick: $kaAdClickCount, $clickTime"
            )
            if (kaAdClickCount == 0) {
                kaAdClickCount=
                    SpM.get(context, "adConfig", "ka_ad_click_count", 0)
                Log.d(TAG, "2isKAAdClick: $kaAdClickCount")
            }
            // The interval is in seconds; multiplying by 1000L keeps the product in Long.
            val interval= AdConfigUtil2.getIntConf(
                context, "no_shake_reset_interval", 300
            )
            // 超过重置间隔（秒）后清零点击次数
            if (System.currentTimeMillis() - clickTime > interval * 1000L) {
                kaAdClickCount=0
                SpM.put(
                    context, "adConfig",
                    "ka_first_click_time", 0L
                )
                SpM.put(
                    context, "adConfig",
                    "ka_ad_click_count", kaAdClickCount
                )
            }
        }
        Log.d(
            TAG,
            "isKAAdClick: clickCount=$kaAdClickCount"
        )
        return kaAdClickCount > 0
    }

    /**
     * Empty config returns false. Ids match only as exact, untrimmed text against the
     * comma-separated list.
     */
    fun checkIsSpecificIdForLowValue(
        context: Context,
        adId: String
    ): Boolean {
        val specificIds =
            AdConfigUtil2.getStringConf(
                context,
                "specific_id_for_low_value",
                ""
            )
        if (specificIds.isNotEmpty()) {
            val arr=
                specificIds.split(",")
            Log.d(
                TAG,
                "checkIsSpecificIdForLowValue: " + arr + ", " + adId
            )
            for (id in arr) {
                if (TextUtils.equals(id, adId)) {
                    LogUtil.log(
                        TAG,
                        "checkIsSpecificIdForLowValue: $adId"
                    )
                    return true
                }
            }
        }
        return false
    }

    fun setLastCheckTime() {
        lastCheckTime=System.currentTimeMillis()
    }

    /**
     * Returns 0 until setLastCheckTime has been called.
     */
    fun getLastCheckTime(): Long {
        return lastCheckTime
    }

    /**
     * Type 1, 2 or 4 gives the key prefix, and any other type returns 0 at once. Positions 1 to 5
     * add a suffix and anything else adds "_". The key is then looked up in the stored JSON, or in
     * the built-in JSON when the stored one is empty. For example, type 2 at position 5 →
     * "insert_switch" → 13500; type 1 at position 2 → "banner_app" is absent, so optInt gives 0.
     */
    fun getAdPriceLimit(
        context: Context, adType: Int, adPosition: Int
    ): Int {
        var key=""
        when (adType) {
            1 -> key="banner"
            2 -> key="insert"
            4 -> key="splash"
            else -> return 0
        }
        when (adPosition) {
            1 -> key+="_main"
            2 -> key+="_app"
            3 -> key+="_short"
            4 -> key+="_home"
            5 -> key+="_switch"
            else -> key+="_"
        }
        var priceStr=
            SpM.get(
                context,
                "app_info",
                "check_ad_price_limit",
                ""
            )
        LogUtil.log(
            TAG,
            "getAdPriceLimit: $key, $priceStr"
        )
        if (TextUtils.isEmpty(priceStr)) {
            priceStr=
                "{\"splash_main\":22500,\"splash_app\":22500,\"splash_short\":22500,\"splash_home\":22500,\"insert_main\":13500,\"insert_app\":13500,\"insert_short\":13500,\"insert_home\":13500,\"insert_switch\":13500,\"banner_main\":2700}"
            LogUtil.log(
                TAG,
                "empty getAdPriceLimit: $priceStr"
            )
        }
        // Stored JSON that cannot be parsed is not replaced by the built-in JSON; the method falls
        // through to 0.
        try {
            val json= JSONObject(priceStr);
            return json.optInt(key)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Returns a name only when the loaded platform differs from the shown one and is one of six
     * known codes; otherwise it returns null.
     */
    fun getAdChannelName(adPlatForShown: Int, adPlatForLoaded: Int): String? {
        if (adPlatForShown != adPlatForLoaded) {
            when (adPlatForLoaded) {
                8 -> return "优量汇"
                15 -> return "穿山甲"
                22 -> return "百度"
                28 -> return "快手"
                66 -> return "Topon"
                72 -> return "京准通"
            }
        }
        return null
    }

    /**
     * Uses the same codes as getAdTypeKey. Codes 1, 2 and 4 line up with getAdPriceLimit's key
     * prefixes, while 9 has no price key there.
     */
    fun getAdTypeName(adType: Int): String {
        var typeStr="other"
        when (adType) {
            1 -> typeStr="Banner广告"
            2 -> typeStr="插屏广告"
            4 -> typeStr="开屏广告"
            9 -> typeStr="激励视频广告"
        }
        return typeStr
    }

    fun getAdTypeKey(adType: Int): String {
        var typeStr="other"
        when (adType) {
            1 -> typeStr="banner"
            2 -> typeStr="insert"
            4 -> typeStr="splash"
            9 -> typeStr="video"
        }
        return typeStr
    }

    /**
     * Only 1 to 3 have labels; any other value, including 0, gives "other".
     */
    fun getAdPageName(adPage: Int): String {
        var pageStr="other"
        when (adPage) {
            1 -> pageStr="进入主界面"
            2 -> pageStr="Home返回"
            3 -> pageStr="页面切换"
        }
        return pageStr
    }

    /** The banner request path (refresh mode) of the current load. */
    fun getRequestPath(): Int = adStatus

    fun setAdStatus(status: Int) {
        adStatus = status
    }

    /**
     * Returns the strategy type, not the tag.
     */
    fun getAdTypeId(adType: String): String? = getAdStrategyType(adType)

    fun shouldReportLoadError(context: Context, adPlat: Int): Boolean = checkCanUploadAdError(context, adPlat)

    /** The cache index an ad of this type and tag index is taken from. */
    fun getAdChannelName(context: Context, adType: Int, tagIndex: Int): Int = tagIndex

    /**
     * This member and the aliases below pass their arguments unchanged to the methods above.
     */
    fun positionName(position: Int): String = getPositionName(position)

    fun adTypeName(adType: Int): String = getAdTypeName(adType)

    fun isLowValueOrderAd(context: Context, adId: String): Boolean = checkIsSpecificIdForLowValue(context, adId)

    /**
     * Returns the generic flag set by setAdFlag for any type string, not only splash types.
     */
    fun hasSplashAd(adType: String): Boolean = getAdFlag(adType)

    fun getSplashDismissType(adType: String): String = getSplashClickType(adType)

    fun getSplashDiffTime(adType: String): Long = getSplashClickTime(adType)

    /** The names under the keys the banner statistics use. */
    object CacheKeys {
        // @JvmStatic lets Java callers call these as static methods on CacheKeys.
        @JvmStatic
        fun getTypeName(adType: Int): String = getAdTypeName(adType)

        @JvmStatic
        fun getStrategyType(adType: String): String? = getAdStrategyType(adType)

        @JvmStatic
        fun getPositionName(position: Int): String = AdControlManager.getPositionName(position)

        @JvmStatic
        fun getRefreshModeName(mode: Int): String = getAdPageName(mode)

        // Returns the shared adStatus value set by setAdStatus or adStatus2.
        @JvmStatic
        fun getRefreshMode(): Int = getRequestPath()

        @JvmStatic
        fun getPlatSubName(adPlat: Int, subPlat: Int): String? = getAdChannelName(adPlat, subPlat)
    }
}
