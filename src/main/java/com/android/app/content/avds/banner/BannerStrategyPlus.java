/*
 * Banner form of ParallelAdManager over NativeAvd. It holds the winning ad and its ParallelAdBean,
 * attaches a BannerCallBack carrying the shake settings, and renders and shows the ad in showAd22.
 * applyNativeAd wires a callback at load time, with the request extras. showAd22 replaces that
 * callback with a new one built from mainBean. So nativeAvd and mainBean need to be set
 * beforehand, through setAvdObject or setNativeAvd and onBeanLoaded. Ads still held by
 * BannerAdCacheManager are not destroyed, and of the action events only 1003 is forwarded to
 * BannerStatistic.
 */
package com.android.app.content.avds.banner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.cache.BannerAdCacheManager;
import com.android.app.content.avds.strategy.parallel.ParallelAdManager;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.elnovan.wxdk.settings.HomeKeyReceiver;
import com.elnovan.wxdk.ad.banner.NativeBannerParallelManager;
import com.elnovan.wxdk.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerStrategyPlus extends ParallelAdManager<NativeAvd> {

    /**
     * Bridge handed to every BannerCallBack this class creates.
     */
    NativeBannerParallelManager helper;
    /**
     * Shake settings read once in the constructor and shared by every callback built here.
     */
    private final Map<Integer, List<ShakeBean>> shakeBeanMap;

    public BannerStrategyPlus(Context context, NativeBannerParallelManager bridge) {
        logTag = "BannerStrategyPlus2";
        ///< 摇一摇参数转成map
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(context);
        this.helper = bridge;
    }

    @Override
    public void onStatusChanged(int status) {
        // Stored as selectedIndex, which showAd22 reports through getRefreshModeName.
        selectedIndex = status;
    }

    @Override
    protected String destroyAllHandler() {
        return "banner";
    }

    @Override
    public int getAdType() {
        return 1;
    }

    @Override
    public String getAdTypeName() {
        return "<Banner>";
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public NativeAvd destroyAllAdHandlers() {
        // Returns the stored ad without destroying anything; getAd delegates here.
        return (NativeAvd) nativeAvd;
    }

    public void setNativeAvd(NativeAvd nativeAvd) {
        this.nativeAvd = nativeAvd;
    }

    @Override
    public void onBeanLoaded(ParallelAdBean bean) {
        mainBean = bean;
    }

    @Override
    public boolean showAd22(Activity activity) {
        LogUtil.debug(logTag, "showAd: " + activity + ", " + nativeAvd);
        // Any exception in the show path, such as a null mainBean, is caught and the method
        // returns false.
        try {
            // Without an ad nothing is reported or shown, and false is returned.
            if (nativeAvd != null) {
                ///< 上报banner展示
                AdStatisticUtil.INSTANCE.uploadBannerShow(activity.getApplicationContext(), AdStatisticUtil.AD_POSITION.MAIN);

                        // da_price_type is set only for low-price ads and is null otherwise; the
                        // two elapsed-time keys come from getCacheTime and getElapsedSinceResult.
                        BiReport.builder().putKey("da_ad_position_new", AdControlManager.CacheKeys.getPositionName(adPosition)).
                                putKey("da_ad_type_new", AdControlManager.CacheKeys.getTypeName(getAdType())).
                                putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动").
                                putKey("da_ad_pull_status", "广告即将展示").
                                putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed()).
                                putKey("da_ad_refresh_mode", AdControlManager.CacheKeys.getRefreshModeName(selectedIndex)).
                                putKey("da_ad_plat", mainBean.getAdPlat()).
                                putKey("da_ad_plat_sub", mainBean.getAdPlatSub()).
                                putKey("da_ad_plat_name_sub", AdControlManager.CacheKeys.getPlatSubName(mainBean.getAdPlat(), mainBean.getAdPlatSub())).
                                putKey("da_ad_id", mainBean.getAdId()).
                                putKey("da_install_day", mainBean.getInstallDay()).
                                putKey("da_ad_price", mainBean.getPrice()).
                                putKey("da_price_type", mainBean.getLowPriceAd() ? "未满足价格" : null).
                                putKey("da_tag", tag).
                                putKey("da_strategy_type", strategyType).
                                putKey("da_ad_diff_load_time", getCacheTime()).
                                putKey("da_ad_diff_success_time", getElapsedSinceResult()).
                                apply("da_ad_event_show");

                // The base callback is created for the server insert position that matches
                // adPosition; BannerCallBack wraps it.
                AvdParallelCallBack callBack = createCallBack(activity, AdConfigUtil.getServerInsertPosition(adPosition),  mainBean, (NativeAvd) nativeAvd);

                BannerCallBack insertCallback = new BannerCallBack(activity, mainBean, callBack, adPosition, (NativeAvd) nativeAvd, helper);
                // At show time the shake settings are applied with an empty extra map, while the
                // load path passes the request extras.
                insertCallback.applyShakeConfig(shakeBeanMap, new HashMap<String, Object>());
                ((NativeAvd) nativeAvd).setCallback(insertCallback);

                // Ads that support pre-rendering render against the activity, others render
                // without it; in both cases rendering runs before showAd.
                if (((NativeAvd) nativeAvd).supportPreRender) {
                    ((NativeAvd) nativeAvd).renderAd(activity);
                } else {
                    ((NativeAvd) nativeAvd).renderAd();
                }

                ((NativeAvd) nativeAvd).showAd();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    protected void applyNativeAd(Context context, AvdParallelCallBack callBack, ViewGroup root, Map<String, Object> extra, NativeAvd nativeAvd, ParallelAdBean bean) {
        // The bean is stored on the ad under ad_info_key so the ad object carries its own bean.
        nativeAvd.putInfoMap("ad_info_key", bean);
        BannerCallBack custom = new BannerCallBack(context, bean, callBack, adPosition, nativeAvd, helper);
        custom.applyShakeConfig(shakeBeanMap, extra);
        nativeAvd.applyNativeAd(context, custom, extra);
    }

    @Override
    public void setAvdObject(Object avd) {
        setNativeAvd((NativeAvd) avd);
    }

    @Override
    public void destroyAd(NativeAvd ad) {
        destroyNativeAd(ad);
    }

    public void destroyNativeAd(NativeAvd ad) {
        // Ads still referenced by the banner cache are left alive so the cached entry stays valid;
        // null is ignored.
        if(ad != null && !BannerAdCacheManager.isNativeAdCached(ad)) {
            ad.destroy();
        }
    }

    @Override
    public NativeAvd getAd() {
        return destroyAllAdHandlers();
    }

    @Override
    public void handleAdAction(Context context, int status, Map extra, int index, ParallelAdBean apiBean) {
        if (extra != null) {
            // Only timeout events are reported; other statuses and a null extra are dropped. For
            // 1003, apiBean must be non-null, and its getIs_now value picks immediate upload.
            if (status == 1003) {
                BannerStatistic.reportBannerEvent(context, status, extra, index, apiBean.getIs_now());
            }
        }
    }


}
