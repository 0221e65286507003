/*
 * First-level splash ad cache: static methods delegate to one HighCache held by an eagerly created
 * singleton. HighCache adapts the generic AdCache to SplashAvd. It takes prices from the ad for
 * ordering, destroys ads, judges whether a cached ad is still usable, and sends a BiReport event
 * when a bean enters or leaves. Beans and their ads are stored separately: putAd inserts the bean
 * at an index, and putAvd maps the bean to its SplashAvd. A callback set through setCallback
 * receives the dismiss and handle events relayed by the instance methods.
 */
package com.android.app.content.avds.cache;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * 开屏广告一级缓存
 */
public class SplashHighCache {

    private static final SplashHighCache instance = new SplashHighCache();

    private final HighCache cache = new HighCache();

    public static int getCount() {
        return instance.cache.getCacheSize();
    }

    private static class HighCache extends AdCache {

        @Override
        int getAdPrice(Object o) {
            // Prices come from the SplashAvd itself, not from the bean; an entry of another type
            // throws ClassCastException.
            return getPrice((SplashAvd) o);
        }

        @Override
        protected String getCacheName() {
            return "SplashAdHighCache";
        }

        @Override
        protected int getCacheType() {
            // Type 1 identifies this level; the middle cache returns 2.
            return 1;
        }

        @Override
        protected int getPlacementType() {
            // Placement 4 matches the type name both BiReport events send.
            return 4;
        }

        @Override
        protected void destroyAd(Object ad) {
            destroyAvd((SplashAvd) ad);
        }

        protected void destroyAvd(SplashAvd ad) {
            // A null ad is skipped.
            if(ad != null){
                ad.destory();
            }
        }

        @Override
        protected boolean isAdUsable(ParallelAdBean bean, Object ad) {
            return isAvdUsable(bean, (SplashAvd) ad);
        }

        protected boolean isAvdUsable(ParallelAdBean bean, SplashAvd ad) {
            // Usable only when present, not destroyed, and the ad's own cacheCanUse agrees; the
            // bean is not consulted.
            return ad != null && !ad.hasDestroyed && ad.cacheCanUse();
        }

        @Override
        protected void reportAdAdded(ParallelAdBean bean) {
            // The add and remove events differ only in the pull-status text.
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
        // isRemove is passed straight to AdCache.removeBean, which decides whether the bean leaves
        // the cache.
        return instance.cache.removeBean(param, isRemove);
    }

    public static ParallelAdBean fetchAdAt(int index, boolean isRemove) {
        return instance.cache.removeBeanAt(index, isRemove);
    }

    public static SplashAvd getCachedAvd(ParallelAdBean param) {
        // The cast assumes the map holds only SplashAvd values, as putAvd ensures.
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

    public static void setCallback(CallBackForAdAction callback) {
        instance.cache.setCallBackForAdAction(callback);
    }

    public static CallBackForAdAction getCallBack() {
        return instance.cache.getCallBackForAdAction();
    }

    public static SplashHighCache getInstance() {
        return instance;
    }

    /** Tells the cache's callback that its ad was dismissed. */
    public void onAdDismiss(int type) {
        // Both relays do nothing while no callback has been set.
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
