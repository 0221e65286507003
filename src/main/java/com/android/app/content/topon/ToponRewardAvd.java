/*
 * Loads and shows a rewarded video through the AnyThink SDK, reporting each stage to the parallel
 * callback as numeric event codes. applyReward stores the context, callback and placement id,
 * sends 1000 and starts loadRewardVideo. The SDK listener then reports load (1001 with price),
 * play start (1006), click (1005), reward (1011), play end (1010 with the reward flag), failures
 * (1002) and close. showAd plays the ad only while isValid reports it ready.
 */
package com.android.app.content.topon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.RewardAvd;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class ToponRewardAvd extends RewardAvd {

    private static final String TAG = "ToponRewardAvd";

    private String adId;
    
    private ATRewardVideoAd rewardVideoAd;

    /**
     * Price of the last loaded ad in RMB cents, rounded.
     */
    private int ecpm;

    public ToponRewardAvd(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    @Override
    public void applyReward(Context activity, AvdParallelCallBack parallelCallBack, Map<String, Object> adInfo) {
        super.applyReward(activity, parallelCallBack, adInfo);
        setContext(activity);
        setCallback(parallelCallBack);
        // A map without "adId" keeps the id from an earlier call.
        if (adInfo != null) {
            Object rewardAdId = adInfo.get("adId");
            if (rewardAdId != null) {
                adId = String.valueOf(rewardAdId);
            }
        }

        if (TextUtils.isEmpty(adId)) {
            reportError("rewardAdId is empty");
            return;
        }

        // Event 1000 is sent only after the id is known to be non-empty.
        if (parallelCallBack != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", adId);
            params.put("adPlat", rootFactory.getAdPlatId());
            parallelCallBack.onAdHandle(1000, params);
        }

        // Cleared for each request, so the flag sent at play end reflects only this ad's reward.
        isAdRewardValid = false;
        loadRewardVideo();
    }

    private void loadRewardVideo() {
        Log.d(TAG, "toServer: ");
        // -1 marks the id as unusable. A non-numeric id throws and is caught, leaving -1, and a
        // negative id such as "-5" also fails; both cases are reported as 1002.
        long rewardAdId = -1;
        try {
            if (!TextUtils.isEmpty(adId)) {
                rewardAdId = Long.parseLong(adId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rewardAdId < 0) {
            reportError("adId is empty");
            return;
        }
        rewardVideoAd = new ATRewardVideoAd(context, adId);
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "onRewardedVideoAdLoaded: ");
                if (parallelCallBack != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", adId);
                    params.put("adPlat", rootFactory.getAdPlatId());

                    ATAdStatusInfo adStatusInfo = rewardVideoAd.checkAdStatus();
                    if (adStatusInfo != null) {
                        ATAdInfo atInfo = adStatusInfo.getATTopAdInfo();
                        if (atInfo != null) {
                            // For example, 87.4 cents rounds to 87. The price is sent only when it
                            // is positive, so a zero or missing eCPM leaves it out of 1001.
                            ecpm = (int) Math.round(atInfo.getEcpm(ATAdConst.CURRENCY.RMB_CENT));
                            Log.d(TAG, "onNativeAdLoad: ecpm = " + ecpm + ", " + atInfo.getEcpmLevel());
                            if(ecpm > 0){
                                params.put("price", ecpm);
                            }
                        }
                    }

                    parallelCallBack.onAdHandle(1001, params);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.d(TAG, "onRewardedVideoAdFailed: " + adError);
                reportError(adError.getCode() + "_" + adError.getDesc());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayStart: ");
                if (parallelCallBack != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", adId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    parallelCallBack.onAdHandle(1006, params);
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayEnd: ");
                if (parallelCallBack != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", adId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    // Is true only if onReward fired earlier during this playback.
                    params.put("adReward", isAdRewardValid);
                    parallelCallBack.onAdHandle(1010, params);
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayFailed: " + adError);
                reportError(adError.getCode() + "_" + adError.getDesc());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdClosed: ");
                if (parallelCallBack != null) {
                    // Closing always dismisses with reason 0, whether or not a reward was earned.
                    parallelCallBack.onAdDismissed(0);
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayClicked: ");
                if (parallelCallBack != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", adId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    parallelCallBack.onAdHandle(1005, params);
                }
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                Log.d(TAG, "onReward: atAdInfo = " + atAdInfo);
                // Set before reporting, so the play-end event that follows sends true.
                isAdRewardValid = true;
                if (parallelCallBack != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", adId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    params.put("adReward", true);
                    parallelCallBack.onAdHandle(1011, params);
                }
            }
        });
        rewardVideoAd.load();
    }

    /**
     * Logs the message and sends event 1002, even when no ad object exists yet.
     */
    private void reportError(String errorMsg) {
        Log.e(TAG, "error: " + errorMsg);
        if (parallelCallBack != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", adId);
            params.put("adPlat", rootFactory.getAdPlatId());
            params.put("errorMsg", errorMsg);
            parallelCallBack.onAdHandle(1002, params);
        }
    }

    @Override
    public boolean showAd(Activity activity) {
        // Sends 1004 and plays only when the ad is ready, otherwise reports 1002. Either way the
        // return value comes from super.showAd, not from whether playback started.
        if (isValid()) {
            if (parallelCallBack != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("adId", adId);
                params.put("adPlat", rootFactory.getAdPlatId());
                parallelCallBack.onAdHandle(1004, params);
            }
            rewardVideoAd.show(activity);
        } else {
            reportError("ad is expired");
        }
        return super.showAd(activity);
    }

    @Override
    public boolean isValid() {
        // Once an ad object exists, readiness comes from the SDK. Before any load, the base class
        // decides.
        if (rewardVideoAd != null) {
            return rewardVideoAd.isAdReady();
        }
        return super.isValid();
    }
}
