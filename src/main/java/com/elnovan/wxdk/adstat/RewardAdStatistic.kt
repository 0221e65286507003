/*
 * Turns reward-ad lifecycle callbacks into analytics records. reportRewardAd works out a price
 * from the callback map, fills a ParamBuilder and a StatisticBeanBuilder, and for several action
 * codes also sends one or two BiReport events. The action code picks the branch: some codes add BI
 * events, some are mapped to another code before upload, and 1006 sends BI events only. Two
 * instance fields keep state across calls, so the BI event for 1001 and the whole click report for
 * 1005 happen once per RewardAdStatistic object. The bean is uploaded last, either immediately or
 * queued, depending on isRealTime.
 */
package com.elnovan.wxdk.adstat

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.adcontrol.AdControlManager
import com.android.app.content.avds.splash.SplashManager
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.ParamBuilder
import com.elnovan.wxdk.settings.HomeKeyReceiver
import com.elnovan.wxdk.settings.StatisticBeanBuilder
import com.elnovan.wxdk.uuu.info.DAI
import com.elnovan.wxdk.util.LogUtil

/**
 * Only clickCount and hasLoadedAd persist between calls, and nothing in this class resets them, so
 * deduplication lasts as long as the instance.
 */
class RewardAdStatistic {

    private val logTag = "RewardStatistic"
    /**
     * Once this is above zero, every later 1005 call returns early, before any BI event or bean
     * upload.
     */
    private var clickCount: Int = 0

    /**
     * Set by the first 1001 call so that its BI show event goes out once per instance; later 1001
     * calls still upload the bean.
     */
    private var hasLoadedAd : Boolean = false

    companion object {
        private val labelPageOne = "加速页"
        private val labelPageTwo = "加速引导页"
    }

    /**
     * map supplies adPlat, adId, price, price_param, win_price, is_real_pull and real_pull_reason;
     * diffLoadTime is reported only with action 1004.
     */
    fun reportRewardAd(context: Context, action: Int, map: Map<String, Any?>,
                       entry: Int, isRealTime: Boolean, tag: String, ty: String,
                       entryName: String, diffLoadTime: Long) {
        // adPlat must be present and an integer: a missing key becomes the text "null", and toInt
        // then throws NumberFormatException, as it does for any non-integer value.
        val adPlat = "${map["adPlat"]}".toInt()
        // A missing adId is reported as the text "null" rather than failing.
        val adId = "${map["adId"]}"
        // price stays 0 for every action outside this list, including 1000, 1002 and 1003.
        var price = 0
        when (action) {
            1001, 1004, 1005, 1006, 1008, 1010, 1011 -> {
                var ecpm: String = "${map["price"]}"
                var ecpmp: String = "${map["price_param"]}"
                val winPrice: String = "${map["win_price"]}"
                Log.d(logTag, "postAdStatistic: action = $action, $adPlat, $adId, priceObj = $ecpm, " +
                        "winPrice = $winPrice, pricePObj = $ecpmp")
                // The preference order is win_price, then price, then price_param. With win_price
                // "250", both ecpm and ecpmp become "250" and price is 250. With win_price absent
                // ("null" is not digits) and price "120", price is 120. With both absent and
                // price_param "80", price is 80.
                if (!TextUtils.isEmpty(winPrice) && TextUtils.isDigitsOnly(winPrice)) {
                    ecpm = winPrice
                }
                // Any non-null price overrides price_param, even if it is not digits. For example,
                // price "12.5" with price_param "80" gives ecpmp "12.5", which fails the digit
                // check below, so price stays 0.
                if (!TextUtils.isEmpty(ecpm) && !ecpm.equals("null", true)) {
                    ecpmp = ecpm
                }
                // isDigitsOnly accepts any length, so a digit string beyond the Int range makes
                // toInt throw.
                if (!TextUtils.isEmpty(ecpmp) && TextUtils.isDigitsOnly(ecpmp)) {
                    price = ecpmp.toInt()
                }
            }
        }
        // Without is_real_pull, the ad counts as pulled in real time. When the key is present, its
        // value must be a Boolean or the cast throws, and the reason is read only when the value
        // is true.
        var isRealPull = true
        var realPullReason: String? = null
        if (map.containsKey("is_real_pull")) {
            isRealPull = map["is_real_pull"] as Boolean
            if (isRealPull) {
                if (map.containsKey("real_pull_reason")) {
                    realPullReason= "${map["real_pull_reason"]}"
                }
            }
        }
        // builder collects adPlat, tag, ty, the apk version, bidding_price and win_price, and is
        // attached to the uploaded bean.
        val builder = ParamBuilder.obtain().reset()
            .put("adPlat", adPlat)
            .put("adId", adId)
            .put("tag", tag)
            .put("ty", ty)
            .put("action", action)
            .put("apkVer", DAI.getApkVersion(context))
        // The bean gets fixed action and platId values here; its data is attached only at the end,
        // after the action code has been mapped.
        val bean = StatisticBeanBuilder.obtain().reset()
            .action(180)
            .adPlat(adPlat)
            .platId(8)
        // action2Statistic is the code written into the uploaded data. It equals action except for
        // 1011 and 1010, and desc is used only in the debug log.
        var action2Statistic = 0
        var desc: String? = null
        // Set for callbacks that must not be uploaded to the statistic bean
        var skip = false
        when (action) {
            1000 -> {
                action2Statistic = action
                desc = "请求"
            }
            1001 -> {
                val priceAdv = map["price"]
                val priceParam = map["price_param"]
                val biddingPrice = AdControlManager.parseIntSafe(priceAdv)
                // bidding_price is added only when price_param parses to -1 and price parses to a
                // non-negative number, so the raw price is sent only when no price_param value is
                // available.
                if (AdControlManager.parseIntSafe(priceParam) == -1 && biddingPrice >= 0) {
                    builder.put("bidding_price", biddingPrice)
                }
                LogUtil.debug(logTag, "postAdStatistic: hasLoadedAd = $hasLoadedAd ===> $this")

                if(!hasLoadedAd){
                    hasLoadedAd = true
                    BiReport.create()
                        .putKey("da_ad_position_new", AdControlManager.positionName(entry))
                        .putKey("da_ad_type_new", AdControlManager.adTypeName(9))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()){"冷启动"} else "热启动")
                        .putKey("da_ad_pull_status", "广告平台填充")
                        .putKey("da_ad_app_is_foreground",HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", ty)
                        .apply("da_ad_event_show")
                }

                action2Statistic = action
                desc = "请求成功"
            }
            1002 -> {
                action2Statistic = action
                desc = "请求失败"
            }
            1003 -> {
                action2Statistic = action
                desc = "请求超时"
            }
            1004 -> {
                // win_price reuses the price worked out above, so for 1004 the win_price key takes
                // precedence; a price of 0 leaves the key out.
                if (price > 0) {
                    builder.put("win_price", price)
                }

                // Unlike the other BI events in this method, this one also carries diffLoadTime.
                BiReport.create()
                    .putKey("da_ad_position_new", AdControlManager.positionName(entry))
                    .putKey("da_ad_type_new", AdControlManager.adTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()){"冷启动"} else "热启动")
                    .putKey("da_ad_pull_status", "广告jar展示回调")
                    .putKey("da_ad_app_is_foreground",HomeKeyReceiver.isAnyAdActivityResumed())
                    .putKey("da_ad_pull_mode", if (isRealPull){"实时拉取"} else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price",price)
                    .putKey("da_ad_diff_load_time",diffLoadTime)
                    .apply("da_ad_event_show")

                action2Statistic = action
                desc = "展示"
            }
            1005 -> {
                // Returning here skips the debug log and the bean upload as well, not only the BI
                // event.
                if (clickCount > 0) {
                    Log.d(logTag, "postAdStatistic: has report click: $clickCount")
                    return
                }
                clickCount++
                BiReport.create()
                    .putKey("da_ad_position_new", AdControlManager.positionName(entry))
                    .putKey("da_ad_type_new", AdControlManager.adTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()){"冷启动"} else "热启动")
                    .putKey("da_ad_pull_mode", if (isRealPull){"实时拉取"} else "预拉取")
                    .putKey("da_ad_pull_status", "广告素材点击")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price",price)
                    .apply("da_ad_event_click")

                action2Statistic = action
                desc = "点击"
            }
            1006 -> {
                // Each 1006 call sends two BI show events with different pull-status labels;
                // neither is deduplicated.
                BiReport.create()
                    .putKey("da_ad_position_new", AdControlManager.positionName(entry))
                    .putKey("da_ad_type_new", AdControlManager.adTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()){"冷启动"} else "热启动")
                    .putKey("da_ad_pull_status", "广告平台展示回调")
                    .putKey("da_ad_app_is_foreground",HomeKeyReceiver.isAnyAdActivityResumed())
                    .putKey("da_ad_pull_mode", if (isRealPull){"实时拉取"} else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price",price)
                    .apply("da_ad_event_show")

                BiReport.create()
                    .putKey("da_ad_position_new", AdControlManager.positionName(entry))
                    .putKey("da_ad_type_new", AdControlManager.adTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()){"冷启动"} else "热启动")
                    .putKey("da_ad_pull_status", "广告页面曝光")
                    .putKey("da_ad_pull_mode", if (isRealPull){"实时拉取"} else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price",price)
                    .apply("da_ad_event_show")

                action2Statistic = action
                desc = "广告内容曝光"
                // As a result, a 1006 from the caller never reaches the bean; bean records under
                // code 1006 come only from 1011 callbacks.
                skip = true
            }
            1011 -> {
                BiReport.create()
                    .putKey("da_ad_position_new", AdControlManager.positionName(entry))
                    .putKey("da_ad_type_new", AdControlManager.adTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()){"冷启动"} else "热启动")
                    .putKey("da_ad_pull_status", "广告奖励发放")
                    .putKey("da_ad_pull_mode", if (isRealPull){"实时拉取"} else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price",price)
                    .apply("da_ad_event_show")

                // Uploaded under the older action code
                action2Statistic = 1006
                desc = "奖励发放"
            }
            1010 -> {
                BiReport.create()
                    .putKey("da_ad_position_new", AdControlManager.positionName(entry))
                    .putKey("da_ad_type_new", AdControlManager.adTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()){"冷启动"} else "热启动")
                    .putKey("da_ad_pull_status", "广告播放完成")
                    .putKey("da_ad_pull_mode", if (isRealPull){"实时拉取"} else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price",price)
                    .apply("da_ad_event_show")

                // Uploaded under the older action code
                action2Statistic = 1008
                desc = "广告播放完成"
            }
            else -> {
                // Unlisted codes pass through unchanged with a null desc; 1008 lands here yet
                // still got a price above.
                action2Statistic = action
            }
        }

        LogUtil.debug(logTag, "postRewardAdStatistic: \t$adPlat, \t$adId, \t\t$action, " +
                "\t\toldAction=$action2Statistic:$desc, \t\t$entry, price = $price, \t\t" +
                (if (isRealTime) "实时" else "非实时")
        )
        // builder.build() runs only here, after the action key has been put again with the mapped
        // code, so the raw action put earlier is not what gets uploaded.
        if (!skip && bean != null) {
            builder.put("action", action2Statistic)
            bean.data(builder.build())
            // isRealTime chooses between uploadImmediate and upload; both receive the application
            // context rather than the caller's Context.
            if (isRealTime) {
                bean.uploadImmediate(context.applicationContext)
            } else {
                bean.upload(context.applicationContext)
            }
        }
    }
}
