/*
 * Loads and shows a full-screen video ad through the ad SDK, and reports each stage to an
 * AvdParallelCallBack as numbered events whose map carries adId and adPlat. applyInterstitialAvd
 * reads the slot id, emits 1000 and calls loadAd. loadAd either polls on the main-thread handler
 * until the SDK manager exists, or requests one ad; that ad's load listener records the bid price,
 * emits 1001 and binds the interaction and download listeners. showAd2 and the bind step share
 * mRenderSuccess and mNeedShowAd, so a show requested before loading finishes runs once binding
 * completes. Bid win and loss reports and the one-hour cache check work from the stored ad and
 * price.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.HashMap;
import java.util.Map;

public class JrttNewInterstitialAvd extends InterstitialAvd {

    /**
     * Suffixed with the factory's platform id in the constructor, so log lines from different
     * platforms can be told apart.
     */
    private String logTag = "JrttNewInterstitialAvd";
    private String adId;

    /**
     * Only the download listener writes this: true once the SDK reports an active download, false
     * again on idle.
     */
    private boolean downloading = false;
    /**
     * Set when an ad is bound and cleared in destroy; showAd2, the loss report and cacheCanUse all
     * depend on it being non-null.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Bid price taken from the ad's extra info, or 0 when it is absent; a positive value adds
     * price to event 1001 and makes showAd2 report a win.
     */
    private int biddingPrice;

    // Retries loading every 200 ms until the SDK ad manager is available
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 3 is the only one handled, and it is posted by loadAd and by this handler
            // while the manager is null. Once the manager exists, the SDK init flag decides
            // between loading and reporting error c00001.
            if (msg.what == 3) {
                TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
                Log.d(logTag, "handleMessage: ttAdManager=" + ttAdManager);
                if (ttAdManager == null) {
                    // Clearing queued copies of message 3 before reposting keeps a single retry
                    // pending.
                    removeMessages(3);
                    sendEmptyMessageDelayed(3, 200);
                } else {
                    boolean initSuccess = TTAdSdk.isInitSuccess();
                    Log.d(logTag, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
                    if (initSuccess) {
                        loadAd();
                    } else {
                        reportError("c00001", "初始化异常");
                    }
                }
            }
        }
    };

    public JrttNewInterstitialAvd(AvdsFactory factory) {
        super(factory);
        this.supportPreRender = true;
        if (factory != null) {
            this.logTag += "-" + factory.getAdPlatId();
        }
    }

    /**
     * Ignored, because the slot id comes from the adId entry of the params map in
     * applyInterstitialAvd.
     */
    @Override
    public void setPlaceId(int placeId) {
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup parentView, Map<String, Object> params) {
        super.applyInterstitialAvd(context, callBack, parentView, params);
        Log.v(logTag, "applyInterstitialAvd " + params);
        setContext(context);
        setCallBack(callBack);

        if (params != null) {
            Object object = params.get("adId");
            if (object != null) {
                // adId keeps its earlier value when the map has no adId entry, so a reused
                // instance loads the previous slot.
                adId = String.valueOf(object);
            }
            // The cast needs an Integer value; any other type throws ClassCastException here,
            // before loading starts.
            object = params.get("win_ratio");
            if (object != null) {
                winRatio = (int) object;
            }
        }

        // A null or empty adId stops here with error c00002 and no load attempt.
        if (TextUtils.isEmpty(adId)) {
            reportError("c00002", "广告位ID为空");
            return;
        }
        Log.d(logTag, "applyInterstitialAvd: jrttNewInteractionId = " + adId + ", " + winRatio);
        if (this.callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            // Event 1000 is sent before loading, even when loadAd only schedules a retry.
            this.callBack.onAdHandle(1000, map);
        }
        loadAd();
    }

    private void loadAd() {
        // Both flags are reset so that a render or pending show left from an earlier load cannot
        // trigger showAd2 before the new ad is bound.
        mRenderSuccess = false;
        mNeedShowAd = false;

        TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
        if (ttAdManager == null) {
            // With no manager yet, the handler takes over and calls back into loadAd once one
            // exists.
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 200);
            return;
        }
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);
        // Requests exactly one ad for the adId slot with deep links allowed; the 100 by 100
        // express size is fixed.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(100, 100)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(logTag, "onError: " + code + ", message = " + message);
                // SDK load failures reach the callback as event 1002, with the numeric code turned
                // into a string.
                reportError(String.valueOf(code), message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.d(logTag, "onFullScreenVideoAdLoad: " + " 广告类型：" + describeAdType(ttFullScreenVideoAd.getFullVideoAdType()));
                //竞价赋值
                Map mediaExtraInfo = ttFullScreenVideoAd.getMediaExtraInfo();
                Log.d(logTag, "onFullScreenVideoAdLoad: mediaExtraInfo = " + mediaExtraInfo);
                // Price arrives as an untyped map value; a non-numeric string makes parseInt throw
                // inside the SDK callback. Without the key, biddingPrice is 0.
                biddingPrice = 0;
                if (mediaExtraInfo != null && mediaExtraInfo.containsKey("price")) {
                    biddingPrice = Integer.parseInt(String.valueOf(mediaExtraInfo.get("price")));
                }
                Log.d(logTag, "onFullScreenVideoAdLoad: biddingPrice = " + biddingPrice);
                // Load success is marked in the parent before event 1001 is sent.
                setLoadSuccessTime();
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // A zero price, including the missing-key case, leaves price out of the map;
                    // for example, a price of "1200" parses to 1200 and is included.
                    if (biddingPrice > 0) {
                        map.put("price", biddingPrice);
                    }
                    callBack.onAdHandle(1001, map);
                }
                //广告加载完成之后，设置广告行为交互
                bindFullScreenVideoAd(ttFullScreenVideoAd);
            }

            @Override
            public void onFullScreenVideoCached() {
                //广告视频缓存完成
                Log.d(logTag, "onFullScreenVideoCached: ");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.d(logTag, "onFullScreenVideoCached: ttFullScreenVideoAd=" + ttFullScreenVideoAd);
            }
        });
    }

    //广告加载完成之后，设置广告行为交互
    private void bindFullScreenVideoAd(TTFullScreenVideoAd ttFullScreenVideoAd) {
        // Stored before the listeners are set, so showAd2, destroy and sendLossNotification all
        // act on this ad.
        fullScreenVideoAd = ttFullScreenVideoAd;
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                //展示
                Log.d(logTag, "Callback --> FullVideoAd show");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // Event 1006 comes from the SDK when the ad actually appears, which is
                    // separate from the 1004 that showAd2 sends when it asks for display.
                    callBack.onAdHandle(1006, map);
                }
            }

            @Override
            public void onAdVideoBarClick() {
                //广告被点击
                Log.d(logTag, "Callback --> FullVideoAd bar click");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // Event 1005 marks a click on the video bar.
                    callBack.onAdHandle(1005, map);
                }
            }

            @Override
            public void onAdClose() {
                //关闭广告
                Log.d(logTag, "Callback --> FullVideoAd close");
                if (callBack != null) {
                    // Close is reported through onAdDismissed rather than through an onAdHandle
                    // code.
                    callBack.onAdDismissed();
                }
            }

            @Override
            public void onVideoComplete() {
                //广告视频播放完成
                Log.d(logTag, "Callback --> FullVideoAd complete");
            }

            @Override
            public void onSkippedVideo() {
                //视频跳过
                Log.d(logTag, "Callback --> FullVideoAd skipped");
            }
        });
        ttFullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                downloading = false;
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(logTag, "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                if (!downloading) {
                    downloading = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(logTag, "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(logTag, "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(logTag, "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(logTag, "onInstalled fileName=" + fileName + ",appName=" + appName);
            }
        });
        // The flag is set only after both listeners are attached, so display never starts on an ad
        // without them. A show requested earlier (mNeedShowAd) runs now, using the activity stored
        // by that showAd2 call.
        mRenderSuccess = true;
        if (mNeedShowAd) {
            showAd2(activity);
        }
    }

    /**
     * Sends event 1002 with the code and message next to adId and adPlat; it serves SDK load
     * errors as well as the local codes c00001 and c00002.
     */
    private void reportError(String errCode, String errorMsg) {
        Log.e(logTag, "error: errorCode = " + errCode + ", errorMsg = " + errorMsg + ", adId = " + adId);
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorCode", errCode);
            map.put("errorMsg", errorMsg);
            callBack.onAdHandle(1002, map);
        }
    }

    /**
     * 展示插屏广告
     */
    @Override
    public void showAd2(Activity activity) {
        // Stored first so that a deferred show started from bindFullScreenVideoAd uses this
        // activity.
        setActivity(activity);
        Log.d(logTag, "showAd: mFullVideoAd=" + fullScreenVideoAd + ", mRenderSuccess=" + mRenderSuccess + ", cacheCanUse=" + cacheCanUse() + ", "
                + activity + ", " + (activity == null ? null : activity.isFinishing()));
        if (mRenderSuccess && fullScreenVideoAd != null) {
            // Win and the actual price are reported only when the load carried a positive bid
            // price.
            if (biddingPrice > 0) {
                //竞胜填充竞胜方信息
                fullScreenVideoAd.win(null);
                //竞价成功后需要回传实际的竞胜价格
                fullScreenVideoAd.setPrice((double) biddingPrice);
            }
            fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            String imageUrl = null;
            String creativeId = null;
            // The creative fields are read after display, and both stay null unless the extra info
            // holds both creative_id and image_url.
            TTFullScreenVideoAd tmpAd = fullScreenVideoAd;
            if (tmpAd != null) {
                Map mediaExtraInfo = tmpAd.getMediaExtraInfo();
                Log.d(logTag, "showAd: mediaExtraInfo = " + mediaExtraInfo);
                if (mediaExtraInfo != null && !mediaExtraInfo.isEmpty()) {
                    if (mediaExtraInfo.containsKey("creative_id") && mediaExtraInfo.containsKey("image_url")) {
                        imageUrl = String.valueOf(mediaExtraInfo.get("image_url"));
                        creativeId = String.valueOf(mediaExtraInfo.get("creative_id"));
                    }
                }
            }
            if (callBack != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("adId", adId);
                map.put("adPlat", rootFactory.getAdPlatId());
                map.put("ad_image_url", imageUrl);
                map.put("ad_creative_id", creativeId);
                callBack.onAdHandle(1004, map);
            }
        }
        // A request made before binding is remembered; once rendering has succeeded the flag is
        // cleared, so a later bind does not replay it.
        mNeedShowAd = !mRenderSuccess;
    }

    /**
     * Maps SDK ad types 0 to 3 to log labels, and any other value gets the default text; the
     * result is used only in the load log.
     */
    private String describeAdType(int type) {
        String desc;
        switch (type) {
            case 0:
                desc = "普通全屏视频，type=" + type;
                break;
            case 1:
                desc = "Playable全屏视频，type=" + type;
                break;
            case 2:
                desc = "纯Playable，type=" + type;
                break;
            case 3:
                desc = "直播流，type=" + type;
                break;
            default:
                desc = "未知类型+type=" + type;
                break;
        }
        return desc;
    }

    @Override
    public void destroy() {
        Log.d(logTag, "destroy: " + adId);
        super.destroy();
        // Detaching the listener stops later show, click or close events from reaching the
        // callback, and nulling the ad makes cacheCanUse false and makes showAd2 skip display.
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(null);
        }
        fullScreenVideoAd = null;
    }

    @Override
    public void sendLossNotification(int winPrice, int winnerAdType, String winnerAdName) {
        super.sendLossNotification(winPrice, winnerAdType, winnerAdName);
        Log.d(logTag, "sendLossNotification: " + fullScreenVideoAd + ", " + winPrice + ", " + winnerAdType + ", " + winnerAdName);
        Double winnerPrice = null;
        // A non-positive winning price is sent as null rather than 0; for example, winPrice 0
        // gives null and 850 gives 850.0. The winner type is sent as a string.
        if (winPrice > 0) {
            winnerPrice = (double) winPrice;
        }
        if (fullScreenVideoAd != null) {
            // Nothing is reported when no ad was loaded or the ad was destroyed.
            fullScreenVideoAd.loss(winnerPrice, String.valueOf(winnerAdType), winnerAdName);
        }
    }

    @Override
    public boolean cacheCanUse() {
        long cacheDiffTime = cacheDiffTime();
        // Usable only while an ad is held and cacheDiffTime is under 3,600,000 ms (one hour); for
        // example, 1,800,000 ms passes and 3,600,000 fails.
        boolean canUse = (fullScreenVideoAd != null && cacheDiffTime < 3600000L);
        Log.d(logTag, "cacheCanUse: cacheDiffTime = " + cacheDiffTime + ", " + fullScreenVideoAd
                + ", " + adId + ", canUse = " + canUse);
        return canUse;
    }
}
