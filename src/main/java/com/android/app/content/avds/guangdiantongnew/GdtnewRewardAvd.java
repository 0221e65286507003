/*
 * Reward video adapter that loads and shows one ad in a single step. applyReward resolves the app
 * id and the reward slot id through AvdIdManager and builds the SDK object on the application
 * context. It then posts loadAD to the main thread. Once the load arrives, the listener reports it
 * and at once shows the ad on the Activity passed in. From then on it forwards show, click,
 * completion, close and error events to the AvdRewardCallBack, each with the same tongjiData.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdRewardCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.RewardAvd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;
import java.util.Set;

public class GdtnewRewardAvd extends RewardAvd {
    private RewardVideoAD rewardVideoAd;
    /**
     * Statistics record built from the numbers 8 and 17 and attached to each loaded, click and
     * error callback. 17 is also the key passed to AvdIdManager below.
     */
    private Avds_TongjiData tongjiData = new Avds_TongjiData(8, 17);

    /**
     * Bound to the main looper. handleMessage adds nothing, so the handler serves only to post the
     * load onto the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public GdtnewRewardAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        Log.d("GdtNewRewardAd", "GdtNewRewardAd: ");
    }

    @Override
    public void applyReward(final Activity ac, RewardAvd.Prams lodPrams, final AvdRewardCallBack callBack) {
        Log.d("GdtNewRewardAd", "applyReward: ");
        // Only the application context is kept, so the ad object does not hold on to the Activity.
        // The Activity is still used later for showAD.
        context = ac.getApplicationContext();
        String appId = AvdIdManager.getAppId(context, 17, "1106138006");
        Log.d("GdtNewRewardAd", "applyReward: appId = " + appId);
        // The reward slot id is looked up from the position id in lodPrams under the same key 17.
        String adId = AvdIdManager.getRewardId(context, 17, lodPrams.getPositionId());
        Log.d("GdtNewRewardAd", "applyReward: adId = " + adId);
        rewardVideoAd = new RewardVideoAD(context, adId, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                Log.d("GdtNewRewardAd", "onADLoad: ");
                if (callBack != null) {
                    // The loaded event carries no ad object, only the statistics record.
                    callBack.onAdLoaded(null, tongjiData);
                }
                if (rewardVideoAd != null) {
                    // Shows as soon as loading finishes, so the load and the show happen in one
                    // step without a separate show call.
                    rewardVideoAd.showAD(ac);
                }
            }

            @Override
            public void onVideoCached() {
                Log.d("GdtNewRewardAd", "onVideoCached: ");
            }

            @Override
            public void onADShow() {
                Log.d("GdtNewRewardAd", "onADShow: ");
                if (callBack != null) {
                    callBack.onAdShow();
                }
            }

            @Override
            public void onADExpose() {
                Log.d("GdtNewRewardAd", "onADExpose: ");
            }

            @Override
            public void onReward(Map<String, Object> rewardInfo) {
                Log.d("GdtNewRewardAd", "onReward: " + rewardInfo);
                // The reward details are only logged; nothing is passed to the callback at reward
                // time.
                if (rewardInfo != null) {
                    Set<String> keySet = rewardInfo.keySet();
                    if (keySet != null && keySet.size() > 0) {
                        for (String key : keySet) {
                            Log.d("GdtNewRewardAd", "onReward: key = " + key + ", value = " + rewardInfo.get(key));
                        }
                    }
                }
            }

            @Override
            public void onADClick() {
                Log.d("GdtNewRewardAd", "onADClick: ");
                if (callBack != null) {
                    callBack.onAdclick(tongjiData);
                }
            }

            @Override
            public void onVideoComplete() {
                Log.d("GdtNewRewardAd", "onVideoComplete: ");
                if (callBack != null) {
                    callBack.onComplete();
                }
            }

            @Override
            public void onADClose() {
                Log.d("GdtNewRewardAd", "onADClose: ");
                if (callBack != null) {
                    callBack.onAdClose();
                }
            }

            @Override
            public void onError(AdError adError) {
                if (adError != null) {
                    Log.d("GdtNewRewardAd", "onError: code  = " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                }
                if (callBack != null) {
                    // The SDK error message and code are passed to the callback together with
                    // tongjiData.
                    callBack.onError(tongjiData, adError.getErrorMsg(), adError.getErrorCode());
                }
            }
        });
        // The load is deferred to the main thread. It runs only if the ad object exists and a
        // callback was given; without a callback nothing is loaded.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (rewardVideoAd != null && callBack != null) {
                    rewardVideoAd.loadAD();
                }
            }
        });
    }

}
