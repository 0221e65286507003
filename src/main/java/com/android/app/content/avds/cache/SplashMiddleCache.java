/*
 * Second-level splash ad cache with the same static-facade layout as the first level, backed by
 * one MiddleCache that adapts AdCache to SplashAvd. It shares the price ordering, destroy and
 * usability rules and the BiReport add and remove events. It also reports the ad-map size
 * separately, offers a first-available search through fetchAdAt2, and computes an insertion index
 * against AdShowPolicy.maxCacheSize in clampIndex. Its callback relays work like the first
 * level's: nothing happens until setCallback has supplied one.
 */
package com.android.app.content.avds.cache;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * 开屏广告二级缓存
 */
public class SplashMiddleCache {

    private static final SplashMiddleCache instance = new SplashMiddleCache();

    private final MiddleCache cache = new MiddleCache();

    public static int getCount() {
        return instance.cache.getCacheSize();
    }

    public static int clampIndex(int pos) {
        // Starts at maxCacheSize and drops by one only when pos is positive and findPreferredIndex
        // also reports maxCacheSize.
        int index = AdShowPolicy.maxCacheSize;
        // Example: with maxCacheSize 3, pos 2 and a preferred index of 3, the result is 2; pos 0
        // or a preferred index of 1 gives 3.
        if(pos > 0 && instance.cache.findPreferredIndex() == AdShowPolicy.maxCacheSize) {
            index = AdShowPolicy.maxCacheSize - 1;
        }
        return index;
    }

    private static class MiddleCache extends AdCache {

        @Override
        int getAdPrice(Object o) {
            return getPrice((SplashAvd) o);
        }

        @Override
        protected String getCacheName() {
            return "SplashAdMiddleCache";
        }

        @Override
        protected int getCacheType() {
            // Type 2 marks the second level; placement stays 4 for splash.
            return 2;
        }

        @Override
        protected int getPlacementType() {
            return 4;
        }

        @Override
        protected void destroyAd(Object ad) {
            destroyAvd((SplashAvd) ad);
        }

        protected void destroyAvd(SplashAvd ad) {
            if(ad != null){
                // A null ad is skipped.
                ad.destory();
            }
        }

        @Override
        protected boolean isAdUsable(ParallelAdBean bean, Object ad) {
            return isAvdUsable(bean, (SplashAvd) ad);
        }

        protected boolean isAvdUsable(ParallelAdBean bean, SplashAvd ad) {
            // Same rule as the first level: present, not destroyed, and cacheCanUse true; the bean
            // is ignored.
            return ad != null && !ad.hasDestroyed && ad.cacheCanUse();
        }

        @Override
        protected void reportAdAdded(ParallelAdBean bean) {
            // Events carry the same keys and texts as the first-level cache, and neither sends the
            // cache type, so these fields do not tell the two levels apart.
            BiReport.builder().putKey("da_ad_type_new", AdControlManager.CacheKeys.getTypeName(4)).
                    putKey("da_ad_pull_status", "广告存入缓存").
                    putKey("da_ad_plat", bean.getAdPlat()).
                    putKey("da_ad_id", bean.getAdId()).
                    putKey("da_install_day", bean.getInstallDay()).
                    putKey("da_ad_only_id", bean.getOnlyId()).
                    putKey("da_ad_price", bean.getPrice()).
                    apply("da_ad_event_show");
        }

        @Override
        protected void reportAdRemoved(ParallelAdBean bean) {
            BiReport.builder().putKey("da_ad_type_new", AdControlManager.CacheKeys.getTypeName(4)).
                    putKey("da_ad_pull_status", "广告取出缓存").
                    putKey("da_ad_plat", bean.getAdPlat()).
                    putKey("da_ad_id", bean.getAdId()).
                    putKey("da_install_day", bean.getInstallDay()).
                    putKey("da_ad_only_id", bean.getOnlyId()).
                    putKey("da_ad_price", bean.getPrice()).
                    apply("da_ad_event_show");
        }

        int getPrice(SplashAvd splashAvd){
            return splashAvd.getAdPrice();
        }
    }

    public static ParallelAdBean fetchAd(ParallelAdBean param, boolean isRemove) {
        return instance.cache.removeBean(param, isRemove);
    }

    public static ParallelAdBean fetchAdAt(int index, boolean isRemove) {
        return instance.cache.removeBeanAt(index, isRemove);
    }

    public static int getSize() {
        // Reads the bean-to-ad map size, while getCount reads AdCache's cache size.
        return instance.cache.getMapSize();
    }

    public static SplashAvd getCachedAvd(ParallelAdBean param) {
        return (SplashAvd) instance.cache.getCachedAd(param);
    }

    public static void putAvd(ParallelAdBean param, SplashAvd value) {
        instance.cache.putAdToMap(param, value);
    }

    public static boolean isUsable(SplashAvd splashAvd) {
        return instance.cache.containsAd(splashAvd);
    }

    public static void putAd(int index, ParallelAdBean param) {
        instance.cache.insertSorted(index, param);
    }

    public static ParallelAdBean getAdAt(int pos) {
        return instance.cache.getFirstAvailableAd(pos);
    }

    public static ParallelAdBean fetchAdAt2(int index, boolean isRemove) {
        // Delegates to findFirstAvailable instead of removeBeanAt, passing isRemove through.
        return instance.cache.findFirstAvailable(index, isRemove);
    }

    public static void setCallback(CallBackForAdAction callback) {
        instance.cache.setCallBackForAdAction(callback);
    }

    public static CallBackForAdAction getCallBack() {
        return instance.cache.getCallBackForAdAction();
    }

    public static SplashMiddleCache getInstance() {
        return instance;
    }

    /** Tells the cache's callback that its ad was dismissed. */
    public void onAdDismiss(int type) {
        // No-op while no callback is set; onHandle below follows the same rule.
        CallBackForAdAction callBack = getCallBack();
        if (callBack != null) {
            callBack.onAdDismiss(type);
        }
    }

    public void onHandle(int type, java.util.Map<String, Object> map) {
        CallBackForAdAction callBack = getCallBack();
        if (callBack != null) {
            callBack.onHandle(type, map);
        }
    }
}
