/*
 * Turns lifecycle callbacks of one insert ad into analytics reports. reportInsertAd reads the ad's
 * attributes from a loosely typed map and normalises the price. It then branches on the action
 * code to send BiReport events, and always finishes by uploading a StatisticBeanBuilder record
 * whose tag is the ParamBuilder string built along the way. Each instance keeps state across
 * calls: once-only flags for the first fill, per-platform request and fill sets, a one-click
 * limit, the exposure flag and a two-second timer. That timer links the show callback (1004) to
 * the exposure callback (1006), so one instance should follow one ad through its calls in order.
 * The companion functions build reports from an AdReportBiBaseBean for the remove-ad entry,
 * dismiss and deeplink events, and all of them share buildReport for the common keys.
 */
package com.elnovan.wxdk.ad.banner

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log

import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AdToPayUtil
import com.android.app.content.avds.AvdsFactory
import com.android.app.content.avds.adcontrol.AdControlManager
import com.android.app.content.avds.bean.AdReportBiBaseBean
import com.android.app.content.avds.record.AdShowRecorder
import com.android.app.content.avds.splash.SplashManager
import com.android.app.content.avds.test.InsertAdTestReport
import com.android.config.AdConfigChecker
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.network.NetRequestUtil
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.AppUtil
import com.galtenor.kxqp.util.ParamBuilder
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.settings.HomeKeyReceiver
import com.elnovan.wxdk.settings.RomChecker
import com.elnovan.wxdk.settings.StatisticBeanBuilder
import com.elnovan.wxdk.settings.ToastUtil
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.util.LogUtil
import com.elnovan.wxdk.uuu.ATFU
import com.elnovan.wxdk.uuu.info.DAI

import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * 功能：统计插屏广告
 */
class InsertAdStatistic {
    // 日志tag
    val logTag = "StatisticForInsertAd"

    // 广告的uniqueId
    private var uniqueId: String? = null

    // 是否加载过
    private var hasLoadedAd = false

    // 是否有过曝光
    var exposed = false
        /**
         * Only action 1006 sets this to true, and nothing shown ever resets it, so after the first
         * exposure later show timers on this instance report no failure.
         */
        private set

    // 请求的广告平台
    private val requestedPlats: MutableMap<Int, Boolean> = LinkedHashMap()

    // 填充的广告平台
    private val filledPlats: MutableMap<Int, Boolean> = LinkedHashMap()

    // 检测广告平台展示回调是否在2s内到达
    private var timer: CountDownTimer? = null

    // 当前请求广告的次数
    private var loadCount = 0

    // 当前点击的次数
    private var clickCount = 0

    // 限制的最大点击次数
    private val maxClickCount = 1

    /**
     * Call this before the show, click and exposure actions, because they put uniqueId into
     * da_ad_unique_id; until then the key gets null.
     */
    fun setUniqueId(uniqueId: String?) {
        this.uniqueId = uniqueId
    }

    // 上报广告行为
    @Synchronized
    fun reportInsertAd(
        context: Context,
        action: Int,
        map: Map<String, Any?>,
        position: Int,
        parallelAdBean: ParallelAdBean
    ) {
        // The method is synchronized, so per-instance counters and sets change under this object's
        // lock; the timer body posted below runs later on the UI thread, outside this lock.
        LogUtil.d(
            logTag, "postStatistic: action = " + action + ", " + map + ", position = "
                    + position + ", thread-name:" + Thread.currentThread().name
        )
        // is_now decides, for every upload below, whether uploadImmediate or the batched upload is
        // used.
        val adIsImmediate = parallelAdBean.is_now
        // A missing adPlat turns into the text "null", and toInt then throws
        // NumberFormatException, so the caller must always supply an integer-like adPlat.
        val adPlat: Int = map.get("adPlat").toString().toInt()
        // Missing adId or tag values become the literal string "null" rather than null.
        val adId = map.get("adId").toString()
        val tag = map.get("tag").toString()
        val factory = map.get("factory")
        val layout = map.get("layout")
        // The safe cast gives null when the value is absent or not a String, so the display-source
        // key may carry null.
        val adDisplaySource = map.get("da_ad_display_source") as? String
        val toponFrom = if (map.get("da_ad_from") == null) "" else map.get("da_ad_from").toString()
        // A present price_type that is not an Int throws ClassCastException; absent gives -1, and
        // only the value 1 is labelled "竞价" in reports, all others "固价".
        val priceType = if (map.get("price_type") != null) map.get("price_type") as Int else -1
        // Falls back to adPlat when no fusionAdPlat is given, so da_ad_plat_sub equals da_ad_plat
        // for plain platforms.
        val sdkAdPlat = if (map.get("fusionAdPlat") == null) adPlat else map.get("fusionAdPlat") as Int
        // Stays "0" for every action outside 1001, 1004, 1005, 1006 and 1008.
        var price = "0"
        // The three checks run in sequence and later keys overwrite earlier ones, so price wins
        // over price_param, which wins over win_price; for example win_price=30 with price=50
        // gives "50".
        if (action == 1001 || action == 1008 || action >= 1004 && action <= 1006) {
            if (map.containsKey("win_price")) {
                price = map.get("win_price").toString()
                LogUtil.d(logTag, "postStatistic: winPrice = $price")
            }
            if (map.containsKey("price_param")) {
                price = map.get("price_param").toString()
                LogUtil.d(logTag, "postStatistic: price_p = $price")
            }
            if (map.containsKey("price")) {
                price = map.get("price").toString()
                LogUtil.d(logTag, "postStatistic: price = $price")
            }
            LogUtil.d(logTag, "show postStatistic: price = $price")
        }
        // parseIntSafely yields -1 for a missing or non-integer factory, and only values of zero
        // or more are added to params.
        val adFactory = parseIntSafely(factory)
        // A layout of -1 means no monitor record; every monitorStatisticBean upload below is gated
        // on adLayout != -1.
        val adLayout = if (layout != null) layout as Int else -1
        // A loop index defaults to 1 and the install day (next line) to 0 when absent; a present
        // value that is not an Int throws ClassCastException.
        val adLoopIndex = if (map.get("da_loop_index") != null) map.get("da_loop_index") as Int else 1
        val adInstallDay = if (map.get("install_day") != null) map.get("install_day") as Int else 0
        // The fields put into params become the tag of the main statistic record at the end;
        // branches 1001 and 1004 may still add bidding_price or win_price before params is built.
        val params =
            ParamBuilder.create().begin().put("apkVer", DAI.getApkVersion(context))
                .put("adId", adId).put("action", action)
                .put("tag", tag)
                .put("ty", AdControlManager.getAdStrategyType("insert_" + position))
        // Stays empty when layout is absent, which is harmless because the monitor bean is only
        // uploaded when a layout exists.
        val monitorParams = ParamBuilder.create().begin()
        if (adLayout != -1) {
            monitorParams.put("adId", adId).put("action", action).put("layout", adLayout)
        }
        if (adFactory >= 0) {
            params.put("factory", adFactory)
        }
        // The main record uses the position as its type, while the monitor record offsets it by
        // 10, so position 3 gives type 13.
        val statisticBean =
            StatisticBeanBuilder.create().begin().setCode(178).setStatus(adPlat)
                .setType(position)
        val monitorStatisticBean =
            StatisticBeanBuilder.create().begin().setCode(181).setStatus(adPlat)
                .setType(position + 10).setTag(monitorParams.build())
        // statAction stays -1, and actionStr null, for action 1008 and for any code not handled
        // below; -1 skips the test report.
        var statAction = -1
        var actionStr: String? = null
        // 价格处理
        val priceInt: Ref.IntRef = Ref.IntRef()
        // A price with any non-digit character, such as "12.5" or "-3", becomes 0. An empty string
        // or a digit string beyond Int range also becomes 0.
        priceInt.element = if (TextUtils.isDigitsOnly(price)) price.toIntOrNull() ?: 0 else 0
        // Own-platform ads always report a price of 0, so a parsed "80" from an own platform
        // becomes 0, while the raw string price is still used in the debug toast and the 1001 fill
        // report.
        if (AvdsFactory.isOwnAdPlat(adPlat) && priceInt.element > 0) {
            priceInt.element = 0
        }
        // Each branch handles one action code; the actionStr label each branch sets (request,
        // success, failure, timeout, show, click, exposure, self-render exposure) is only used in
        // the log line after the switch.
        when (action) {
            1000 -> {
                // loadCount counts requests for this instance only and is used only in log output.
                loadCount++
                Log.d(logTag, "postStatistic: loadCount = $loadCount , $this")
                statAction = 0
                actionStr = "请求"
                // On the target ROM an id-level request event is sent for every request, unlike
                // the platform-level event below.
                if (RomChecker.isTargetRom()) {
                    BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putKey(
                            "da_ad_start_mode",
                            if (SplashManager.isColdStart()) "冷启动" else "热启动"
                        ).putKey("da_id_pull_status", "广告位id请求")
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", adPlat).putKey("da_ad_id", adId)
                        .putKey("da_ad_from", toponFrom).putKey("da_tag", tag)
                        .putKey("da_install_day", adInstallDay)
                        .putKey("da_id_price_type", if (priceType == 1) "竞价" else "固价")
                        .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                        .apply("da_ad_event_show")
                }
                // The platform "start pulling" event goes out only for the first request per
                // adPlat on this instance; requests for platforms 2, 2 and 5 produce two events,
                // because requestedPlats is never cleared.
                if (!requestedPlats.containsKey(adPlat)) {
                    BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putKey(
                            "da_ad_start_mode",
                            if (SplashManager.isColdStart()) "冷启动" else "热启动"
                        ).putKey("da_ad_pull_status", "广告平台开始拉取")
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", adPlat).putKey("da_ad_id", adId)
                        .putKey("da_ad_from", toponFrom).putKey("da_tag", tag)
                        .putKey("da_install_day", adInstallDay)
                        .putKey("da_id_price_type", if (priceType == 1) "竞价" else "固价")
                        .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                        .apply("da_ad_event_show")
                    // Only the key is used as a marker; the stored Boolean is never read.
                    requestedPlats[adPlat] = true
                }
            }
            1001 -> {
                statAction = 1
                actionStr = "请求成功"
                LogUtil.d(logTag, "postStatistic: hasLoadedAd = $hasLoadedAd ===> $this")
                // hasLoadedAd marks the first fill on this instance across all platforms, so
                // "广告平台填充" is sent once however many platforms later fill.
                if (!hasLoadedAd) {
                    hasLoadedAd = true
                    BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putKey(
                            "da_ad_start_mode",
                            if (SplashManager.isColdStart()) "冷启动" else "热启动"
                        ).putKey("da_ad_pull_status", "广告平台填充")
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", adPlat).putKey("da_ad_id", adId)
                        .putKey("da_tag", tag).putKey("da_ad_from", toponFrom)
                        .putKey("da_install_day", adInstallDay)
                        .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                        .apply("da_ad_event_show")
                }
                // Per-platform counterpart of the flag above: "全部广告平台填充" is sent once for each
                // distinct adPlat that fills, tracked in filledPlats.
                if (!filledPlats.containsKey(adPlat)) {
                    BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putKey(
                            "da_ad_start_mode",
                            if (SplashManager.isColdStart()) "冷启动" else "热启动"
                        ).putKey("da_ad_pull_status", "全部广告平台填充")
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", adPlat).putKey("da_ad_id", adId)
                        .putKey("da_tag", tag).putKey("da_ad_from", toponFrom)
                        .putKey("da_install_day", adInstallDay)
                        .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                        .apply("da_ad_event_show")
                    filledPlats[adPlat] = true
                }
                //topon的需要上报
                if (RomChecker.isTargetRom() || AvdsFactory.isToponAd(adPlat)) {
                    // Unlike the once-only fill events, this one fires on every fill that passes
                    // the check and carries the raw price string, not the own-platform-zeroed
                    // value.
                    BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putKey(
                            "da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动"
                        ).putKey("da_id_pull_status", "广告位id填充")
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", adPlat).putKey("da_ad_id", adId)
                        .putKey("da_ad_from", toponFrom).putKey("da_tag", tag)
                        .putKey("da_id_price_type", if (priceType == 1) "竞价" else "固价")
                        .putKey("da_ad_price", price)
                        .putKey("da_install_day", adInstallDay)
                        .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                        .putKey("da_ad_only_id", parallelAdBean.onlyId)
                        .apply("da_ad_event_show")
                }
                //竞价填充上报竞价价格
                val pricePObj = map.get("price")
                // These are read straight from the map again, so this price value shadows the
                // outer price string inside this branch.
                val pricePParamObj = map.get("price_param")
                val price = parseIntSafely(pricePObj)
                val priceP = parseIntSafely(pricePParamObj)
                // bidding_price is added only when price_param is absent or non-integer (priceP
                // -1) and price parses to zero or more; price=120 with no price_param adds 120,
                // while price_param=5 adds nothing.
                if (priceP == -1 && price >= 0) {
                    params.put("bidding_price", price)
                }
            }
            1002 -> {
                statAction = 2
                actionStr = "请求失败"
                // The error event needs both permission from AdControlManager for this platform
                // and an errorCode key; otherwise a failure only reaches the final statistic
                // upload.
                if (AdControlManager.checkCanUploadAdError(context, adPlat) && map.containsKey("errorCode")) {
                    try {
                        val errorCode = map.get("errorCode").toString()
                        val errorMsg = map.get("errorMsg").toString()
                        // A null errorCode becomes the text "null", which is not empty, so it is
                        // still reported; a missing errorMsg likewise reports "null".
                        if (!TextUtils.isEmpty(errorCode)) {
                            BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                                .putKey(
                                    "da_ad_start_mode",
                                    if (SplashManager.isColdStart()) "冷启动" else "热启动"
                                ).putKey("da_ad_pull_status", "广告平台拉取失败")
                                .putKey("da_ad_plat", adPlat).putKey("da_ad_id", adId)
                                .putKey("da_tag", tag).putKey("da_ad_from", toponFrom)
                                .putKey("da_install_day", adInstallDay)
                                .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                                .putKey("da_ad_load_error_code", errorCode)
                                .putKey("da_ad_load_error_msg", errorMsg)
                                .apply("da_ad_event_show")
                        }
                    } catch (e: Exception) {
                        // Any exception is printed and swallowed so the test report and statistic
                        // upload after the switch still run.
                        e.printStackTrace()
                    }
                }
            }
            // A timeout sends no BiReport event; it only sets the status for the test report and
            // the log label.
            1003 -> {
                statAction = 3
                actionStr = "请求超时"
            }
            1004 -> {
                // Records the show through AdStatisticUtil under the mapped position key, before
                // any of the checks below can affect it.
                AdStatisticUtil.uploadInsertAction(context, AdStatisticUtil.getAdPosition(position), tag, 3)
                LogUtil.d(logTag, "postStatistic: 展示时：adLoadCount = $loadCount")
                val strategyType = AdControlManager.getAdStrategyType("insert_" + position)
                // Only in debug mode, shows the platform, id, tag, strategy type and raw price
                // string in a toast.
                if (ATFU.checkIsDebugMode(context)) {
                    ToastUtil.show(
                        context,
                        "插屏-平台:" + adPlat + ", Id:" + adId + ", tag:" + tag + ", " + strategyType
                                + "  , price:" + price
                    )
                }
                // The preference is written only the first time an own-platform low-value-order ad
                // is shown while the config enables it; it is never cleared here.
                if (AdConfigChecker.isLowValueOrderEnabled() && AvdsFactory.isOwnAdPlat(adPlat)
                    && AdControlManager.isLowValueOrderAd(context, adId)
                    && !SpM.getBoolean(context, "alipay", "kf_show_low_value_order", false)
                ) {
                    SpM.putBoolean(context, "alipay", "kf_show_low_value_order", true)
                }
                // Each show is recorded by platform and id before the report is sent.
                AdShowRecorder.record(context, adPlat.toString(), adId)
                // Kept unsent until after the material keys are added below, and the same object
                // is captured by the two-second timer, which resends it with a different status.
                val biReport = BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告jar展示回调")
                    .putKey("da_ad_display_source", adDisplaySource)
                    .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey(
                        "da_ad_has_splash",
                        if (AdControlManager.hasSplashAd("splash_$position")) "有开屏" else "无开屏"
                    )
                    .putKey("da_ad_splash_dismiss_type", AdControlManager.getSplashDismissType("splash_$position"))
                    .putKey("da_ad_diff_splash_time", AdControlManager.getSplashDiffTime("splash_$position"))
                    .putKey("da_ad_plat", adPlat).putKey("da_ad_id", adId)
                    .putKey("da_ad_plat_sub", sdkAdPlat)
                    .putKey("da_ad_plat_name_sub", AdControlManager.getAdChannelName(adPlat, sdkAdPlat))
                    .putKey("da_ad_price", priceInt.element)
                    .putKey("da_price_type", if (parallelAdBean.lowPriceAd) "未满足价格" else null)
                    .putKey("da_ad_from", toponFrom).putKey("da_tag", tag)
                    .putKey("da_loop_index", adLoopIndex)
                    .putKey("da_install_day", adInstallDay)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_diff_load_time", AdControlManager.getAdDiffLoadTime("insert_" + position))
                    .putKey("da_ad_only_id", parallelAdBean.onlyId)
                // The manager's last-check time is updated on every show, whatever the platform.
                AdControlManager.setLastCheckTime()
                // Only platforms numbered 1000 or more carry material type and package name; a
                // missing value becomes the text "null", which passes the emptiness check and is
                // reported as such.
                if (adPlat >= 1000) {
                    val sst = map.get("material_type")
                    val pkgName = map.get("pkgName")
                    biReport.putKey("da_ad_material_type", sst.toString())
                    if (!TextUtils.isEmpty(pkgName.toString())) {
                        biReport.putKey("da_ad_pkgname", pkgName.toString())
                    }
                }
                biReport.apply("da_ad_event_show")
                // Platforms below 1000 get a check that the platform's own exposure callback
                // (1006) arrives within the countdown.
                if (adPlat < 1000) {
                    // 开启一个2s检测延时
                    ThreadUtil.runOnUiThread(Runnable {
                        // Cancelling the earlier timer keeps at most one pending check per
                        // instance, so a second show restarts the window.
                        if (timer != null) {
                            timer!!.cancel()
                        }
                        timer = object : CountDownTimer(2 * 1000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {}
                            // Fires after 2000 ms unless 1006 cancelled it; if 1006 ran before
                            // this runnable created the timer, the cancel missed it, but exposed
                            // is already true so nothing is sent.
                            override fun onFinish() {
                                Log.d(logTag, "run: AD_PLAT_SHOW_FAIL:$exposed")
                                if (!exposed) {
                                    // Overwrites da_ad_pull_status on the captured show report and
                                    // resends it under the same event name, with a refreshed
                                    // foreground flag.
                                    biReport.putKey(
                                        "da_ad_pull_status", "广告平台展示回调失败")
                                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                                        .apply("da_ad_event_show")
                                }
                            }
                        }
                        timer?.start()
                    })
                }
                // win_price must be an Int or null here; any other type throws ClassCastException,
                // even though the price step above accepted it as text.
                if (map.containsKey("win_price")) {
                    params.put("win_price", map.get("win_price") as Int?)
                    Log.d(logTag, "handleParallelAdStatistic: 展示" + params.build())
                }
                // Monitor record 181 is uploaded only for ads that supplied a layout.
                if (adLayout != -1) {
                    if (adIsImmediate) {
                        monitorStatisticBean.uploadImmediate(context.applicationContext)
                    } else {
                        monitorStatisticBean.upload(context.applicationContext)
                    }
                }
                // 上报广告的图片信息
                if (map.containsKey("ad_image_url") && map.get("ad_image_url") != null
                    && map.containsKey("ad_creative_id") && map.get("ad_creative_id") != null
                ) {
                    val adCreativeId = map.get("ad_creative_id")
                    val adImageUrl = map.get("ad_image_url")
                    // The network report runs off the calling thread, so this method returns
                    // before it completes; it reads the final own-platform-adjusted price.
                    ThreadUtil.runInBackground(Runnable {
                        val `object` = JSONObject()
                        try {
                            // The MD5 is computed over the URL's text, not over the image bytes.
                            `object`.put("adId", adId)
                                .put("adPlat", adPlat)
                                .put("img_id", adCreativeId)
                                .put("img_url", adImageUrl)
                                .put("price", priceInt.element)
                                .put("img_md5", Md5Util.md5(adImageUrl.toString()))
                            NetRequestUtil.reportAdMediaInfo(context,
                                AdControlManager.getAdTypeName(2), `object`)
                        } catch (e: Exception) {
                            // JSON or network errors are printed and dropped, with no retry.
                            e.printStackTrace()
                        }
                    })
                }
                // statAction is set only after all show reporting has run, and only then used for
                // the test report.
                statAction = 4
                actionStr = "展示"
            }
            1005 -> {
                // Own-platform page clicks are forwarded before the click limit, so every click
                // reaches AdToPayUtil, including repeats.
                if (AvdsFactory.isOwnAdPlat(adPlat)) {
                    AdToPayUtil.ownPageAdClick(context, map, position, 2)
                }
                // Returning here skips everything after it, including the test report and the
                // final statistic upload, so with maxClickCount 1 only the first click per
                // instance is reported.
                if (clickCount >= maxClickCount) return
                // The app-level click hook and the counter run only for a counted click.
                AppUtil.onAdClicked(context)
                clickCount++
                statAction = 6
                // This position key is used for the uploadInsertAction call after the report is
                // sent.
                val repPosKey = AdStatisticUtil.getAdPosition(position)
                // Click events use da_pull_status rather than the da_ad_pull_status key used by
                // show events.
                val biReport = BiReport.create().putKey(
                    "da_ad_position_new",
                    AdControlManager.getPositionName(position)
                )
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putKey(
                        "da_ad_start_mode",
                        if (SplashManager.isColdStart()) "冷启动" else "热启动"
                    ).putKey("da_ad_unique_id", uniqueId)
                    .putKey("da_pull_status", "广告素材点击")
                    .putKey("da_ad_display_source", adDisplaySource)
                    .putKey("da_ad_plat", adPlat).putKey("da_ad_id", adId)
                    .putKey("da_ad_plat_sub", sdkAdPlat)
                    .putKey("da_ad_plat_name_sub", AdControlManager.getAdChannelName(adPlat, sdkAdPlat))
                    .putKey("da_ad_price", priceInt.element)
                    .putKey("da_tag", tag).putKey("da_ad_from", toponFrom)
                    .putKey("da_id_price_type", if (priceType == 1) "竞价" else "固价")
                    .putKey(
                        "da_price_type",
                        if (parallelAdBean.lowPriceAd) "未满足价格" else null
                    )
                    .putKey("da_install_day", adInstallDay)
                    .putKey("da_loop_index", adLoopIndex)
                    .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                // Material, package and deeplink details are attached only for platforms numbered
                // 1000 or more.
                if (adPlat >= 1000) {
                    val sst = map.get("material_type")
                    if (sst != null) {
                        biReport.putKey("da_ad_material_type", sst.toString())
                    }
                    // 素材跳转的包名
                    val pkgName = map.get("pkgName")
                    if (pkgName != null) {
                        val pkgString = pkgName.toString()
                        if (!TextUtils.isEmpty(pkgString)) {
                            biReport.putKey("da_ad_pkgname", pkgString)
                        }
                    }
                    // 是否是deeplink点击
                    val hasDeeplinkClick = map.get("has_deeplink_click")
                    // 是否加载了deeplink链接
                    val loadDeeplinkClick = map.get("load_deeplink_click")
                    // 预点击的序号
                    val deeplinkPre = map.get("deeplink_pre")
                    // Deeplink flags must be integer-like; a value such as "true" makes toInt
                    // throw and ends the whole call.
                    if (hasDeeplinkClick != null) {
                        biReport.putKey("da_is_deeplink", hasDeeplinkClick.toString().toInt())
                    }
                    if (loadDeeplinkClick != null) {
                        biReport.putKey("da_load_deeplink", loadDeeplinkClick.toString().toInt())
                    }
                    // The pre-click index is sent as text, so any type is accepted.
                    if (deeplinkPre != null) {
                        biReport.putKey("da_deeplink_pre", deeplinkPre.toString())
                    }
                }
                // Sent as the click event, and only then is the click recorded through
                // AdStatisticUtil.
                biReport.apply("da_ad_event_click")
                AdStatisticUtil.uploadInsertAction(context, repPosKey, tag, 4)
                actionStr = "点击"
                if (adLayout != -1) {
                    if (adIsImmediate) {
                        monitorStatisticBean.uploadImmediate(context.applicationContext)
                    } else {
                        monitorStatisticBean.upload(context.applicationContext)
                    }
                }
            }
            // Cancelling the timer and setting exposed together stop the pending show-failure
            // report from 1004.
            1006 -> {
                timer?.cancel()
                exposed = true
                // The exposure report has the same keys as the show report, minus splash and
                // load-time data, and with the bid/fixed price label added.
                BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告平台展示回调")
                    .putKey("da_ad_display_source", adDisplaySource)
                    .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey("da_ad_plat", adPlat).putKey("da_ad_id", adId)
                    .putKey("da_ad_plat_sub", sdkAdPlat)
                    .putKey("da_ad_plat_name_sub", AdControlManager.getAdChannelName(adPlat, sdkAdPlat))
                    .putKey("da_ad_price", priceInt.element)
                    .putKey("da_price_type", if (parallelAdBean.lowPriceAd) "未满足价格" else null)
                    .putKey("da_ad_from", toponFrom).putKey("da_tag", tag)
                    .putKey("da_loop_index", adLoopIndex)
                    .putKey("da_id_price_type", if (priceType == 1) "竞价" else "固价")
                    .putKey("da_install_day", adInstallDay)
                    .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                    .putKey("da_ad_only_id", parallelAdBean.onlyId)
                    .apply("da_ad_event_show")
                if (adLayout != -1) {
                    if (adIsImmediate) {
                        monitorStatisticBean.uploadImmediate(context.applicationContext)
                    } else {
                        monitorStatisticBean.upload(context.applicationContext)
                    }
                }
                // statAction 5 marks exposure for the test report.
                statAction = 5
                actionStr = "曝光"
            }
            // Self-render exposure sends its own event and may upload the monitor record, but
            // leaves statAction at -1, so no test report is made for it.
            1008 -> {
                BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putKey(
                        "da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动"
                    ).putKey("da_ad_pull_status", "广告自渲染曝光")
                    .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey("da_ad_plat", adPlat).putKey("da_ad_id", adId)
                    .putKey("da_loop_index", adLoopIndex)
                    .putKey("da_ad_price", priceInt.element)
                    .putKey("da_tag", tag).putKey("da_ad_from", toponFrom)
                    .putKey("da_install_day", adInstallDay)
                    .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                    .apply("da_ad_event_show")
                if (adLayout != -1) {
                    if (adIsImmediate) {
                        monitorStatisticBean.uploadImmediate(context.applicationContext)
                    } else {
                        monitorStatisticBean.upload(context.applicationContext)
                    }
                }
                actionStr = "自渲染曝光"
            }
        }
        // Only actions that set statAction reach the test report, which receives the
        // own-platform-adjusted price; a null instance throws here.
        if (statAction != -1) {
            val report = InsertAdTestReport.getInstance()!!
            report.withParams(adPlat.toString(), adId, statAction, priceInt.element)
        }
        // strPoi only labels the log line; positions outside 1 to 6 leave it empty.
        var strPoi = ""
        when (position) {
            1 -> {
                strPoi = "main"
            }
            2 -> {
                strPoi = "app"
            }
            3 -> {
                strPoi = "shortcut"
            }
            4 -> {
                strPoi = "home"
            }
            5 -> {
                strPoi = "switch"
            }
            6 -> {
                strPoi = "cache"
            }
        }
        // Built once, after all branches have added their keys, so the log and the uploaded record
        // carry the same tag.
        val adTag: String = params.build()
        LogUtil.d(
            logTag,
            "handleInsertAdStatistic: " + "\ttag: " + tag + ", ty: " + AdControlManager.getAdStrategyType(
                "insert_" + position
            ) + ", "
                    + "adPlat: " + adPlat + ", " + "\t" + adId + ", "
                    + "\t\t" + action + ":" + actionStr + ", "
                    + "\t\t" + position + ":" + strPoi + ", "
                    + "\t\t" + (if (adIsImmediate) "实时" else "非实时") + ", "
                    + "\t\t" + adTag
        )
        // Every call that reaches this point uploads the main record, including unknown action
        // codes, with is_now choosing immediate or batched upload.
        if (statisticBean != null) {
            statisticBean.setTag(adTag)
            if (adIsImmediate) {
                statisticBean.uploadImmediate(context.applicationContext)
            } else {
                statisticBean.upload(context.applicationContext)
            }
        }
    }

    /**
     * These helpers need no instance state; they take what they report from the bean passed in.
     */
    companion object {
        /**
         * 上报去广告入口的曝光或点击
         */
        @JvmStatic
        fun reportAdEvent(adReportBiBaseBean: AdReportBiBaseBean?, action: String) {
            // A null bean is ignored. repTypeKey joins position name, ad type name and a suffix:
            // reportStatus 2 gives "-去广告横幅" and any other status "-去广告按钮".
            if (adReportBiBaseBean == null) return
            val biReport = buildReport(adReportBiBaseBean)
            val repPosKey = AdControlManager.getPositionName(adReportBiBaseBean.splashPosition)
            val repTypeKey = repPosKey + AdControlManager.getAdTypeName(2) +
                    (if (adReportBiBaseBean.reportStatus == 2) "-去广告横幅"
                    else "-去广告按钮")
            // 暴光
            if (TextUtils.equals(action, "da_ad_event_show")) {
                // The show action adds the exposure status and load-time keys and also records a
                // view exposure under repPosKey and repTypeKey.
                biReport.putKey(
                    "da_ad_pull_status",
                    if (adReportBiBaseBean.reportStatus == 2) "去广告横幅曝光" else "去广告按钮曝光"
                ).putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                    .putKey("da_ad_diff_load_time", AdControlManager.getAdDiffLoadTime("insert_" + adReportBiBaseBean.splashPosition))
                BiReport.create().exposureView(repPosKey, repTypeKey)
            }
            // 点击
            if (TextUtils.equals(action, "da_ad_event_click")) {
                // The click action uses the click status key and records a view click under the
                // same keys.
                biReport.putKey(
                    "da_pull_status",
                    if (adReportBiBaseBean.reportStatus == 2) "会员去广告横幅点击" else "会员去广告按钮点击"
                )
                BiReport.create().clickView(repPosKey, repTypeKey)
            }
            // Applied under whatever action string was passed; other strings send only the common
            // keys from buildReport.
            biReport.apply(action)
        }

        /**
         * 上报广告的关闭方式
         */
        @JvmStatic
        fun reportAdDismiss(adReportBiBaseBean: AdReportBiBaseBean?, dismissType: String) {
            // The dismiss type is sent as the status of a click event, on top of the common keys.
            if (adReportBiBaseBean == null) return
            val biReport = buildReport(adReportBiBaseBean)
            biReport.putKey("da_pull_status", dismissType).apply("da_ad_event_click")
        }

        /**
         * deeplink离开app
         * @param adImmediate 是否完全遮盖
         */
        @JvmStatic
        fun reportDeeplinkClose(
            adReportBiBaseBean: AdReportBiBaseBean?, map: Map<String, Any?>, adImmediate: Boolean
        ) {
            // adImmediate selects the fully-covered deeplink status text; the rest matches the
            // deeplink keys of a click in reportInsertAd.
            if (adReportBiBaseBean == null) return
            val biReport = buildReport(adReportBiBaseBean)
            if (adImmediate) {
                biReport.putKey("da_pull_status", "deeplink离开app完全遮盖")
            } else {
                biReport.putKey("da_pull_status", "deeplink离开app")
            }
            // 素材类型
            val materialType = map["material_type"].toString()
            // 素材跳转的包名
            val pkgName = map["pkgName"].toString()
            // A missing material_type becomes the text "null" and is still sent; a missing pkgName
            // likewise passes the emptiness check as "null".
            biReport.putKey("da_ad_material_type", materialType)
            if (!TextUtils.isEmpty(pkgName)) {
                biReport.putKey("da_ad_pkgname", pkgName)
            }
            // 是否是deeplink点击
            val hasDeeplinkClick = map["has_deeplink_click"]
            // 是否加载了deeplink链接
            val loadDeeplinkClick = map["load_deeplink_click"]
            // 预点击的序号
            val deeplinkPre = map["deeplink_pre"]
            // As in the click branch, non-integer flags make toInt throw and stop the report.
            if (hasDeeplinkClick != null) {
                biReport.putKey("da_is_deeplink", hasDeeplinkClick.toString().toInt())
            }
            if (loadDeeplinkClick != null) {
                biReport.putKey("da_load_deeplink", loadDeeplinkClick.toString().toInt())
            }
            if (deeplinkPre != null) {
                biReport.putKey("da_deeplink_pre", deeplinkPre.toString())
            }
            biReport.apply("da_ad_event_click")
        }

        /**
         * Creates a report pre-filled with the bean's fields
         */
        @JvmStatic
        fun buildReport(baseBean: AdReportBiBaseBean): BiReport {
            // Empty or null gives 0, and any non-digit character gives 0; a digit string is parsed
            // with toInt, which throws for values beyond Int range. Example: "150" gives 150 and
            // "1.5" gives 0.
            val price = if (TextUtils.isEmpty(baseBean.priceObj)) 0 else if (TextUtils.isDigitsOnly(baseBean.priceObj)) baseBean.priceObj?.toInt() ?: 0 else 0
            // As in reportInsertAd, own-platform ads report price 0.
            val tempPrice = if (AvdsFactory.isOwnAdPlat(baseBean.adPlat) && price > 0) 0 else price
            // The bean's extraInfo fills the unique id, sourceType the loop index and reportCount
            // the install day; callers add status keys and call apply.
            return BiReport.create().putKey(
                "da_ad_position_new",
                AdControlManager.getPositionName(baseBean.splashPosition)
            ).putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                .putKey(
                    "da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动"
                ).putKey("da_ad_unique_id", baseBean.extraInfo)
                .putKey("da_ad_plat", baseBean.adPlat).putKey("da_ad_id", baseBean.adId)
                .putKey("da_ad_price", tempPrice).putKey("da_tag", baseBean.adTag)
                .putKey("da_loop_index", baseBean.sourceType)
                .putKey("da_install_day", baseBean.reportCount)
                .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + baseBean.splashPosition))
        }
    }

    /**
     * Returns the integer value of obj's text, or -1 for null or unparsable input after printing
     * the stack trace; a real -1 cannot be told apart from a failure. Example: 12 or "12" give 12,
     * "1.5" gives -1.
     */
    private fun parseIntSafely(obj: Any?): Int {
        try {
            if (obj != null) {
                return obj.toString().toInt()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return -1
    }
}
