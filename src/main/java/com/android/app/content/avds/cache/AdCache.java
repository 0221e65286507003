/*
 * Keeps a price-ordered list of ad beans plus a map from each bean to its loaded ad, and
 * subclasses fill in the cache type, placement type, usability test, destroy step and report
 * events. Beans enter through insertSorted, which first purges unusable entries and then places
 * the new bean by price through addBean; loaded ads are attached separately with putAdToMap.
 * getFirstAvailableAd derives a platform filter flag from stored user settings and passes it to
 * findFirstAvailable, which returns the first usable bean without taking it out of the list and
 * purges the unusable beans it met. removeBean and removeBeanAt also drop the mapped ad and can
 * destroy it.
 */
package com.android.app.content.avds.cache;

import android.app.Application;
import android.text.TextUtils;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.CallBackForAdAction;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * T is the bean describing an ad and V the loaded ad object; the same bean instance keys both
 * adMap and callBackMap, so lookups depend on T's equals and hashCode.
 */
public abstract class AdCache<T extends ParallelAdBean, V> {
  /**
   * Log tag, filled once from getCacheName() in the constructor.
   */
  private String tag;
  /**
   * One cache-wide callback, kept apart from the per-bean callbacks in callBackMap.
   */
  private CallBackForAdAction callBack;

  /**
   * 缓存的广告 Bean 列表
   */
  protected final List<T> beans = Collections.synchronizedList(new ArrayList<>());
  /**
   * A bean can sit in beans without an entry here, and findFirstAvailable skips sdk beans that
   * have none.
   */
  protected final Map<T, V> adMap = new ConcurrentHashMap<>();
  /**
   * Keyed by bean; removeBean and removeBeanAt leave entries here untouched.
   */
  private final Map<T, CallBackForAdAction> callBackMap = new ConcurrentHashMap<>();

  public AdCache() {
    // getCacheName() runs inside the superclass constructor, before subclass fields are set, so
    // overrides must return a value that does not depend on them.
    tag = getCacheName();
  }

  protected abstract String getCacheName();

  /**
   * Stamped onto each bean by addBean.
   */
  protected abstract int getCacheType();

  /**
   * Placement 2 turns on the platform-48 skip in findFirstAvailable.
   */
  protected abstract int getPlacementType();

  /**
   * Checked for sdk beans in insertSorted and findFirstAvailable; false gets the bean removed and
   * its ad destroyed.
   */
  protected abstract boolean isAdUsable(T adBean, V ad);

  protected abstract void destroyAd(V ad);

  protected abstract void reportAdAdded(T bean);

  protected abstract void reportAdRemoved(T bean);

  /**
   * -1 means no price; findFirstAvailable only overwrites a bean's price when this returns
   * something else.
   */
  int getAdPrice(V ad) {
    return -1;
  }

  public void setCallBackForAdAction(CallBackForAdAction callBackForAdAction) {
    LogUtil.debug(tag, "setCallBackForAdAction: " + callBackForAdAction);
    this.callBack = callBackForAdAction;
  }

  public void putCallBackForAd(T adBean, CallBackForAdAction callBackForAdAction) {
    // ConcurrentHashMap rejects null keys and values, so a null bean or callback throws
    // NullPointerException.
    callBackMap.put(adBean, callBackForAdAction);
  }

  public CallBackForAdAction getCallBackForAdAction() {
    LogUtil.debug(tag, "getCallBackForAdAction: " + callBack);
    return callBack;
  }

  public CallBackForAdAction getCallBackForAd(T adBean) {
    return callBackMap.get(adBean);
  }

  /**
   * 获取缓存Bean数量
   */
  public int getCacheSize() {
    return beans.size();
  }

  /**
   * 查找首选广告的位置
   *
   * @return 首选广告的索引，如果没有找到返回-1
   */
  protected int findPreferredIndex() {
    // Returns the first position whose platform passes isJDOrManufacturer, so for platforms that
    // fail, pass, pass it returns 1.
    int preferredIndex = -1;
    for (int j = 0; j < beans.size(); j++) {
      if (AvdsFactory.isJDOrManufacturer(beans.get(j).getAdPlat())) {
        return j;
      }
    }
    return preferredIndex;
  }

  /**
   * 添加数据
   */
  public void addBean(int index, T adBean) {
    if (adBean == null) {
      return;
    }
    // Equal beans already cached are ignored, keeping their position, cache type and report state.
    if (!beans.contains(adBean)) {
      int cacheType = getCacheType();
      adBean.setCacheType(cacheType);
      // Only beans passing isToponAd send the added report; the matching take-out report comes
      // from findFirstAvailable.
      if (AvdsFactory.isToponAd(adBean.getAdPlat())) {
        reportAdAdded(adBean);
      }
      // A negative index, which insertSorted passes when no cheaper-or-equal bean exists, appends;
      // an index above the size throws IndexOutOfBoundsException.
      if (index >= 0) {
        beans.add(index, adBean);
      } else {
        beans.add(adBean);
      }
      LogUtil.debug(tag,
          "addAdBean2CacheList: size = " + beans.size() + ", " + adBean);
    }
  }

  /**
   * 移除广告Bean
   */
  public synchronized T removeBean(T adBean, boolean useDestroy) {
    // Returns the bean, or null if it was not listed; the map entry goes too, and the ad is
    // destroyed only when useDestroy is true.
    if (beans.contains(adBean)) {
      beans.remove(adBean);
      LogUtil.debug(tag,
          "removeAdBeanCache: type = " + adBean.getTy()
              + ", id = " + adBean.getId()
              + ", plat = " + adBean.getLogicPlat()
              + ", price = " + adBean.getPrice()
              + ", bidding = " + adBean.isCompeteAd()
              + ", pos = " + adBean.getBeanPosition());
      removeAdFromMap(adBean, useDestroy);
      return adBean;
    }
    return null;
  }

  /**
   * Out-of-range indexes return null instead of throwing.
   */
  public synchronized T removeBeanAt(int index, boolean useDestroy) {
    if (index >= 0 && index < beans.size()) {
      T adBean = beans.get(index);
      beans.remove(index);
      LogUtil.debug(tag,
          "removeAdBeanCache: type = " + adBean.getTy()
              + ", id = " + adBean.getId()
              + ", plat = " + adBean.getLogicPlat()
              + ", price = " + adBean.getPrice()
              + ", bidding = " + adBean.isCompeteAd()
              + ", pos = " + adBean.getBeanPosition());
      removeAdFromMap(adBean, useDestroy);
      return adBean;
    }
    return null;
  }

  /**
   * 获取map 下的广告缓存数量
   *
   * @return 广告缓存数量
   */
  public int getMapSize() {
    return adMap.size();
  }

  public V getCachedAd(T adBean) {
    return adMap.get(adBean);
  }

  /**
   * containsValue walks every entry, so the cost grows with the map size.
   */
  public boolean containsAd(V ad) {
    return adMap.containsValue(ad);
  }

  /**
   * 将广告 Bean 存入 Map 缓存
   */
  public void putAdToMap(T adBean, V ad) {
    // Null bean or ad is ignored, which also keeps ConcurrentHashMap from throwing.
    if (adBean == null || ad == null) {
      return;
    }

    adMap.put(adBean, ad);
    // The log casts ad to BaseAvd, so a V that is not a BaseAvd throws ClassCastException here,
    // after the put has already happened.
    LogUtil.debug(tag,
        "putAdBean2CacheMap: size = "
            + adMap.size()
            + ", type = " + adBean.getTy()
            + ", id = " + adBean.getId()
            + ", plat = " + adBean.getLogicPlat()
            + ", price = " + adBean.getPrice()
            + ", bidding = " + adBean.isCompeteAd()
            + ", pos = " + adBean.getBeanPosition()
            + ", ad = " + ((BaseAvd) ad));
  }

  /**
   * 从广告Map中移除广告
   */
  public V removeAdFromMap(T adBean, boolean useDestroy) {
    // Returns the removed ad, or null when the bean has no entry; with useDestroy false the ad
    // stays alive and the caller holds it.
    if (adMap.containsKey(adBean)) {
      V ad = adMap.remove(adBean);
      LogUtil.debug(tag,
          "removeAdBeanFromCacheMap: size = "
              + adMap.size()
              + ", type = " + adBean.getTy()
              + ", id = " + adBean.getId()
              + ", plat = " + adBean.getLogicPlat()
              + ", price = " + adBean.getPrice()
              + ", bidding = " + adBean.isCompeteAd()
              + ", pos = " + adBean.getBeanPosition());
      if (useDestroy) {
        // A failing destroy is only printed, so the entry stays removed and the ad is still
        // returned.
        try {
          LogUtil.debug(tag, "removeAdBeanFromCacheMap: distroy, " + adBean + ", " + ad);
          destroyAd(ad);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return ad;
    }
    return null;
  }

  /**
   * 按价格插入数据
   */
  public synchronized void insertSorted(int from, T adBean) {
    // Null beans and beans priced -1 are rejected, since they have no place in the price order.
    if (adBean == null) {
      return;
    }
    if (adBean.getPrice() == -1) {
      LogUtil.warn(tag,
          "insertIntoSortList: It is a bad bean with price is -1, from = " + from + ", "
              + adBean);
      return;
    }

    // 放入不可用的广告列表
    List<T> unusableAds = new ArrayList<>();
    // Unusable beans are collected first and removed after the loop, because removing from beans
    // while iterating it would throw ConcurrentModificationException.
    for (T bean : beans) {
      String type = bean.getTy();
      if (type == null) {
        continue;
      }
      switch (type) {
        case "sdk":
          // An sdk bean with no mapped ad is kept; only a present but unusable ad gets it removed.
          V ad = adMap.get(bean);
          if (ad != null && !isAdUsable(bean, ad)) {
            LogUtil.debug(tag,
                "insertIntoSortList: sdk ad unusable, adBean = " + bean);
            unusableAds.add(bean);
          }
          break;
        case "api":
          if (!bean.isApiAdCacheCanUse()) {
            LogUtil.debug(tag,
                "insertIntoSortList: api ad unusable, adBean = " + bean);
            unusableAds.add(bean);
          }
          break;
        default:
          break;
      }
    }
    if (!unusableAds.isEmpty()) {
      for (T bean : unusableAds) {
        LogUtil.debug(tag, "insertIntoSortList: removing unusable bean = " + bean);
        // Removal destroys the ad and runs before the price scan, so the scan sees the cleaned
        // list.
        removeBean(bean, true);
      }
    }

    // Inserts before the first priced bean not dearer than the new one: with prices 90, 70, 50 and
    // a new 70 the scan skips 90 and stops at index 1, giving 90, 70(new), 70, 50, so ties put the
    // newer bean first; a new 40 finds nothing, leaves -1 and is appended.
    int index = -1;
    for (int i = 0; i < beans.size(); i++) {
      ParallelAdBean cachedAdBean = beans.get(i);
      // Beans priced -1 are stepped over and never chosen as the insertion point.
      if (cachedAdBean.getPrice() == -1) {
        continue;
      }
      if (cachedAdBean.getPrice() > adBean.getPrice()) {
        continue;
      }
      index = i;
      break;
    }
    LogUtil.debug(tag,
        "insertIntoSortList: index = " + index
            + ", from = " + from
            + ", getBeanPosition=" + adBean.getBeanPosition()
            + ", type = " + adBean.getTy()
            + ", id = " + adBean.getId()
            + ", plat = " + adBean.getLogicPlat()
            + ", price = " + adBean.getPrice()
            + ", pre add size = " + beans.size()
      );
    // addBean still drops the bean if an equal one is cached, even though the purge above has
    // already run.
    addBean(index, adBean);
  }

  /**
   * 获取列表中的第一个广告数据
   */
  public T getFirstAvailableAd(int from) {
    // Any stored user type other than the two labels below leaves findJDAD false.
    Application app = AppContextHolder.getApplication();
    String userType = SpM.getString(app, "adConfig", "ad_user_type", "");
    // The 白名单 type always restricts the search to isJDOrManufacturer platforms.
    boolean findJDAD = TextUtils.equals(userType, "白名单");
    if (!findJDAD) {
      boolean isGrayList = TextUtils.equals(userType, "灰名单");
      boolean loginCheck = AdConfigUtil.checkWxHasLoginSuccess(app);
      boolean loadCountCheck = AdConfigUtil.getMMAppLaunchCount(app) < 3;
      // The 灰名单 type restricts only while the login check fails or the launch count is under 3;
      // logged in with 5 launches gives false.
      findJDAD = isGrayList && (!loginCheck || loadCountCheck);
    }
    return findFirstAvailable(from, findJDAD);
  }

  /**
   * 获取第一个可用的广告 Bean
   */
  public synchronized T findFirstAvailable(int from, boolean findJDAD) {
    // Returns the first usable bean in list order, which after insertSorted is the highest price
    // first, and leaves it in beans.
    LogUtil.debug(tag, "getFirstAvailableAdCache: cache size = " + beans.size() + ", " + findJDAD);
    if (beans.isEmpty()) {
      LogUtil.warn(tag, "getFirstAvailableAdCache: cache list is empty");
      return null;
    }
    T result = null;

    // 检查到的不可用广告先放入列表，遍历结束后统一删除
    List<T> unusable = new ArrayList<>();

    // Walks a copy so changes to beans during the loop cannot disturb it; removals wait until
    // after it.
    for (T adBean : new ArrayList<>(beans)) {
      if (adBean == null) {
        continue;
      }

      // 过滤掉在应用内或快捷方式入口请求的快手广告
      if (getPlacementType() == 2
          && (from == 2 || from == 3)
          && adBean.getAdPlat() == 48) {
        // Such beans are only skipped and stay cached for calls with other from values.
        LogUtil.warn(tag, "getFirstAvailableAdCache: filter ks ad in app or shortcut.");
        continue;
      }
      String type = adBean.getTy();
      // Beans with a null or unknown type are skipped without removal.
      if (type == null) {
        continue;
      }
      switch (type) {
        case "sdk":
          V ad = adMap.get(adBean);
          // An sdk bean without a loaded ad is skipped but kept.
          if (ad == null) {
            continue;
          }
          // 检测sdk缓存中的广告是否可用，不可用则从列表中删除
          boolean usable = isAdUsable(adBean, ad);
          if (!usable) {
            unusable.add(adBean);
            continue;
          }
          LogUtil.debug(tag, "getFirstAvailableAdCache: sdk usable = " + adBean + ", " + ad);

          // findJDAD为true时，只选用京东或厂商广告
          if (findJDAD && !AvdsFactory.isJDOrManufacturer(adBean.getAdPlat())) {
            // Usable beans that fail the platform filter are skipped but kept, unlike unusable
            // ones.
            continue;
          }
          break;
        case "api":

          // 检测api缓存是否可用，不可用则从列表中删除
          boolean canUse = adBean.isApiAdCacheCanUse();
          if (!canUse) {
            unusable.add(adBean);
            continue;
          }
          LogUtil.debug(tag, "getFirstAvailableAdCache: api usable = " + adBean);
          // findJDAD为true时，只选用京东或厂商广告
          if (findJDAD && !AvdsFactory.isJDOrManufacturer(adBean.getAdPlat())) {
            continue;
          }
          break;
        default:
          continue;
      }
      // Reached only through a break, so later beans are not checked for usability on this call.
      result = adBean;
      break;
    }

    // 删除检查到的不可用广告
    if (!unusable.isEmpty()) {
      for (T bean : unusable) {
        LogUtil.debug(tag, "getFirstAvailableAdCache: removing unusable bean = " + bean);
        removeBean(bean, true);
      }
    }
    // For a bean passing isToponAd, the price is refreshed from the loaded ad unless getAdPrice
    // gives -1, then the take-out report is sent; the bean itself stays in beans.
    if (result != null && AvdsFactory.isToponAd(result.getAdPlat())) {
      V adAvd = adMap.get(result);
      int price = getAdPrice(adAvd);
      if (price != -1) {
        result.setPrice(price);
      }
      reportAdRemoved(result);
    }
    return result;
  }
}
