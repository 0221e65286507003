package com.elnovan.wxdk.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.cache.InsertHighAdCacheManager;
import com.android.app.content.avds.splash.SplashLoadManager2;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * 缓存插屏: 备用的预加载插屏或高价插屏缓存, 切换应用时优先展示; 另负责拉取开屏高价缓存池.
 */
public class AdCacheManager {
    private static final String TAG = "AdCacheManager";
    /** 备用的预加载插屏 */
    private static InsertAdController insertAdController;
    /** 展示缓存插屏的控制器 */
    private static InsertAdController cacheController;
    private static InterstitialAvd cacheAd;
    private static ParallelAdBean cacheBean;

    public static void setInsertAdController(InsertAdController controller) {
        insertAdController = controller;
    }

    /** 取一个可用的缓存插屏: 先取备用预加载的, 再取高价插屏缓存 */
    public static void loadCacheAd(Activity activity, int position) {
        cacheAd = null;
        cacheBean = null;
        if (insertAdController != null && insertAdController.getBestInsertAd() != null) {
            cacheController = insertAdController;
            cacheAd = insertAdController.getBestInsertAd();
            cacheBean = insertAdController.getBestAdBean();
        } else {
            cacheController = null;
            ParallelAdBean bean = InsertHighAdCacheManager.getBean(position);
            if (bean != null) {
                cacheBean = bean;
                cacheAd = InsertHighAdCacheManager.getInterstitialAd(bean);
            }
        }
        Log.d(TAG, "loadCacheAd: " + position + ", " + cacheBean + ", " + cacheAd);
    }

    public static InterstitialAvd getCacheAd() {
        return cacheAd;
    }

    public static ParallelAdBean getCacheBean() {
        return cacheBean;
    }

    public static void showCacheAd(Activity activity) {
        if (cacheController == null) {
            if (cacheAd == null || cacheBean == null) {
                return;
            }
            // 高价缓存插屏: 从缓存取出, 由新的控制器展示
            cacheController = new InsertAdController();
            cacheController.useCacheAd(6, cacheBean, cacheAd);
        }
        cacheController.showAd(activity, 6);
    }

    public static void resumeCacheAd(Activity activity) {
        if (cacheController != null) {
            cacheController.bindActivity(activity);
            cacheController.onResume();
        }
    }

    public static void pauseCacheAd() {
        if (cacheController != null) {
            cacheController.onPause();
        }
    }

    public static void stopCacheAd() {
        if (cacheController != null) {
            cacheController.onStop();
        }
    }

    public static void releaseCacheAd() {
        if (cacheController != null && cacheController != insertAdController) {
            cacheController.destroy(0);
        }
        cacheController = null;
        cacheAd = null;
        cacheBean = null;
    }

    /** 拉取开屏高价缓存池广告 (位置 7) */
    public static void loadSplashPool(Context context, int from, SplashLoadManager2.LoadCallback callBack) {
        Log.d(TAG, "loadSplashPool: from = " + from);
        new SplashLoadManager2().loadSplash(context, 7, callBack);
    }
}
