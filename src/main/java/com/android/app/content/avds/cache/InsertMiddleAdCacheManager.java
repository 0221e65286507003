/*
 * Holds the middle-price interstitial cache as one static instance, forwarding to a private
 * AdCache subclass over InterstitialAvd. Adds pass through AdShowPolicy.isStringAllowed, which
 * accepts every position, and then price-sorted insertion. Callers fetch either with the stored
 * user-type filter through getBean or with an explicit filter flag through getFirstAvailableBean.
 * Its beans carry cache type 2, while the high cache uses 1.
 */
package com.android.app.content.avds.cache;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * 中价插屏缓存管理器
 *
 * <p>与 {@link InsertHighAdCacheManager} 分开管理。
 *
 * @see InsertHighAdCacheManager 高价插屏缓存管理器
 */
public class InsertMiddleAdCacheManager {

  /** 单例实例 */
  private static final InsertMiddleAdCacheManager INSTANCE = new InsertMiddleAdCacheManager();

  /** 缓存实例 */
  private final InsertMiddleAdCache insertMiddleCache = new InsertMiddleAdCache();

  public static int getCacheSize() {
    return INSTANCE.insertMiddleCache.getCacheSize();
  }

  /**
   * Same rule as the banner manager but checked against this cache: a positive from with the first
   * isJDOrManufacturer bean at index maxCacheSize gives maxCacheSize - 1, which is 4 with the
   * default 5; otherwise the result is maxCacheSize.
   */
  public static int getAdjustedIndex(int from) {
    int index = AdShowPolicy.maxCacheSize;
    if (from > 0 && INSTANCE.insertMiddleCache.findPreferredIndex() == AdShowPolicy.maxCacheSize) {
      index = AdShowPolicy.maxCacheSize - 1;
    }
    return index;
  }

  public static ParallelAdBean removeBean(ParallelAdBean bean, boolean destroyAd) {
    return INSTANCE.insertMiddleCache.removeBean(bean, destroyAd);
  }

  public static ParallelAdBean removeBeanAt(int index, boolean destroyAd) {
    return INSTANCE.insertMiddleCache.removeBeanAt(index, destroyAd);
  }

  /** 获取插屏广告 */
  public static InterstitialAvd getInterstitialAd(ParallelAdBean bean) {
    return INSTANCE.insertMiddleCache.getCachedAd(bean);
  }

  /** 将插屏广告 Bean 存入缓存 */
  public static void putInterstitialAd(ParallelAdBean bean, InterstitialAvd ad) {
    INSTANCE.insertMiddleCache.putAdToMap(bean, ad);
  }

  public static boolean isInterstitialCached(InterstitialAvd ad) {
    return INSTANCE.insertMiddleCache.containsAd(ad);
  }

  public static void addBean(int index, ParallelAdBean bean) {
    // getBeanPosition() is called before insertSorted's null check, so a null bean throws
    // NullPointerException here.
    if (AdShowPolicy.isStringAllowed(bean.getBeanPosition())) {
      INSTANCE.insertMiddleCache.insertSorted(index, bean);
    }
  }

  public static ParallelAdBean getBean(int from) {
    return INSTANCE.insertMiddleCache.getFirstAvailableAd(from);
  }

  /**
   * Skips getBean's user-type lookup; the caller decides whether only isJDOrManufacturer platforms
   * count.
   */
  public static ParallelAdBean getFirstAvailableBean(int from, boolean findJDAD) {
    return INSTANCE.insertMiddleCache.findFirstAvailable(from, findJDAD);
  }

  /** 存入广告回调 */
  public static void putCallBack(ParallelAdBean adBean, CallBackForAdAction callBackForAdAction) {
    INSTANCE.insertMiddleCache.putCallBackForAd(adBean, callBackForAdAction);
  }

  /**
   * Returns null when no callback was stored for the bean.
   */
  public static CallBackForAdAction getCallBack(ParallelAdBean adBean) {
    return INSTANCE.insertMiddleCache.getCallBackForAd(adBean);
  }

  /** 中价插屏缓存 */
  private static class InsertMiddleAdCache
      extends AdCache<ParallelAdBean, InterstitialAvd> {

    @Override
    protected String getCacheName() {
      return "InsertAdMiddleCache";
    }

    @Override
    protected int getCacheType() {
      // The banner cache also uses type 2, so this value alone does not tell the two apart.
      return 2;
    }

    @Override
    protected int getPlacementType() {
      // Placement 2 enables the platform-48 skip for from values 2 and 3.
      return 2;
    }

    /**
     * 获取插屏广告的价格
     */
    int getInterstitialAdPrice(InterstitialAvd interstitialAvd) {
      // A null ad throws NullPointerException.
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

      // Uses ad type name 2 like the high cache, so reports from the two interstitial caches share
      // that field.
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

      // Sent by findFirstAvailable for beans passing isToponAd while the bean remains cached.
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
