/*
 * Specialises the parallel ad manager for reward video ads, type 9. The inherited bestSplash field
 * holds the chosen ad and is cast to RewardAvd wherever it is read. applyRewardAd hands a loaded
 * ad to applyReward, which attaches the bean and app id before calling RewardAvd.applyReward.
 * showAd22 sends a show event to BiReport before displaying. handleAdAction forwards ad events to
 * RewardAdStatistic, and several hooks are empty or return fixed values.
 */
package com.android.app.content.avds.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.strategy.parallel.ParallelAdManager;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.elnovan.wxdk.adstat.RewardAdStatistic;
import com.elnovan.wxdk.settings.HomeKeyReceiver;

import java.util.Map;

public class RewardParallelStrategy extends ParallelAdManager {
    /**
     * Created once per strategy and used by handleAdAction for each reported event.
     */
    private final RewardAdStatistic statisticsReporter;

    public RewardParallelStrategy() {
        super();
        // logTag is inherited and used by every log line in this class.
        logTag = "RewardAdParallelStrategyPlus2";
        statisticsReporter = new RewardAdStatistic();
    }

    @Override
    protected String destroyAllHandler() {
        return "reward";
    }

    @Override
    public int getAdType() {
        return 9;
    }

    @Override
    public String getAdTypeName() {
        return "<激励视频>";
    }

    @Override
    public void onStatusChanged(int newStatus) {

    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    /**
     * Returns bestSplash cast to RewardAvd, or null when none is set; a value of another type
     * throws ClassCastException.
     */
    public RewardAvd destroyAllAdHandlers() {
        return (RewardAvd) bestSplash;
    }

    public void onRewardAvdReady(RewardAvd ad) {

    }

    @Override
    public void onBeanLoaded(ParallelAdBean bean) {

    }

    /**
     * targetData must be a RewardAvd, and statisticInfo is passed on as the extras map.
     */
    @Override
    protected void applyRewardAd(Context activity, AvdParallelCallBack callback,
                                 ViewGroup adContainer, Map statisticInfo, Object targetData, ParallelAdBean parallelAdBean) {
        RewardAvd rewardAvd = (RewardAvd) targetData;
        applyReward(activity, callback, adContainer, statisticInfo, rewardAvd, parallelAdBean);
    }

    /**
     * Returns false whatever has been loaded.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Returns false without reporting when bestSplash is null. Otherwise the show event records
     * stateFlag as real-time or pre-pull, with sdkTag as the reason only for real-time pulls. It
     * also records cold or hot start and the platform, id and price from mainBean. The result is
     * whatever RewardAvd.showAd returns.
     */
    @Override
    public boolean showAd22(Activity activity) {
        Log.d(logTag, "showAd2: " + bestSplash);
        if (bestSplash != null) {
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))  //广告位id
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "广告即将展示")  //广告拉取状态
                    .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                    .putKey("da_ad_pull_mode", stateFlag ? "实时拉取" : "预拉取")
                    .putKey("da_ad_real_time_pull_reason", stateFlag ? sdkTag : null)
                    .putKey("da_ad_plat", mainBean.getAdPlat())  //广告平台
                    .putKey("da_ad_id", mainBean.getAdId())
                    .putKey("da_tag", positionName)

                    .putKey("da_strategy_type", adCodeName)
                    .putKey("da_ad_price", mainBean.getPrice())
                    .putKey("da_ad_diff_load_time", getCacheTime())
                    .putKey("da_ad_diff_success_time", getElapsedSinceResult())
                    .apply("da_ad_event_show");  //显示上报

            return ((RewardAvd) bestSplash).showAd(activity);
        }
        return false;
    }

    /**
     * Hands the ad to onRewardAvdReady, which is empty, so bestSplash is not changed here.
     */
    @Override
    public void setAd(Object o) {
        onRewardAvdReady((RewardAvd) o);
    }

    @Override
    public Object getAd() {
        return destroyAllAdHandlers();
    }

    /**
     * Only logs; the ad is not released here.
     */
    @Override
    public void destroyAd(Object o) {
        logDestroyAd((RewardAvd) o);
    }

    public void logDestroyAd(RewardAvd ad) {
        Log.d(logTag, "destroyAd: " + ad);
    }

    /**
     * Writes "aid" into the caller's map, so the caller sees it afterwards, and stores the bean on
     * the ad under "ad_info_key" before applying.
     */
    protected void applyReward(Context activity, AvdParallelCallBack
            callback, ViewGroup adContainer,
                               Map<String, Object> extras, RewardAvd rewardAvd, ParallelAdBean bean) {
        rewardAvd.putInfoMap("ad_info_key", bean);
        String aid = AppInfoUtil.getAid(activity);
        extras.put("aid", aid);
        rewardAvd.applyReward(activity, callback, extras);
    }

    /**
     * Only action 1004 sends the cache time to the reporter; every other action sends 0. bean must
     * be non-null because its is_now value is read.
     */
    @Override
    public void handleAdAction(Context context,
                               int action, Map statMap, int adType, ParallelAdBean bean) {
        Log.d(logTag, "handleParallelAdStatistic: action = " + action + ", splashPosition = " + adType);
        long elapsed2 = 0;
        if (action == 1004) {
            elapsed2 = getCacheTime();
        }
        statisticsReporter.reportRewardAd(context, action,
                statMap, adType, bean.getIs_now(), positionName, adCodeName, entryName, elapsed2);

    }
}
