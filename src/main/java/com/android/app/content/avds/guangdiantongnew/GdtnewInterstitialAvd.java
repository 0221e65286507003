/*
 * Interstitial ad adapter that loads one ad for the id passed in through adMap. It reports each
 * stage to an AvdParallelCallBack as numeric codes, each paired with adId and the platform id. The
 * order is: applyInterstitialAvd reads the ids and calls loadAd. The SDK listener then records the
 * eCPM and whether rendering has finished. showAd2 shows the ad only after rendering has finished;
 * if it is called earlier it sets pendingShow, and onRenderSuccess replays the call. Before
 * showing, a win notification carries a price scaled by winRatio. Closing the ad triggers destroy,
 * which releases the SDK object and clears the stored context and activity.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.InterstitialAvd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class GdtnewInterstitialAvd extends InterstitialAvd {

    private final static String TAG = "GdtNewInterstitialAvd";

    /**
     * Replaced on every loadAd call and released in destroy. Both showAd2 and cacheCanUse treat
     * null as not loaded.
     */
    private UnifiedInterstitialAD interstitialAd;
    private String adId;
    /**
     * Filled in onADReceive and stays 0 until then. A value of 0 or less means no price is
     * reported and no win notification is sent.
     */
    private int ecpm;
    private boolean adRendered;
    /**
     * Set when showAd2 runs before rendering has finished. onRenderSuccess reads it to run the
     * show after all.
     */
    private boolean pendingShow;

    public GdtnewInterstitialAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        supportPreRender = true;
    }

    @Override
    public void setPlaceId(int adPlaceId) {
    }

    @Override
    public void applyInterstitialAvd(Context context,
                                     AvdParallelCallBack callBack, ViewGroup container,
                                     Map<String, Object> adMap) {
        super.applyInterstitialAvd(context, callBack, container, adMap);
        Log.v(TAG, "apply adMap " + adMap);
        setContext(context);
        setCallBack(callBack);
        // If adMap has no "adId", any adId kept from an earlier call is reused. A "win_ratio"
        // value must be an Integer, or the cast throws.
        if (adMap != null) {
            Object id = adMap.get("adId");
            if (id != null) {
                adId = String.valueOf(id);
            }
            Object ratio = adMap.get("win_ratio");
            if (ratio != null) {
                winRatio = (int) ratio;
            }
        }

        // An empty or null id is reported as code 1002, and the method stops before any SDK object
        // is created.
        if (TextUtils.isEmpty(adId)) {
            showError("gdtNewInteractionId is empty");
            return;
        }
        Log.d(TAG, "apply: gdtNewInteractionId = " + adId);
        // loadAd runs first, then code 1000 is sent with the id and platform.
        loadAd();
        if (this.callBack != null) {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("adId", adId);
            tempMap.put("adPlat", rootFactory.getAdPlatId());
            this.callBack.onAdHandle(1000, tempMap);
        }
    }

    private void loadAd() {
        // Both flags are reset so that state from an earlier ad cannot trigger a show of the new
        // one.
        adRendered = false;
        pendingShow = false;
        // The SDK constructor takes an Activity. Any other context is reported as an error and
        // nothing is loaded.
        if (!(context instanceof Activity)) {
            showError("context is not Activity");
            return;
        }
        interstitialAd = new UnifiedInterstitialAD((Activity) context, adId, new UnifiedInterstitialADListener() {

            @Override
            public void onADReceive() {
                Log.d(TAG, "onADReceive: ");
                // The eCPM is read here because showAd2 later needs it for the win notification
                // price.
                String ecpmLevel = interstitialAd.getECPMLevel();
                ecpm = interstitialAd.getECPM();
                Map extraInfo = interstitialAd.getExtraInfo();
                Log.d(TAG, "onADReceive: ecpmLevel = " + ecpmLevel + ", ecpm = " + ecpm + ", size = " + (extraInfo != null ? extraInfo.size() : null));
                if (extraInfo != null) {
                    for (Object key : extraInfo.keySet()) {
                        Log.d(TAG, "onADLoaded: " + key + ", " + extraInfo.get(key));
                    }
                }

                // Records the load time. cacheDiffTime in cacheCanUse measures from this point.
                setLoadSuccessTime();
                if (callBack != null) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("adId", adId);
                    tempMap.put("adPlat", rootFactory.getAdPlatId());
                    // The price goes into the 1001 event only when it is positive.
                    if (ecpm > 0) {
                        tempMap.put("price", ecpm);
                    }
                    callBack.onAdHandle(1001, tempMap);
                }

            }

            @Override
            public void onVideoCached() {
                Log.d(TAG, "onVideoCached: ");
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(TAG, "onNoAD: " + adError.getErrorMsg() + ", " + adError.getErrorCode());
                showError(adError.getErrorCode() + "_" + adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {
                Log.d(TAG, "onADOpened: ");
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "onADExposure: ");
                if (callBack != null) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("adId", adId);
                    tempMap.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1006, tempMap);
                }
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked: ");
                if (callBack != null) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("adId", adId);
                    tempMap.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1005, tempMap);
                }
            }

            @Override
            public void onADLeftApplication() {
                Log.d(TAG, "onADLeftApplication: ");
            }

            @Override
            public void onADClosed() {
                // The dismiss callback runs first. destroy follows, so the ad object cannot be
                // shown again.
                Log.d(TAG, "onADClosed: ");
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
                destroy();
            }

            @Override
            public void onRenderSuccess() {
                Log.d(TAG, "onRenderSuccess: ");
                // Rendering finished. If showAd2 was already called, it is replayed here using the
                // stored activity.
                adRendered = true;
                if (pendingShow) {
                    showAd2(activity);
                }
            }

            @Override
            public void onRenderFail() {
                Log.d(TAG, "onRenderFail: ");
                showError("onRenderFail");
            }
        });

        interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
                Log.d(TAG, "onVideoInit: ");
            }

            @Override
            public void onVideoLoading() {
                Log.d(TAG, "onVideoLoading: ");

            }

            @Override
            public void onVideoReady(long duration) {
                Log.d(TAG, "onVideoReady: ");

            }

            @Override
            public void onVideoStart() {
                Log.d(TAG, "onVideoStart: ");

            }

            @Override
            public void onVideoPause() {
                Log.d(TAG, "onVideoPause: ");

            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "onVideoComplete: ");

            }

            @Override
            public void onVideoError(AdError adError) {
                Log.d(TAG, "onVideoError: ");

            }

            @Override
            public void onVideoPageOpen() {
                Log.d(TAG, "onVideoPageOpen: ");

            }

            @Override
            public void onVideoPageClose() {
                Log.d(TAG, "onVideoPageClose: ");

            }
        });
        // Video ads start muted. The autoplay policy is passed as the raw value 1.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(1)
                .build();
        interstitialAd.setVideoOption(videoOption);
        interstitialAd.loadAD();
    }

    @Override
    public void showAd2(Activity activity) {
        // An ad that is missing or no longer valid is reported as "ad invalid", and nothing is
        // shown.
        boolean valid = interstitialAd != null && interstitialAd.isValid();
        Log.d(TAG, "showAd: mInterstitialAD=" + interstitialAd + ", " + valid + ", " + adRendered + ", " + activity + ", " + (activity != null ? activity.isFinishing() : null));
        if (valid) {
            if (adRendered) {
                if (ecpm > 0) {
                    Map<String, Object> tempMap = new HashMap<>();
                    int expectCostPrice = ecpm;
                    // The price is scaled by winRatio as a percentage and rounded. For example,
                    // ecpm 1000 with winRatio 85 gives 1000*85/100 = 850. A winRatio of 0 or less
                    // sends the raw ecpm.
                    if (winRatio > 0) {
                        expectCostPrice = Math.round(ecpm * winRatio / 100f);
                    }
                    Log.d(TAG, "biddingSuccess: sendWinNotification: real " + ecpm + ", " + expectCostPrice + ", " + adId);
                    tempMap.put("expectCostPrice", expectCostPrice);
                    interstitialAd.sendWinNotification(tempMap);
                }
                // The show is reported as code 1004 right after the SDK call returns.
                interstitialAd.show(activity);
                if (callBack != null) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("adId", adId);
                    tempMap.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1004, tempMap);
                }
            }
            // Not rendered yet: show once onRenderSuccess arrives
            pendingShow = !adRendered;
        } else {
            showError("ad invalid");
        }
    }

    @Override
    public boolean closeAd() {
        // Returns true whenever an ad object exists, even if it was never shown.
        if (interstitialAd != null) {
            interstitialAd.close();
            return true;
        }
        return false;
    }

    private void showError(String msg) {
        // Failures are sent as code 1002 with the message under "errorMsg". Without a callback
        // they are dropped.
        if (callBack != null) {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("adId", adId);
            tempMap.put("adPlat", rootFactory.getAdPlatId());
            tempMap.put("errorMsg", msg);
            callBack.onAdHandle(1002, tempMap);
            Log.d(TAG, "onErrorWithFailed: setCallback null " + callBack);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        Log.d(TAG, "destory: ecpm = " + ecpm + ", " + adId);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Clears the stored context and activity so the finished ad does not keep references to
        // them.
        setContext(null);
        setActivity(null);
    }

    @Override
    public void sendLossNotification(int winPrice, int secondPrice,
                                     String reason) {
        Log.d(TAG, "sendLossNotification:" + winPrice + ", " + secondPrice + ", " + reason + ", " + adId + ", " + ecpm);
        // Forwards the auction result together with the ad object. interstitialAd may be null here
        // if nothing was loaded.
        GdtManager.sendLossNotification(interstitialAd, winPrice, secondPrice, reason);
    }

    @Override
    public boolean cacheCanUse() {
        // The age of the cache is only logged; whether the ad can be reused depends only on the
        // SDK's isValid.
        long diffTime = cacheDiffTime();
        boolean isValid = interstitialAd != null && interstitialAd.isValid();
        Log.d(TAG, "cacheCanUse: " + diffTime
                + ", " + interstitialAd
                + ", " + adId
                + ", " + isValid);
        return isValid;
    }

    @Override
    public void renderAd(Activity ac) {
        super.renderAd(ac);
        Log.d(TAG, "renderAd: " + ac + ", " + interstitialAd + ", " + adId+", "+this);
        // Stores ac as both context and activity. showAd2 uses the activity when onRenderSuccess
        // replays a pending show.
        setContext(ac);
        setActivity(ac);
    }
}
