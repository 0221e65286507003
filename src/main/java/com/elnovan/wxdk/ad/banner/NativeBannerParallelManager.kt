/*
 * Runs one banner ad round and picks the ad to show from three sources: SDK candidates, realtime
 * API candidates and cached second-price beans. getParallelNativeAd clears the per-round flags and
 * starts initSocketClient on a background thread. The socket callbacks post to the UI thread,
 * where loadSdkAd drives the SDK strategy. checkAdResult decides only after the SDK side has
 * finished and either the API list has arrived or the pull has timed out, and it decides once per
 * round. The winner is kept in bestBannerAd and bestParallelAdBean, which onResume2, onStop and
 * reset also act on, and every stage is reported through BiReport.
 */
package com.elnovan.wxdk.ad.banner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.ViewGroup
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AvdsFactory
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.NativeAvd
import com.android.app.content.avds.NativeAvdChild
import com.android.app.content.avds.adcontrol.AdControlManager
import com.android.app.content.avds.cache.AdShowPolicy
import com.android.app.content.avds.cache.BannerAdCacheManager
import com.android.app.content.avds.banner.BannerCallBack
import com.android.app.content.avds.banner.BannerStrategyPlus as BannerParallelStrategyPlus2
import com.android.app.content.avds.banner.view.ViewPollingLayout
import com.android.app.content.avds.config.AdConfigCache
import com.android.app.content.avds.config.AdPositionHelper
import com.android.app.content.avds.config.AdSocketClient
import com.android.app.content.avds.splash.SplashManager
import com.android.app.content.avds.strategy.BaseBannerStrategy
import com.android.app.content.avds.test.BannerAdTestReport
import com.android.config.AdConfigChecker
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.AppInfoUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.splash.bean.ParallelAdTimeBean
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.settings.AppContextHolder
import com.elnovan.wxdk.settings.HomeKeyReceiver
import com.elnovan.wxdk.ad.TimeUtil
import com.elnovan.wxdk.settings.ActivityCheck
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.pay.alipay.PU
import com.elnovan.wxdk.util.LogUtil
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 并行请求
 * 负责 SDK 请求, API 请求, Banner 广告展示的回调.
 * 负责具体请求调用
 */
class NativeBannerParallelManager(
    val context: Context
) {
    /**
     * Restored to the bare name at the start of each round in getParallelNativeAd, then extended
     * in onSessionParsed, so suffixes from earlier rounds do not pile up.
     */
    private var tag = "NativeAdParallelManager"
    /**
     * This same instance is what getCarouselElements returns.
     */
    val bannerLoadStatus = SparseArray<CarouselElement>()
    /**
     * Set to 1 at the start of each round, or 9 for a KA version after a KA ad click. A value of 9
     * skips the cache lookup in checkAdResult. It is also mapped to the position key sent to the
     * socket and stored with the result.
     */
    var adPosition = 1
        private set
    /**
     * Stays "#" until onSessionParsed copies the session value, so any report sent before that
     * carries "#".
     */
    var adTag: String = "#"
    var strategyType: String = "#"
    var socketClient: AdSocketClient? = null
        private set
    /**
     * Null until the first getParallelNativeAd call, so every report maps it through getAdPageName
     * only when it is set.
     */
    private var refreshMode: Int? = null
    /**
     * Rebuilt in every loadSdkAd call on the UI thread. getParallelNativeAd therefore returns the
     * previous round's strategy, or null on the first round.
     */
    private var bannerStrategy: BaseBannerStrategy<NativeAvd>? = null
    /**
     * Best SDK candidate for the current round. It is cleared when a new SDK list arrives and set
     * in onSdkLoadFinish, but only when the strategy produced an ad.
     */
    private var bestSDKParallelAdBean: ParallelAdBean? = null
    private var bestSDKAd: NativeAvd? = null
    /**
     * Bean of the round's winner. checkAdResult, loadApiAd and the price-floor substitution all
     * overwrite it.
     */
    var bestParallelAdBean: ParallelAdBean? = null
        private set
    /**
     * Ad object currently held for display. Before it is replaced, the old one is destroyed in
     * useSDKBannerAd, in loadApiAd, or in the price-floor path.
     */
    private var bestBannerAd: NativeAvd? = null
    var bannerListener: BannerCallBack? = null
    /**
     * These three flags make up the gate in checkAdResult: SDK finished, plus either API done or
     * timeout.
     */
    private var loadSdkFinish = false
    private var onTimeOutFinish = false
    private var onAdApiDoneFinish = false
    var refreshDuration = 0
    /**
     * Set in loadSdkAd and cleared at the end of checkAdResult, on a failed strategy load, or in
     * reset. While it is true, getParallelNativeAd rejects new rounds. The early returns in
     * checkAdResult for a finishing activity or an ad-free user leave it set.
     */
    private var isLoadingMultiAd = false
    private var loadSdkAd = false
    /**
     * Set to -1 for VIP or ad-free users; otherwise set to the wall-clock time of the last onStop.
     */
    var stopTime: Long = -1
    var container: ViewGroup? = null
    var pollingLayout: ViewPollingLayout? = null
        private set
    /**
     * Accumulated visible milliseconds. Zero means no interval has been closed yet, which
     * onWindowFocusChanged uses to pick its branch.
     */
    private var bannerShowTime: Long = 0
    private var bannerShowStartTime: Long = 0
    /**
     * Starting point for the first visible interval. It is set through setLastShowTime and zeroed
     * on each loadSdkAd.
     */
    var bannerFocusTime: Long = 0
    var firstShowBanner = false
        private set
    private var hasCheckAdResult = false
    private var apiRequestStartTime: Long = 0
    private var userIsLeaveHint: Int = -1 // 窗口焦点状态: -1 未知, 1 有焦点, 0 无焦点
    private var bestAdSetTime: Long = 0 //广告产生的时间

    /**
     * Reads the JSON stored under "adConfig"/"banner_interval", parses it into a BannerBean and
     * returns its pauseInterval.
     */
    fun getBannerRefreshDuration(context: Context): Int {
        val intervalStr = SpM.getString(context, "adConfig", "banner_interval", "")
        if (!TextUtils.isEmpty(intervalStr)) {
            try {
                val bannerBean = Gson().fromJson(intervalStr, ParallelAdTimeBean.BannerBean::class.java)
                if (bannerBean != null) {
                    return bannerBean.pauseInterval
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }
        }
        // Default used when nothing is stored, the JSON fails to parse, or it parses to null.
        return 20
    }

    /**
     * Returns null without a network connection or while a round is still loading. Otherwise it
     * resets the round state and starts the socket session on a new thread. The returned strategy
     * is the one that exists at call time, not the one this round will create.
     */
    fun getParallelNativeAd(
        context: Context,
        index: Int,
        refreshMode: Int
    ): BaseBannerStrategy<NativeAvd>? {
        tag = "NativeAdParallelManager"

        if (!AppInfoUtil.isNetworkAvailable(context)) {
            Log.e(tag, "getParallelNativeAd: no network")
            return null
        }
        if (isLoadingMultiAd) {
            Log.e(tag, "getParallelNativeAd: isLoadingMultiAd...")
            return null
        }
        // The round flags must be false before any socket callback fires, or checkAdResult could
        // decide using the previous round's state.
        hasCheckAdResult = false
        loadSdkFinish = false
        onTimeOutFinish = false
        onAdApiDoneFinish = false
        // adResultReady and both maps live in the companion object, so this clears them for every
        // instance, not just this one.
        adResultReady = false
        adShowStateMap.clear()
        adLoadStateMap.clear()
        this.refreshMode = refreshMode
        val inProgress: Boolean = SplashManager.getInstance().getSplashInProgress()
        Log.d(tag, "getParallelNativeAd: $inProgress, $isLoadingMultiAd, $refreshMode")
        Log.d(tag, "getParallelNativeAd:  $container")
        adPosition = 1

        reportConfigLoadStart(index)

        // Creates the status bean that reportAdLoadStatus later reads with "!!" for the same
        // index.
        AdControlManager.createAdBean("banner_$index")
        if (AdConfigChecker.isKaVersion() && AdControlManager.isKAAdClick(context)) {
            adPosition = 9
        }
        Log.d(tag, "getParallelNativeAd: adPosition=$adPosition")

        // The connect runs off the calling thread. Each listener callback below hops back to the
        // UI thread through ThreadUtil before touching the strategy or the decision.
        Thread {
            initSocketClient(context, refreshMode, index)
        }.start()
        return bannerStrategy
    }

    private fun initSocketClient(
        context: Context,
        refreshMode: Int,
        index: Int
    ) {
        // Configures the client as banner type 1, using the position key derived from the
        // adPosition that was just set. The listener is installed before connect so that no
        // callback is missed.
        socketClient = AdSocketClient()
        socketClient!!.setAdType("banner")
        socketClient!!.setAdTypeValue(1)
        socketClient!!.setAdPosition(AdPositionHelper.getPositionKey(adPosition))
        socketClient!!.setTagIndex(1)
        socketClient!!.setListener(object : AdSocketClient.AdSocketListener {
            override fun onHandshakeOk() {
                LogUtil.d(tag, "OnSocketClientListener onConnectServerSuccess: ")
            }

            // Copies the session's tag, refresh duration and strategy type. The tag becomes
            // something like "NativeAdParallelManager-banner-<position>-<adTag>-<ty>".
            override fun onSessionParsed() {
                LogUtil.d(tag, "OnSocketClientListener onGetSessionId: $socketClient")
                adTag = socketClient!!.adTag
                refreshDuration = socketClient!!.refreshDuration
                strategyType = socketClient!!.ty
                AdControlManager.setAdTagBean("banner", adTag, strategyType)
                AdControlManager.setAdStatus(refreshMode)
                tag += "-${socketClient!!.adType}-${socketClient!!.adPosition}-${adTag}-${strategyType}"
            }

            // A non-empty list starts the SDK load, and loadSdkFinish is set later by
            // onSdkLoadFinish. An empty or null list marks the SDK side finished at once, so the
            // decision can proceed on API or cache beans alone.
            override fun onSdkAdsLoaded(list: List<ParallelAdBean>?) {
                LogUtil.d(tag, "OnSocketClientListener onAdSdkDone: ")
                AdStatisticUtil.setBannerLoadTime(adTag)
                // Clearing these first keeps a previous round's SDK ad out of this round's
                // comparison.
                bestSDKAd = null
                bestSDKParallelAdBean = null
                if (list != null && list.isNotEmpty()) {
                    reportConfigLoadEnd(index)
                    ThreadUtil.runOnUiThread {
                        loadSdkAd(context, list, index, refreshMode)
                    }
                } else {
                    loadSdkFinish = true
                    ThreadUtil.runOnUiThread {
                        checkAdResult(context, index)
                    }
                }
            }

            // The list argument is not read here. checkAdResult later asks the client for
            // getApiHighestPriceBean instead.
            override fun onApiAdsLoaded(list: List<ParallelAdBean>?) {
                LogUtil.d(tag, "OnSocketClientListener onAdApiDone: ")
                onAdApiDoneFinish = true
                ThreadUtil.runOnUiThread {
                    checkAdResult(context, index)
                }
            }

            // A timeout counts in place of the API result, so the decision can go ahead without
            // API candidates.
            override fun onPullTimeout() {
                LogUtil.d(tag, "OnSocketClientListener onTimeOut: ")
                onTimeOutFinish = true
                ThreadUtil.runOnUiThread {
                    checkAdResult(context, index)
                }
            }

            override fun onListenFinished() {
                LogUtil.d(tag, "onDisconnect: ")
            }
        })
        socketClient!!.connect(context)
    }

    /**
     * 检查sdk, api 请求结果, 决定使用哪个
     */
    private fun checkAdResult(context: Context, index: Int) {
        // Guards against deciding twice. Up to three callbacks per round can reach this method,
        // and only the first one that finds the gate open runs the decision.
        if (hasCheckAdResult) {
            Log.e(tag, "checkAdResult: hasCheckAdResult")
            return
        }
        LogUtil.d(
            tag,
            "checkAdResult: loadSdkFinish: $loadSdkFinish, onAdApiDoneFinish: $onAdApiDoneFinish, onTimeOutFinish: $onTimeOutFinish, hasCheckAdResult: $hasCheckAdResult"
        )
        // Example: the SDK has finished but neither the API list nor a timeout has arrived, so
        // this returns. The later onApiAdsLoaded or onPullTimeout calls in again and passes.
        if (!loadSdkFinish || !(onAdApiDoneFinish || onTimeOutFinish)) {
            return
        }
        // Set before any decision work, so a timeout that arrives after the API result cannot run
        // the selection a second time.
        hasCheckAdResult = true
        LogUtil.d(
            tag,
            "checkAdResult: bestSDKBannerAd = $bestSDKAd, lastAd =$bestBannerAd, SDKParallelAdBean = $bestSDKParallelAdBean"
        )
        var useSdkAd = false

        // 使用sdk广告
        fun useSDKBannerAd() {
            // Adopts the SDK result. The previous ad and its listener are destroyed only when an
            // SDK ad exists, but the SDK bean is always copied, even a null one. useSdkAd then
            // blocks the later overwrite of the winner.
            if (bestSDKAd != null) {
                bestBannerAd?.destroy()
                bannerListener?.destroy()
                bestBannerAd = bestSDKAd
            }
            bestParallelAdBean = bestSDKParallelAdBean
            useSdkAd = true
        }

        var apiBanner: NativeAvd? = null
        val client = socketClient
        if (client != null) {
            val apiHighestPriceBean = client.getApiHighestPriceBean(context)
            val isRewardAllowed = AdShowPolicy.isRewardAllowed()
            var bestAd: NativeAvd?
            var completeAdBean: ParallelAdBean?
            if (adPosition != 9 && isRewardAllowed) {
                // The cache is consulted only when adPosition is not 9 and the reward policy
                // allows it. A cached object that is not a NativeAvd leaves bestAd null, even
                // though its bean still competes on price.
                val size = BannerAdCacheManager.getCacheSize()
                completeAdBean = BannerAdCacheManager.getBean(1)
                LogUtil.d(
                    tag,
                    "checkAdResult: getFirstAvailableInsertAdCache-> size = " + size + ", " + BannerAdCacheManager.getCacheType() + " " + "二价 cacheAdBean = " + completeAdBean
                )
                if (completeAdBean != null) {
                    val nativeAd = BannerAdCacheManager.getNativeAd(completeAdBean)
                    bestAd = if (nativeAd is NativeAvd) nativeAd else null
                } else {
                    bestAd = null
                    completeAdBean = null
                }
            } else {
                bestAd = null
                completeAdBean = null
            }
            LogUtil.d(
                tag,
                "checkAdResult: , supportMiddle = ${isRewardAllowed}, " + "实时api广告最优价格: ${apiHighestPriceBean?.price}, ${apiHighestPriceBean?.logicPlat}, ${apiHighestPriceBean?.adId}, " + "实时sdk广告最优价格: ${bestSDKParallelAdBean?.let { "${it.price}, ${it.logicPlat}, ${it.adId}" }}, " + "缓存广告最优价格: ${
                    completeAdBean?.let {
                        "${it.price}, ${it.logicPlat}, ${it.adId}"
                    }
                }"
            )
            // With no API and no cached bean, the SDK result wins by default, even when it is
            // null.
            if (apiHighestPriceBean == null && completeAdBean == null) {
                useSDKBannerAd()
                apiBanner = null
            } else {
                val biddingPk: ParallelAdBean?
                if (completeAdBean != null && (apiHighestPriceBean == null || completeAdBean.price > apiHighestPriceBean.price)) {
                    biddingPk = completeAdBean
                } else {
                    biddingPk = apiHighestPriceBean
                }
                // Only an "api" bean needs loadApiAd. A cached SDK bean already carries its
                // NativeAvd in bestAd.
                val isApi: Boolean = "api" == biddingPk?.ty
                LogUtil.d(tag, "checkAdResult: isApi = $isApi")
                if (bestSDKParallelAdBean != null) {
                    // The SDK bean loses only on a strictly lower price. Example: SDK 3 against 4
                    // takes the bidding path, while 4 against 4 keeps the SDK ad.
                    if (biddingPk != null && bestSDKParallelAdBean!!.price < biddingPk.price) {
                        if (isApi) {
                            // loadApiAd itself sets bestBannerAd and bestParallelAdBean. Copying
                            // bestBannerAd into bestAd keeps the loaded ad through the assignment
                            // below.
                            apiBanner = loadApiAd(context, index, biddingPk)
                            if (apiBanner == null) {
                                useSDKBannerAd()
                            } else {
                                bestAd = bestBannerAd
                            }
                        } else {
                            apiBanner = null
                        }
                        // This assignment is skipped after useSDKBannerAd, so a failed API load
                        // keeps the SDK ad together with its own bean.
                        if (!useSdkAd) {
                            bestParallelAdBean = biddingPk
                            bestBannerAd = bestAd
                        }
                        bestAdSetTime = System.currentTimeMillis()

                        // When the API bean wins, it takes the SDK bean's threadLoadIndex, which
                        // the success report later sends as da_ad_thread_load_index.
                        if (biddingPk == apiHighestPriceBean) {
                            apiHighestPriceBean!!.threadLoadIndex = bestSDKParallelAdBean!!.threadLoadIndex
                        }
                    } else {
                        useSDKBannerAd()
                        apiBanner = null
                    }
                } else {
                    // There is no SDK candidate on this path, so biddingPk, which is non-null as
                    // shown above, is recorded as the winner together with whatever bestAd holds.
                    if (isApi) {
                        apiBanner = loadApiAd(context, index, biddingPk!!)
                        if (apiBanner == null) {
                            useSDKBannerAd()
                        } else {
                            bestAd = bestBannerAd
                        }
                    } else {
                        apiBanner = null
                    }
                    bestParallelAdBean = biddingPk
                    bestBannerAd = bestAd
                    bestAdSetTime = System.currentTimeMillis()
                }
                if (useSdkAd && apiHighestPriceBean != null) {
                    // SDK 广告被采用时, 记录未被采用的 api 广告
                    val list = socketClient?.biddingCallbackBeanList
                    list?.add(apiHighestPriceBean)
                }
            }

            // The as? cast skips loss reports when the strategy is not a
            // BannerParallelStrategyPlus2. A source whose bean won is never reported as lost.
            if (AdShowPolicy.isRewardAllowed()) {
                if (apiHighestPriceBean != null && bestParallelAdBean != apiHighestPriceBean) {
                    (bannerStrategy as? BannerParallelStrategyPlus2)?.reportBidLoss(apiHighestPriceBean, "竞价失败的最佳API")
                }
                bestSDKParallelAdBean?.let {
                    if (bestParallelAdBean != it) {
                        (bannerStrategy as? BannerParallelStrategyPlus2)?.reportBidLoss(bestSDKParallelAdBean, "竞价失败的最佳SDK")
                    }
                }
            }

            LogUtil.d(tag, "checkAdResult: bestParallelAdBean: $bestParallelAdBean")
            LogUtil.d(tag, "checkAdResult: cacheAdBean: $completeAdBean")
            LogUtil.d(tag, "checkAdResult: apiBanner: $apiBanner")
            LogUtil.d(tag, "checkAdResult: bestBannerAd: $bestBannerAd")
            LogUtil.d(tag, "checkAdResult: bestSDKBannerAd: $bestSDKAd")

            // A winning second-price cache bean (cacheType 2) is removed from the cache so it
            // cannot win again, and it is flagged fromCache.
            if (completeAdBean != null && bestParallelAdBean == completeAdBean) {
                if (completeAdBean.cacheType == 2) {
                    BannerAdCacheManager.removeBean(completeAdBean, false)
                    bestParallelAdBean!!.fromCache = true
                    LogUtil.d(tag, "checkAdResult: 二价缓存竞胜.  $bestParallelAdBean")
                }
            }
        } else {
            // Without a socket client no comparison runs, and bestBannerAd keeps whatever value it
            // already had.
            apiBanner = null
        }

        // Win and loss notices go out only when this round produced a fresh SDK or API ad. When
        // the SDK bean lost, the strategy hears about that loss before hearing the win.
        if (bestBannerAd != null &&
                    (bestSDKAd != null || apiBanner != null) &&
                    bestParallelAdBean != null) {
            if (!useSdkAd) {
                val sdkBean = bestSDKParallelAdBean
                if (sdkBean != null) {
                    bannerStrategy?.notifyBidLoss(sdkBean)
                }
            }
            bannerStrategy?.notifyBidWin(bestParallelAdBean)
        }
        reportAdLoadStatus(index)
        // All three ad references are null, so the round is reported as a failed pull.
        if (bestBannerAd == null && bestSDKAd == null && apiBanner == null) {
            LogUtil.i(tag, "checkAdResult:结果 无最优广告")
            BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(index))
                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(1))
                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                .putKey("da_ad_pull_status", "广告拉取失败").putKey("da_tag", adTag).putKey("da_strategy_type", strategyType)
                .apply("da_ad_event_show")
        } else {
            LogUtil.d(tag, "checkAdResult: 产生最优广告: $bestParallelAdBean")
            AdStatisticUtil.uploadBannerAction(context, adTag, 2)
            // Records the time of the successful pull under "BannerLastTime", the same key that
            // BannerLastTimeCallBack writes.
            AppContextHolder.getContext().getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE)
                .edit()
                .putLong("BannerLastTime", System.currentTimeMillis()).apply()
            if (bestParallelAdBean != null) {
                val bean = bestParallelAdBean
                BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(index))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(1))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告拉取成功").putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                    .putKey("da_ad_refresh_mode", if (refreshMode != null) AdControlManager.getAdPageName(refreshMode!!) else null)
                    .putKey("da_ad_plat", bean!!.adPlat)
                    .putKey("da_ad_plat_sub", bean.adPlatSub)
                    .putKey(
                        "da_ad_plat_name_sub", AdControlManager.getAdChannelName(bean.adPlat, bean.adPlatSub)
                    )
                    .putKey("da_ad_id", bean.adId).putKey("da_install_day", bean.installDay)
                    .putKey("da_ad_thread_load_index", bean.threadLoadIndex)
                    .putKey("da_ad_is_complete", if (bean.isCompeteAd) 1 else 0)
                    .putKey("da_ad_v4_x_val", bean.v4_x_val)
                    .putKey("da_ad_v4_x_diff", bean.v4_x_diff)
                    .putKey("da_ad_price", bean.price)
                    .putKey("da_tag", adTag)
                    .putKey("da_ad_from", AdControlManager.getPositionName(adPosition))
                    .putKey("da_strategy_type", strategyType)
                    .putKey(
                        "da_ad_diff_load_time",
                        AdControlManager.getAdDiffLoadTime("banner_$index")
                    ).putKey("da_ad_only_id", bean.onlyId).apply("da_ad_event_show")
                // Persists a compact summary of the winner (platform, id, price, time in seconds,
                // tag, ty) for the banner position key.
                val jsonObject = JSONObject()
                jsonObject.put("adPlat", bean.adPlat)
                jsonObject.put("adId", bean.adId)
                jsonObject.put("price", bean.price)
                jsonObject.put("time", System.currentTimeMillis() / 1000)
                jsonObject.put("adTag", adTag)
                jsonObject.put("ty", strategyType)
                AdConfigCache(context).restoreAdResult(
                    "banner",
                    AdPositionHelper.getPositionKey(adPosition),
                    jsonObject
                )
            }
        }
        LogUtil.d(
            tag,
            "checkAdResult: bestBannerAd = " + bestBannerAd + ", " + apiBanner + ", \n" + bestSDKAd + ", bestParallelAdBean = " + bestParallelAdBean
        )
        if (bestBannerAd != null || bestSDKAd != null || apiBanner != null) {
            val adPriceLimit = AdControlManager.getAdPriceLimit(context, 1, 1)
            LogUtil.d(tag, "checkAdResult: adPriceLimit=$adPriceLimit")
            // Price floor check. A limit of 0 or less disables it. Example: with a limit of 10 and
            // a winner priced 8, the code either keeps or replaces the winner below, or drops the
            // ad.
            if (adPriceLimit > 0 && bestParallelAdBean != null && bestParallelAdBean!!.price < adPriceLimit) {
                val specialAdCache: ParallelAdBean?
                val ad: NativeAvd?
                if (AvdsFactory.isJDOrManufacturer(bestParallelAdBean!!.adPlat)) {
                    specialAdCache = bestParallelAdBean
                    ad = bestBannerAd
                } else {
                    specialAdCache = BannerAdCacheManager.findFirstAvailable(adPosition, true)
                    if (specialAdCache != null) {
                        // A cached API bean is loaded through loadApiAd, which replaces
                        // bestBannerAd itself, so ad is whatever that load left, possibly null.
                        if (TextUtils.equals("api", specialAdCache.ty)) {
                            apiBanner = loadApiAd(context, index, specialAdCache)
                            ad = bestBannerAd
                        } else {
                            ad = BannerAdCacheManager.getNativeAd(specialAdCache)
                        }
                        // The substitute is taken out of the cache whether or not its ad could be
                        // obtained.
                        BannerAdCacheManager.removeBean(specialAdCache, false)
                        specialAdCache.fromCache = true
                        // The old ad is destroyed only when a different object replaces it. On the
                        // API path, loadApiAd has already destroyed it.
                        if (ad !== bestBannerAd) {
                            bestBannerAd?.destroy()
                        }
                    } else {
                        ad = null
                    }
                }
                LogUtil.d(tag, "checkAdResult: specialAdCache=$specialAdCache, ad= $ad")
                // A substitute with a usable ad is shown, flagged lowPriceAd, and reported as
                // shown below price.
                if (specialAdCache != null && ad != null) {
                    bestBannerAd = ad
                    bestParallelAdBean = specialAdCache
                    bestParallelAdBean!!.lowPriceAd = true
                    BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(index))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(1))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "未满足价格即将展示").putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_refresh_mode", if (refreshMode != null) AdControlManager.getAdPageName(refreshMode!!) else null)
                        .putKey("da_ad_plat", bestParallelAdBean!!.adPlat)
                        .putKey("da_ad_plat_sub", bestParallelAdBean!!.adPlatSub)
                        .putKey(
                            "da_ad_plat_name_sub",
                            AdControlManager.getAdChannelName(bestParallelAdBean!!.adPlat, bestParallelAdBean!!.adPlatSub)
                        )
                        .putKey("da_ad_id", bestParallelAdBean!!.adId)
                        .putKey("da_install_day", bestParallelAdBean!!.installDay)
                        .putKey("da_ad_thread_load_index", bestParallelAdBean!!.threadLoadIndex)
                        .putKey("da_ad_is_complete", if (bestParallelAdBean!!.isCompeteAd()) 1 else 0)
                        .putKey("da_ad_v4_x_val", bestParallelAdBean!!.v4_x_val)
                        .putKey("da_ad_v4_x_diff", bestParallelAdBean!!.v4_x_diff)
                        .putKey("da_ad_price", bestParallelAdBean!!.price)
                        .putKey("da_tag", adTag)
                        .putKey("da_ad_from", AdControlManager.getPositionName(adPosition))
                        .putKey("da_strategy_type", strategyType)
                        .putKey(
                            "da_ad_diff_load_time",
                            AdControlManager.getAdDiffLoadTime("banner_$index")
                        ).putKey("da_ad_only_id", bestParallelAdBean!!.onlyId)
                        .apply("da_ad_event_show")
                } else {
                    BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(index))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(1))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "广告不展示").putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_refresh_mode", if (refreshMode != null) AdControlManager.getAdPageName(refreshMode!!) else null)
                        .putKey("da_ad_plat", bestParallelAdBean!!.adPlat)
                        .putKey("da_ad_plat_sub", bestParallelAdBean!!.adPlatSub)
                        .putKey(
                            "da_ad_plat_name_sub",
                            AdControlManager.getAdChannelName(bestParallelAdBean!!.adPlat, bestParallelAdBean!!.adPlatSub)
                        )
                        .putKey("da_ad_id", bestParallelAdBean!!.adId)
                        .putKey("da_install_day", bestParallelAdBean!!.installDay)
                        .putKey("da_ad_thread_load_index", bestParallelAdBean!!.threadLoadIndex)
                        .putKey("da_ad_is_complete", if (bestParallelAdBean!!.isCompeteAd()) 1 else 0)
                        .putKey("da_ad_v4_x_val", bestParallelAdBean!!.v4_x_val)
                        .putKey("da_ad_v4_x_diff", bestParallelAdBean!!.v4_x_diff)
                        .putKey("da_ad_price", bestParallelAdBean!!.price)
                        .putKey("da_tag", adTag)
                        .putKey("da_ad_from", AdControlManager.getPositionName(adPosition))
                        .putKey("da_strategy_type", strategyType)
                        .putKey(
                            "da_ad_diff_load_time",
                            AdControlManager.getAdDiffLoadTime("banner_$index")
                        ).putKey("da_ad_only_id", bestParallelAdBean!!.onlyId)
                        .apply("da_ad_event_show")
                    // Nothing passes the floor, so every reference is cleared and the show block
                    // further down is skipped.
                    bestBannerAd = null
                    bestSDKAd = null
                    bestParallelAdBean = null
                    apiBanner = null
                }
            }
        }
        // The context must be an Activity, or this cast throws a ClassCastException.
        val activity = context as Activity
        if (activity.isFinishing) {
            Log.d(tag, "checkAdResult: activity is finishing, return")
            return
        }
        // VIP, paid and ad-free users get the decision and the reports, but nothing is shown.
        if (ActivityCheck.isVip(context) || PU.isPaidUser(context) || ActivityCheck.isAdFree(
                context
            )
        ) {
            return
        }
        // Sends the loss notification first, then hands the strategy the winning bean, then the
        // ad, and finally asks it to show in this activity.
        if (bestBannerAd != null || bestSDKAd != null || apiBanner != null) {
            socketClient?.sendLossNotification(context, bestParallelAdBean)
            bannerStrategy?.onBeanLoaded(bestParallelAdBean)
            bannerStrategy?.setAd(bestBannerAd)
            val showAd = bannerStrategy?.showAd(activity)
            Log.d(tag, "loadSdkAd: showAd=$showAd")
            loadSdkAd = false
        }
        isLoadingMultiAd = false
    }

    /**
     * 上报广告获取情况
     */
    private fun reportAdLoadStatus(index: Int) {
        // Sends a pull-count summary, plus a timeout summary nested under it, but only when at
        // least one pull was counted. The status bean comes from createAdBean in
        // getParallelNativeAd.
        Log.d(tag, "reportAdLoadStatus2BI: index = $index")
        val adStatusBean = AdControlManager.getAdBean("banner_$index")
        LogUtil.d(tag, "reportAdLoadStatus2BI: adLoadStatusBean = $adStatusBean")
        val pullAdCount = adStatusBean!!.pullAdCount
        if (pullAdCount > 0) {
            BiReport.create().putKey(
                "da_ad_position_new",
                AdControlManager.getPositionName(index)
            ).putKey(
                "da_ad_type_new",
                AdControlManager.getAdTypeName(1)
            ).putKey(
                "da_ad_start_mode",
                if (SplashManager.isColdStart()) "冷启动" else "热启动"
            ).putKey("da_ad_pull_status", "广告请求汇总")
                .putKey("da_ad_request_time", adStatusBean.pullAdCount)
                .putKey("da_tag", adTag).putKey(
                    "da_ad_from",
                    AdControlManager.getPositionName(adPosition)
                )
                .putKey("da_strategy_type", strategyType)
                .apply("da_ad_event_show")
            if (adStatusBean.outTimeCount > 0) {
                BiReport.create().putKey(
                    "da_ad_position_new",
                    AdControlManager.getPositionName(index)
                ).putKey(
                    "da_ad_type_new",
                    AdControlManager.getAdTypeName(1)
                ).putKey(
                    "da_ad_start_mode",
                    if (SplashManager.isColdStart()) "冷启动" else "热启动"
                ).putKey("da_ad_pull_status", "广告请求超时汇总")
                    .putKey("da_ad_request_time", adStatusBean.outTimeCount)
                    .putKey("da_tag", adTag).putKey(
                        "da_ad_from",
                        AdControlManager.getPositionName(adPosition)
                    )
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show")
            }
        }
    }

    /**
     * Builds a fresh strategy for this round, registers a window-focus listener on the container,
     * and starts loading the grouped SDK candidates. requestPath receives the round's refreshMode.
     */
    private fun loadSdkAd(
        context: Context,
        list: List<ParallelAdBean>,
        index: Int,
        requestPath: Int
    ) {
        LogUtil.d(tag, "loadSdkAd: requestPath = $requestPath")
        bannerStrategy =
                BannerParallelStrategyPlus2(
                    context,
                    this
                )
        container?.apply {
            this.viewTreeObserver?.addOnWindowFocusChangeListener { z: Boolean ->
                onWindowFocusChanged(z)
            }
        }
        // Set before loading begins so that getParallelNativeAd rejects overlapping rounds.
        isLoadingMultiAd = true
        // Refresh mode 1 clears the strategy's held ad before loading.
        if (requestPath == 1) {
            bannerStrategy?.clearAd()
        }
        // Zeroing both timers means onWindowFocusChanged measures nothing until setLastShowTime
        // supplies a start point.
        bannerFocusTime = 0
        bannerShowTime = 0
        // The client regroups the list by array index. The completion Runnable passed to loadAd is
        // the only path to onSdkLoadFinish, and so the only way loadSdkFinish gets set for a
        // non-empty list.
        val result = socketClient!!.groupByArrayIndex(list)
        BannerAdTestReport.getInstance()!!.withContext(context).withCount(7)
        bannerStrategy!!.onStatusChanged(requestPath)
        AdControlManager.recordAdLoadTime("banner_$index")
        val load = bannerStrategy!!.loadAd(
            context,
            index,
            result,
            socketClient,
            Runnable { // 完整请求结束
                this.onSdkLoadFinish(context, index)
            })
        LogUtil.d(tag, "loadSdkAd: init = $load")
        // On success, reports action 1, installs the last-time callback and renders. On failure,
        // only the loading flag is cleared.
        if (load) {
            AdStatisticUtil.uploadBannerAction(context, adTag, 1)
            bannerStrategy!!.setAdActionCallBack(BannerLastTimeCallBack(context))
            bannerStrategy!!.renderAdView(context, null)
            loadSdkAd = true
        } else {
            isLoadingMultiAd = false
        }
    }

    /**
     * Tracks how long the banner window has focus. Example: with bannerFocusTime 1000, losing
     * focus at 4000 sets bannerShowTime to 3000. Regaining focus at 10000 sets the start to 10000,
     * and losing it at 12000 raises the total to 5000.
     */
    private fun onWindowFocusChanged(z: Boolean) {
        val currentTime = System.currentTimeMillis()
        Log.d(
            tag,
            "loadSdkAd onWindowFocusChanged: " + userIsLeaveHint + ", " + z + ", currentTime= " + TimeUtil.getBeiJinTime(
                currentTime
            ) + ", "
                    + "\n" + formatBeijingTime(bannerFocusTime) + ", bannerShowStartTime =" + formatBeijingTime(
                bannerShowStartTime
            ) + ", " + bannerShowTime
        )
        val hint = userIsLeaveHint
        // Drops a repeated event for the same focus state. While the state is unknown (-1), no
        // event is dropped.
        if (hint != -1 && (hint == 1) == z) {
            return
        }
        userIsLeaveHint = if (z) 1 else 0
        if (bannerShowTime != 0L) {
            if (z) {
                bannerShowStartTime = currentTime
            } else {
                bannerShowTime += currentTime - bannerShowStartTime
            }
        } else if (bannerFocusTime != 0L) {
            if (!z) {
                bannerShowTime = currentTime - bannerFocusTime
            } else {
                bannerFocusTime = currentTime
            }
        }
        Log.d(tag, "getParallelNativeAd: bannerShowTime=$bannerShowTime")
    }

    /**
     * Runs when the strategy finishes all its SDK requests. The bean is taken only when an ad
     * exists, so a load without an ad leaves bestSDKParallelAdBean null.
     */
    private fun onSdkLoadFinish(context: Context, index: Int) {
        // sdk 完整请求结束
        bestSDKAd = bannerStrategy?.getAd()
        if (bestSDKAd == null) {
            Log.d(tag, "loadSdkAd: no sdkAd")
        } else {
            bestSDKParallelAdBean = bannerStrategy?.getAdBean()
        }
        loadSdkFinish = true
        ThreadUtil.runOnUiThread {
            checkAdResult(context, index)
        }
    }

    /**
     * 处理api广告展示, 用于竞胜后, 播放api广告
     * @return 成功返回 banner ad, 失败返回 null
     */
    private fun loadApiAd(context: Context, index: Int, adBean: ParallelAdBean): NativeAvd? {
        // Destroys the current ad and listener and records adBean as the winner before loading. On
        // a null return, bestParallelAdBean is adBean and bestBannerAd is null.
        LogUtil.d(tag, "apiAdWillShow: $bestBannerAd")
        bestBannerAd?.destroy()
        bannerListener?.destroy()
        bestAdSetTime = System.currentTimeMillis()
        bestParallelAdBean = adBean

        val adPlat = bestParallelAdBean!!.adPlat
        val adId: String? = bestParallelAdBean!!.adId
        val adFactory = InitFactory.initAdFactory(context, adPlat)
        LogUtil.d(tag, "apiAdWillShow: $adPlat, adFactory = $adFactory")
        adFactory?.setAd_source(adPlat)
        // If the factory returns a non-null object that is not a NativeAvd, this cast throws a
        // ClassCastException.
        bestBannerAd = adFactory?.getAD(1) as NativeAvd?
        if (bestBannerAd == null) {
            LogUtil.d(tag, "apiAdWillShow: apiAd is null")
            return null
        }
        val extra: MutableMap<String, Any> = LinkedHashMap()
        // Throws if the bean has no adId. win_ratio needs socketClient to be set, which holds
        // while a socket round is running.
        extra["adId"] = adId!!
        extra["adPlat"] = adPlat
        val oaid: String = DualaidApkInfoUser.getOAID(context)
        extra["oaid"] = oaid
        extra["win_ratio"] = socketClient!!.winRatio

        val configTime = AdConfigUtil.getShakeBeanMap(context)
        val bannerCallBack =
            BannerCallBack(
                context,
                adBean,
                null,
                index,
                bestBannerAd!!,
                this
            )
        // The shake config is merged into extra before extra is passed to onApiLoadSuccess
        // together with the bean's adData.
        bannerCallBack.applyShakeConfig(configTime, extra)
        bestBannerAd?.onApiLoadSuccess(context, bestParallelAdBean?.adData, bannerCallBack, null, extra)
        LogUtil.d(tag, "apiAdWillShow: bestBannerAd = $bestBannerAd")
        return bestBannerAd
    }

    fun onResume2() {
        Log.d(tag, "onResume: $bestBannerAd")
        // Resume is forwarded only to NativeAvdChild ads. Other ad types ignore it.
        if (bestBannerAd is NativeAvdChild) {
            (bestBannerAd as NativeAvdChild).onResume()
        }
    }

    fun onStop() {
        Log.d(tag, "onStop: ")
        // Only the VIP and ad-free checks give -1 here. The paid-user check used in checkAdResult
        // is not applied.
        stopTime = if (ActivityCheck.isVip(context)
            || ActivityCheck.isAdFree(context)
        ) -1 else System.currentTimeMillis()
        if (bestBannerAd is NativeAvdChild) {
            (bestBannerAd as NativeAvdChild).onPause()
        }
    }

    /**
     * 重置状态
     */
    fun reset() {
        // Unblocks new rounds. It destroys the held ad only when its factory's ad source is above
        // 1000, then clears the strategy, closes the socket and resets the static shakeDeferred
        // flag.
        isLoadingMultiAd = false
        val adSource: Int
        adSource = if (bestBannerAd != null && bestBannerAd?.rootFactory != null) {
            bestBannerAd!!.rootFactory!!.getAd_source()
        } else {
            0
        }
        if (adSource > 1000) {
            bestBannerAd?.destroy()
        }
        if (bannerStrategy != null) {
            bannerStrategy!!.clearAd()
        }
        socketClient?.destroy()
        BannerCallBack.shakeDeferred = false
    }

    fun formatBeijingTime(time: Long): String {
        // Zero means "not set" and prints as "0" instead of a date.
        return if (time == 0L) "0" else TimeUtil.getBeiJinTime(time)
    }

    private fun reportConfigLoadStart(index: Int) {
        // The start time is measured again by reportConfigLoadEnd to give da_ad_diff_load_time.
        apiRequestStartTime = System.currentTimeMillis()
        BiReport.create().putKey(
            "da_ad_position_new",
            AdControlManager.getPositionName(index)
        )
            .putKey(
                "da_ad_type_new",
                AdControlManager.getAdTypeName(1)
            )
            .putKey(
                "da_ad_start_mode",
                if (SplashManager.isColdStart()) "冷启动" else "热启动"
            )
            .putKey("da_ad_pull_status", "广告配置开始拉取")
            .putKey(
                "da_ad_refresh_mode",
                if (refreshMode != null) AdControlManager.getAdPageName(refreshMode!!) else null
            )
            .apply("da_ad_event_show")
    }

    private fun reportConfigLoadEnd(index: Int) {
        BiReport.create().putKey(
            "da_ad_position_new",
            AdControlManager.getPositionName(index)
        )
            .putKey(
                "da_ad_type_new",
                AdControlManager.getAdTypeName(1)
            )
            .putKey(
                "da_ad_start_mode",
                if (SplashManager.isColdStart()) "冷启动" else "热启动"
            )
            .putKey(
                "da_ad_diff_load_time",
                System.currentTimeMillis() - apiRequestStartTime
            )
            .putKey("da_ad_pull_status", "广告配置拉取结束")
            .putKey(
                "da_ad_refresh_mode",
                if (refreshMode != null) AdControlManager.getAdPageName(refreshMode!!) else null
            )
            .apply("da_ad_event_show")
    }

    /**
     * Writes "BannerLastTime" when the action type is 1004. That is the same preference key
     * checkAdResult writes on a successful pull.
     */
    class BannerLastTimeCallBack(private val context: Context) : CallBackForAdAction {
        override fun onHandle(type: Int, parameter: Map<String, Any>) {
            if (type == 1004) {
                onRemember()
            }
        }

        override fun onRemember() {
            context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE)
                .edit()
                .putLong("BannerLastTime", System.currentTimeMillis())
                .apply()
        }

        override fun onAdDismiss(closeType: Int) {}
    }

    fun getCarouselElements() = bannerLoadStatus
    fun getBannerContainer() = container
    fun getBestBean() = bestParallelAdBean
    fun getInstallDay() = bestParallelAdBean?.installDay ?: 0
    fun getTag() = tag
    /**
     * True only when a container exists and some part of it is visible on screen.
     */
    fun isValidArea() = container?.getGlobalVisibleRect(android.graphics.Rect()) == true
    fun setBannerCallBack(callBack: BannerCallBack?) { bannerListener = callBack }
    /**
     * Sets the start point that onWindowFocusChanged measures the first visible interval from.
     */
    fun setLastShowTime(time: Long) { bannerFocusTime = time }

    companion object {
        /**
         * Shared by all instances and cleared at the start of each round. Both getters return the
         * same field.
         */
        @JvmStatic
        var adResultReady = false
        @JvmStatic
        fun isAdResultReady() = adResultReady
        @JvmStatic
        fun isAdResultReadyShared() = adResultReady
        val adShowStateMap: MutableMap<Int, Boolean> = LinkedHashMap()
        val adLoadStateMap: MutableMap<Int, Boolean> = LinkedHashMap()
    }
}
