/*
 * Loads one portrait rewarded video from the openadsdk library for a caller that supplies the code
 * id in extras, then waits for showAd to present it. Progress is reported as event codes with the
 * ad id and platform id. applyReward sends 1000 to the passed callBack, while load, show, click,
 * completion, reward and error events go through parallelCallBack. A missing SDK manager is polled
 * every 200 ms through message 0x3 on the main-thread handler. A loaded ad is stored in
 * rewardVideoAd, its 1001 event may carry a bidding price, isValid checks it against its
 * expiration timestamp before showAd uses it, and it is dropped once closed.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.RewardAvd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JrttNewRewardParallelAd extends RewardAvd {
    private static final String TAG = "JrttNewRewardParallelA";

    /**
     * Reset on each load; it is set only when that load reports "price".
     */
    private int biddingPrice;

    /**
     * Code id for the request. It is replaced only when extras carries "adId", so a later call
     * without that key reuses the previous id.
     */
    private String adId;

    /**
     * Null until a load succeeds and again after close; showAd and isValid treat null as nothing
     * to show.
     */
    private TTRewardVideoAd rewardVideoAd;

    /**
     * Readiness polling used by loadAd's early return. It acts only on message 0x3, re-queues
     * every 200 ms while the manager is null, then loads or reports "init failed" through
     * notifyError.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 0x3) return;
            //等待SDK初始化
            TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
            Log.d(TAG, "handleMessage: ttAdManager=" + ttAdManager);
            if (ttAdManager == null) {
                // Clearing pending 0x3 messages first keeps a single poll queued.
                removeMessages(0x3);
                sendEmptyMessageDelayed(0x3, 200);
                return;
            }
            boolean initSuccess = TTAdSdk.isInitSuccess();
            Log.d(TAG, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
            if (initSuccess) {
                JrttNewRewardParallelAd.this.loadAd();
            } else {
                notifyError("init failed");
            }
        }
    };
    public JrttNewRewardParallelAd(AvdsFactory factory) {
        super(factory);
        Log.d(TAG, "JrttNewRewardParallelAvd: ");
    }

    /**
     * Checks the id before any request: a null or empty adId produces error 1002 and nothing is
     * loaded. Otherwise event 1000 goes straight to the callBack argument rather than
     * parallelCallBack, and loadAd runs.
     */
    @Override
    public void applyReward(Context context, AvdParallelCallBack callBack
            , Map<String, Object> extras) {
        Log.d(TAG, "applyReward: ");
        setContext(context);
        this.setCallback(callBack);
        if (extras != null) {
            Object adI = extras.get("adId");
            if (adI != null) {
                adId = String.valueOf(adI);
            }
        }
        if (TextUtils.isEmpty(adId)) {
            notifyError("rewardAdId is empty");
        } else {
            // A null callBack skips the 1000 event, but the load still happens.
            if (callBack != null) {
                HashMap<String, Object> extraInfo = new HashMap<>();
                extraInfo.put("adId", adId);
                extraInfo.put("adPlat", rootFactory.getAdPlatId());
                callBack.onAdHandle(1000, extraInfo);
            }
            loadAd();
        }
    }

    /**
     * Presents the ad only when one is loaded and not expired, sending event 1004 before calling
     * showRewardVideoAd. A null ad also ends in the "ad is expired" error, and the return value
     * then comes from the parent's showAd.
     */
    @Override
    public boolean showAd(Activity activity) {
        Log.d(TAG, "showAd: " + activity);
        if (rewardVideoAd != null) {
            boolean valid = isValid();
            Log.d(TAG, "showAd: isValid = " + valid);
            if (valid) {
                if (parallelCallBack != null) {
                    HashMap<String, Object> showInfo = new HashMap<>();
                    showInfo.put("adId", adId);
                    showInfo.put("adPlat", rootFactory.getAdPlatId());
                    parallelCallBack.onAdHandle(1004, showInfo);
                }
                rewardVideoAd.showRewardVideoAd(activity);
                return true;
            }
        }
        notifyError("ad is expired");
        return super.showAd(activity);
    }

    /**
     * Valid means the current wall-clock time is strictly before the SDK's expiration timestamp.
     * For example, with expiry at T, a check made at T returns false. With no ad, the parent's
     * answer is used.
     */
    @Override
    public boolean isValid() {
        Log.d(TAG, "isValid: " + rewardVideoAd);
        if (rewardVideoAd != null) {
            long expirationTimestamp = rewardVideoAd.getExpirationTimestamp();
            boolean isValid = System.currentTimeMillis() < expirationTimestamp ;
            Log.d(TAG, "isValid: isValid = " + isValid);
            return isValid;
        }
        return super.isValid();
    }

    /**
     * Unlike applyReward, this sends no 1000 event, so retries from the handler do not repeat it.
     * The loader is created from the application context, and the requested size is width by width
     * × 1.7777778; for example, 720 pixels wide requests 720 × 1280.
     */
    private void loadAd() {
        Log.d(TAG, "toServer: " + adId);
        TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
        if (ttAdManager == null) {
            messageHandler.removeMessages(0x3);
            messageHandler.sendEmptyMessageDelayed(0x3, 200);
            return;
        }
        TTAdNative ttn = ttAdManager.createAdNative(context.getApplicationContext());
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenHeight = (int) (metrics.widthPixels * 1.7777778F);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(metrics.widthPixels, screenHeight)
                .setUserID("")//用户id
                .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向：竖屏
                .build();
        //请求广告
        ttn.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "onError: i = " + i + ", s = " + s);
                notifyError(s);
            }

            //视频广告的素材加载完毕
            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "onRewardVideoCached: ");
            }

            @Override
            //视频广告的素材加载完毕
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                Log.d(TAG, "onRewardVideoCached: ");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d(TAG, "onRewardVideoAdLoad: ");
                // Stored before any callback, so a showAd triggered from the 1001 handler already
                // finds the ad.
                JrttNewRewardParallelAd.this.rewardVideoAd = ad;
                if (parallelCallBack != null) {
                    HashMap<String, Object> extraInfo = new HashMap<>();
                    extraInfo.put("adId", adId);
                    extraInfo.put("adPlat", rootFactory.getAdPlatId());
                    Map<String, Object> mediaExtraInfo = ad.getMediaExtraInfo();
                    Log.d(TAG, "onFullScreenVideoAdLoad: mediaExtraInfo = " + mediaExtraInfo);
                    biddingPrice = 0;
                    // Example: mediaExtraInfo {"price": 300} gives 300, and the 1001 map gains
                    // "price". A missing key or a value of 0 leaves the key out. parseInt needs
                    // the value's string form to be an integer, otherwise it throws
                    // NumberFormatException.
                    if (mediaExtraInfo != null && mediaExtraInfo.containsKey("price")) {
                        biddingPrice = Integer.parseInt(String.valueOf(mediaExtraInfo.get("price")));
                   }
                    Log.d(TAG, "onRewardVideoAdLoad: biddingPrice = " + biddingPrice);
                    if (biddingPrice > 0) {
                        extraInfo.put("price", biddingPrice);
                    }
                    parallelCallBack.onAdHandle(1001, extraInfo);
                }
                //设置广告互动监听回调
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // The SDK's own show notification is reported as 1006, separate from the 1004
                    // that showAd sends before asking for display.
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "onAdShow: ");
                        if (parallelCallBack != null) {
                            HashMap<String, Object> showInfo = new HashMap<>();
                            showInfo.put("adId", adId);
                            showInfo.put("adPlat", rootFactory.getAdPlatId());
                            parallelCallBack.onAdHandle(1006, showInfo);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "onAdVideoBarClick: ");
                        if (parallelCallBack != null) {
                            HashMap<String, Object> clickInfo = new HashMap<>();
                            clickInfo.put("adId", adId);
                            clickInfo.put("adPlat", rootFactory.getAdPlatId());
                            parallelCallBack.onAdHandle(1005, clickInfo);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "onAdClose: ");
                        if (parallelCallBack != null) {
                            parallelCallBack.onAdDismissed(0);
                        }
                        // The shown ad is consumed, so the cached rewardVideoAd is cleared after close.
                        rewardVideoAd = null;
                        destroyAd();
                    }

                    // Event 1010 carries whatever isAdRewardValid holds when the video ends, which
                    // is the value set by onRewardArrived if that has already run.
                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "onVideoComplete: ");
                        if (parallelCallBack != null) {
                            HashMap<String, Object> extraInfo = new HashMap();
                            extraInfo.put("adId", adId);
                            extraInfo.put("adPlat", rootFactory.getAdPlatId());
                            extraInfo.put("adReward", isAdRewardValid);
                            parallelCallBack.onAdHandle(1010, extraInfo);
                        }
                    }

                    // Playback errors become a 1002 event. The ad reference is kept here; only
                    // onAdClose clears it.
                    @Override
                    public void onVideoError() {
                        Log.d(TAG, "onVideoError: ");
                        notifyError("onVideoError");
                    }

                    // Only logged; the reward state reported to callers comes from onRewardArrived
                    // instead.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        Log.d(TAG, "onRewardVerify: " + rewardVerify + ", " + rewardAmount + ", " + rewardName +
                                ", " + errorCode + ", " + errorMsg);
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        Log.d(TAG, "onRewardArrived: isRewardValid = " + isRewardValid + ", rewardType = " + rewardType +
                                ", extraInfo = " + extraInfo);
                        // Kept so onVideoComplete and onSkippedVideo can report it; the 1011 event
                        // sent below carries this value.
                        isAdRewardValid = isRewardValid;
                        if (parallelCallBack != null) {
                            HashMap<String, Object> extraInfo2 = new HashMap<>();
                            extraInfo2.put("adId", adId);
                            extraInfo2.put("adPlat", rootFactory.getAdPlatId());
                            // Carries the validity reported by the SDK.
                            extraInfo2.put("adReward", isRewardValid);
                            parallelCallBack.onAdHandle(1011, extraInfo2);
                        }
                        // The SDK's extra bundle is only logged, one key at a time; a null or
                        // empty bundle skips the loop.
                        if (extraInfo != null) {
                            Set<String> keySet = extraInfo.keySet();
                            if (keySet != null && !keySet.isEmpty()) {
                                for (String key : keySet) {
                                    Log.d(TAG, "onRewardArrived: key = " + key + ", value = " + extraInfo.get(key));
                                }
                            }
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "onSkippedVideo: " + isAdRewardValid);
                    }
                });
                //设置下载监听
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        Log.d(TAG, "onIdle: ");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadActive: " + totalBytes + ", " + currBytes + ", " + fileName +
                                ", " + appName);
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadPaused: " + totalBytes + ", " + currBytes + ", " + fileName +
                                ", " + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadFailed: " + totalBytes + ", " + currBytes + ", " + fileName +
                                ", " + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadFinished: " + totalBytes + ", " + fileName + ", " + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d(TAG, "onInstalled: " + fileName + ", " + appName);
                    }
                });
            }
        });
    }

    private void destroyAd() {
        Log.d(TAG, "destroy: ");
    }

    /**
     * Logs at error level even when no listener is set, then sends event 1002 with adId, platform
     * id and errorMsg if parallelCallBack is present.
     */
    private void notifyError(String errorMsg) {
        Log.e(TAG, "error: " + errorMsg);
        if (parallelCallBack != null) {
            HashMap<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("adId", adId);
            extraInfo.put("adPlat", rootFactory.getAdPlatId());
            extraInfo.put("errorMsg", errorMsg);
            parallelCallBack.onAdHandle(1002, extraInfo);
        }
    }
}
