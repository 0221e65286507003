/*
 * Loads a native ad through the AnyThink SDK and shows it as a full-screen splash with a skip
 * countdown, reporting each stage to the splash callback as numeric event codes. applySplashAd
 * takes the placement id from the map and calls loadAd, which sizes the request to the screen and
 * sends it; the load listener only reports success. showAd then takes the NativeAd and renders it
 * into a ToponRandomSplashView if needed, and on render success it re-enters itself to attach the
 * view and start the countdown. Message 1 on the main-thread Handler drives that countdown until
 * dismissal, and destory stops it and releases the ad.
 */
package com.android.app.content.topon;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.topon.view.splash.ToponRandomSplashView;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.galtenor.kxqp.util.CommonData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToponRenderSplashAvd extends SplashAvd {

    private String TAG = "ToponRenderSplash";
    private String splashId = "";
    /**
     * Seconds passed to the view on the next tick. It is reset to 5 on each load and counted down
     * to -1, which the handler treats as expiry.
     */
    private int countDown = 5;
    private ATNative atNative;
    private NativeAd nativeAd;
    private ToponRandomSplashView splashView;
    private ATAdStatusInfo adStatusInfo;
    private ViewGroup container;
    private Map<String, Object> adMap;
    /**
     * Runs on the main looper, so countdown ticks and view updates happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // -1 means the tick that showed 0 has already run. Starting from 5, the ticks show
                // 5, 4, 3, 2, 1, 0 one second apart, and the seventh message, about six seconds
                // after the view is attached, dismisses with reason 2.
                if (countDown == -1) {
                    if (callBack != null) {
                        callBack.onAdDismissed(2);
                    }
                    handler.removeMessages(1);
                } else {
                    tickCountDown();
                }
            }
        }
    };

    /**
     * Turns on the new callback style and pre-rendering, falls back to the application context,
     * and appends the platform id to the log tag when it is positive, e.g. "ToponRenderSplash-3".
     */
    public ToponRenderSplashAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        Log.d(TAG, "ToponRenderSplash: " + ", " + this);
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (context == null) {
            context = rootFactory.getApplictionContext();
        }

        if (rootFactory != null && rootFactory.getAdPlatId() > 0) {
            TAG = TAG + "-" + rootFactory.getAdPlatId();
            Log.d(TAG, "rootFactory.getAdPlatId() = " + rootFactory.getAdPlatId());
        }
    }

    /**
     * A no-op, because the placement comes only from the "adId" entry of the map given to
     * applySplashAd.
     */
    @Override
    public void setPlaceId(int placeId) {
    }

    @Override
    public void applySplashAd(Context activity, AvdSplashCallBack callBack, ViewGroup adContainer) {
        // Delegates with no map, so splashId keeps whatever an earlier call set and is empty on
        // first use.
        applySplashAd(activity, callBack, adContainer, null);
    }

    @Override
    public void applySplashAd(Context activity, AvdSplashCallBack callBack, ViewGroup adContainer, Map<String, Object> adMap) {
        Log.d(TAG, "applySplashAd: adMap=" + adMap + ", " + this);
        setContext(activity);
        setCallBack(callBack);
        // A map without an "adId" entry keeps the previous splashId. The map itself is kept so
        // renderAd5 can pass it to the view.
        if (adMap != null) {
            Object adId = adMap.get("adId");
            if (adId != null) {
                splashId = String.valueOf(adId);
            }
            this.adMap = adMap;
        }
        Log.d(TAG, "applySplashAd: splashId = " + splashId);
        // Event 1000 (request started) is sent before the id is checked, so an empty id produces
        // 1000 followed by 1002.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", splashId);
            params.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1000, params);
        }

        if (TextUtils.isEmpty(splashId)) {
            reportError("applySplashAd: splashId is empty");
            return;
        }
        loadAd();
    }

    private void loadAd() {
        // Each load starts unrendered, so showAd renders again instead of reusing a view from an
        // earlier load. The NativeAd and countdown from an earlier load are not reused either.
        mRenderSuccess = false;
        nativeAd = null;
        countDown = 5;
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        Configuration configuration = context.getResources().getConfiguration();
        int width, height;
        // Portrait keeps the full width and 85% of the height, e.g. 1080x2400 becomes 1080x2040.
        // Landscape keeps the full height and 85% of the width, e.g. 2400x1080 becomes 2040x1080.
        height = (int) (mDisplayMetrics.heightPixels * 0.85);
        if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
            width = (int) (mDisplayMetrics.widthPixels * 0.85);
            height = mDisplayMetrics.heightPixels;
        }else{
            width = mDisplayMetrics.widthPixels;
        }
        // The load listener only records timing and reports. The NativeAd itself is taken later by
        // fetchNativeAd inside showAd.
        atNative = new ATNative(context, splashId, new ATNativeNetworkListener() {

            @Override
            public void onNativeAdLoaded() {
                Log.d(TAG, "onNativeAdLoaded, " + this);
                setLoadSuccessTime();
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", splashId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    // The status snapshot is kept in adStatusInfo, and the price of the top cached
                    // ad is added to event 1001. The cache loop only logs.
                    adStatusInfo = atNative.checkAdStatus();
                    List<ATAdInfo> caches = atNative.checkValidAdCaches();
                    if (caches != null) {
                        for (ATAdInfo cache : caches) {
                            Log.d(TAG, "Cache onNativeAdLoaded: " + cache);
                        }
                    }
                    if (adStatusInfo != null) {
                        ATAdInfo atAdInfo = adStatusInfo.getATTopAdInfo();
                        if (atAdInfo != null) {
                            ToponAdUtils.putAdPrice(TAG, params, atAdInfo);
                        }
                    }
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, params);
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.i(TAG, "onNativeAdLoadFail---------:" + adError.getFullErrorInfo() + ", " + this);
                // Failures are reported as "<code>_<full info>" with event 1002.
                reportError(adError.getCode() + "_" + adError.getFullErrorInfo());
            }
        });
        Map<String, Object> localExtras = new HashMap<>();
        //屏幕尺寸自适应：
        localExtras.put("key_width", width);
        localExtras.put("key_height", height);
        atNative.setLocalExtra(localExtras);
        // The per-source bidding and load callbacks only log, and they are attached only when
        // debug ad logging is on.
        if (CommonData.DEBUG_AD_LOG) {
            atNative.setAdSourceStatusListener(new ATAdSourceStatusListener() {
                @Override
                public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                    Log.i(TAG, "onAdSourceBiddingAttempt: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                    Log.i(TAG, "onAdSourceBiddingFilled: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                    Log.i(TAG, "onAdSourceBiddingFail Info: " + atAdInfo.toString());
                    if (adError != null) {
                        Log.i(TAG, "onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
                    }
                }

                @Override
                public void onAdSourceAttempt(ATAdInfo atAdInfo) {
                    Log.i(TAG, "onAdSourceAttempt: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {
                    Log.i(TAG, "onAdSourceLoadFilled: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {
                    Log.i(TAG, "onAdSourceLoadFail Info: " + atAdInfo.toString());
                    Log.i(TAG, "onAdSourceLoadFail error: " + adError.getFullErrorInfo());
                }
            });
        }
        atNative.makeAdRequest();
    }

    /**
     * Wires revenue, event and dislike listeners onto the fetched NativeAd, builds the splash view
     * and starts rendering; the view's onRenderSuccess finishes what showAd began. It needs showAd
     * to have fetched nativeAd first, otherwise it reports 1002 and stops.
     */
    private void renderAd5() {
        Log.d(TAG, "renderAd: " + atNative + ", " + nativeAd + ", " + this);
        if (atNative == null || nativeAd == null) {
            reportError("ads is null");
            return;
        }
        nativeAd.setAdRevenueListener(this::logAdRevenue);
        nativeAd.setNativeEventListener(new ATNativeEventExListener() {

            @Override
            public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean isSuccess) {
                Log.i(TAG, "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + isSuccess + ", " + this);

            }

            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                Log.i(TAG, "native ad onAdImpressed:" + atAdInfo.toString() + ", " + this);
                // Like the other reports, this is sent only when the callback is an
                // AvdSplashCallBackImp.
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", splashId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    ToponAdUtils.putAdPrice(TAG, params, atAdInfo);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, params);
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                Log.i(TAG, "native ad onAdClicked:" + atAdInfo.toString() + ", " + this);

                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", splashId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    ToponAdUtils.putAdPrice(TAG, params, atAdInfo);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, params);
                }
            }


            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                Log.i(TAG, "native ad onAdVideoStart, " + this);
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                Log.i(TAG, "native ad onAdVideoEnd, " + this);
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {
                Log.i(TAG, "native ad onAdVideoProgress:" + progress + ", " + this);
            }


        });

        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                Log.i(TAG, "native ad onAdCloseButtonClick, " + this);
                if (callBack != null) {
                    // The close button on the ad and the view's skip both dismiss with reason 1
                    // and tear everything down.
                    callBack.onAdDismissed(1);
                }
                destory();
            }

        });

        splashView = ToponAdUtils.createRandomSplashView(context, new RenderViewCallback() {

            @Override
            public void onRenderSuccess() {
                Log.d(TAG, "onRenderSuccess: " + mNeedShowAd + ", " + this);
                mRenderSuccess = true;
                // mNeedShowAd is true only when showAd ran before rendering finished, so showAd is
                // entered again. That second call sees mRenderSuccess, attaches the view and sets
                // mNeedShowAd to false, so it does not loop.
                if (mNeedShowAd) {
                    showAd(container);
                }
            }

            @Override
            public void onAdClick(boolean isHotArea) {
                Log.d(TAG, "onAdClick: isHotArea: " + isHotArea + ", " + this);
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "onClick: mTvSkip, " + this);
                if (callBack != null) {
                    callBack.onAdDismissed(1);
                }
                destory();
            }

            @Override
            public void onAdError(String rs) {
                reportError(rs);
            }
        });
        // Without ad material the view is left unrendered, and this path attaches nothing to the
        // container.
        if (nativeAd.getAdMaterial() == null) {
            return;
        }
        // The platform id is added to the stored map before the map goes to the view.
        adMap.put("adPlat", rootFactory.getAdPlatId());
        splashView.renderAd(nativeAd, adMap);
    }

    private void logAdRevenue(ATAdInfo atAdInfo) {
        Log.i(TAG, "onAdRevenuePaid: " + atAdInfo.toString() + ", " + this);
    }

    /**
     * Shows the current value and then decrements it. The next tick is scheduled one second later
     * only when the view returns true, so a false return stops the countdown without a dismissal.
     * removeMessages keeps at most one tick pending.
     */
    private void tickCountDown() {
        if (splashView.setCountDown(countDown--)) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void showAd(ViewGroup container) {
        // fetchNativeAd runs after the base call, so a NativeAd is taken only at show time.
        super.showAd(container);
        fetchNativeAd();
        Log.d(TAG, "showAd: " + container + ", " + context + ", " + mRenderSuccess + ", "
                + adStatusInfo + ", " + atNative + ", " + splashView + ", " + nativeAd + ", " + this);
        // With no ad available it reports 1002, dismisses with reason 1 and destroys, so the
        // caller is not left waiting.
        if (nativeAd == null) {
            reportError("showAd: mNativeAd is null");
            if (callBack != null) {
                callBack.onAdDismissed(1);
            }
            destory();
            return;
        }
        this.container = container;
        // Records whether the render callback must re-enter showAd once rendering completes.
        mNeedShowAd = !mRenderSuccess;
        if (!mRenderSuccess) {
            renderAd5();
        } else if (mRenderSuccess && atNative != null && splashView != null) {
            // Clears the container so only the splash view shows, then starts the countdown. Event
            // 1004 carries the price and the container view.
            container.removeAllViews();
            container.addView(splashView);
            tickCountDown();
            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                ATAdInfo info = nativeAd == null ? null : nativeAd.getAdInfo();
                Map<String, Object> params = new HashMap<>();
                params.put("adId", splashId);
                params.put("adPlat", rootFactory.getAdPlatId());
                if (info != null) {
                    ToponAdUtils.putAdPrice(TAG, params, info);
                }
                params.put("adView", container);
                ((AvdSplashCallBackImp) callBack).onAdHandle(1004, params);
            }
        }
    }

    private void reportError(String msg) {
        // Sends event 1002 with the message. Nothing is sent when the callback is not an
        // AvdSplashCallBackImp.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", splashId);
            params.put("adPlat", rootFactory.getAdPlatId());
            params.put("errorMsg", msg);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, params);
            Log.d(TAG, "onErrorWithFailed: set callback null , " + this);
        }
    }

    @Override
    public void destory() {
        super.destory();
        Log.d(TAG, "destory: " + ", " + this);
        // Removing every message first stops a queued tick from dismissing again after teardown.
        handler.removeCallbacksAndMessages(null);
        destroyAd();
        if (splashView instanceof ToponRandomSplashView) {
            splashView.unregisterShake();
        }
        // Detaches the load, source-status and multiple-load listeners so the SDK stops calling
        // into this object.
        if (atNative != null) {
            atNative.setAdListener(null);
            atNative.setAdSourceStatusListener(null);
            atNative.setAdMultipleLoadedListener(null);
        }
    }


    private void destroyAd() {
        Log.d(TAG, "destroyAd: " + nativeAd + ", " + this);
        if (nativeAd != null) {
            nativeAd.destory();
        }
    }

    @Override
    public void sendLossNotification(int price, int reason, String adnId) {
        // Only logs; no loss notice is passed to the SDK.
        Log.d(TAG, "sendLossNotification: price = " + price + ", reason = " + reason
                + ", adnId = " + adnId + ", vivoSplashAd = " + atNative);
    }

    @Override
    public boolean cacheCanUse() {
        // diff is only logged. Whether the cache can be used depends solely on the SDK reporting a
        // ready ad.
        long diff = cacheDiffTime();
        boolean isReady = atNative != null && atNative.checkAdStatus().isReady();
        Log.d(TAG, "cacheCanUse: " + diff + ", " + atNative + ", "
                + splashId + ", isReady = " + isReady + ", " + this);
        return isReady;
    }

    @Override
    public int getAdPrice() {
        // Returns the eCPM in RMB cents, rounded, e.g. 123.6 becomes 124. Returns -1 when no ad
        // has been fetched yet.
        ATAdInfo info = nativeAd == null ? null : nativeAd.getAdInfo();
        if (info != null) {
            double ecpm = info.getEcpm(ATAdConst.CURRENCY.RMB_CENT);
            int price = (int) Math.round(ecpm);
            Log.d(TAG, "getAdPrice: " + price + ", " + ecpm);
            return price;
        }
        return -1;
    }

    private void fetchNativeAd() {
        // Fetches at most once per load, so repeated showAd calls reuse the same NativeAd.
        if (atNative != null && nativeAd == null) {
            nativeAd = atNative.getNativeAd();
        }
        Log.d(TAG, "getNativeAd: " + nativeAd + ", " + splashId + ", " + this);
    }
}
