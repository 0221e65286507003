/*
 * Turns banner ad events into statistic uploads. reportBannerEvent reads the platform, id, tag,
 * price and order from the extra map, builds a parameter string with ParamBuilder, and picks a
 * statistic level from the event code. On a fill, while NativeBannerParallelManager's shared ready
 * flag is still unset, it also sends a BiReport show event. Each recognised event also feeds
 * BannerAdTestReport. The parameter string becomes the StatisticBeanBuilder tag, which is uploaded
 * immediately or through the normal path depending on useService.
 */
package com.android.app.content.avds.banner;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.ParamBuilder;
import com.elnovan.wxdk.settings.HomeKeyReceiver;
import com.elnovan.wxdk.settings.StatisticBeanBuilder;
import com.elnovan.wxdk.ad.banner.NativeBannerParallelManager;
import com.elnovan.wxdk.util.LogUtil;
import com.elnovan.wxdk.uuu.info.DAI;
import com.elnovan.wxdk.uuu.info.DefaultChannelInfo;
import com.android.app.content.avds.test.BannerAdTestReport;

import java.util.Map;

/**
 * banner广告事件统计
 */
public class BannerStatistic {

    /**
     * 广告埋点事件统计
     */
    public static void reportBannerEvent(Context context, int event, Map<String, Object> extra, int page, boolean useService) {
        // -1 marks an unrecognised event code; only the known cases below set a result, and only
        // then is BannerAdTestReport fed.
        int result = -1;
        // Without extra nothing is reported at all, not even the statistic upload.
        if (extra == null) {
            return;
        }
        // adPlat must be present and numeric: a missing key becomes the text "null" and parseInt
        // throws NumberFormatException.
        int adPlat = Integer.parseInt(String.valueOf(extra.get("adPlat")));
        Object o = extra.get("order");
        int order;
        // A missing order defaults to 0; a present one is unboxed as an Integer.
        if (o != null) {
            order = (int) o;
        } else {
            order = 0;
        }
        // String.valueOf turns a missing key into the text "null", so these strings are never
        // null; an absent price then fails isDigitsOnly below and is reported as 0.
        String adId = String.valueOf(extra.get("adId"));
        String tag = String.valueOf(extra.get("tag"));
        String price = String.valueOf(extra.get("price"));
        String price_param = String.valueOf(extra.get("price_param"));
        StatisticBeanBuilder builder = null;
        ParamBuilder paramBuilder = ParamBuilder.create().begin();
        paramBuilder.put("apkVer", DAI.getApkVersion(context))
                .put("order", order)
                .put("page", page)
                .put("adId", adId)
                .put("netType", DefaultChannelInfo.isWifiConnected(context) ? 1 : 0)
                .put("tag", tag)
                .put("ty", AdControlManager.CacheKeys.getStrategyType("banner"));

        // Code 164 and the platform as status are the same for every banner event here; only the
        // level varies by event.
        builder = StatisticBeanBuilder.create().begin().setCode(164).setStatus(adPlat);
        String eventName = null;
        switch (event) {
            // Each event has a short code and a 1000-range code mapping to the same level, except
            // the timeout, which only has 1003.
            case 100:
            case 1000:
                builder.setLevel(100);
                result = 0;
                eventName = "开始拉取";
                break;
            case 101:
            case 1001:
                LogUtil.debug("StatisticForBanner", "onHandle: priceP=" + price_param + ", " + price);
                // 没有价格参数时记录竞价价格
                if ((parseIntSafe(price_param) == -1) && (parseIntSafe(price) >= 0)) {
                    // Example: price_param "-1" and price "250" parse to -1 and 250, so
                    // bidding_price is added; a missing price_param is "null", parses to -2, and
                    // nothing is added.
                    paramBuilder.put("bidding_price", price);
                }

                builder.setLevel(101);
                result = 1;
                ///> 只上报第一次填充
                if (!NativeBannerParallelManager.isAdResultReadyShared()) {
                    // The flag is set before reporting, so later fills skip the BiReport for as
                    // long as it stays set.
                    NativeBannerParallelManager.setAdResultReady(true);
                    BiReport.builder().putKey("da_ad_position_new", AdControlManager.CacheKeys.getPositionName(1)).
                            putKey("da_ad_type_new", AdControlManager.CacheKeys.getTypeName(1)).
                            putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动").
                            putKey("da_ad_refresh_mode", AdControlManager.CacheKeys.getRefreshModeName(AdControlManager.CacheKeys.getRefreshMode())).
                            putKey("da_ad_pull_status", "广告平台填充").
                            putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed()).
                            putKey("da_ad_plat", adPlat).
                            putKey("da_ad_id", adId).
                            putKey("da_tag", tag).
                            putKey("da_strategy_type", AdControlManager.CacheKeys.getStrategyType("banner")).
                            apply("da_ad_event_show");
                }
                eventName = "拉取广告成功";
                break;
            case 1003:
                result = 3;
                builder.setLevel(108);
                eventName = "请求超时";
                break;
            case 105:
            case 1002:
                // adError is only added here, so only error events carry it in the parameter
                // string.
                paramBuilder.put("adError", 1);
                builder.setLevel(106);
                result = 2;
                eventName = "拉取广告错误";
                break;
            // Unknown codes still upload with code and status but no level, and the log shows a
            // null event name.
            default:

                break;
        }
        if (result != -1) {
            // isDigitsOnly rejects a sign or decimal point, so "-5" or "1.5" is reported as 0; a
            // digit string beyond int range still makes parseInt throw.
            if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
                BannerAdTestReport.getInstance().withParams(String.valueOf(adPlat), adId, result, Integer.parseInt(price));
            }else {
                BannerAdTestReport.getInstance().withParams(String.valueOf(adPlat), adId, result, 0);
            }
        }
        // Built after the switch so that bidding_price and adError added there are included.
        String params = paramBuilder.build();
        LogUtil.debug("StatisticForBanner", "handleBannerStatistic: " +
                "\ttag: " + tag + ", ty = " + AdControlManager.CacheKeys.getStrategyType("banner") + ", adPlat: " + adPlat + ", " +
                "\t" + adId + ", \t\t" + event + ": " + eventName + ", \t\t" +
                (useService ? "实时" : "非实时") + ", \t\t" + params);

        //是否实时输出
        if (builder != null) {
            builder.setTag(params);
            // Both upload paths receive the application context rather than the caller's context.
            if (useService) {
                builder.uploadImmediate(context.getApplicationContext());
            } else {
                builder.upload(context.getApplicationContext());
            }
        }
    }

    /**
     * Returns the parsed value, or -2 when the input is null or not an integer, which keeps a
     * failed parse apart from an explicit -1.
     */
    private static int parseIntSafe(Object value) {
        if (value != null) {
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }
}
