/*
 * Holds the high-price interstitial cache as a single static instance, forwarding adds, lookups,
 * removals and per-bean callbacks to a private AdCache subclass over InterstitialAvd. It differs
 * from the middle cache by cache type 1 and by having neither an adjusted-index helper nor an
 * isStringAllowed check on add. AdShowPolicy queries this cache together with the middle one.
 */
package com.android.app.content.avds.cache;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * 高价插屏缓存管理器
 *
 * <p>与 {@link InsertMiddleAdCacheManager} 分开管理。
 *
 * @see InsertMiddleAdCacheManager 中价插屏缓存管理器
 */
public class InsertHighAdCacheManager {

  /** 单例实例 */
  private static final InsertHighAdCacheManager INSTANCE = new InsertHighAdCacheManager();

  /** 缓存实例 */
  private final InsertHighAdCache insertHighCache = new InsertHighAdCache();

  /**
   * Counts beans, not loaded ads; AdShowPolicy.hasInsertCache reads this.
   */
  public static int getCacheSize() {
    return INSTANCE.insertHighCache.getCacheSize();
  }

  public static ParallelAdBean removeBean(ParallelAdBean bean, boolean destroyAd) {
    return INSTANCE.insertHighCache.removeBean(bean, destroyAd);
  }

  public static ParallelAdBean removeBeanAt(int index, boolean destroyAd) {
    return INSTANCE.insertHighCache.removeBeanAt(index, destroyAd);
  }

  /** 获取广告 */
  public static InterstitialAvd getInterstitialAd(ParallelAdBean bean) {
    return INSTANCE.insertHighCache.getCachedAd(bean);
  }

  /** 将广告 Bean 存入缓存 */
  public static void putInterstitialAd(ParallelAdBean bean, InterstitialAvd ad) {
    INSTANCE.insertHighCache.putAdToMap(bean, ad);
  }

  /**
   * Scans the map values, so it answers whether this ad object is held under any bean.
   */
  public static boolean isInterstitialCached(InterstitialAvd ad) {
    return INSTANCE.insertHighCache.containsAd(ad);
  }

  /**
   * index only reaches insertSorted's log output; placement follows the bean's price.
   */
  public static void addBean(int index, ParallelAdBean bean) {
    INSTANCE.insertHighCache.insertSorted(index, bean);
  }

  /**
   * Applies the stored user-type filter, then returns the first usable bean without removing it.
   */
  public static ParallelAdBean getBean(int from) {
    return INSTANCE.insertHighCache.getFirstAvailableAd(from);
  }

  /** 存入广告回调 */
  public static void putCallBack(ParallelAdBean adBean, CallBackForAdAction callBackForAdAction) {
    // Entries are keyed by bean and are not cleared when the bean is removed.
    INSTANCE.insertHighCache.putCallBackForAd(adBean, callBackForAdAction);
  }

  public static CallBackForAdAction getCallBack(ParallelAdBean adBean) {
    return INSTANCE.insertHighCache.getCallBackForAd(adBean);
  }

  /** 高价插屏缓存 */
  private static class InsertHighAdCache
      extends AdCache<ParallelAdBean, InterstitialAvd> {

    @Override
    protected String getCacheName() {
      return "InsertAdHighCache";
    }

    @Override
    protected int getCacheType() {
      // Type 1 is stamped on each bean added here, setting these beans apart from those of the
      // type 2 caches.
      return 1;
    }

    @Override
    protected int getPlacementType() {
      // Placement 2 makes findFirstAvailable skip platform-48 beans when from is 2 or 3.
      return 2;
    }

    /** 获取插屏广告的价格 */
    int getInterstitialAdPrice(InterstitialAvd interstitialAvd) {
      // Throws NullPointerException for a null ad, such as a handed-out bean that has no mapped
      // ad.
      return interstitialAvd.getAdPrice();
    }

    @Override
    int getAdPrice(InterstitialAvd ad) {
      return getInterstitialAdPrice(ad);
    }

    @Override
    protected boolean isAdUsable(ParallelAdBean adBean, InterstitialAvd ad) {
      return isInterstitialAdUsable(adBean, ad);
    }

    @Override
    protected void destroyAd(InterstitialAvd ad) {
      destroyInterstitialAd(ad);
    }

    protected void destroyInterstitialAd(InterstitialAvd ad) {
      if (ad != null) {
        ad.destroy();
      }
    }

    protected boolean isInterstitialAdUsable(ParallelAdBean adBean, InterstitialAvd ad) {
      // Requires a present, undestroyed ad whose cacheCanUse returns true.
      return (ad != null && !ad.hasDestroyed && ad.cacheCanUse());
    }

    @Override
    protected void reportAdAdded(ParallelAdBean bean) {

      // Reported under ad type name 2, with the bean's platform, ids, install day and price.
      BiReport.builder()
          .putKey(
              "da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
          .putKey("da_ad_pull_status", "广告存入缓存")
          .putKey("da_ad_plat", bean.getAdPlat())
          .putKey("da_ad_id", bean.getAdId())
          .putKey("da_install_day", bean.getInstallDay())
          .putKey("da_ad_only_id", bean.getOnlyId())
          .putKey("da_ad_price", bean.getPrice())
          .apply("da_ad_event_show");
    }

    @Override
    protected void reportAdRemoved(ParallelAdBean bean) {

      // Sent when findFirstAvailable hands out a bean passing isToponAd, after any price refresh.
      BiReport.builder()
          .putKey(
              "da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
          .putKey("da_ad_pull_status", "广告取出缓存")
          .putKey("da_ad_plat", bean.getAdPlat())
          .putKey("da_ad_id", bean.getAdId())
          .putKey("da_install_day", bean.getInstallDay())
          .putKey("da_ad_only_id", bean.getOnlyId())
          .putKey("da_ad_price", bean.getPrice())
          .apply("da_ad_event_show");
    }
  }
}
