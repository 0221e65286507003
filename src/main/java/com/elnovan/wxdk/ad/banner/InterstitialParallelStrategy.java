/*
 * Specialises the parallel ad manager for interstitials (ad type 2, type key "insert"). It holds
 * the winning ad and its bean, configures each candidate before loading, and shows the winner.
 * Loading goes through applyAdConfig, which writes the slot's shake and close-button-area settings
 * into the config map before handing it to the ad. showAd22 reports a pre-show event, then renders
 * a pre-rendered ad with a fresh callback or calls the plain show. handleAdAction moves statistics
 * reporting onto a worker task.
 */
package com.elnovan.wxdk.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.cache.AdShowPolicy;
import com.android.app.content.avds.config.AdPositionHelper;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.strategy.parallel.ParallelAdManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.settings.HomeKeyReceiver;
import com.elnovan.wxdk.uuu.info.DeviceInfo;
import com.elnovan.wxdk.util.LogUtil;

import java.util.List;
import java.util.Map;

public class InterstitialParallelStrategy extends ParallelAdManager<InterstitialAvd> {
    @Override
    protected void loadAd(Context context, AvdParallelCallBack callBack, ViewGroup avdContainer, Map<String, Object> map, InterstitialAvd splashAvd, ParallelAdBean adBean) {
        // All loading is routed through applyAdConfig, so the config map is filled before the ad
        // receives it.
        applyAdConfig(context, callBack, avdContainer, map, splashAvd, adBean);
    }

    public InterstitialParallelStrategy() {
        logTag = "InsertParallelStrategyPlus2";
    }

    @Override
    public void destroyAd(InterstitialAvd bestAd) {
        // Only a non-null ad that AdShowPolicy still considers usable is destroyed; others are
        // left as they are.
        if (bestAd != null && AdShowPolicy.isInterstitialUsable(bestAd)) {
            bestAd.destroy();
        }
    }

    @Override
    public InterstitialAvd getAd() {
        // getAd and setAd map the base-class accessors onto the bestAd field.
        return getBestInterstitialAd();
    }

    @Override
    public void setAd(InterstitialAvd bestAd) {
        setBestInterstitialAd(bestAd);
    }

    public InterstitialAvd getBestInterstitialAd() {
        return bestAd;
    }

    public void setBestInterstitialAd(InterstitialAvd bestAd) {
        LogUtil.logDebug(logTag, "setBestParellelAd: " + bestAd);
        this.bestAd = bestAd;
    }

    @Override
    public void setAdBean(ParallelAdBean adBean) {
        LogUtil.logDebug(logTag, "setBestParellelAdBean: " + adBean);
        this.adBean = adBean;
    }

    @Override
    protected String getTypeKey() {
        return "insert";
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public String getDisplayName() {
        return "<插屏>";
    }

    @Override
    public void prepare(Activity activity) {

    }

    @Override
    public boolean showAd22(Activity activity) {
        // Returns true only when a best ad exists and reporting and showing finish without an
        // exception; otherwise false.
        LogUtil.logDebug(logTag, "showAd2: " + activity + ", " + bestAd + ", pos = " + adPosition);
        try {
            if (bestAd != null) {
                // adBean is read without a null check, so it must be set together with bestAd; a
                // null bean throws, is caught below, and the method returns false.
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告即将展示")
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", adBean.getAdPlat())
                        .putKey("da_ad_plat_sub", adBean.getAdPlatSub())
                        .putKey("da_ad_plat_name_sub", AdControlManager.INSTANCE.getAdChannelName(adBean.getAdPlat(), adBean.getAdPlatSub()))
                        .putKey("da_ad_id", adBean.getAdId())
                        .putKey("da_install_day", adBean.getInstallDay())
                        .putKey("da_ad_price", adBean.getPrice())
                        .putKey("da_tag", positionName)
                        .putKey("da_strategy_type", strategyType)
                        .putKey("da_price_type", adBean.getLowPriceAd() ? "未满足价格" : null)
                        .putKey("da_loop_index", adBean.getLoopIndex())
                        .putKey("da_ad_diff_load_time", getCacheTime())
                        .putKey("da_ad_diff_success_time", getElapsedSinceResult())
                        .apply("da_ad_event_show");

                AdStatisticUtil.INSTANCE.uploadInsertShow(activity.getApplicationContext());

                // A pre-rendered ad is rendered into the activity, given a new callback for the
                // server insert position and shown with showAd2; other ads use showAd with a null
                // argument.
                if (bestAd.supportPreRender) {
                    bestAd.renderAd(activity);
                    AvdParallelCallBack callBack = createCallBack(activity, AdConfigUtil.getServerInsertPosition(adPosition), adBean, bestAd);
                    bestAd.setCallBack(callBack);
                    bestAd.showAd2(activity);
                } else {
                    bestAd.showAd(null);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void applyAdConfig(Context context, AvdParallelCallBack avdCallBack, ViewGroup avdContainer, Map<String, Object> avdConfig, InterstitialAvd ad, ParallelAdBean adBean) {
        // Two shake-bean maps are applied for the slot's position: the default one and the
        // "insert_close_click_area" one, both written into avdConfig.
        Map<Integer, List<ShakeBean>> map = AdConfigUtil.getShakeBeanMap(context);
        AdConfigUtil.scheduleInsertAdMapWithShakeBean(adBean, AdPositionHelper.toAdPosition(adSlot), map, avdConfig);
        AdConfigUtil.scheduleInsertAdMapWithBtnSize(adBean, AdPositionHelper.toAdPosition(adSlot), AdConfigUtil.getShakeBeanMap(context, "insert_close_click_area"), avdConfig);
        // The bean is attached to the ad under "ad_info_key" before the ad is applied.
        ad.putInfoMap("ad_info_key", adBean);
        ad.applyInterstitialAvd(context, avdCallBack, avdContainer, avdConfig);
    }

    @Override
    public String getAdPosition() {
        // Returns slotId, which loadAdAtPosition overwrites for platform 1004.
        return slotId;
    }

    @Override
    public void handleAdAction(Context context, int adPlat, Map map, int loadIndex, ParallelAdBean adBean) {
        // Reporting runs as a ThreadUtil task, so the caller does not wait for it.
        ThreadUtil.runTask(() -> loadAdAtPosition(loadIndex, adPlat, context, map, adBean));
    }

    private void loadAdAtPosition(int loadIndex, int adPlat, Context context, Map map, ParallelAdBean adBean) {
        // The statistic bean is looked up by "insert_" plus the load index, e.g. index 3 gives
        // "insert_3"; if none exists nothing is reported and slotId stays unchanged.
        InsertAdStatistic insertStaticBean = AdControlManager.INSTANCE.getInsertStaticBean("insert_" + loadIndex);
        if (insertStaticBean != null) {
            if (adPlat == 1004) {
                // For platform 1004 the device id, an underscore and the current milliseconds form
                // a new slot id, which is also stored on the bean.
                slotId = DeviceInfo.getDeviceId(context) + "_" + System.currentTimeMillis();
                insertStaticBean.setUniqueId(slotId);
            }
            // The caller's map is changed in place, adding the position name before reporting.
            map.put("da_ad_from", AdControlManager.INSTANCE.getPositionName(AdPositionHelper.toAdPosition(adSlot)));
            insertStaticBean.reportInsertAd(context, adPlat, map, loadIndex, adBean);
        }
    }
}
