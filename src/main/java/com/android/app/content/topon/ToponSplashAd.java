/*
 * Adapts an ATSplashAd to the SplashAvd contract. applySplashAd stores the ad id, callback and
 * container, then loadSplashAd creates the SDK ad whose listener turns load, show, click and
 * failure events into onAdHandle codes with the ad id, platform id and price. showAd, cacheCanUse
 * and getAdPrice then act on that loaded ad, so applySplashAd must run first; before that,
 * splashAd is null. adStatusInfo is shared and is overwritten by whichever of onAdLoaded, showAd
 * or getAdPrice checks the status last. Only an AvdSplashCallBackImp receives onAdHandle events,
 * while a dismissal reaches any callback.
 */
package com.android.app.content.topon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.SplashAvd;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.galtenor.kxqp.util.CommonData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToponSplashAd extends SplashAvd {
    /**
     * Stays empty until an "adId" map entry sets it; an empty id stops the load before the SDK is
     * called.
     */
    private String adId = "";
    /**
     * Used as the fallback container in showAd and sent as "adView" in event maps.
     */
    private ViewGroup splashContainer;
    private ATSplashAd splashAd;
    /**
     * Holds the most recent status snapshot from splashAd.checkAdStatus().
     */
    private ATAdStatusInfo adStatusInfo;

    public ToponSplashAd(AvdsFactory factory) {
        super(factory);
        //是否支持返回新的回调
        isSupportNewCallBack = true;
        supportPreRender = true;
        // If the base constructor leaves context null, it falls back to the factory's application
        // context, so loadSplashAd always has resources to read.
        if (context == null) {
            context = factory.getApplictionContext();
        }
        Log.d("ToponSplash", "ToponSplash: , " + this);
    }

    /**
     * The placement id is not taken from here; it comes only from the "adId" entry of the map
     * given to applySplashAd.
     */
    @Override
    public void setPlaceId(int placeId) {
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container) {
        // With a null map the id is not updated, so it keeps any value set by an earlier call and
        // stays empty on the first call, which then fails with code 1002.
        applySplashAd(context, callBack, container, null);
    }

    /**
     * 申请开屏广告
     * @param callback 回调接口
     * @param splashContainer 广告容器
     * @param adMap 广告配置
     */
    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callback, ViewGroup splashContainer, Map<String, Object> adMap) {
        Log.d("ToponSplash", "applySplashAd: adMap=" + adMap + ", " + this);
        setContext(context);
        setCallBack(callback);
        // String.valueOf turns any id object into text; for example, an Integer 123 becomes "123".
        // A missing key keeps the earlier id.
        if (adMap != null) {
            Object adIdObj = adMap.get("adId");
            if (adIdObj != null) {
                adId = String.valueOf(adIdObj);
            }
        }
        this.splashContainer = splashContainer;
        Log.d("ToponSplash", "applySplashAd: splashId = " + adId);
        // Code 1000 is sent before the id check, so a request with an empty id reports 1000 and
        // then 1002.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> hashMap = new HashMap();
            hashMap.put("adId", this.adId);
            hashMap.put("adPlat", this.rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1000, hashMap);
        }
        if (TextUtils.isEmpty(adId)) {
            this.onLoadFailed("applySplashAd: splashId is empty");
            return;
        }
        loadSplashAd();
    }

    /**
     * 使用Topon申请开屏广告
     */
    private void loadSplashAd() {
        // The width and height in pixels come from the current display metrics and go to the SDK
        // as the local extras "key_width" and "key_height".
        Configuration mConfiguration = this.context.getResources().getConfiguration();
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        int width;
        int height;
        // 判断横竖屏
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // Each load creates a new ATSplashAd and listener with adId as its placement id and 5000
        // passed as the SDK's timeout. Listener methods read the fields when they run, not when
        // the ad is created.
        this.splashAd = new ATSplashAd(context, adId, new ATSplashExListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                Log.i("ToponSplash", "onAdLoaded---------" + ("isTimeout:" + isTimeout) + ", " + this);
                // This runs before the callback check, so the load time is recorded even when no
                // AvdSplashCallBackImp is set.
                setLoadSuccessTime();
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> hashMap = new HashMap();
                    hashMap.put("adId", adId);
                    hashMap.put("adPlat", rootFactory.getAdPlatId());
                    hashMap.put("adView", splashContainer);
                    adStatusInfo = splashAd.checkAdStatus();
                    //获得所有有效广告缓存
                    List<ATAdInfo> atAdInfoList = splashAd.checkValidAdCaches();
                    if (atAdInfoList != null) {
                        for (ATAdInfo atAdInfo : atAdInfoList) {
                            Log.d("ToponSplash", "Cache onAdLoaded: " + atAdInfo);
                        }
                    }
                    // The price comes from the status's top ad. If the status or its top ad is
                    // null, the 1001 map has neither "price" nor "fusionAdPlat".
                    if (adStatusInfo != null) {
                        Log.d("ToponSplash", "onAdLoaded: " + adStatusInfo.isReady() + ", " + adStatusInfo);
                        ATAdInfo atTopAdInfo = adStatusInfo.getATTopAdInfo();
                        if (atTopAdInfo != null) {
                            ToponAdUtils.putAdPrice("ToponSplash", hashMap, atTopAdInfo);
                        }
                    }
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, hashMap);
                }
            }

            @Override
            public void onAdLoadTimeout() {
                Log.i("ToponSplash", "onAdLoadTimeout---------" + ", " + this);
                //广告加载超时
                onLoadFailed("onAdLoadTimeout");
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.i("ToponSplash", "onNoAdError---------:" + adError.getFullErrorInfo() + ", " + this);
                // The message has the form code + "_" + full error info.
                onLoadFailed(adError.getCode() + "_" + adError.getFullErrorInfo());
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                Log.i("ToponSplash", "onAdShow---------:" + entity.toString() + ", " + this);
                // Code 1006 carries the price of the ad that was actually shown, taken from the
                // event's entity rather than the status check.
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> hashMap = new HashMap();
                    hashMap.put("adId", adId);
                    hashMap.put("adPlat", rootFactory.getAdPlatId());
                    hashMap.put("adView", splashContainer);
                    ToponAdUtils.putAdPrice("ToponSplash", hashMap, entity);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, hashMap);
                }
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                Log.i("ToponSplash", "onAdClick---------:" + entity.toString() + ", " + this);
                // Like the other events, the click is reported only to an AvdSplashCallBackImp.
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> hashMap = new HashMap();
                    hashMap.put("adId", adId);
                    hashMap.put("adPlat", rootFactory.getAdPlatId());
                    // Unlike the show events, the click map has no "adView".
                    ToponAdUtils.putAdPrice("ToponSplash", hashMap, entity);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, hashMap);
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                Log.i("ToponSplash", "onAdDismiss---------:" + entity.toString() + ", " + this);
                // The dismissal goes to any non-null callback. Dismiss type 3 is reported as 2 and
                // every other type as 1.
                if (callBack != null) {
                    if (splashAdExtraInfo.getDismissType() == 3) {
                        callBack.onAdDismissed(2);
                    } else {
                        callBack.onAdDismissed(1);
                    }
                }
            }

            @Override
            public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {
                // Deeplink results are only logged.
                Log.i("ToponSplash", "onDeeplinkCallback---------：" + entity.toString() + (" isSuccess = " + isSuccess) + ", " + this);
            }

            @Override
            public void onDownloadConfirm(Context context1, ATAdInfo entity, ATNetworkConfirmInfo networkConfirmInfo) {
                // Download confirmations are only logged and no confirmation is passed on.
                Log.i("ToponSplash", "onDownloadConfirm--------- entity = " + entity.toString() + ", " + this);
            }
        }, 5000);
        // The extras are set before loadAd, so this load uses them.
        Map<String, Object> extra = new HashMap<>();
        extra.put("key_width", width);
        extra.put("key_height", height);
        splashAd.setLocalExtra(extra);
        // The source status listener only logs and is registered only when the debug flag is on.
        if (CommonData.DEBUG_AD_LOG) {
            splashAd.setAdSourceStatusListener(new ATAdSourceStatusListener() {
                @Override
                public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                    Log.i("ToponSplash", "onAdSourceBiddingAttempt: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                    Log.i("ToponSplash", "onAdSourceBiddingFilled: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                    Log.i("ToponSplash", "onAdSourceBiddingFail Info: " + atAdInfo.toString());
                    if (adError != null) {
                        Log.i("ToponSplash", "onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
                    }
                }

                @Override
                public void onAdSourceAttempt(ATAdInfo atAdInfo) {
                    Log.i("ToponSplash", "onAdSourceAttempt: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {
                    Log.i("ToponSplash", "onAdSourceLoadFilled: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {
                    Log.i("ToponSplash", "onAdSourceLoadFail Info: " + atAdInfo.toString());
                    Log.i("ToponSplash", "onAdSourceLoadFail error: " + adError.getFullErrorInfo());
                }
            });
        }
        // Revenue events are only logged.
        splashAd.setAdRevenueListener((entity) -> {
            logRevenuePaid(entity);
        });
        // Loading starts last, after the extras and listeners are in place.
        splashAd.loadAd();
    }

    private static void logRevenuePaid(ATAdInfo entity) {
        Log.i("ToponSplash", "onAdRevenuePaid: " + entity.toString());
    }

    @Override
    public void showAd(ViewGroup container) {
        super.showAd(container);
        Log.d("ToponSplash", "showAd: " + container + ", " + context + ", " + (container != null ? container.getContext() : null) + ", " + this);
        // A null container falls back to the one stored by applySplashAd.
        if (container == null) {
            container = splashContainer;
        }
        if (splashAd != null) {
            ATAdInfo atAdInfo = null;
            Log.d("ToponSplash", "showAd: atAdStatusInfo=" + adStatusInfo);
            // The status is checked again right before show, so the price in code 1004 is that of
            // the ad about to be shown.
            adStatusInfo = splashAd.checkAdStatus();
            if (adStatusInfo != null) {
                atAdInfo = adStatusInfo.getATTopAdInfo();
            }
            // Old children are removed before the SDK adds its view. The container's context is
            // cast to Activity, so the container must belong to an Activity.
            container.removeAllViews();
            splashAd.show((Activity) container.getContext(), container);
            // Code 1004 is sent right after the show call, apart from the SDK's later onAdShow
            // (1006). Its "adView" is the stored container, even when a different one was passed
            // in.
            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> hashMap = new HashMap();
                hashMap.put("adId", adId);
                hashMap.put("adPlat", rootFactory.getAdPlatId());
                if (atAdInfo != null) {
                    ToponAdUtils.putAdPrice("ToponSplash", hashMap, atAdInfo);
                }
                hashMap.put("adView", splashContainer);
                ((AvdSplashCallBackImp) callBack).onAdHandle(1004, hashMap);
            }
        }
    }

    /**
     * Callbacks that are not an AvdSplashCallBackImp get no failure event.
     */
    private void onLoadFailed(String error) {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> hashMap = new HashMap();
            hashMap.put("adId", adId);
            hashMap.put("adPlat", rootFactory.getAdPlatId());
            hashMap.put("errorMsg", error);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, hashMap);
            Log.d("ToponSplash", "onErrorWithFailed: set callback null , " + this);
        }
    }

    /**
     * 销毁广告
     */
    @Override
    public void destory() {
        Log.d("ToponSplash", "destory: , " + this);
        super.destory();
    }

    /**
     * 竞价失败通知, 仅记录日志
     *
     * @param price          出价
     * @param loseReason     失败原因
     * @param winnerAdnameId 竞胜平台的id
     */
    @Override
    public void sendLossNotification(int price, int loseReason, String winnerAdnameId) {
        // Nothing is sent to the SDK; the loss is only logged.
        Log.d("ToponSplash", "sendLossNotification: price = " + price
                + ", reason = " + loseReason
                + ", adnId = " + winnerAdnameId
                + ", mSplashAd = " + splashAd);
    }

    /**
     * 判断缓存是否可用(广告是否已就绪)
     */
    @Override
    public boolean cacheCanUse() {
        // The cache age is only logged; the result depends only on whether splashAd exists and
        // reports ready.
        long cacheTime = cacheDiffTime();
        Log.d("ToponSplash", "cacheCanUse: " + cacheTime + ", " + splashAd + ", " + adId
                + ", isReady = " + (splashAd != null ? splashAd.isAdReady() : false) + ", " + this);
        return splashAd != null && splashAd.isAdReady();
    }

    /**
     * 获得广告的收益信息，单位：分
     *
     * @return 收益值
     */
    @Override
    public int getAdPrice() {
        // splashAd must already exist, since it is used without a null check. The price is -1 when
        // no top ad is found; otherwise the eCPM in cents is rounded, so 8.5 becomes 9.
        ATAdInfo atAdInfo = null;
        adStatusInfo = splashAd.checkAdStatus();
        if (adStatusInfo != null) {
            atAdInfo = adStatusInfo.getATTopAdInfo();
        }
        int price;
        if (atAdInfo != null) {
            double aDouble = atAdInfo.getEcpm(ATAdConst.CURRENCY.RMB_CENT);
            price = (int) Math.round(aDouble);
            Log.d("ToponSplash", "getAdPrice: " + price + ", " + aDouble);
        } else {
            price = -1;
        }
        return price;
    }
}
