/*
 * Exposes one process-wide banner cache through static methods that forward to a private AdCache
 * subclass holding NativeAvd objects. Callers insert beans by price, attach loaded native ads per
 * bean, fetch the first usable bean and remove beans with or without destroying their ads. For
 * beans passing isToponAd the cache sends add and take-out events through BiReport.
 */
package com.android.app.content.avds.cache;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/** Banner广告缓存管理类 */
public class BannerAdCacheManager {
  
  /**
   * Created when the class loads; every static method works on this one instance's cache.
   */
  private static final BannerAdCacheManager INSTANCE = new BannerAdCacheManager();
  private final BannerMiddleAdCache bannerCache = new BannerMiddleAdCache();

  public static int getCacheSize() {
    return INSTANCE.bannerCache.getCacheSize();
  }

  /**
   * With maxCacheSize at its default 5 this returns 5, except when from is positive and the first
   * isJDOrManufacturer bean sits at index 5, which gives 4; from 0 always gives 5.
   */
  public static int getAdjustedIndex(int from) {
    int index = AdShowPolicy.maxCacheSize;
    if (from > 0 && INSTANCE.bannerCache.findPreferredIndex() == AdShowPolicy.maxCacheSize) {
      index = AdShowPolicy.maxCacheSize - 1;
    }
    return index;
  }

  public static ParallelAdBean removeBean(ParallelAdBean bean, boolean destroyAd) {
    return INSTANCE.bannerCache.removeBean(bean, destroyAd);
  }

  public static ParallelAdBean removeBeanAt(int index, boolean destroyAd) {
    return INSTANCE.bannerCache.removeBeanAt(index, destroyAd);
  }

  public static int getMapSize() {
    return INSTANCE.bannerCache.getMapSize();
  }

  public static NativeAvd getNativeAd(ParallelAdBean bean) {
    return INSTANCE.bannerCache.getCachedAd(bean);
  }

  public static void putNativeAd(ParallelAdBean bean, NativeAvd value) {
    INSTANCE.bannerCache.putAdToMap(bean, value);
  }

  public static boolean isNativeAdCached(NativeAvd ad) {
    return INSTANCE.bannerCache.containsAd(ad);
  }

  /**
   * index becomes insertSorted's from, which only appears in log lines; the position comes from
   * the bean's price.
   */
  public static void addBean(int index, ParallelAdBean bean) {
    INSTANCE.bannerCache.insertSorted(index, bean);
  }

  public static ParallelAdBean getBean(int from) {
    return INSTANCE.bannerCache.getFirstAvailableAd(from);
  }

  /**
   * Same result as getBean, including the stored user-type lookup.
   */
  public static ParallelAdBean getFirstAvailableAd(int from) {
    return getBean(from);
  }

  public static int getCacheType() {
    return INSTANCE.bannerCache.getCacheType();
  }

  /** 获取第一个可用的广告Bean */
  public static ParallelAdBean findFirstAvailable(int from, boolean findJDAD) {
    return INSTANCE.bannerCache.findFirstAvailable(from, findJDAD);
  }

  /** 获取广告回调 */
  public static CallBackForAdAction getCallBack() {
    return INSTANCE.bannerCache.getCallBackForAdAction();
  }

  /** Banner广告缓存 */
  private static class BannerMiddleAdCache
      extends AdCache<ParallelAdBean, NativeAvd> {

    /**
     * Cache type 2, the same value the middle interstitial cache stamps on its beans.
     */
    @Override
    protected int getCacheType() {
      return 2;
    }

    @Override
    protected String getCacheName() {
      return "BannerAdMiddleCache";
    }

    /** 获取原生广告的价格 */
    int getNativeAdPrice(NativeAvd Avd) {
      // Dereferences Avd, so a null ad throws NullPointerException.
      return Avd.getAdPrice();
    }

    @Override
    int getAdPrice(NativeAvd Avd) {
      return getNativeAdPrice(Avd);
    }

    @Override
    protected boolean isAdUsable(ParallelAdBean adBean, NativeAvd Avd) {
      return isNativeAdUsable(adBean, Avd);
    }

    /**
     * Placement 1 keeps the platform-48 skip in findFirstAvailable off for banners.
     */
    @Override
    protected int getPlacementType() {
      return 1;
    }

    @Override
    protected void destroyAd(NativeAvd ad) {
      destroyNativeAd(ad);
    }

    protected void destroyNativeAd(NativeAvd ad) {
      if (ad != null) {
        ad.destroy();
      }
    }

    protected boolean isNativeAdUsable(ParallelAdBean adBean, NativeAvd ad) {
      // Usable only when the ad is present, not destroyed and its own cacheCanUse agrees.
      return (ad != null && !ad.hasDestroyed && ad.cacheCanUse());
    }

    @Override
    protected void reportAdAdded(ParallelAdBean bean) {

      // Sends the add event under ad type name 1 with the bean's platform, ids, install day and
      // current price.
      BiReport.builder()
          .putKey(
              "da_ad_type_new",
              AdControlManager.INSTANCE.getAdTypeName(1))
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

      // Same event name as the add report; only the pull status text tells them apart, and the
      // price may just have been refreshed by findFirstAvailable.
      BiReport.builder()
          .putKey(
              "da_ad_type_new",
              AdControlManager.INSTANCE.getAdTypeName(1))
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
