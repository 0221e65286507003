/*
 * Wraps a TopOn (AnyThink) interstitial ad behind the app's InterstitialAvd contract.
 * applyInterstitialAvd reads the placement id from the init map and sends a first event to the
 * parallel callback. loadInterstitial then builds an ATInterstitial, attaches its listeners and
 * starts a load. SDK events become onAdHandle calls whose map carries adId, adPlat and, when the
 * SDK supplies ad info, price fields added by ToponAdUtils. The placementId, interstitialAd and
 * adStatus fields are shared by these steps, so showAd2, cacheCanUse and getAdPrice work on
 * whatever the most recent load set up.
 */
package com.android.app.content.topon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialExListener;
import com.galtenor.kxqp.util.CommonData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToponInterstitialAvd extends InterstitialAvd {
    /**
     * Null until the first loadInterstitial call, and replaced by a new instance on each later
     * call; showAd2 and cacheCanUse check it for null.
     */
    private ATInterstitial interstitialAd;
    /**
     * Kept across calls: if a later init map has no adId entry, the previous id is used again.
     */
    private String placementId;
    /**
     * Read again from checkAdStatus after a load, before a show and on a price lookup; it may be
     * null if the SDK returns no status.
     */
    private ATAdStatusInfo adStatus;

    public ToponInterstitialAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        supportPreRender = true;
        Log.d("ToponInterstitial", "ToponInterstitial: " + this);
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup bannerDecor, Map<String, Object> initParamMap) {
        // The base setup runs first, and the context and callback are then set here before any
        // event is sent, because loadInterstitial and the listener read them.
        super.applyInterstitialAvd(context, callBack, bannerDecor, initParamMap);
        Log.v("ToponInterstitial", "applyInterstitialAvd " + initParamMap + ", " + this);
        setContext(context);
        setCallBack(callBack);
        if (initParamMap != null) {
            Object interactionId = initParamMap.get("adId");
            if (interactionId != null) {
                // String.valueOf takes any type, so an Integer 12345 stored under adId becomes the
                // string "12345".
                placementId = String.valueOf(interactionId);
            }
        }
        // A null or empty id sends an error event and returns before any SDK object is built, so
        // interstitialAd keeps whatever value it had before.
        if (TextUtils.isEmpty(placementId)) {
            reportError( "ksInteractionId is empty");
            return;
        }
        Log.d("ToponInterstitial", "applyInterstitialAvd: interactionId = " + placementId + ", " + context + ", " + this);

        // Code 1000 goes out before the load starts and carries only the id and the platform.
        if (this.callBack != null) {
            Map<String, Object> adsDataMap = new HashMap<>();
            adsDataMap.put("adId", placementId);
            adsDataMap.put("adPlat", rootFactory.getAdPlatId());
            this.callBack.onAdHandle(1000, adsDataMap);
        }

        loadInterstitial();
    }

    private void loadInterstitial() {
        // Built with the application context, and each call assigns a fresh instance to
        // interstitialAd.
        interstitialAd = new ATInterstitial(context.getApplicationContext(), placementId);
        interstitialAd.setAdListener(new ATInterstitialExListener(){
            @Override
            public void onInterstitialAdLoaded() {
                Log.i("ToponInterstitial", "onInterstitialAdLoaded, " + this);
                // The load time is stamped in the base class before the success event is sent.
                setLoadSuccessTime();

                if (callBack != null) {
                    Map<String, Object> adsDataMap = new HashMap<>();
                    adsDataMap.put("adId", placementId);
                    adsDataMap.put("adPlat", rootFactory.getAdPlatId());

                    // The status is queried here so the price comes from the top cached ad. If the
                    // status or its top ad info is null, the 1001 event is still sent, just
                    // without price fields.
                    adStatus = interstitialAd.checkAdStatus();
                    // The valid caches are read only to be logged.
                    List<ATAdInfo> adInfos = interstitialAd.checkValidAdCaches();
                    if (adInfos != null) {
                        for (ATAdInfo adInfo : adInfos) {
                            Log.d("ToponInterstitial", "cache onInterstitialAdLoaded: " + adInfo);
                        }
                    }
                    if (adStatus != null) {
                        ATAdInfo adInfo = adStatus.getATTopAdInfo();
                        Log.d("ToponInterstitial", "onInterstitialAdLoaded: " + adInfo + ", isLoading = " + adStatus.isLoading() + ", isReady = " + adStatus.isReady());
                        if (adInfo != null) {
                            ToponAdUtils.putAdPrice("ToponInterstitial", adsDataMap, adInfo);
                        }
                    }
                    callBack.onAdHandle(1001, adsDataMap);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.i("ToponInterstitial", "onInterstitialAdLoadFail:" + adError.getFullErrorInfo() + ", " + this);
                // The error text is the code and the full error info joined by an underscore, and
                // it is passed on through reportError as code 1002.
                reportError(adError.getCode() + "_" + adError.getFullErrorInfo());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                Log.i("ToponInterstitial", "onInterstitialAdClicked:" + entity.toString() + ", " + this);
                if (callBack != null) {
                    Map<String, Object> adsDataMap = new HashMap<>();
                    adsDataMap.put("adId", placementId);
                    adsDataMap.put("adPlat", rootFactory.getAdPlatId());
                    // Clicks and shows take their price from the ATAdInfo in the event itself, not
                    // from adStatus.
                    ToponAdUtils.putAdPrice("ToponInterstitial", adsDataMap, entity);
                    callBack.onAdHandle(1005, adsDataMap);
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                Log.i("ToponInterstitial", "onInterstitialAdShow:" + entity.toString() + ", " + this);
                if (callBack != null) {
                    Map<String, Object> adsDataMap = new HashMap<>();
                    adsDataMap.put("adId", placementId);
                    adsDataMap.put("adPlat", rootFactory.getAdPlatId());
                    ToponAdUtils.putAdPrice("ToponInterstitial", adsDataMap, entity);
                    callBack.onAdHandle(1006, adsDataMap);
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                Log.i("ToponInterstitial", "onInterstitialAdClose:" + entity.toString());
                if (callBack != null) {
                    // Closing only forwards a dismissal; no data map or event code is sent.
                    callBack.onAdDismissed();
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                // The video, deeplink and download callbacks below only log and send nothing to
                // the callback.
                Log.i("ToponInterstitial", "onInterstitialAdVideoStart:" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                Log.i("ToponInterstitial", "onInterstitialAdVideoEnd:" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.i("ToponInterstitial", "onInterstitialAdVideoError:" + adError.getFullErrorInfo());
            }

            @Override
            public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {
                Log.i("ToponInterstitial", "onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess + ", " + this);
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {
                Log.i("ToponInterstitial", "onDownloadConfirm: adInfo=" + adInfo.toString() + ", " + this);
            }
        });
        // Per-source bidding and load logging is attached only when the debug flag is on.
        if (CommonData.DEBUG_AD_LOG) {
            interstitialAd.setAdSourceStatusListener(new ATAdSourceStatusListener(){

                @Override
                public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                    Log.i("ToponInterstitial", "onAdSourceBiddingAttempt: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                    Log.i("ToponInterstitial", "onAdSourceBiddingFilled: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                    Log.i("ToponInterstitial", "onAdSourceBiddingFail Info: " + atAdInfo.toString());
                    if (adError != null) {
                        Log.i("ToponInterstitial", "onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
                    }
                }

                @Override
                public void onAdSourceAttempt(ATAdInfo atAdInfo) {
                    Log.i("ToponInterstitial", "onAdSourceAttempt: " + atAdInfo.toString());
                }


                @Override
                public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {
                    Log.i("ToponInterstitial", "onAdSourceLoadFilled: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {
                    Log.i("ToponInterstitial", "onAdSourceLoadFail Info: " + atAdInfo.toString());
                    Log.i("ToponInterstitial", "onAdSourceLoadFail error: " + adError.getFullErrorInfo());
                }
            });
        }
        // Revenue events are only logged.
        interstitialAd.setAdRevenueListener(entity -> logAdRevenue(entity));
        // Results come back through the listener set above, which must therefore be attached
        // before this call.
        interstitialAd.load(context.getApplicationContext());
    }

    private static void logAdRevenue(ATAdInfo entity) {
        Log.i("ToponInterstitial", "onAdRevenuePaid: " + entity.toString());
    }

    /**
     * Sends code 1002 with the message under errorMsg. When this is reached from the empty-id
     * branch, adId in the map is null or empty.
     */
    private void reportError(String msg) {
        Log.d("ToponInterstitial", "onError: " + msg + ", " + this);
        if (callBack != null) {
            Map<String, Object> adsDataMap = new HashMap<>();
            adsDataMap.put("adId", placementId);
            adsDataMap.put("adPlat", rootFactory.getAdPlatId());
            adsDataMap.put("errorMsg", msg);
            callBack.onAdHandle(1002, adsDataMap);
        }
    }

    @Override
    public void showAd2(Activity activity) {
        Log.d("ToponInterstitial", "showAd: mAdController=" + interstitialAd + ", " + activity + ", " + ((activity != null) ? activity.isFinishing() : null) + ", " + this);
        // With no SDK object yet, nothing is shown and no event is sent.
        if (interstitialAd != null) {
            Log.d("ToponInterstitial", "showAd2: isReady = " + adStatus + ", " + (adStatus != null && adStatus.isReady()));
            // Status and top ad are captured before show, so the 1004 event carries the price of
            // the ad about to be shown. onInterstitialAdShow later sends 1006 with the info the
            // SDK reports.
            adStatus = interstitialAd.checkAdStatus();
            ATAdInfo adInfo = adStatus == null ? null : adStatus.getATTopAdInfo();
            interstitialAd.show(activity);
            if (callBack != null) {
                Map<String, Object> adsDataMap = new HashMap<>();
                adsDataMap.put("adId", placementId);
                adsDataMap.put("adPlat", rootFactory.getAdPlatId());
                if (adInfo != null) {
                    ToponAdUtils.putAdPrice("ToponInterstitial", adsDataMap, adInfo);
                }
                callBack.onAdHandle(1004, adsDataMap);
            }
        }
    }

    @Override
    public void destroy() {
        Log.d("ToponInterstitial", "destroy: " + interstitialAd + ", " + placementId + ", " + this);
        super.destroy();
    }

    @Override
    public boolean cacheCanUse() {
        // The cache age is only logged. SDK readiness alone decides the result, so a missing,
        // failed or still-loading ad returns false.
        long diff = cacheDiffTime();
        Log.d("ToponInterstitial", "cacheCanUse: " + diff + ", " + interstitialAd + ", " + placementId + ", isReady = " + (interstitialAd == null ? false : interstitialAd.isAdReady()) + ", " + this);
        return null != interstitialAd && interstitialAd.isAdReady();
    }

    @Override
    public void setPlaceId(int mProcessId) {

    }

    @Override
    public void sendLossNotification(int winE, int reason, String adnId) {
        Log.d("ToponInterstitial", "sendLossNotification: price = " + winE + ", reason = " + reason + ", adnId = " + adnId + ", vivoInterstitialAd = " + interstitialAd + ", " + this);
    }

    @Override
    public int getAdPrice() {
        // Takes the top ad's eCPM in RMB cents and rounds it half up to an int, so 149.5 gives 150
        // and 149.4 gives 149. It returns -1 when there is no status or no top ad info.
        adStatus = interstitialAd.checkAdStatus();
        ATAdInfo adInfo = adStatus == null ? null : adStatus.getATTopAdInfo();
        if (adInfo != null) {
            double price = adInfo.getEcpm(ATAdConst.CURRENCY.RMB_CENT);
            int p = (int) Math.round(price);
            Log.d("ToponInterstitial", "getAdPrice: " + p + ", " + price);
           return p;
        }
        return -1;
    }
}
