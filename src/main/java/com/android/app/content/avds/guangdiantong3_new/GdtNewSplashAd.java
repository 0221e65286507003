/*
 * Loads one native ad from the platform SDK for use as a splash ad, draws it in a custom splash
 * view and reports each stage to the callback as numeric event codes carrying the ad id and
 * platform id. applySplashAd reads options from the ext map, resolves the ad id from the place id
 * when none is given, and starts the request; the load listener keeps the first ad and reports its
 * eCPM. showAd renders on its first call, and when rendering has not finished it records that a
 * show is pending so the render callback calls showAd again with the saved container. A completed
 * show sends the win notice, attaches the view, starts the one-second countdown and reports the
 * show, while click, exposure and post-layout events follow from the SDK and the view. destory
 * stops the countdown and releases the ad data and the shake registration.
 */
package com.android.app.content.avds.guangdiantong3_new;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.guangdiantong3_new.convert.NativeAdConverter;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderViewFactory;
import com.android.app.content.avds.guangdiantong3_new.view.splash.GdtVBSplashRenderView;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.splalsh.BaseBitmapSplashRenderView;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdtNewSplashAd extends SplashAvd {
    protected String logTag = "GdtnewRenderSplash3";
    /**
     * Container handed to applySplashAd; showAd falls back to it when given null, and it is sent
     * as "adView" in event data.
     */
    private ViewGroup adContainer;
    private int placeId;
    /**
     * Stays null until set from the ext "adId" or resolved from placeId; a value from an earlier
     * call is kept and reused if a later ext has no "adId".
     */
    private String adId = null;
    /**
     * From ext "shake_range"; a shake trigger is registered only when it holds at least three
     * entries.
     */
    private int[] shakeRange;
    private boolean onlyShake;
    private AdShakeManager shakeManager;
    /**
     * Price of the loaded ad; zero or less means no price is reported on load and no win notice is
     * sent on show.
     */
    private int ecpm;
    /**
     * Splash view built by renderAd3; the countdown, layout type and shake unregistering all go
     * through it, and refreshCountDown needs it to be non-null.
     */
    private BaseRenderView renderView;
    private boolean hotClickEnabled;
    private boolean showShakeEnabled;
    /**
     * Seconds shown on the skip control; reset to 5 by loadAd and decremented after each display.
     */
    private int countDown;
    /**
     * First ad of the loaded list; used for rendering, win and loss notices and the cache check,
     * and released in destory.
     */
    private NativeUnifiedADData nativeAdData;
    /**
     * Container of the latest showAd call, kept so onRenderSuccess can finish a show requested
     * before rendering completed.
     */
    private ViewGroup showContainer;
    // Message 1 ticks the skip countdown once per second; at -1 the splash is dismissed
    private final Handler countDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Trace from 5: showAd displays 5, then each tick displays 4, 3, 2, 1, 0, leaving
                // -1, so the sixth tick dismisses with code 2, about six seconds after the show;
                // the close button uses code 1 instead.
                if (countDown == -1) {
                    if (callBack != null) {
                        callBack.onAdDismissed(2);
                    }
                    countDownHandler.removeMessages(1);
                } else {
                    refreshCountDown();
                }
            }
        }
    };

    public GdtNewSplashAd(AvdsFactory factory) {
        super(factory);
        isSupportNewCallBack = true;
        supportPreRender = true;
    }

    /**
     * Failure is sent as event 1002 only when the callback is an AvdSplashCallBackImp; other
     * callback types get just the log line. Local checks pass -1, unsupported content 1001, and
     * SDK failures their own codes.
     */
    public void reportError(String e, int errCode) {
        Log.d(logTag, "onErrorWithFailed: " + e + ", " + adId);
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> data = new HashMap<>();
            data.put("adId", adId);
            data.put("adPlat", rootFactory.getAdPlatId());
            data.put("errorMsg", e);
            data.put("errorCode", errCode);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, data);
        }
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack splashCallBack, ViewGroup adContainer) {
        // With no ext map every option keeps its current value and the ad id comes from the place
        // id fallback.
        this.applySplashAd(context, splashCallBack, adContainer, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack splashCallBack, ViewGroup adContainer, Map<String, Object> ext) {
        super.applySplashAd(context, splashCallBack, adContainer, ext);
        Log.v(logTag, "apply GdtnewSplashAd " + placeId + ", " + (rootFactory != null ? rootFactory.getAdPlatId() : "") + ", map = " + ext);
        setContext(context);
        setCallBack(splashCallBack);
        // Values are cast straight to int, int[] or Integer, so an entry of another type throws
        // ClassCastException here.
        if (ext != null) {
            Object adIdObj = ext.get("adId");
            Object hot = ext.get("hot");
            Object showShakeObj = ext.get("show_shake");
            Object range = ext.get("shake_range");
            if (adIdObj != null) {
                adId = String.valueOf(adIdObj);
            }
            if (hot != null) {
                hotClickEnabled = (int) hot == 1;
            }
            if (showShakeObj != null) {
                showShakeEnabled = (int) showShakeObj == 1;
            }
            if (range != null) {
                shakeRange = (int[]) range;
            }
            Object o = ext.get("only_shake");
            if (o != null) {
                onlyShake = ((int) o == 1);
            }
            // Fetched only when ext is present, so a call without ext registers no shake trigger
            // in renderAd3.
            shakeManager = AdShakeManager.getInstance(context);
            // 设置竞价成功率
            Object oWinRatio = ext.get("win_ratio");
            if (oWinRatio != null) {
                // Percentage that showAd applies to the eCPM when it sends the win notice.
                winRatio = (Integer) oWinRatio;
            }
        }
        // Place 5 uses the "app" slot and 6 the "shortcut" slot; any other value, including the
        // default 0 when setPlaceId was never called, uses "main".
        if (TextUtils.isEmpty(adId)) {
            switch (placeId) {
                case 5 -> this.adId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "app", "YOUR_GDT_APP_SPLASH_ID");
                case 6 -> this.adId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "shortcut", "YOUR_GDT_SHORTCUT_SPLASH_ID");
                default -> this.adId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "main", "YOUR_GDT_MAIN_SPLASH_ID");
            }
        }

        Log.d(logTag, "gdtSplashId = " + adId + ", " + Arrays.toString(shakeRange) + ", " + onlyShake + ", " + hotClickEnabled);
        this.adContainer = adContainer;

        // Event 1000 marks the start of a request, sent before loadAd runs.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> data = new HashMap<>();
            data.put("adId", adId);
            data.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1000, data);
        }

        loadAd();
    }

    private void loadAd() {
        // Resetting here lets a reused instance restart its countdown and render state for the new
        // ad.
        countDown = 5;
        mRenderSuccess = false;
        mNeedShowAd = false;
        try {
            Log.v(logTag, "toServer:" + context + ", " + adId);
            // A true result from checkContext, or a missing id, ends the request with error code
            // -1 and no SDK call.
            if (GdtManager.checkContext(context) || TextUtils.isEmpty(adId)) {
                reportError("context is null or gdtRenderSplashId is empty " + (context == null), -1);
                return;
            }
            if (callBack != null && context != null) {
                // Asks for one ad; the result arrives later through the listener from
                // createAdListener.
                NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, adId, createAdListener());
                Log.d(logTag, "loadData");
                nativeUnifiedAD.loadData(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(logTag, "toServer: has exception = " + e.getMessage());
        }
    }

    private NativeADUnifiedListener createAdListener() {
        return new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError adError) {
                reportError(adError.getErrorMsg(), adError.getErrorCode());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                Log.d(logTag, "onADLoaded: " + adId);
                if (list == null || list.size() == 0) {
                    reportError("list is null or empty", -1);
                    return;
                }
                // Only the first ad of the list is kept; any others are ignored.
                nativeAdData = list.get(0);
                RenderBean renderBean = NativeAdConverter.toRenderBean(nativeAdData);
                // An ad without an image cannot fill the splash view, so it is rejected with code
                // 1001 before any success event.
                if (TextUtils.isEmpty(renderBean.getImageUrl())) {
                    reportError("image url is empty", 1001);
                    return;
                }
                // Ads whose pattern type is 2 are refused with the same code 1001.
                if (nativeAdData.getAdPatternType() == 2) {
                    reportError("not support rend type", 1001);
                    return;
                }

                setLoadSuccessTime();
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("adId", adId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    data.put("adView", adContainer);
                    // ecpm is read only inside this callback-type branch, so with any other
                    // callback it keeps its earlier value and may stay 0.
                    ecpm = nativeAdData.getECPM();
                    Log.d(logTag, "onADLoaded: ecpm = " + ecpm + ", " + adId);
                    if (ecpm > 0) {
                        data.put("price", ecpm);
                    }
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, data);
                }
            }
        };
    }

    /**
     * Builds the view for the ad, binds it to the SDK and installs the render and event listeners;
     * showAd calls it until rendering succeeds.
     */
    private void renderAd3(NativeUnifiedADData data) {
        RenderBean renderBean = NativeAdConverter.toRenderBean(data);
        Log.e(logTag, "renderAd:" + renderBean + ", " + adId);
        BaseRenderView createView = GdtRenderViewFactory.createSplashView(context, renderBean);
        // Binding needs the root view of a GdtRenderHost, so any other view type ends here and
        // renderView keeps its previous value.
        if (!(createView instanceof GdtRenderHost)) {
            reportError("not support rend type", 1001);
            return;
        }
        GdtRenderHost renderHost = (GdtRenderHost) createView;
        renderView = createView;
        createView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onRenderSuccess() {
                Log.d(logTag, "onRenderSuccess: " + mNeedShowAd + ", " + adId);
                mRenderSuccess = true;
                if (mNeedShowAd) {
                    showAd(showContainer);
                }
            }

            @Override
            public void onAdClick(boolean isShaking) {
            }

            @Override
            public void onAdClose() {
                Log.d(logTag, "onClick: mTvSkip, " + adId);
                countDownHandler.removeMessages(1);
                if (callBack != null) {
                    callBack.onAdDismissed(1);
                }
                destory();
            }

            @Override
            public void onAdError(String msg) {
                reportError(msg, -1);
            }
        });
        createView.render(renderBean);
        // Download details are passed to the view only when the SDK supplies them.
        NativeUnifiedADAppMiitInfo appMiitInfo = data.getAppMiitInfo();
        if (appMiitInfo != null) {
            PrivacyInfo info = new PrivacyInfo();
            info.setAppName(appMiitInfo.getAppName());
            info.setVersion(appMiitInfo.getVersionName());
            info.setPrivacy(appMiitInfo.getPrivacyAgreement());
            info.setDeveloper(appMiitInfo.getAuthorName());
            info.setPermission(appMiitInfo.getPermissionsUrl());
            info.setFunction(appMiitInfo.getDescriptionUrl());
            createView.renderPrivacyInfo(info);
        }
        List<View> clickableViews = new ArrayList<>();
        View renderView = createView.getRenderView();
        // With hot click enabled on a bitmap splash view, only its hot area is clickable;
        // otherwise the whole render view is.
        if (hotClickEnabled && (createView instanceof BaseBitmapSplashRenderView)) {
            renderView = ((BaseBitmapSplashRenderView) createView).getHotClickView();
        }
        Log.d(logTag, "renderAd: clickView=" + renderView + ", " + adId);
        // The field renderView is the shake key and destory unregisters with the same object,
        // while the local clickable view receives the simulated click.
        boolean hasShakeRange = shakeRange != null && shakeRange.length >= 3;
        if (shakeManager != null && renderView != null && hasShakeRange) {
            shakeManager.register(shakeRange, this.renderView, renderView::performClick);
        }
        clickableViews.add(renderView);
        // If this check fails the ad is never bound, so the SDK reports no exposure or click for
        // it.
        if (GdtManager.checkContext(context)) {
            reportError("renderAd context is null " + (context == null), -1);
            return;
        }
        data.bindAdToView(context, renderHost.getGdtRootView(), null, clickableViews);
        data.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                // Exposure is reported as event 1006.
                Log.d(logTag, "onADExposed: 曝光 , " + adId);
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("adId", adId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    data.put("adView", adContainer);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, data);
                }
            }

            @Override
            public void onADClicked() {
                // Clicks are reported as event 1005 together with the layout code.
                Log.d(logTag, "onADClicked: 点击 , " + adId);
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("adId", adId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    data.put("layout", getLayoutType());
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, data);
                }
            }

            @Override
            public void onADError(AdError adError) {
                Log.d(logTag, "onADError: adError " + adError.getErrorMsg() + ": " + adError.getErrorCode());
                reportError("render error:" + adError.getErrorMsg(), adError.getErrorCode());
            }

            @Override
            public void onADStatusChanged() {
                Log.d(logTag, "onADStatusChanged: 广告状态变化");
            }
        });
    }

    /**
     * Shows the current value, then decrements; the next tick is queued only while the view
     * returns true, so a false return stops the countdown with no dismissal.
     */
    private void refreshCountDown() {
        boolean isStart = renderView.setCountDown(countDown--);
        if (isStart) {
            countDownHandler.removeMessages(1);
            countDownHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        // Rendering happens at most until it succeeds; later calls skip straight to attaching the
        // view.
        if (!mRenderSuccess) {
            renderAd3(nativeAdData);
        }
        super.showAd(adContainer);
        // If render is still pending, this flag makes onRenderSuccess call showAd again, and this
        // call adds nothing to the container.
        mNeedShowAd = !mRenderSuccess;
        if (adContainer == null) {
            adContainer = this.adContainer;
        }
        this.showContainer = adContainer;
        Log.d(logTag, "showAd " + renderView + ", " + adContainer + ", " + mRenderSuccess);
        if (renderView != null && adContainer != null) {
            if (mRenderSuccess) {
                // Example: ecpm 1234 and winRatio 85 give 1234 * 85 / 100F = 1048.9, rounded to
                // 1049; a winRatio of 0 or less sends the full 1234.
                if (nativeAdData != null && ecpm > 0) {
                    Map<String, Object> biddingInfo = new HashMap<>();
                    int expectPrice = ecpm;
                    if (winRatio > 0) {
                        expectPrice = Math.round(expectPrice * winRatio / 100F);
                    }
                    Log.d(logTag, "biddingSuccess: sendWinNotification: real " + ecpm + ", " + expectPrice + ", " + adId);
                    biddingInfo.put("expectCostPrice", expectPrice);
                    nativeAdData.sendWinNotification(biddingInfo);
                }
                adContainer.removeAllViews();
                // A view may have only one parent, and addView on an attached view throws
                // IllegalStateException, so it is detached from any earlier container first.
                ViewGroup viewParent = (ViewGroup) renderView.getParent();
                if (viewParent != null && viewParent.getChildCount() > 0) {
                    viewParent.removeView(renderView);
                }
                if (renderView instanceof BaseBitmapSplashRenderView) {
                    // The shake hint shows when show_shake is set or a usable shake range exists,
                    // even if show_shake is off.
                    boolean hasShakeRange = shakeRange != null && shakeRange.length >= 3;
                    Log.d(logTag, "showAd: mShowHot=" + hotClickEnabled + ("，" + showShakeEnabled));
                    ((BaseBitmapSplashRenderView) renderView).showHotShake(hotClickEnabled, showShakeEnabled || hasShakeRange);
                }
                // Posted before the view is added, so event 1008 runs on a later main-thread pass
                // once the view is in the container.
                renderView.post(this::notifyAdView);
                adContainer.addView(renderView);
                // First countdown display uses 5 and schedules the ticks handled by
                // countDownHandler.
                refreshCountDown();
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("adId", adId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    data.put("adView", adContainer);
                    data.put("layout", getLayoutType());
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1004, data);
                }
            }
        }
    }

    /**
     * Sends event 1008 with the container and layout code, only for an AvdSplashCallBackImp
     * callback.
     */
    private void notifyAdView() {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> data = new HashMap<>();
            data.put("adId", adId);
            data.put("adPlat", rootFactory.getAdPlatId());
            data.put("adView", adContainer);
            data.put("layout", getLayoutType());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1008, data);
        }
    }

    @Override
    public void setPlaceId(int id) {
        this.placeId = id;
    }

    @Override
    public void destory() {
        super.destory();
        Log.v(logTag, " destory called " + callBack + ", ecpm = " + ecpm + ", " + adId);
        // Clearing every handler message keeps a pending tick from dismissing the ad after it is
        // destroyed.
        countDownHandler.removeCallbacksAndMessages(null);
        if (nativeAdData != null) {
            nativeAdData.destroy();
        }
        if (shakeManager != null) {
            // Unregisters with the same view object used as the key in renderAd3.
            shakeManager.unRegister(renderView);
        }
    }

    @Override
    public void sendLossNotification(int winPrice, int reason, String adid) {
        Log.d(logTag, "sendLossNotification: " + winPrice + ",  " + reason + ", " + adid + ", " + adId + ", " + ecpm);
        GdtManager.sendLossNotification(nativeAdData, winPrice, reason, adid);
    }

    // Maps the rendered splash layout to the layout code reported with events
    public int getLayoutType() {
        // Returns 0 when no view has been rendered or the layout name matches none of the cases.
        if (renderView instanceof RandomBitmapSplashRenderView) {
            switch (((RandomBitmapSplashRenderView) renderView).splashLayout) {
                case "layout_gdt_render_splash_3" -> {
                    return 1;
                }
                case "layout_gdt_render_splash_2" -> {
                    return 3;
                }
                case "layout_gdt_render_splash" -> {
                    return 2;
                }
            }
        }
        if (renderView instanceof GdtVBSplashRenderView) {
            return 4;
        }
        return 0;
    }

    @Override
    public boolean cacheCanUse() {
        long oldTime = cacheDiffTime();
        boolean valid = nativeAdData != null && nativeAdData.isValid();
        Log.d(logTag, "cacheCanUse: " + oldTime + ", " + nativeAdData + ", " + adId + ", " + valid);
        return valid;
    }
}
