/*
 * Requests a rewarded video ad and reports each stage to an AvdParallelCallBack as a numeric code
 * plus a map carrying adId and the factory's platform id. applyReward must come first. It resolves
 * adId, emits 1000, builds the RewardVideoAD with an anonymous listener and starts loading only
 * when a callback was given. The listener turns SDK events into further codes and sets
 * isAdRewardValid when a reward fires. showAd later checks the SDK's own validity before showing,
 * and reportError sends code 1002 through the inherited parallelCallBack field rather than the
 * callBack parameter.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.RewardAvd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GdtNewRewardVideoAvd extends RewardAvd{

    private RewardVideoAD rewardVideoAd;
    private String adId;

    public GdtNewRewardVideoAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        Log.d("GdtNewRewardParallelAvd", "GdtNewRewardParallelAvd: ");
    }

    @Override
    public void applyReward(Context context, AvdParallelCallBack callBack, Map<String, Object> requestParams) {
        Log.d("GdtNewRewardParallelAvd", "applyReward: ");
        setContext(context);
        setCallback(callBack);

        if(requestParams != null) {
            Object tmpAdId = requestParams.get("adId");
            if(tmpAdId != null) {
                // adId is only overwritten when the params contain the key, so a call without it
                // reuses the id from an earlier call.
                adId = String.valueOf(tmpAdId);
            }
        }
        // TextUtils.isEmpty treats both null and "" as empty. In that case an error is reported
        // and no ad is created or loaded.
        if(TextUtils.isEmpty(adId)){
            reportError("rewardAdId is empty");
            return;
        }

        if(callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            callBack.onAdHandle(1000, map);
        }

        // The anonymous listener captures the callBack parameter of this call, so its events reach
        // that callback and not a later one.
        rewardVideoAd = new RewardVideoAD(context, adId, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                Log.d("GdtNewRewardParallelAvd", "onADLoad: ");
                if(callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());

                    // This reads rewardVideoAd safely because loadAD is only called after the
                    // constructor result has been assigned.
                    int rewardVideoADMedaPrice = rewardVideoAd.getECPM();
                    Log.d("GdtNewRewardParallelAvd", "onADLoad: ecpm = " + rewardVideoADMedaPrice);
                    // The price is attached only when positive. For example, an ECPM of 0 or -1
                    // yields a map with just adId and adPlat.
                    if(rewardVideoADMedaPrice > 0) {
                        map.put("price", rewardVideoADMedaPrice);
                    }
                    callBack.onAdHandle(1001, map);}
            }

            @Override
            public void onVideoCached() {
                Log.d("GdtNewRewardParallelAvd", "onVideoCached: ");
            }

            @Override
            public void onADShow() {
                Log.d("GdtNewRewardParallelAvd", "onADShow: ");
            }

            @Override
            public void onADExpose() {
                Log.d("GdtNewRewardParallelAvd", "onADExpose: ");
                if(callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1006, map);
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                Log.d("GdtNewRewardParallelAvd", "onReward: " + map);
                // The inherited flag is read later by onVideoComplete, so code 1010 reports
                // whether a reward arrived before completion.
                isAdRewardValid = true;
                if(callBack != null) {
                    Map<String, Object> rewardMap = new HashMap<>();
                    rewardMap.put("adId", adId);
                    rewardMap.put("adPlat", rootFactory.getAdPlatId());
                    rewardMap.put("adReward", true);
                    callBack.onAdHandle(1011, rewardMap);
                }

                // The SDK's reward map is only logged entry by entry and is not forwarded to the
                // callback.
                if (map != null) {
                    Set<String> keys = map.keySet();
                    if(keys != null && keys.size() > 0){
                        for(String key : keys) {
                            Log.d("GdtNewRewardParallelAvd", "onReward: key = " + key + ", value = " + map.get(key));
                        }
                    }
                }
            }

            @Override
            public void onADClick() {
                Log.d("GdtNewRewardParallelAvd", "onADClick: ");
                if(callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1005, map);
                }
            }

            @Override
            public void onVideoComplete() {
                Log.d("GdtNewRewardParallelAvd", "onVideoComplete: ");
                if(callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adReward", isAdRewardValid);
                    callBack.onAdHandle(1010, map);
                }
            }

            @Override
            public void onADClose() {
                Log.d("GdtNewRewardParallelAvd", "onADClose: ");
                // The dismissal is always reported with 0. destroyAd only logs and does not
                // release the SDK object.
                if(callBack != null) callBack.onAdDismissed(0);
                destroyAd();
            }

            @Override
            public void onError(AdError adError) {
                if(adError != null) {
                    Log.d("GdtNewRewardParallelAvd", "onError: code  = " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                }
                // A null error is reported with an empty message.
                reportError(adError != null ? adError.getErrorMsg() : "");
            }
        });
        Log.d("GdtNewRewardParallelAvd", "applyReward: mRewardVideoAD = " + rewardVideoAd + ", avdParallelCallBack = " + callBack);
        // rewardVideoAd is non-null right after construction, so this check in effect depends on
        // callBack. Without a callback the ad object exists but is never loaded.
        if(rewardVideoAd != null && callBack != null) {
            rewardVideoAd.loadAD();
        }
    }

    @Override
    public boolean isValid() {
        // When an ad exists, validity comes only from the SDK. When none exists, error 1002 is
        // sent with "ad is expired" and the parent's answer is returned.
        boolean valid = false;
        if(rewardVideoAd != null) {
            valid = rewardVideoAd.isValid();
            Log.d("GdtNewRewardParallelAvd", "isValid: " + valid);
            return valid;
        } else {
            reportError("ad is expired");
        }
        return super.isValid();
    }

    @Override
    public boolean showAd(Activity activity) {
        Log.d("GdtNewRewardParallelAvd", "showAd: " + activity);
        if(rewardVideoAd != null) {
            Log.d("GdtNewRewardParallelAvd", "showAd: isValid = " + rewardVideoAd.isValid());
            // Code 1004 is sent before showAD, and true is returned. A missing or invalid ad falls
            // through to the parent's showAd.
            if(rewardVideoAd.isValid()) {
                if(parallelCallBack != null){
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    parallelCallBack.onAdHandle(1004, map);
                }
                rewardVideoAd.showAD(activity);
                return true;
            }
        }
        return super.showAd(activity);
    }

    private void destroyAd() {
        Log.d("GdtNewRewardParallelAvd", "destroy: ");
    }

    /**
     * The adId included here is whatever the field holds, which is null if no call has set it yet.
     */
    private void reportError(String errorMsg) {
        Log.e("GdtNewRewardParallelAvd", "error: " + errorMsg);
        if(parallelCallBack != null){
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", errorMsg);
            parallelCallBack.onAdHandle(1002, map);
        }
    }
}
