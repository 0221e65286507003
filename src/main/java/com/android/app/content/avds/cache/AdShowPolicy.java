/*
 * Answers whether each ad kind may be loaded and shown, and whether an ad object is still held by
 * an interstitial or splash cache. The master switch isAllAdEnabled returns true, so each OR chain
 * here short-circuits to true and the config checks after it are not evaluated. Only the
 * isKAAdClick guard on banner, interstitial and reward ads can return false.
 */
package com.android.app.content.avds.cache;

import com.android.config.AdConfigChecker;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.RomChecker;

/**
 * 广告展示策略工具类
 *
 * <p>判断各广告类型是否允许加载、缓存和展示。
 */
public class AdShowPolicy {

  /**
   * Public and mutable; read by the banner and middle interstitial managers when computing their
   * adjusted index.
   */
  public static int maxCacheSize = 5;

  /**
   * 检查是否允许广告。
   */
  public static boolean isAdAllowed() {
    return isAllAdEnabled() || AdConfigChecker.isAdEnabled();
  }

  /**
   * 检查是否允许展示 Banner 广告
   */
  public static boolean isBannerAllowed() {
    // 已点击 KA 广告时不展示
    if (AdConfigChecker.isKAClickCheckEnabled()
        && AdControlManager.INSTANCE.isKAAdClick(AppContextHolder.getContext())) {
      return false;
    }

    return isAllAdEnabled()
        || AdConfigChecker.isBannerEnabled()
        || AdConfigChecker.isBannerControlEnabled()
        || AdConfigChecker.isFullAdEnabled()
        || RomChecker.allowsBanner();
  }

  /**
   * 检查是否允许展示 Native 广告
   */
  public static boolean isNativeAllowed() {
    return isAllAdEnabled() || AdConfigChecker.isFullAdEnabled() || AdConfigChecker.isNativeEnabled();
  }

  /**
   * 检查是否允许展示插屏广告
   */
  public static boolean isInterstitialAllowed() {
    // 已点击 KA 广告时不展示
    if (AdConfigChecker.isKAClickCheckEnabled()
        && AdControlManager.INSTANCE.isKAAdClick(AppContextHolder.getContext())) {
      return false;
    }

    return isAllAdEnabled() || AdConfigChecker.isFullAdEnabled();
  }

  /**
   * 检查是否允许展示激励广告
   */
  public static boolean isRewardAllowed() {

    // 已点击 KA 广告时不展示
    if (AdConfigChecker.isKAClickCheckEnabled()
        && AdControlManager.INSTANCE.isKAAdClick(AppContextHolder.getContext())) {
      return false;
    }

    return isAllAdEnabled() || AdConfigChecker.isFullAdEnabled();
  }


  /**
   * 检查是否允许开屏广告。
   */
  public static boolean isSplashAllowed() {
    return isAllAdEnabled() || RomChecker.allowsSplash();
  }

  /**
   * 插屏广告未被任一插屏缓存持有时返回 true
   *
   * @param avd 插屏广告
   */
  public static boolean isInterstitialUsable(InterstitialAvd avd) {
    // Uses containsAd on both interstitial caches, so an ad held by either one counts as not
    // usable.
    return !(InsertMiddleAdCacheManager.isInterstitialCached(avd)
        || InsertHighAdCacheManager.isInterstitialCached(avd));
  }

  /**
   * 开屏广告在任一开屏缓存中可用时返回 false
   *
   * @param avd 开屏广告
   */
  public static boolean isSplashUsable(SplashAvd avd) {
    return !(SplashMiddleCache.isUsable(avd) || SplashHighCache.isUsable(avd));
  }

  /**
   * 是否允许该坐标的广告加入缓存，目前总是允许
   *
   * @param string 广告坐标
   * @return 广告 string 允许加载，加入缓存，展示
   */
  /** Whether an interstitial waits in the high or middle cache. */
  public static boolean hasInsertCache() {
    // True while either interstitial cache holds at least one bean, counted from the bean lists
    // rather than the ad maps.
    return InsertHighAdCacheManager.getCacheSize() > 0 || InsertMiddleAdCacheManager.getCacheSize() > 0;
  }

  public static boolean isStringAllowed(String string) {
    // Returns true for any input, null included, so InsertMiddleAdCacheManager.addBean always goes
    // on to insert.
    return true;
  }

  /**
   * 总开关，目前恒为 true
   */
  private static boolean isAllAdEnabled() {
    return true;
  }
}
