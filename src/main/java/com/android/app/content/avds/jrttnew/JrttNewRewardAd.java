/*
 * Requests one portrait rewarded video from the openadsdk library and reports each stage to the
 * caller's AvdRewardCallBack as an event code, with a map holding the ad id and platform id. Both
 * applyReward overloads store the context and callback, then call loadAd. If the SDK manager is
 * not ready yet, loadAd hands message 0x3 to the main-thread handler, which retries every 200 ms
 * and fails with "init failed" if initialization did not succeed. The pendingShow flag joins
 * loading and showing: if it is set before the load finishes, onRewardVideoAdLoad calls showReward
 * itself, and if showReward runs before the load, it sets the flag instead. The close event
 * reports success only if the SDK verified the reward first.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdRewardCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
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

public class JrttNewRewardAd extends RewardAvd {
    private static final String TAG = "JrttNewRewardAd";

    /**
     * Created again on every loadAd from the current context, and used only to issue the load
     * request.
     */
    private TTAdNative adNative;

    /**
     * Set by the load listener once the SDK returns an ad; showReward treats null as not loaded
     * yet.
     */
    private TTRewardVideoAd rewardVideoAd;

    //激励视频广告id
    private String rewardId;
    //广告位id
    private String positionId;

    //是否等待展示
    private boolean pendingShow;
    /**
     * Main-looper handler that polls for SDK readiness and acts only on message 0x3. It re-queues
     * itself every 200 ms while the manager is null. Once the manager exists, it loads if
     * initialization succeeded, or reports "init failed" with code -1 through callback.onError.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 0x3) return;
            //等待SDK初始化
            TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
            if (ttAdManager == null) {
                // Removing pending 0x3 messages before scheduling keeps only one poll from this
                // path in the queue, even when loadAd has already scheduled one.
                removeMessages(0x3);
                sendEmptyMessageDelayed(0x3, 200);
                return;
            }
            boolean initSuccess = TTAdSdk.isInitSuccess();
            Log.d(TAG, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
            if (initSuccess) {
                JrttNewRewardAd.this.loadAd();
            } else {
                JrttNewRewardAd.this.callback.onError("init failed", -1);
            }
        }
    };

    private Avds_TongjiData tongjiData = new Avds_TongjiData(8, 31);

    public JrttNewRewardAd(AvdsFactory factory) {
        super(factory);
        Log.d(TAG, "JrttNewRewardAd: ");
    }

    /**
     * Entry for callers that want the ad shown as soon as it loads: it takes the position id from
     * params, sets pendingShow, and delegates with null extras so the flag is not cleared.
     */
    @Override
    public void applyReward(Activity activity, Prams params, AvdRewardCallBack callBack) {
        Log.d(TAG, "applyReward: ");
        positionId = params.getPositionId();
        pendingShow = true;
        applyReward(activity, callBack, null);
    }

    /**
     * Stores the activity and callback used by later events and by the Activity cast in
     * showRewardVideo. An extras "pos" entry overrides positionId and clears pendingShow, so the
     * ad only loads and waits for showReward. Null extras, or extras without "pos", leave both
     * fields unchanged.
     */
    @Override
    public void applyReward(Activity context, AvdRewardCallBack callBack, Map<String, Object> extras) {
        Log.d(TAG, "applyReward: ");
        this.setContext(context);
        this.setCallback(callBack);
        if (extras != null) {
            Object id = extras.get("pos");
            if (id != null) {
                positionId = String.valueOf(id);
                pendingShow = false;
            }
        }
        loadAd();
    }

    /**
     * Builds the request and starts it. If the SDK manager is missing, it hands off to
     * messageHandler's 200 ms polling and returns, and the handler calls back here once the
     * manager is ready. Event 1000 is sent only when a request is really issued, not on each
     * retry.
     */
    private void loadAd() {
        TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
        if (ttAdManager == null) {
            messageHandler.removeMessages(0x3);
            messageHandler.sendEmptyMessageDelayed(0x3, 200);
            return;
        }
        adNative = ttAdManager.createAdNative(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The code id depends on the current positionId, so a position set through either
        // applyReward overload selects which id is requested.
        rewardId = AvdIdManager.getRewardId(context, 31, positionId);
        // The requested image size is 16:9 portrait, derived from the screen width: a
        // 1080-pixel-wide screen gives (int)(1080 × 1.7777778) = 1920. The real screen height is
        // only logged.
        int height = (int) (metrics.widthPixels * 1.7777778F);
        Log.d(TAG, "applyReward: rewardId = " + rewardId + ", " + metrics.widthPixels + ", " + metrics.heightPixels + ", " + height);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rewardId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(metrics.widthPixels, height)
                .setUserID("")//用户id
                .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向：竖屏
                .build();
        notifyCallback(1000);
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError: message = " + message + " code = " + code);
                // Load failures are forwarded as event 1002 carrying the SDK's code and message.
                notifyError(message, code);
            }

            //视频广告的素材加载完毕
            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "onRewardVideoCached: ");
            }

            @Override
            //视频广告的素材加载完毕
            public void onRewardVideoCached(TTRewardVideoAd rewardVideoAd) {
                Log.d(TAG, "onRewardVideoCached: " + rewardVideoAd);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d(TAG, "请求成功 onRewardVideoAdLoad: " + ad);
                // Event 1001 fires before rewardVideoAd is assigned. A showReward call made inside
                // that callback therefore finds the previous value (null on the first load) and
                // only sets pendingShow, which the check at the end of this method then honours.
                notifyCallback(1001);
                JrttNewRewardAd.this.rewardVideoAd = ad;
                JrttNewRewardAd.this.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    // Per-ad flag filled in by onRewardVerify. It starts false, so closing before
                    // any verification reports error -2.
                    private boolean rewardVerify;

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "onAdShow: ");
                        notifyCallback(1004);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "onAdClick: 点击");
                        notifyCallback(1005);
                    }

                    // The close outcome depends on the last onRewardVerify value: verified sends
                    // 1007, anything else sends error -2.
                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "onAdClose: " + rewardVerify);
                        if (JrttNewRewardAd.this.callback == null) return;
                        if (rewardVerify) {
                            notifyCallback(1007);
                        } else {
                            notifyError("onAdClose not rewardVerify", -2);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "onVideoComplete: 获得奖励" + rewardVerify);
                        notifyCallback(1008);
                    }

                    @Override
                    public void onVideoError() {
                        Log.d(TAG, "onVideoError: ");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        Log.d(TAG, "onRewardVerify: rewardVerify = " + rewardVerify +
                                " rewardAmount = " + rewardAmount + " rewardName = " + rewardName +
                                ", errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                        // The latest verification result wins, so a later false turns the close
                        // into an error.
                        this.rewardVerify = rewardVerify;
                        notifyCallback(1006);
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        Log.d(TAG, "onRewardArrived: " + isRewardValid + ", " + rewardType + ", " + extraInfo);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "onSkippedVideo: ");
                    }
                });
                JrttNewRewardAd.this.rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        Log.d(TAG, "onIdle: ");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadActive: ");
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadPaused: ");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadFailed: ");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadFinished: ");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d(TAG, "onInstalled: ");
                    }
                });
                // Shows at once if the caller used the Prams overload or called showReward before
                // the load completed.
                if (pendingShow) {
                    showReward();
                }
            }
        });
    }

    /**
     * Posts to the main looper only when an ad is loaded. Otherwise it records the request, so the
     * next successful load shows the ad.
     */
    @Override
    public void showReward() {
        Log.d(TAG, "showReward: mRewardVideoAd=" + rewardVideoAd);
        if (rewardVideoAd != null) {
            messageHandler.post(() -> showRewardVideo());
        } else {
            pendingShow = true;
        }
    }

    /**
     * Requires context to be an Activity, which holds when it was set by applyReward, since both
     * overloads take an Activity. It runs on the main looper because showReward posts it there.
     */
    private void showRewardVideo() {
        //展示激励视频广告
        Activity activity = (Activity) context;
        rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
    }

    /**
     * Sends an event only when callback is an AvdRewardCallBack; instanceof is false for null, so
     * with no callback the event is dropped. Each map carries the current rewardId and the
     * factory's platform id.
     */
    private void notifyCallback(int avdInfo) {
        if (callback instanceof AvdRewardCallBack) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("adId", rewardId);
            map.put("adPlat", rootFactory.getAdPlatId());
            ((AvdRewardCallBack) callback).onAdHandle(avdInfo, map);
        }
    }

    /**
     * Uses the same guard and map as notifyCallback, adds errorCode and errorMsg, and always sends
     * event 1002.
     */
    private void notifyError(String message, int code) {
        if (callback instanceof AvdRewardCallBack) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("adId", rewardId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorCode", code);
            map.put("errorMsg", message);
            ((AvdRewardCallBack) callback).onAdHandle(1002, map);
        }
    }
}
