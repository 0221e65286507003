/*
 * Runs one splash-ad auction per load. loadSplash resets state and, on a new thread, opens an
 * AdSocketClient session whose listener delivers SDK candidates, API candidates or a pull timeout.
 * SDK candidates load in parallel through a SplashParallelAd strategy. Its completion, the API
 * result and the timeout each set a finish flag and post checkAdResult, which decides once the SDK
 * side is done and the API side has answered or timed out. checkAdResult weighs the SDK winner,
 * the highest live API bean and the high and middle cache pools by price, applies a price floor,
 * reports to BI and hands the chosen SplashAvd to LoadCallback; showAd then renders it and destroy
 * clears the per-load state.
 */
package com.android.app.content.avds.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AdStatisticUtil.AD_POSITION
import com.android.app.content.avds.AvdsFactory
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.SplashAvd
import com.android.app.content.avds.adcontrol.AdControlManager
import com.android.app.content.avds.cache.AdShowPolicy
import com.android.app.content.avds.cache.SplashHighCache
import com.android.app.content.avds.cache.SplashMiddleCache
import com.android.app.content.avds.config.AdConfigCache
import com.android.app.content.avds.config.AdPositionHelper
import com.android.app.content.avds.config.AdResultReporter
import com.android.app.content.avds.config.AdSocketClient
import com.android.app.content.avds.parallel.base.ParallelAdManager
import com.android.app.content.avds.strategy.AdStrategy
import com.android.app.content.avds.test.SplashAdTestReport
import com.android.config.AdConfigChecker
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.AppInfoUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.settings.HomeKeyReceiver
import com.elnovan.wxdk.ad.banner.AdCacheManager
import com.elnovan.wxdk.util.LogUtil
import org.json.JSONObject
import java.util.LinkedHashMap

/**
 * 开屏加载管理器
 */
open class SplashLoadManager2 {

    /**
     * Splash object that apiAdWillShow builds for the API bean it was last given. checkAdResult
     * reads it whenever an API bean wins, whether live or cached, so apiAdWillShow must have run
     * for that bean first; every call overwrites it.
     */
    private var apiSplashAvd: SplashAvd? = null
    /**
     * Splash that the SDK parallel strategy returned in onSdkParallelDone; it stays null when no
     * SDK ad loaded.
     */
    private var bestSdkSplashAd: SplashAvd? = null
    /**
     * Bean of the SDK winner, set only when the strategy also returned an ad. Its price is the bar
     * that API and cache beans must beat, and on a tie the SDK ad is kept.
     */
    private var bestSdkBean: ParallelAdBean? = null
    /**
     * Final ad chosen by checkAdResult. It is passed to LoadCallback and later given to the
     * strategy in showAd for rendering.
     */
    private var bestSplashAd: SplashAvd? = null
    /**
     * Before the auction, onSdkParallelDone fills this with the strategy's bean; afterwards it
     * matches bestSplashAd. Its price drives the price-floor check, and its fields fill the BI
     * success and no-show events.
     */
    private var bestParallelAdBean: ParallelAdBean? = null

    /**
     * Created fresh for each SDK load in loadSdkAd. showAd needs it to be non-null, because it is
     * the only path that renders into the ViewGroup.
     */
    private var parallelStrategy: AdStrategy<SplashAvd>? = null
    /**
     * Session for the current load. It supplies tags, candidate lists, the highest API bean and
     * loss notifications, and destroy closes it.
     */
    private var socketClient: AdSocketClient? = null
    /**
     * True when the pull timed out before the API answered. It is passed to AdResultReporter along
     * with the final result.
     */
    var adPreloadFlag = false

    /**
     * Set inside the posted task once API candidates have arrived. onPullTimeout checks it and
     * does nothing when it is already set.
     */
    private var onApiDoneFinish = false
    /**
     * Set when the SDK side has settled, either because there were no SDK beans or because the
     * parallel strategy finished. checkAdResult never decides without it.
     */
    private var loadSdkFinish = false
    /**
     * Set when the pull timed out first; onApiAdsLoaded then drops any later API result.
     */
    private var onTimeOutFinish = false
    /**
     * Set when an API or cache bean beats the SDK result. In this class it is only logged in
     * showAd.
     */
    private var showApiAd = false
    /**
     * Forwarded to the socket client as the minimum bid before connecting, so it must be set
     * before loadSplash is called.
     */
    var limitPrice = 0
    /**
     * Overwritten with the session's installDay once the session is parsed.
     */
    var timeoutLimit: Int = 0
    private var bestSelectTime = 0L
    /**
     * One-shot guard so that checkAdResult decides at most once per load. loadSplash and destroy
     * reset it.
     */
    private var hasCheckAdResult = false

    /**
     * 本次开屏是否查询了高价缓存池
     */
    private var highCacheUsed = false

    /**
     * Derived from splashPosition in loadSplash. Positions outside the mapped set leave the value
     * it already held, which starts as OTHER.
     */
    var adPosition: AD_POSITION = AD_POSITION.OTHER
        private set

    /**
     * Slot of the current load, used to build the per-slot keys NAME_KEY + position. destroy sets
     * it back to -1.
     */
    var loadPosition = -1
        private set
    /**
     * Source position sent to the server. It equals splashPosition unless the KA check redirects
     * it to 9, and source 9 also turns off both cache pools and bid-loss reporting in
     * checkAdResult.
     */
    private var configFrom = -1
    /**
     * onSessionParsed appends ad type, position, tag and strategy to this, so later log lines name
     * the session they belong to.
     */
    private var logTag = "SplashLoadManagerForProbe"
    /**
     * Replaced by the session's tag once the session is parsed. It is written into every BI event
     * and into the stored result.
     */
    private var adTag = "#"
    /**
     * Replaced by the session's ty value once the session is parsed. It is reported as the
     * strategy type in BI and in the stored result.
     */
    private var strategyName = "#"
    /**
     * Set by reportLoadStart; reportPullEnd reports the milliseconds elapsed since then.
     */
    private var startTime: Long = 0L

    /**
     * Action callback supplied by setCallBackForAdAction. It is attached to the strategy both when
     * it is set and when loadSdkAd creates a new strategy, so the two calls may come in either
     * order.
     */
    private var callBack: CallBackForAdAction? = null
    /**
     * When set, destroy releases its handlers and clears it.
     */
    private var timeoutTask: ParallelAdManager<*>? = null

    fun setLogTag(logTag: String) {
        this.logTag = logTag
    }

    init {
        // Property initializers run in declaration order before this block, so logTag already
        // holds its default here.
        Log.d(logTag, "init: $this")
    }

    fun getLogTag(): String {
        return logTag
    }

    fun getBestSdkSplashAd(): SplashAvd? {
        return bestSdkSplashAd
    }

    /**
     * Null before checkAdResult has decided, after destroy, and when no ad won or the price floor
     * dropped the winner.
     */
    fun getBestSplash(): SplashAvd? {
        return bestSplashAd
    }

    fun getBestParallelBean(): ParallelAdBean? {
        return bestParallelAdBean
    }

    /** The splash the SDK load gave, whether or not it won. */
    fun getLoadedSplash(): SplashAvd? = bestSdkSplashAd

    fun getSocketClient(): AdSocketClient? {
        return socketClient
    }

    fun setAdTag(adTag: String) {
        this.adTag = adTag
    }

    fun getAdTag(): String {
        return adTag
    }

    fun setStrategyName(strategyName: String) {
        this.strategyName = strategyName
    }

    fun getStrategyName(): String {
        return strategyName
    }

    // 空实现
    private fun placeHolder(activity: Context, position: Int) {
    }

    /**
     * 加载开屏广告
     * @param context 上下文
     * @param splashPosition 开屏广告位类型
     * @param callBack 加载完成回调
     */
    fun loadSplash(context: Context, splashPosition: Int, callBack: LoadCallback?) {
        // All later work uses the application context rather than the context passed in.
        val appContext = context.applicationContext
        val netOk = AppInfoUtil.isNetworkConnected(appContext)
        LogUtil.d(logTag, "loadSplash: splashPosition = " + splashPosition + ", networkConnected = " + netOk + ",  limitPrice = " + limitPrice)
        // With no network and a non-null callback, the caller gets null at once and the state is
        // destroyed before returning.
        if (!netOk) {
            Log.e(logTag, "loadSplash: no network")
            if (callBack != null) {
                callBack.call(null)
                destroy()
                return
            }
        }

        // configFrom starts as the requested slot; the KA check below may replace it.
        configFrom = splashPosition
        // When the KA check is enabled and AdControlManager reports a KA click, a position-7 load
        // stops here without any callback. Every other position is then requested with source 9.
        if (AdConfigChecker.isKaCheckEnabled()) {
            if (AdControlManager.isKAAdClick(appContext)) {
                if (splashPosition == 7) {
                    LogUtil.d(logTag, "loadSplash: checkIsKA2, POOL return false")
                    return
                }
                configFrom = 9
            }
        }

        Log.d(logTag, "loadSplash: mAdConfigFrom=$configFrom")

        // Every per-load field is cleared before a new session starts, so a finished or
        // half-finished earlier load cannot feed this auction.
        SplashManager.getInstance().reset()
        hasCheckAdResult = false
        onApiDoneFinish = false
        onTimeOutFinish = false
        adPreloadFlag = false
        bestSplashAd = null
        bestSdkSplashAd = null
        bestSdkBean = null
        loadSdkFinish = false
        bestParallelAdBean = null
        loadPosition = splashPosition

        // For example, splashPosition 4 gives AD_POSITION.HOME, while 6 or 8 have no branch and
        // keep the previous adPosition.
        when (splashPosition) {
            1 -> adPosition = AD_POSITION.MAIN
            2 -> adPosition = AD_POSITION.APP
            3 -> adPosition = AD_POSITION.SHORT
            4 -> adPosition = AD_POSITION.HOME
            5 -> adPosition = AD_POSITION.SWITCH
            7 -> adPosition = AD_POSITION.POOL
        }

        // 上报广告配置开始拉取
        reportLoadStart()

        // 初始化广告位加载状态
        AdControlManager.setAdFlag(NAME_KEY + loadPosition, false)
        // The key is NAME_KEY plus the slot, for example splash_4. showAd later sets the same flag
        // to true, and reportAdLoadStatus2BI reads the bean created here.
        AdControlManager.setSplashClickType(NAME_KEY + loadPosition, AD_NAME)
        AdControlManager.createAdBean(NAME_KEY + loadPosition)

        // The connect runs on a new thread so that loadSplash returns at once. The result comes
        // back later through LoadCallback.
        Thread {
            connectSocketClient(appContext, callBack)
        }.start()
    }

    /**
     * 连接Socket客户端并处理回调
     */
    private fun connectSocketClient(appContext: Context, callBack: LoadCallback?) {
        // A new client is made for each load. It is fully configured before connect, so the
        // request carries the position key, tag index and minimum price.
        socketClient = AdSocketClient()
        socketClient!!.setAdType("splash")
        socketClient!!.setAdTypeValue(4)
        // The position key comes from configFrom, so a KA-redirected load asks for source 9 while
        // loadPosition still names the requesting slot.
        socketClient!!.setAdPosition(AdPositionHelper.toPositionKey(configFrom))
        socketClient!!.setTagIndex(loadPosition)
        socketClient!!.setMinBidPrice(limitPrice)
        socketClient!!.setListener(object : AdSocketClient.AdSocketListener {
            override fun onHandshakeOk() {
                LogUtil.d(logTag, "OnSocketClientListener onConnectServerSuccess: ")
            }

            override fun onSessionParsed() {
                LogUtil.d(logTag, "OnSocketClientListener onGetSessionId: $socketClient")
                // Takes the tag, strategy and installDay from the parsed session, replacing the
                // placeholder values used in BI events so far.
                adTag = socketClient!!.getAdTag()
                strategyName = socketClient!!.ty
                timeoutLimit = socketClient!!.installDay
                AdControlManager.setAdTagBean("splash", adTag, strategyName)
                logTag += "-" + socketClient!!.getAdType() + "-" + socketClient!!.getAdPosition() + "-" + adTag + "-" + strategyName
                LogUtil.d(logTag, "onGetSessionId: " + socketClient!!.getAdType() + ", " + socketClient!!.getAdPosition())
            }

            override fun onSdkAdsLoaded(beans: List<ParallelAdBean>) {
                LogUtil.d(logTag, "OnSocketClientListener onAdSdkDone: " + beans.size)
                LogUtil.d(logTag, "loadSdkAd: pull_type = " + socketClient?.getPullType())
                placeHolder(appContext, loadPosition)

                // With no SDK candidates the SDK side counts as finished at once, so the decision
                // then waits only on the API answer or the timeout.
                if (beans.isEmpty()) {
                    AdStatisticUtil.setSplashLoadTime(adPosition, adTag)
                    ThreadUtil.post {
                        loadSdkFinish = true
                        checkAdResult(appContext, callBack)
                    }
                    return
                }

                // The pull-end event is sent only when SDK beans exist.
                reportPullEnd()

                // The SDK load is posted through ThreadUtil instead of running on the listener's
                // thread.
                ThreadUtil.post {
                    loadSdkAd(appContext, loadPosition, beans, callBack)
                }
            }

            override fun onApiAdsLoaded(beans: List<ParallelAdBean>) {
                LogUtil.d(logTag, "OnSocketClientListener onAdApiDone: " + beans.size + ", onTimeOutFinish = " + onTimeOutFinish + " ")
                // Once the timeout path has fired, late API results are dropped, so the auction
                // does not see a different API ad.
                if (onTimeOutFinish) return
                // The highest API bean is read here, and apiAdWillShow prepares apiSplashAvd for
                // it before checkAdResult runs in the same posted task.
                val apiBean = socketClient?.getApiHighestPriceBean(appContext)
                ThreadUtil.post {
                    onApiDoneFinish = true
                    LogUtil.d(logTag, "OnSocketClientListener onAdApiDone: loadSdkFinish = $loadSdkFinish")
                    if (apiBean != null) {
                        apiAdWillShow(appContext, apiBean)
                    }
                    checkAdResult(appContext, callBack)
                }
            }

            override fun onPullTimeout() {
                LogUtil.d(logTag, "OnSocketClientListener onTimeOut: onAdApiDoneFinish=$onApiDoneFinish, loadSdkFinish=$loadSdkFinish")
                // When the API result has already been handled, the timeout has no effect.
                if (onApiDoneFinish) return
                onTimeOutFinish = true
                // Marks that this result was produced under a timeout; the flag goes to
                // AdResultReporter.
                adPreloadFlag = true
                // On timeout, the best API bean received so far, if there is one, is still
                // prepared and offered to the auction.
                val apiBean = socketClient?.getApiHighestPriceBean(appContext)
                ThreadUtil.post {
                    LogUtil.d(logTag, "OnSocketClientListener onTimeOut: loadSdkFinish = $loadSdkFinish")
                    if (apiBean != null) {
                        apiAdWillShow(appContext, apiBean)
                    }
                    checkAdResult(appContext, callBack)
                }
            }

            override fun onListenFinished() {
                LogUtil.d(logTag, "OnSocketClientListener onDisconnect: ")
            }

        })

        // connect runs on this background thread. A failed connect posts finishWithError, which
        // destroys the state and returns null to the caller.
        val connected = socketClient!!.connect(appContext)
        LogUtil.d(logTag, "loadSplash: connect = $connected")
        if (!connected) {
            ThreadUtil.post {
                finishWithError(callBack)
            }
        }
    }

    /**
     * 上报_event_show BI
     */
    private fun reportLoadStart() {
        // Starts the clock that reportPullEnd reads. The event also records whether SplashManager
        // reports a cold or a warm start.
        startTime = System.currentTimeMillis()
        BiReport.getInstance()
            .putKey("da_ad_position_new", AdControlManager.getPositionName(loadPosition))
            .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
            .putKey("da_ad_pull_status", "广告配置开始拉取")
            .apply("da_ad_event_show")
    }

    /**
     * Same event as reportLoadStart, plus the time elapsed since startTime and an end-of-pull
     * status.
     */
    private fun reportPullEnd() {
        BiReport.getInstance()
            .putKey("da_ad_position_new", AdControlManager.getPositionName(loadPosition))
            .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
            .putKey("da_ad_diff_load_time", System.currentTimeMillis() - startTime)
            .putKey("da_ad_pull_status", "广告配置拉取结束")
            .apply("da_ad_event_show")
    }

    /**
     * 两方广告均就位后决胜，并回调结果给上层
     *
     * @param appContext Application context
     * @param callBack 加载完成回调
     */
    @Synchronized
    private fun checkAdResult(appContext: Context, callBack: LoadCallback?) {
        // @Synchronized together with this flag makes the decision run at most once per load, even
        // though SDK completion, API results and timeouts each post a call here.
        if (hasCheckAdResult) {
            Log.e(logTag, "checkAdResult: hasCheckAdResult")
            return
        }

        // When native caching is allowed, a position-7 load computes no winner and makes no
        // callback from here.
        if (AdShowPolicy.isNativeAllowed() && loadPosition == 7) {
            LogUtil.d(logTag, "checkAdResult: 开屏高价缓存池拉取, 不需要计算最优广告.")
            return
        }
        LogUtil.d(logTag, "checkAdResult: loadSdkFinish: $loadSdkFinish, onAdApiDoneFinish: $onApiDoneFinish, onTimeOutFinish: $onTimeOutFinish, hasCheckAdResult: $hasCheckAdResult")

        // Only whether this factory is null matters below. Without it the API side is not awaited.
        val initFactory =
            InitFactory.initAdFactory(appContext, 1030)
        LogUtil.d(logTag, "checkAdResult: zmAdFactory = $initFactory")

        // SDK拉取完成，且API已返回或已超时（或无该平台工厂）时进行广告竞价
        if (loadSdkFinish && (initFactory == null || onApiDoneFinish || onTimeOutFinish)) {
            hasCheckAdResult = true
            LogUtil.d(logTag, "checkAdResult: bestSplash = $bestSdkSplashAd")
            // canCache stays true only when an API or cache bean wins. An SDK win, or the case
            // with no remote competitor, sets it to false.
            var canCache = true
            val client = socketClient
            if (client != null) {
                // 实时API广告中的最高价广告
                val apiBean = client.getApiHighestPriceBean(appContext)
                var allowedHigh = false
                var cachedAvd: SplashAvd? = null
                var cacheAdBean: ParallelAdBean? = null

                // Position 7 never consults either cache pool.
                if (loadPosition != 7) {
                    // allowedInt gates the middle pool and allowedHigh gates the high pool; both
                    // are off for source 9.
                    val allowedInt = configFrom != 9 && AdShowPolicy.isInterstitialAllowed()
                    allowedHigh = configFrom != 9 && AdShowPolicy.isNativeAllowed()

                    // 取高价缓存池中的广告
                    if (allowedHigh) {
                        highCacheUsed = true
                        var size = SplashHighCache.getCount()
                        // High-pool bean for this slot and its stored ad. A stored object that is
                        // not a SplashAvd leaves cachedAvd null through the safe cast.
                        cacheAdBean = SplashHighCache.getAdAt(loadPosition)
                        LogUtil.d(
                            logTag, "checkAdResult: getFirstAvailableInsertAdCache-> " +
                                    "高价 cacheAdBean = " + cacheAdBean + ", " + size + ", , msg_insert_cache"
                        )
                        if (cacheAdBean != null) {
                            cachedAvd = SplashHighCache.getCachedAvd(cacheAdBean) as? SplashAvd
                        }
                    }

                    // 二价缓存池广告价格更高（或没有高价缓存广告）时取二价缓存广告
                    if (allowedInt) {
                        // The middle-pool bean replaces the high-pool one only when it is strictly
                        // dearer. For example, high 450 against middle 480 picks middle, while
                        // equal prices keep high.
                        var size = SplashMiddleCache.getCount()
                        val cache = SplashMiddleCache.getAdAt(loadPosition)

                        LogUtil.d(
                            logTag, "checkAdResult: getFirstAvailableInsertAdCache->" +
                                    " size = " + size + ", " + SplashMiddleCache.getSize() + " 二价 cacheAdBean = " + cache
                        )
                        if (cache != null) {
                            val middleAvd = SplashMiddleCache.getCachedAvd(cache) as? SplashAvd
                            if (cacheAdBean != null) {
                                if (cache.price > cacheAdBean.price) {
                                    Log.d(logTag, "checkAdResult: getFirstAvailableInsertAdCache 二价比高价的缓存价格更好")
                                    cacheAdBean = cache
                                    cachedAvd = middleAvd
                                }
                            } else {
                                cacheAdBean = cache
                                cachedAvd = middleAvd
                            }
                        }
                    }

                    // The descriptions are built for the log line only and play no part in the
                    // decision.
                    val sdkDesc = if (bestSdkBean != null) "${bestSdkBean!!.price}, ${bestSdkBean!!.logicPlat}, ${bestSdkBean!!.adId}" else null
                    val cacheDesc = if (cacheAdBean != null) "${cacheAdBean.price}, ${cacheAdBean.logicPlat}, ${cacheAdBean.adId}" else null
                    LogUtil.d(
                        logTag, "checkAdResult: , supportMiddle = " + allowedInt + ", supportHigh = " + allowedHigh + ", " +
                                "实时api广告最优价格: " + apiBean?.price + ", " + apiBean?.logicPlat + ", " + apiBean?.adId + ", " +
                                "实时sdk广告最优价格: " + sdkDesc + ", " +
                                "缓存广告最优价格: " + cacheDesc
                    )
                }

                // 没有API广告也没有缓存广告时，直接使用SDK最优广告
                if (apiBean == null && (cacheAdBean == null)) {
                    // With no API and no cache candidate, the SDK result wins by default, even
                    // when it is null.
                    bestParallelAdBean = bestSdkBean
                    bestSplashAd = bestSdkSplashAd
                    canCache = false
                } else {
                    // The remote candidate is the cache bean if it strictly beats the API bean,
                    // and the API bean otherwise. For example, cache 480 against API 500 picks
                    // API, and cache 500 against API 500 also picks API.
                    val betterAdBean: ParallelAdBean = if (cacheAdBean != null &&
                        (apiBean == null || cacheAdBean.price > apiBean.price)) {
                        cacheAdBean
                    } else {
                        // apiBean is non-null here, because reaching this branch with a null cache
                        // bean means the earlier both-null check already failed.
                        apiBean!!
                    }
                    // A cache win brings its stored ad; any other win uses the live API splash
                    // that apiAdWillShow prepared.
                    var remoteAvd: SplashAvd? = if (betterAdBean == cacheAdBean) cachedAvd else apiSplashAvd
                    // True for an API-type bean that came from a cache pool rather than from the
                    // live list. Such a bean gets its splash rebuilt through apiAdWillShow, which
                    // replaces apiSplashAvd.
                    val isApiAndRemote = "api" == betterAdBean.ty && betterAdBean != apiBean
                    if (bestSdkBean != null) {
                        // The SDK keeps the slot on a tie. For example, SDK 500 against remote 500
                        // keeps the SDK ad, while SDK 300 against remote 500 picks the remote ad
                        // and sets showApiAd.
                        if (bestSdkBean!!.price >= betterAdBean.price) {
                            bestSplashAd = bestSdkSplashAd
                            bestParallelAdBean = bestSdkBean
                            canCache = false
                        } else {
                            if (isApiAndRemote) {
                                apiAdWillShow(appContext, betterAdBean)
                                remoteAvd = apiSplashAvd
                            }
                            bestSplashAd = remoteAvd
                            bestParallelAdBean = betterAdBean
                            showApiAd = true
                            bestSelectTime = System.currentTimeMillis()
                            if (betterAdBean == apiBean) {
                                // A winning live API bean takes the SDK winner's threadLoadIndex,
                                // which then appears in the BI success event.
                                apiBean!!.threadLoadIndex = bestSdkBean!!.threadLoadIndex
                            }
                        }
                    } else {
                        // With no SDK bean at all, the remote candidate wins without any price
                        // comparison.
                        if (isApiAndRemote) {
                            apiAdWillShow(appContext, betterAdBean)
                            remoteAvd = apiSplashAvd
                        }
                        bestSplashAd = remoteAvd
                        bestParallelAdBean = betterAdBean
                        showApiAd = true
                        bestSelectTime = System.currentTimeMillis()
                    }

                    // SDK广告胜出时，记录竞价失败的API广告
                    if (!canCache && apiBean != null) {
                        // Only an SDK win makes canCache false on this branch, so the losing live
                        // API bean is added to the client's bidding callback list.
                        socketClient?.getBiddingCallbackBeanList()?.add(apiBean)
                    }
                }
                // Bid-loss reports are sent only when the middle pool is allowed, the source is
                // not 9 and the slot is not 5, 6 or 7, and only through a SplashParallelAd
                // strategy.
                if (configFrom != 9 && AdShowPolicy.isInterstitialAllowed()) {
                    // 上报竞价失败的最佳API和SDK广告
                    if (loadPosition != 6 && loadPosition != 5 && loadPosition != 7) {
                        if (apiBean != null && bestParallelAdBean != apiBean) {
                            val adStrategy = parallelStrategy
                            if (adStrategy is SplashParallelAd) {
                                adStrategy.reportBidLoss(apiBean, "竞价失败的最佳API")
                            }
                        }
                        if (bestSdkBean != null && bestParallelAdBean != bestSdkBean) {
                            val adStrategy = parallelStrategy
                            if (adStrategy is SplashParallelAd) {
                                adStrategy.reportBidLoss(bestSdkBean, "竞价失败的最佳SDK")
                            }
                        }
                    }
                }
                LogUtil.d(logTag, "checkAdResult: bestParallelAdBean: $bestParallelAdBean")
                LogUtil.d(logTag, "checkAdResult: cacheAdBean: $cacheAdBean")
                // 缓存广告竞胜时，从对应缓存池中取出
                if (cacheAdBean != null && cacheAdBean == bestParallelAdBean) {
                    if (cacheAdBean.cacheType == 2) {
                        SplashMiddleCache.fetchAd(cacheAdBean, false)
                        bestParallelAdBean!!.fromCache = true
                        LogUtil.d(logTag, "checkAdResult: 二价缓存竞胜. $bestParallelAdBean")
                    } else if (cacheAdBean.cacheType == 1) {
                        SplashHighCache.fetchAd(cacheAdBean, false)
                        bestParallelAdBean!!.fromCache = true
                        LogUtil.d(logTag, "checkAdResult: 高价缓存竞胜. $bestParallelAdBean")
                    }
                }

                // The contains check keeps the API bean already added above from being listed
                // twice.
                if (!canCache && apiBean != null && socketClient?.getBiddingCallbackBeanList()?.contains(apiBean) != true) {
                    socketClient?.getBiddingCallbackBeanList()?.add(apiBean)
                }
            }

            if (bestSplashAd != null) {
                // When a remote bean won, the strategy receives the SDK bean through onAdLoaded.
                // onAdFailed then receives the final winner whenever one exists.
                if (canCache) {
                    if (bestSdkBean != null) {
                        parallelStrategy?.onAdLoaded(bestSdkBean!!)
                    }
                }
                parallelStrategy?.onAdFailed(bestParallelAdBean)
            }

            // 上报广告请求汇总
            reportAdLoadStatus2BI()

            LogUtil.d(logTag, "checkAdResult: bestSplashAd = $bestSplashAd")
            LogUtil.d(logTag, "checkAdResult: bestParallelAdBean = $bestParallelAdBean")
            // With no winner, a failure event is sent and the state is destroyed. The final
            // callback below then receives null.
            if (bestSplashAd == null) {
                LogUtil.w(logTag, "checkAdResult:结果 无最优广告")
                BiReport.getInstance()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(loadPosition))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告拉取失败")
                    .putKey("da_tag", adTag)
                    .putKey("da_ad_from", AdControlManager.getPositionName(configFrom))
                    .putKey("da_strategy_type", strategyName)
                    .apply("da_ad_event_show")
                destroy()
            } else {
                // The winner is stamped with the slot it will show in, and the client sends loss
                // notifications measured against this bean.
                bestParallelAdBean!!.showPosition = loadPosition
                socketClient?.sendLossNotification(appContext, bestParallelAdBean)
                if (bestParallelAdBean != null) {
                    val bean = bestParallelAdBean!!
                    BiReport.getInstance()
                        .putKey("da_ad_position_new", AdControlManager.getPositionName(loadPosition))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "广告拉取成功")
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", bean.adPlat)
                        .putKey("da_ad_plat_sub", bean.adPlatSub)
                        .putKey("da_ad_plat_name_sub", AdControlManager.getAdChannelName(bean.adPlat, bean.adPlatSub))
                        .putKey("da_ad_id", bean.adId)
                        .putKey("da_install_day", bean.installDay)
                        .putKey("da_ad_thread_load_index", bean.threadLoadIndex)
                        .putKey("da_ad_is_complete", if (bean.isCompeteAd) 1 else 0)
                        .putKey("da_ad_v4_x_val", bean.v4_x_val)
                        .putKey("da_ad_v4_x_diff", bean.v4_x_diff)
                        .putKey("da_ad_price", bean.price)
                        .putKey("da_tag", adTag)
                        .putKey("da_ad_from", AdControlManager.getPositionName(configFrom))
                        .putKey("da_strategy_type", strategyName)
                        .putKey("da_ad_diff_load_time", AdControlManager.getAdDiffLoadTime(NAME_KEY + loadPosition))
                        .putKey("da_ad_only_id", bean.onlyId)
                        .apply("da_ad_event_show")

                    // 缓存竞价成功广告
                    val adResult = JSONObject()
                        .put("adPlat", bean.adPlat)
                        .put("adId", bean.adId)
                        .put("price", bean.price)
                        .put("time", System.currentTimeMillis() / 1000)
                        .put("adTag", adTag)
                        .put("ty", strategyName)
                    // The winner's platform, id, price, time in seconds, tag and strategy are
                    // stored under the splash type and the slot's position key.
                    AdConfigCache(appContext).restoreAdResult("splash",
                        AdPositionHelper.toPositionKey(loadPosition), adResult)
                }
                LogUtil.d(logTag, "checkAdResult: 产生最优广告: $bestParallelAdBean")
            }
            // This runs for every decided auction, whether or not there is a winner.
            val probeId = socketClient?.getProbeId()
            val apiBeans = socketClient?.getApiBeanList()
            AdResultReporter.getInstance().report(appContext, probeId, bestParallelAdBean, apiBeans,
                socketClient!!.isUseCacheConfig(), adPreloadFlag)

            // 最优广告价格低于配置的价格下限时，尝试用缓存广告替换，否则不展示
            if (bestSplashAd != null && bestParallelAdBean != null) {
                // Price floor: for example, a limit of 600 with a winner at 500 means the winner
                // is replaced by a middle-pool ad or dropped. A limit of 0 or less skips the
                // check.
                val adPriceLimit = AdControlManager.getAdPriceLimit(
                    appContext, 4, loadPosition
                )
                LogUtil.d(logTag, "checkAdResult: adPriceLimit=$adPriceLimit")
                if (adPriceLimit > 0) {
                    if (bestParallelAdBean!!.price < adPriceLimit) {
                        // Beans accepted by the AvdsFactory platform check keep their ad despite
                        // the low price; any other bean looks for a replacement in the middle
                        // pool.
                        var specialAdCache: ParallelAdBean?
                        var ad: SplashAvd?
                        if (AvdsFactory.isJDOrManufacturer(bestParallelAdBean!!.adPlat)) {
                            // JD或厂商广告直接展示
                            specialAdCache = bestParallelAdBean
                            ad = bestSplashAd
                        } else {
                            // 从二价缓存池取广告
                            specialAdCache = SplashMiddleCache.fetchAdAt2(loadPosition, true)
                            if (specialAdCache != null) {
                                // A cached API-type bean is rebuilt through apiAdWillShow, while
                                // other types reuse the ad object held in the pool.
                                if (TextUtils.equals("api", specialAdCache.ty)) {
                                    // 缓存中是API广告
                                    apiAdWillShow(appContext, specialAdCache)
                                    ad = apiSplashAvd
                                } else {
                                    ad = SplashMiddleCache.getCachedAvd(specialAdCache) as SplashAvd?
                                }
                                // 从缓存池取出，并销毁原最优广告
                                SplashMiddleCache.fetchAd(specialAdCache, false)
                                // The replacement is removed from the middle pool and flagged
                                // fromCache, and the original winner's ad is destroyed.
                                specialAdCache.fromCache = true
                                bestSplashAd?.destory()
                            } else {
                                // 缓存池中没有可用广告
                                ad = null
                            }
                        }
                        LogUtil.d(logTag, "checkAdResult: specialAdCache=$specialAdCache, ad= $ad")
                        // Without a usable replacement, a no-show event carrying the original
                        // bean's data is sent and the state is destroyed, so the callback receives
                        // null.
                        if (specialAdCache == null || ad == null) {
                            BiReport.getInstance()
                                .putKey("da_ad_position_new", AdControlManager.getPositionName(loadPosition))
                                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                                .putKey("da_ad_pull_status", "广告不展示")
                                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                                .putKey("da_ad_plat", bestParallelAdBean!!.adPlat)
                                .putKey("da_ad_plat_sub", bestParallelAdBean!!.adPlatSub)
                                .putKey("da_ad_plat_name_sub",
                                    AdControlManager.getAdChannelName(
                                        bestParallelAdBean!!.adPlat,
                                        bestParallelAdBean!!.adPlatSub)
                                )
                                .putKey("da_ad_id", bestParallelAdBean!!.adId)
                                .putKey("da_install_day", bestParallelAdBean!!.installDay)
                                .putKey("da_ad_thread_load_index", bestParallelAdBean!!.threadLoadIndex)
                                .putKey("da_ad_is_complete", if (bestParallelAdBean!!.isCompeteAd) 1 else 0)
                                .putKey("da_ad_v4_x_val", bestParallelAdBean!!.v4_x_val)
                                .putKey("da_ad_v4_x_diff", bestParallelAdBean!!.v4_x_diff)
                                .putKey("da_ad_price", bestParallelAdBean!!.price)
                                .putKey("da_tag", adTag)
                                .putKey("da_ad_from", AdControlManager.getPositionName(configFrom))
                                .putKey("da_strategy_type", strategyName)
                                .putKey("da_ad_diff_load_time", AdControlManager.getAdDiffLoadTime(NAME_KEY + loadPosition))
                                .putKey("da_ad_only_id", bestParallelAdBean!!.onlyId)
                                .apply("da_ad_event_show")
                            destroy()
                        } else {
                            // The replacement becomes the result and is marked lowPriceAd.
                            bestSplashAd = ad
                            bestParallelAdBean = specialAdCache
                            specialAdCache.lowPriceAd = true
                            BiReport.getInstance()
                                .putKey("da_ad_position_new", AdControlManager.getPositionName(loadPosition))
                                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                                .putKey("da_ad_pull_status", "未满足价格即将展示")
                                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                                .putKey("da_ad_plat", specialAdCache.adPlat)
                                .putKey("da_ad_plat_sub", specialAdCache.adPlatSub)
                                .putKey("da_ad_plat_name_sub",
                                    AdControlManager.getAdChannelName(
                                        specialAdCache.adPlat,
                                        specialAdCache.adPlatSub)
                                )
                                .putKey("da_ad_id", specialAdCache.adId)
                                .putKey("da_install_day", specialAdCache.installDay)
                                .putKey("da_ad_thread_load_index", specialAdCache.threadLoadIndex)
                                .putKey("da_ad_is_complete", if (specialAdCache.isCompeteAd) 1 else 0)
                                .putKey("da_ad_v4_x_val", specialAdCache.v4_x_val)
                                .putKey("da_ad_v4_x_diff", specialAdCache.v4_x_diff)
                                .putKey("da_ad_price", specialAdCache.price)
                                .putKey("da_tag", adTag)
                                .putKey("da_ad_from", AdControlManager.getPositionName(configFrom))
                                .putKey("da_strategy_type", strategyName)
                                .putKey("da_ad_diff_load_time", AdControlManager.getAdDiffLoadTime(NAME_KEY + loadPosition))
                                .putKey("da_ad_only_id", specialAdCache.onlyId)
                                .apply("da_ad_event_show")
                        }
                    }
                }
            }

            // Reached only on the decision branch; the early returns above make no callback.
            callBack?.call(bestSplashAd)
        }
    }

    /**
     * 上报广告加载状态到BI
     * 包括请求次数和请求超时次数
     */
    private fun reportAdLoadStatus2BI() {
        // Reads the bean that loadSplash created under the same key. If there is no bean, nothing
        // is reported.
        val bean = AdControlManager.getAdBean(NAME_KEY + loadPosition)
        LogUtil.d(logTag, "reportAdLoadStatus2BI: adLoadStatusBean = $bean")
        if (bean == null) return

        if (bean.pullAdCount > 0) {
            BiReport.getInstance()
                .putKey("da_ad_position_new", AdControlManager.getPositionName(loadPosition))
                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                .putKey("da_ad_pull_status", "广告请求汇总")
                .putKey("da_ad_request_time", bean.pullAdCount)
                .putKey("da_tag", adTag)
                .putKey("da_ad_from", AdControlManager.getPositionName(configFrom))
                .putKey("da_strategy_type", strategyName)
                .apply("da_ad_event_show")

            // The timeout summary sits inside the request-count branch, so nothing about timeouts
            // is sent when pullAdCount is 0.
            if (bean.outTimeCount > 0) {
                BiReport.getInstance()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(loadPosition))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告请求超时汇总")
                    .putKey("da_ad_request_time", bean.outTimeCount)
                    .putKey("da_tag", adTag)
                    .putKey("da_ad_from", AdControlManager.getPositionName(configFrom))
                    .putKey("da_strategy_type", strategyName)
                    .apply("da_ad_event_show")
            }
        }
    }

    /**
     * API广告展示预备：创建SplashAvd并传入API广告数据
     */
    private fun apiAdWillShow(context: Context, apiBean: ParallelAdBean) {
        val start = System.currentTimeMillis()
        LogUtil.d(logTag, "apiAdWillShow: start")
        LogUtil.d(logTag, "apiAdWillShow: $apiBean")
        val adPlat = apiBean.adPlat
        val adId = apiBean.adId
        // The factory for the bean's platform creates the splash object. If there is no factory,
        // apiSplashAvd becomes null and the API ad has nothing to render.
        val adFactory = InitFactory.initAdFactory(context, adPlat)
        LogUtil.d(logTag, "apiAdWillShow: adFactory = $adFactory")
        adFactory?.setAd_source(adPlat)
        apiSplashAvd = adFactory?.getAD(4) as SplashAvd?
        val extrasMap: MutableMap<String, Any> = LinkedHashMap()
        // adId must be non-null here. The LinkedHashMap keeps the extras in insertion order.
        extrasMap["adId"] = adId!!
        extrasMap["adPlat"] = adPlat
        val oaid = DualaidApkInfoUser.getOAID(context)
        extrasMap["oaid"] = oaid

        // Needs socketClient, which always exists by now because every caller runs after
        // connectSocketClient has created it.
        extrasMap["win_ratio"] = socketClient!!.winRatio

        // The shake settings and configFrom are merged into extrasMap before the ad data is handed
        // over.
        val shakeBeanMap = AdConfigUtil.getShakeBeanMap(context)
        LogUtil.d(logTag, "apiAdWillShow: adPlat = $adPlat , shakeBeanMap = $shakeBeanMap")
        // 处理摇一摇
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(
            apiBean, configFrom, shakeBeanMap, extrasMap
        )
        // Loads the bean's ad data into the new splash. Since each call replaces apiSplashAvd, the
        // most recently prepared bean owns it.
        apiSplashAvd?.onApiLoadSuccess(context, apiBean.getAdData(), null, null, extrasMap)
        LogUtil.d(logTag, "apiAdWillShow: end = " + (System.currentTimeMillis() - start))
    }

    /**
     * 初始化SDK并加载所有SDK广告
     */
    private fun loadSdkAd(
        appContext: Context,
        position: Int,
        list: List<ParallelAdBean>,
        callBack: LoadCallback?
    ) {
        // Starts the per-slot load timer that is later reported as da_ad_diff_load_time.
        AdControlManager.recordAdLoadTime(NAME_KEY + position)
        // A fresh strategy is made for each load, and the stored action callback is attached at
        // once if setCallBackForAdAction already ran.
        parallelStrategy = SplashParallelAd()
        this.callBack?.let { parallelStrategy?.setCallBack2(it) }
        LogUtil.d(logTag, "old loadSdkAd: adParallelStrategy = $parallelStrategy, postion = $position")
        // Beans are grouped by their array index before the parallel load starts.
        val groupMap = socketClient!!.groupByArrayIndex(list)
        // The lambda runs when the parallel load settles and leads to onSdkParallelDone.
        val initResult = parallelStrategy?.loadAd(
            appContext, position, groupMap, socketClient
        ) {
            onSdkParallelDone(appContext, callBack)
        }
        LogUtil.d(logTag, "loadSdkAd: SplashAdParallelStrategy init = $initResult, $adTag")
        // Rendering starts only when init returns true. A false or null result ends the load with
        // null.
        if (initResult == true) {
            LogUtil.d(logTag, "loadSdkAd: 老策略开屏拉取userTag=$adTag")
            AdStatisticUtil.setSplashLoadTime(adPosition, adTag)
            AdStatisticUtil.uploadSplashAction(appContext, adPosition, adTag, 1)
            // Rendering starts with no Activity; showAd supplies one later through
            // onActivityAttached.
            parallelStrategy?.renderAdView(appContext, null as Activity?)
        } else {
            Log.d(logTag, "loadSdkAd: destroy004")
            finishWithError(callBack)
        }
    }

    /**
     * SDK并行拉取完成回调
     */
    private fun onSdkParallelDone(appContext: Context, callBack: LoadCallback?) {
        // bestParallelAdBean is filled even when there is no ad, but bestSdkBean only when an ad
        // exists. The auction therefore treats a bean without an ad as no SDK result.
        bestSdkSplashAd = parallelStrategy?.getAd()
        bestParallelAdBean = parallelStrategy?.getAdBean()
        if (bestSdkSplashAd == null) {
            Log.d(logTag, "loadSdkAd: destroy003")
        } else {
            bestSdkBean = parallelStrategy?.getAdBean()
        }
        Log.d(logTag, "old loadSdkAd:结束 bestSDKSplashAd = " + bestSdkSplashAd + ", bestSDKParallelAdBean = " + bestSdkBean)
        // Sets the SDK flag and posts the decision, which still waits for the API answer or the
        // timeout unless the factory check finds no factory.
        loadSdkFinish = true
        ThreadUtil.post { checkAdResult(appContext, callBack) }
    }

    /**
     * 拉取失败，销毁并返回null
     */
    private fun finishWithError(callBack: LoadCallback?) {
        Log.d(logTag, "errorOut: $callBack")
        // destroy runs before the callback, so the caller's code sees already cleared state.
        destroy()
        callBack?.call(null)
    }

    fun showAd(context: Activity, viewGroup: ViewGroup): Boolean {
        LogUtil.d(
            logTag, "showAd: ad展示开屏 adTag: " + adTag +
                    ", showApiAd: " + showApiAd + ", adPostion: " + loadPosition +
                    ", context: " + context + ", viewGroup: " + viewGroup +
                    ", bestParallelAdBean: " + bestParallelAdBean
        )
        // A null winner is only logged; the strategy calls below still run, with null values.
        if (bestParallelAdBean == null) {
            Log.e(logTag, "showAd: bestParallelAdBean is null, please check code!!!")
        } else {
            SplashManager.sDebugCount = bestParallelAdBean!!.price
            LogUtil.d(
                logTag,
                "showAd: bestPrice = " + SplashManager.sDebugCount
            )
        }

        LogUtil.d(logTag, "showAd: adParallelStrategy = $parallelStrategy")
        // Marks the slot as shown, using the key that loadSplash set to false.
        AdControlManager.setAdFlag(NAME_KEY + loadPosition, true)
        // The winning bean and ad reach the strategy before the Activity is attached and
        // canRenderTo decides.
        parallelStrategy?.onBeanLoaded(bestParallelAdBean)
        parallelStrategy?.setAd(bestSplashAd)
        parallelStrategy?.onActivityAttached(context)
        val showAd = parallelStrategy?.canRenderTo(viewGroup)
        LogUtil.d(logTag, "showAd: adParallelStrategy = $parallelStrategy, showAd = $showAd")
        // 展示成功后，按需触发开屏高价缓存池的补充拉取
        if (showAd == true && AdShowPolicy.isNativeAllowed() && loadPosition == 8) {
            // Every branch below sets the flag, so the refill is posted whenever the outer
            // condition holds; the branches differ only in their log line.
            var isLoadSplashPool = false
            if (bestParallelAdBean!!.fromCache) {
                LogUtil.d(
                    logTag,
                    "showAd: 使用了开屏高价缓存，触发补充拉取。$loadPosition"
                )
                isLoadSplashPool = true
            } else if (!bestParallelAdBean!!.fromCache && SplashHighCache.getCount() == 0) {
                LogUtil.d(logTag, "showAd: 发现开屏高价缓存池中没有广告，触发拉取。")
                isLoadSplashPool = true
            } else if (!bestParallelAdBean!!.fromCache) {
                LogUtil.d(
                    logTag,
                    "showAd: 开屏高价缓存池竞败，触发补充拉取。$loadPosition"
                )
                isLoadSplashPool = true
            }

            if (isLoadSplashPool) {
                // The pool load is delayed by 1000 ms and uses the application context.
                ThreadUtil.postDelayed(
                    Runnable { loadPoolSplash(context) }, 1000L
                )
            }
        }
        // False when there is no strategy or when the strategy declines to render.
        return showAd == true
    }

    /**
     * 拉取开屏高价缓存池广告
     */
    private fun loadPoolSplash(context: Activity) {
        Log.d(logTag, "showAd: load pool splash")
        AdCacheManager.loadSplashPool(context.applicationContext, 0, null)
    }

    fun setCallBackForAdAction(callBackForAdAction: CallBackForAdAction) {
        Log.d(logTag, "setCallBackForAdAction: $callBackForAdAction")
        // Either call order works: the strategy gets this callback here, or in loadSdkAd when the
        // strategy is created later.
        callBack = callBackForAdAction
        parallelStrategy?.setCallBack2(callBackForAdAction)
    }

    /**
     * Clears the strategy's ad, closes the socket session and resets the flags and results.
     * loadPosition becomes -1 and the winner getters return null.
     */
    open fun destroy() {
        Log.d(logTag, "destory: $this")
        // The test report data is built on every destroy, failure paths included.
        val testReport = SplashAdTestReport.getInstance()!!
        testReport.buildPostData()
        loadPosition = -1
        parallelStrategy?.clearAd()
        parallelStrategy = null
        if (timeoutTask != null) {
            timeoutTask!!.destroyAllHandler()
            timeoutTask = null
        }
        bestParallelAdBean = null
        bestSdkSplashAd = null
        bestSdkBean = null
        socketClient?.destroy()
        hasCheckAdResult = false
        loadSdkFinish = false
        onApiDoneFinish = false
        onTimeOutFinish = false
        adPreloadFlag = false
        bestSplashAd = null
        callBack = null
    }

    /**
     * Receives the winner, or null on no network, a failed connect, a failed init, no winner, or a
     * dropped low-price ad.
     */
    interface LoadCallback {
        fun call(bestSplash: SplashAvd?)
    }

    companion object {
        /**
         * Prefix of the per-slot AdControlManager keys, for example splash_1.
         */
        private const val NAME_KEY = "splash_"
        /**
         * Click type stored for each slot when a load starts.
         */
        private const val AD_NAME = "无"
    }
}
