/*
 * Base for a per-platform manager that keeps ads of type T for several ParallelAdBean slots, maps
 * each bean to its loaded ad and tracks which ad is the best one. Subclasses name the platform and
 * supply releaseAd. On teardown, destroy marks the manager destroyed, passes every mapped ad to
 * destroyAd and clears the map, then stops the manager handler's looper and drops main-handler
 * callbacks. destroyAd picks the thread for each release by comparing the ad with bestParallelAd
 * by reference.
 */
package com.android.app.content.avds.parallel2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.elnovan.wxdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ParallelAdManager<T> {

    private int maxLoadCount = 8;
    private int maxRetryCount = 3;

    protected int parallelIndex;
    private int currentLoadRow = 0;

    //所有的广告Bean
    private final List<ParallelAdBean> allAdBeanList = Collections.synchronizedList(new ArrayList<>());
    //待处理的广告Bean
    private List<ParallelAdBean> handleAdBeanList = Collections.synchronizedList(new ArrayList<>());
    //加载成功的广告Bean
    private final List<ParallelAdBean> loadSuccessAdBeanList = Collections.synchronizedList(new ArrayList<>());
    //加载失败的广告Bean
    private final List<ParallelAdBean> lossAdBeanList = Collections.synchronizedList(new ArrayList<>());
    //加载成功的广告  key:bean   value:Ad
    public ConcurrentHashMap<ParallelAdBean, T> parallelAdBeanMap = new ConcurrentHashMap<>();
    protected T bestParallelAd;
    private ParallelAdBean bestBean;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean hasDestroy;
    private boolean canLoad = true;

    //逻辑平台
    private String logicPlat;
    //平台
    private int adPlat;

    /**
     * Builds the tag from platform name, logic platform, ad source and current row; the
     * concatenation is skipped entirely unless debug logging is on.
     */
    public void log(String string) {
        if (LogUtil.isDebug) {
            LogUtil.d("AdPlatForParallel" + getPlatName() + "-" + logicPlat + "-" + adSource + "-" + currentLoadRow, string);
        }
    }

    private String adSource;

    /**
     * Releases every mapped ad except the one whose bean is the given bean, compared by reference;
     * destroy passes null, so no bean is spared there. The catch lets the map still be cleared if
     * iteration or a lookup throws.
     */
    private void destroyAllParallelAds(ParallelAdBean bestBean) {
        log("destroyAllParallelAd: " + bestBean + ", " + this.bestBean + ", mParallelAdBeanMap.size = " + (parallelAdBeanMap != null ? parallelAdBeanMap.size() : 0));
        try {
            // Iterating a ConcurrentHashMap key set does not throw ConcurrentModificationException
            // if another thread changes the map meanwhile.
            Set<ParallelAdBean> beans = parallelAdBeanMap.keySet();
            for (ParallelAdBean adBean : beans) {
                log("destroyAllParallelAd: adBean=" + adBean);
                if (adBean != bestBean) {
                    // Ads are released unless the best bean's platform is 50; then they are
                    // dropped from the map without being released.
                    if (this.bestBean == null || this.bestBean.getAdPlat() != 50) {
                        T ad = parallelAdBeanMap.get(adBean);
                        log("destroyAllParallelAd: " + ad);
                        destroyAd(ad);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("destroyAllParallelAd: mParallelAdBeanMap clear");
        // The map is emptied even of ads that were skipped or whose release was only posted, so
        // afterwards it references none of them.
        this.parallelAdBeanMap.clear();

    }

    private void destroyAd(T ad) {
        // The best ad is released later on the main thread; any other ad is released on the
        // calling thread, and its failures are only printed.
        if (isBestAd(ad)) {
            //销毁最优广告在主线程
            mainHandler.post(() -> releaseAdOnMain(ad));
        } else {
            try {
                releaseAd(ad);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseAdOnMain(Object ad) {
        try {
            // The Object parameter is cast back to T unchecked; the catch keeps a failing release
            // from crashing the main thread.
            releaseAd((T) ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 子类销毁广告调用的方法！！！
     * 外部不要调用！！
     */
    protected abstract void releaseAd(T ad);

    boolean hasBestAd = false;
    private List<List<ParallelAdBean>> adGroupList = new ArrayList<>();

    /**
     * A reference comparison, so an equal but distinct ad object does not count as the best one.
     */
    private boolean isBestAd(T ad) {
        boolean result = ad == bestParallelAd;
        log("checkIsBestAd: result = " + result + ", " + ad + ", " + bestParallelAd);
        return result;
    }


    /**
     * Ads are released and the map is cleared before the manager looper is stopped and pending
     * main-thread work is removed.
     */
    public void destroy() {
        log("destroy: ");
        hasDestroy = true;
        destroyAllParallelAds(null);
        quitManagerHandler();
        mainHandler.removeCallbacksAndMessages(null);
    }
    private Handler managerHandler;

    private void quitManagerHandler() {
        log("destroyManagerHandler: " + managerHandler);
        // When managerHandler is null, only the log line runs.
        if (managerHandler != null) {
            managerHandler.removeCallbacksAndMessages(null);
            // quitSafely, available from API 18, still delivers messages that are already due
            // before it stops; older releases fall back to quit, which discards every pending
            // message.
            if (Build.VERSION.SDK_INT >= 18) {
                managerHandler.getLooper().quitSafely();
            } else {
                managerHandler.getLooper().quit();
            }
        }
    }

    private List<ParallelAdBean> adForLoadList;
    private List<Integer> adPlatIdList = Collections.synchronizedList(new ArrayList<>());

    public abstract String getPlatName();

    /**
     * Null-checks each collection so the string can be built even for a partly set-up manager.
     */
    @Override
    public String toString() {
        return "AdPlatForParallel" + getPlatName() + "_" + parallelIndex + "{" +
                "CURRENT_LOAD_ROW=" + currentLoadRow +
                ", LOGIC_PLAT='" + logicPlat + '\'' +
                ", AD_PLAT=" + adPlat +
                ", allAdBeanList=" + (allAdBeanList != null ? allAdBeanList.size() : 0) +
                ", handleAdBeanList=" + (handleAdBeanList != null ? handleAdBeanList.size() : 0) +
                ", loadSuccessAdBeanList=" + (loadSuccessAdBeanList != null ? loadSuccessAdBeanList.size() : 0) +
                ", lossAdBeanList=" + (lossAdBeanList != null ? lossAdBeanList.size() : 0) +
                ", mParallelAdBeanMap=" + (parallelAdBeanMap != null ? parallelAdBeanMap.size() : 0) +
                ", adForLoadList=" + (adForLoadList != null ? adForLoadList.size() : 0) +
                ", bestParallelAd=" + bestParallelAd +
                ", hasDestroy=" + hasDestroy +
                ", mBestParallelBean=" + bestBean +
                ", hasBestAd=" + hasBestAd +
                '}';
    }
}
