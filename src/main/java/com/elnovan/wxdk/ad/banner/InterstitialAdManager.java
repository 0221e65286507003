/*
 * Coordinates interstitial ads for positions 5 and 6 through static state: a controller that loads
 * a fresh ad, a cached ad taken from AdCacheManager, and a backup preloaded controller that is
 * dropped once another interstitial shows. showAd checks the show-time rule, runs the caller's
 * callback, and reports each stage to BiReport. It shows a usable cached ad if there is one, and
 * otherwise starts a new load. The lifecycle methods forward resume, pause, stop and destroy to
 * whichever of the cache and the controller exist.
 */
package com.elnovan.wxdk.ad.banner;

import android.app.Activity;
import android.util.Log;

import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.cache.AdShowPolicy;
import com.android.app.content.avds.splash.SplashManager;
import com.elnovan.wxdk.settings.FeatureSwitch;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.elnovan.wxdk.settings.ActivityCheck;
import com.elnovan.wxdk.settings.ActivityLifecycleHub;
import com.elnovan.wxdk.settings.HomeKeyReceiver;
import com.elnovan.wxdk.pay.alipay.PU;
import com.elnovan.wxdk.util.LogUtil;

public class InterstitialAdManager {
    private static String TAG = "InsertForSwitch";
    /**
     * Controller for the ad currently being loaded; replaced on every load and null after release.
     */
    private static InsertAdController insertAdController;
    /**
     * Set only in showAd from AdCacheManager; lifecycle calls reach the cache manager only while
     * it is non-null.
     */
    private static InterstitialAvd cacheInsertAd;
    /*备用的预加载插屏*/
    private static InsertAdController pendingInsertAd;


    /**
     * The backup controller is stored both here and in AdCacheManager, so both sides refer to the
     * same instance.
     */
    public static void setPendingInsertAd(InsertAdController pendingInsertAd) {
        InterstitialAdManager.pendingInsertAd = pendingInsertAd;
        AdCacheManager.setInsertAdController(pendingInsertAd);
    }


    /** An interstitial is showing elsewhere (the splash page): the backup one is not needed. */
    public static void onAdShown() {
        // Destroying and then nulling makes a repeated call a no-op.
        if (pendingInsertAd != null) {
            pendingInsertAd.destroyAd();
            pendingInsertAd = null;
        }
    }

    public static void pullInsertAd(Activity activity, int position, Runnable callback) {
        // Reached from showAd when no cached ad was shown; it starts a fresh load for the
        // position.
        Log.d(TAG, "pullSplashOrInsertAd: position = " + position);
        loadInsertAd(activity, position);
    }

    public static void releaseInsertAd() {
        // The ad is destroyed before the controller is released, and the field is cleared so later
        // lifecycle calls skip it.
        if (insertAdController != null) {
            insertAdController.destroyAd();
            insertAdController.release();
            insertAdController = null;
        }
    }

    private static void loadInsertAd(Activity activity, int position) {
        Log.d(TAG, "loadInsert: " + activity + "," + position);
        // Any earlier controller is torn down first, so at most one loading controller exists at a
        // time.
        releaseInsertAd();
        insertAdController = new InsertAdController();
        insertAdController.setPreload(true);
        // Every listener method only logs, except onAdShow, which drops the backup ad.
        insertAdController.setListener(new InsertAdController.InsertAdListener() {
            @Override
            public void onInsertAdFinish(ParallelAdBean bestAdBean, InterstitialAvd bestAd) {
                // Reads the static field when the callback fires, guarding against it having been
                // released meanwhile.
                Log.d(TAG, "onInsertAdFinish: " + (insertAdController != null ? insertAdController.getLoadIndex() : null) + ", " + bestAdBean + ", " + bestAd);
            }

            @Override
            public void onActivityResume(Activity activity) {
                Log.d(TAG, "onResume: interstitialAdManager resume, " + activity.getComponentName().getClassName());
            }

            @Override
            public void onActivityPause(Activity activity) {
                Log.d(TAG, "onPause: interstitialAdManager pause, " + activity.getComponentName().getClassName());
            }

            @Override
            public void onActivityStop(Activity activity, int adPlatSub) {
                Log.d(TAG, "onStop: interstitialAdManager adPlat = " + adPlatSub + ", " + activity.getComponentName().getClassName());
            }

            @Override
            public void onActivityDestroy(Activity activity) {
                String activityName = activity.getComponentName().getClassName();
                Log.d(TAG, "onDestory: interstitialAdManager destory => " + activityName);
            }

            @Override
            public void onAdShow(ParallelAdBean adBean, InterstitialAvd ad) {
                Log.d(TAG, "onAdShow: " + adBean + ", " + ad);
                // With no backup there is nothing to drop, and a null ad means nothing showed, so
                // the backup is kept.
                if (pendingInsertAd == null) {
                    return;
                }
                if (ad == null) {
                    return;
                }
                //主要插屏在显示，把备用的插屏销毁
                pendingInsertAd.destroyAd();
                pendingInsertAd = null;
            }

            @Override
            public void onAdClick(int adPlatSub, String adId) {
                Log.d(TAG, "onAdClick: interstitialAdManager click: " + adPlatSub + ", adId = " + adId);
            }

            @Override
            public void setInterstitialAdJumpTime() {
                Log.d(TAG, "setInterstitialAdJumpTime: ");
            }

            @Override
            public void clickToPay() {
                Log.d(TAG, "onClickToPay: ");
            }
        });
        // Loading starts only after the listener is attached, so events from this load reach it.
        insertAdController.loadAd(activity, position);
    }


    ///////////////////////////下面是生命周期转发////////////////////////

    public static void resumeInsertAd(Activity activity) {
        // Resume is forwarded first; only afterwards is the controller torn down when the screen
        // is excluded or blocked, or the user has paid.
        Log.d(TAG, "onResume: cacheInsertAd = " + cacheInsertAd);
        if (cacheInsertAd != null) {
            AdCacheManager.resumeCacheAd(activity);
        }
        if (insertAdController != null) {
            insertAdController.onResume();
        }

        //不允许展示广告
        if (ActivityCheck.isExcludedActivity(activity)
                || PU.isPaidUser(activity)
                || ActivityCheck.isBlockedActivity(activity)
        ) {
            releaseInsertAd();
        }
    }

    public static void pauseInsertAd() {
        // Pause reaches the cache manager only while a cached ad is stored, and the controller
        // only if one exists.
        Log.d(TAG, "onPause: cacheInsertAd = " + cacheInsertAd);
        if (cacheInsertAd != null) {
            AdCacheManager.pauseCacheAd();
        }
        Log.d(TAG, "onPause: " + insertAdController);
        if (insertAdController != null) {
            insertAdController.onPause();
        }
    }

    public static void stopInsertAd() {
        Log.d(TAG, "onStop: " + insertAdController);
        if (cacheInsertAd != null) {
            AdCacheManager.stopCacheAd();
        }
        if (insertAdController != null) {
            insertAdController.onStop();
        }
    }

    public static void destroyInsertAd() {
        // Listeners and the cache are cleared every time; the controller is released but, unlike
        // in releaseInsertAd, not destroyed, and the backup reference is dropped without
        // destroying it.
        ActivityLifecycleHub.listeners.clear();
        AdCacheManager.releaseCacheAd();
        Log.d(TAG, "onDestroy: ");
        if (insertAdController != null) {
            insertAdController.release();
            insertAdController = null;
        }
        pendingInsertAd = null;
    }


    /**
     * 展示插屏广告，有可用的缓存插屏时优先展示缓存
     *
     * @param position 哪个位置
     * @param callback 可以展示广告时执行的回调
     */
    public static void showAd(Activity act, int position, Runnable callback) {
        Log.d(TAG, "showAd: " + act + ", " + position);
        // The launch status is added even when the position is then rejected.
        SplashManager.addLaunchStatus();
        String positionName;
        // Only positions 5 ("switch") and 6 ("cache") are handled; any other value returns before
        // the callback, any reporting or any loading.
        switch (position) {
            case 5: {
                positionName = "switch";
            }
            break;
            case 6: {
                positionName = "cache";
            }
            break;
            default:
                return;
        }
        // The callback runs only when the show-time check passes; a failed check skips it,
        // releases the cache ad and returns.
        boolean insertTimeIsOk = InsertAdController.checkShowTime(act, position);
        boolean timeIsOk = false;
        if(insertTimeIsOk){
            if(callback != null){
                callback.run();
            }
            timeIsOk = true;
        }
        boolean isAdTime = timeIsOk;
        Log.d(TAG, "showAd: timeIsOk = false, insertTimeIsOk = "+insertTimeIsOk+", isAdTime = "+isAdTime+", positionName = "+positionName);
        if (!isAdTime) {
            AdCacheManager.releaseCacheAd();
            return;
        }

        BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "开始判断缓存")
                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                .apply("da_ad_event_show");

        // When KA mode is on and a KA ad click is reported for this activity, the cache load is
        // skipped, and cacheInsertAd keeps whatever an earlier call stored.
        boolean kaadClick = false;
        if (FeatureSwitch.isKaModeEnabled()){
            if (AdControlManager.INSTANCE.isKAAdClick(act)){
                kaadClick = true;
            }
        }
        if(kaadClick){
            //不显示缓存广告
        }else {
            //缓存广告展示条件
            if (AdShowPolicy.isSplashAllowed()) {
                AdCacheManager.loadCacheAd(act, 6);
                cacheInsertAd = AdCacheManager.getCacheAd();
            }
        }

        LogUtil.logDebug(TAG, "showAd: cacheInsertAd = "+cacheInsertAd);

        // A cache counts only when both the ad and its bean exist; each branch reports its own
        // pull status.
        ParallelAdBean cacheBean = AdCacheManager.getCacheBean();
        if (cacheInsertAd != null && cacheBean != null) {
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "有缓存广告")
                    .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                    .putKey("da_ad_plat", cacheBean.getAdPlat())
                    .putKey("da_ad_id", cacheBean.getAdId())
                    .putKey("da_ad_price", cacheBean.getPrice())
                    .putKey("da_tag", cacheBean.getTag())
                    .apply("da_ad_event_show");

            // The only path that returns without a new load: the cached ad must not be destroyed
            // and must still be usable.
            if (!cacheInsertAd.hasDestroyed && cacheInsertAd.cacheCanUse()) {
                Log.d(TAG, "showAd: cache insert ad exits");
                // Integer division truncates, e.g. 4500 gives 4.
                long cacheTime = cacheInsertAd.cacheDiffTime() / 1000;
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "缓存广告有效")
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", cacheBean.getAdPlat())
                        .putKey("da_ad_id", cacheBean.getAdId())
                        .putKey("da_ad_price", cacheBean.getPrice())
                        .putKey("da_tag", cacheBean.getTag())
                        .putKey("da_ad_cache_time", cacheTime)
                        .apply("da_ad_event_show");
                AdCacheManager.showCacheAd(act);
                return;
            } else {
                long cacheTime = cacheInsertAd.cacheDiffTime() / 1000;
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "缓存广告无效")
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", cacheBean.getAdPlat())
                        .putKey("da_ad_id", cacheBean.getAdId())
                        .putKey("da_ad_price", cacheBean.getPrice())
                        .putKey("da_tag", cacheBean.getTag())
                        .putKey("da_ad_cache_time", cacheTime)
                        .apply("da_ad_event_show");
            }
        } else {
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "没有缓存广告")
                    .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                    .apply("da_ad_event_show");
        }
        // Reached when there is no cache, the cache is unusable, or the cache load was skipped; a
        // fresh interstitial load starts here.
        pullInsertAd(act, position, callback);
    }


}
