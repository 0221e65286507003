/*
 * Loads one native feed ad through the ad SDK, renders it into a splash view, and reports each
 * stage to the splash callback through onAdHandle. applySplashAd reads the props, then loadAd
 * requests the ad; while the SDK's ad manager is still missing, it retries every 200 ms through
 * the main-thread handler. A successful load only stores the ad and its bid price. showAd then
 * builds and renders the view, and once rendering has succeeded it attaches the view, starts the
 * countdown and reports the show. The loaded ad, the render state and the countdown are shared
 * fields, so loadAd must come before showAd, and destory clears the handler, the ad and the shake
 * registration.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.jrttnew.util.FeedUtils;
import com.android.app.content.avds.jrttnew.view.RenderViewFactory;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.avds.view.splalsh.BaseBitmapSplashRenderView;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.android.app.content.avds.view.splalsh.VBSplashRenderView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JrttNewRenderSplashAd extends SplashAvd {
    /**
     * Ad slot code read from the "adId" prop; while it is empty, applySplashAd fails with code -1
     * and never loads.
     */
    private String adId = null;
    /**
     * Set from the "hot" prop, where 1 means true. When set, the hot click view of a bitmap splash
     * view becomes the click target instead of the whole render view, and the flag is also passed
     * to showHotShake.
     */
    private boolean hotSplash;
    /**
     * Set from the "show_shake" prop; it only feeds showHotShake, ORed with whether a usable shake
     * range was given.
     */
    private boolean showShake;

    /**
     * First ad of the last successful load; destory destroys it and sets it to null, and
     * cacheCanUse requires it to be present.
     */
    private TTFeedAd feedAd;

    /**
     * Bid price taken from the ad's media extra info, 0 when absent; a positive value is added to
     * the load report and is set as the winning price in showAd.
     */
    private int biddingPrice;

    private RenderBean renderBean;
    /**
     * Render view stored by setupRenderView; the countdown, the shake registration, destory and
     * getLayoutType all read this field.
     */
    private BaseRenderView renderView;

    protected String logTag = "JrttNewRenderSplash";

    private ViewGroup adContainer;
    /**
     * Container that showAd actually uses, kept so onRenderSuccess can call showAd with it when
     * rendering finishes after showAd has returned.
     */
    private ViewGroup renderContainer;

    /**
     * Only logged, by applySplashAd.
     */
    private int placeId;

    /**
     * Bound to the main looper, so both the countdown ticks and the SDK-init retry run on the UI
     * thread, where the render view is touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNT_DOWN -> {
                    // countDownSeconds reaches -1 only after tickCountDown has shown 0. The tick
                    // one second later therefore dismisses with reason 2 instead of showing a
                    // value.
                    if (countDownSeconds == -1) {
                        if (callBack != null) {
                            callBack.onAdDismissed(2);
                        }
                        handler.removeMessages(MSG_COUNT_DOWN);
                        return;
                    }
                    tickCountDown();
                }
                // SDK still initializing: retry until the ad manager is available
                case 3 -> {
                    TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
                    Log.d(logTag, "handleMessage: ttAdManager=" + ttAdManager);
                    // Removing pending 3 messages before posting keeps at most one retry queued.
                    // Once the manager exists, a failed SDK init ends the attempt with code 1001
                    // rather than retrying again.
                    if (ttAdManager == null) {
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 200);
                    } else {
                        boolean initSuccess = TTAdSdk.isInitSuccess();
                        Log.d(logTag, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
                        if (initSuccess) {
                            loadAd();
                        } else {
                            onAdFailed("init failed", 1001);
                        }
                    }
                }
            }
        }
    };

    private final static int MSG_COUNT_DOWN = 1;

    /**
     * Seconds still to show: loadAd sets it to 5, and each tick decrements it down to -1.
     */
    private int countDownSeconds;
    //骰子的位置
    private int[] mShakeRange;
    //摇骰子管理类
    private AdShakeManager mAdShakeManager;

    /**
     * Marks this ad as using the new callback and supporting pre-render. With a platform id of 7,
     * for example, the log tag becomes "JrttNewRenderSplash-7".
     */
    public JrttNewRenderSplashAd(AvdsFactory rootFactory) {
        super(rootFactory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (rootFactory != null && rootFactory.getAdPlatId() > 0) {
            this.logTag = logTag + "-" + rootFactory.getAdPlatId();
        }
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup adContainer) {
        // Delegates with null props, so adId stays unset unless an earlier call set it, and the
        // request then fails as "ads is null".
        applySplashAd(context, callBack, adContainer, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup adContainer, Map<String, Object> props) {
        super.applySplashAd(context, callBack, adContainer, props);
        Log.v(logTag, "apply JrttNewSplashAd " + placeId + ", " + props);
        setContext(context);

        setCallBack(callBack);

        // These values are cast directly, so "hot", "show_shake" and "win_ratio" must hold
        // Integers and "shake_range" an int[]. The shake manager is obtained only when props are
        // given, so shake support needs a non-null map.
        if (props != null) {
            Object adId = props.get("adId");
            Object hotSplash = props.get("hot");
            Object showShake = props.get("show_shake");
            if (adId != null) {
                this.adId = String.valueOf(adId);
            }
            if (hotSplash != null) {
                this.hotSplash = (int) hotSplash == 1;
            }
            if (showShake != null) {
                this.showShake = (int) showShake == 1;
            }
            Object winRatioObj = props.get("win_ratio");
            if (winRatioObj != null) {
                winRatio = (Integer) winRatioObj;
            }
            Object shakeRangeObj = props.get("shake_range");
            if (shakeRangeObj != null) {
                mShakeRange = (int[]) shakeRangeObj;
            }
            mAdShakeManager = AdShakeManager.getInstance(context);
        }
        Log.d(logTag, "applySplashAd: jrttNewSplashId = " + adId + ", " + winRatio + ", " + Arrays.toString(mShakeRange));
        this.adContainer = adContainer;

        // Reports handle code 1000 before any validation, so the caller sees the attempt even when
        // adId turns out to be empty.
        if (this.callBack != null && this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> adHandleProps = new HashMap<String, Object>();
            adHandleProps.put("adId", adId);
            adHandleProps.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(1000, adHandleProps);
        }

        if (TextUtils.isEmpty(adId)) {
            onAdFailed("ads is null", -1);
            return;
        }
        // Reached only with a non-empty slot code; loadAd may still defer itself until the SDK's
        // ad manager exists.
        loadAd();
    }

    @Override
    public void setSplashViewGone() {
        Log.v(logTag, "setSplashViewGone");
    }

    @Override
    public void destory() {
        super.destory();
        Log.v(logTag, " destory called " + this.callBack);
        // Clearing every handler message stops both the countdown and the init retry, so no
        // dismissal or deferred load fires after this.
        handler.removeCallbacksAndMessages(null);
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
        // Unregisters whatever renderView holds, which is null if showAd never built a view.
        if (mAdShakeManager != null) {
            mAdShakeManager.unRegister(renderView);
        }
    }

    /**
     * Dismisses nothing and stops nothing. It only reports handle code 1002 with the message and
     * code joined, for example "init failed_1001".
     */
    public void onAdFailed(String msg, int code) {
        Log.d(logTag, "onErrorWithFailed: " + msg + ", " + code);
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> adHandleProps = new HashMap<String, Object>();
            adHandleProps.put("adId", adId);
            adHandleProps.put("adPlat", rootFactory.getAdPlatId());
            adHandleProps.put("errorMsg", msg + "_" + code);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, adHandleProps);
        }
    }

    /**
     * The handler can call this again once the ad manager appears. Each real request resets the
     * countdown to 5 and clears both render flags, so a new ad starts unrendered.
     */
    public void loadAd() {
        TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
        if (ttAdManager == null) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 200);
            return;
        }
        countDownSeconds = 5;
        mRenderSuccess = false;
        mNeedShowAd = false;
        TTAdNative ttAdNative = ttAdManager.createAdNative(context.getApplicationContext());
        // Requests ads by slot code with deep links enabled and an accepted image size of 300 by
        // 600.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId).setSupportDeepLink(true)
                .setImageAcceptedSize(300, 600)
                .build();
        Log.d(logTag, "toServer: " + ttAdNative + ", " + adId);
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                onAdFailed(msg, code);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // Only the first ad is used; an empty list, or a render type of 0 from FeedUtils,
                // is reported as failure 1001.
                if (ads == null || ads.isEmpty()) {
                    onAdFailed("ad list is empty", 1001);
                    return;
                }
                feedAd = ads.get(0);
                renderBean = FeedUtils.toRenderBean(feedAd);
                Log.d(logTag, "renderAd: " + renderBean);
                if (renderBean.getType() == 0) {
                    onAdFailed("RENDER_TYPE_UNKNOWN", 1001);
                    return;
                }

                Map<String, Object> mediaExtraInfo = feedAd.getMediaExtraInfo();
                Log.d(logTag, "onFeedAdLoad: mediaExtraInfo = " + mediaExtraInfo);
                biddingPrice = 0;
                // For example, a price entry of 120 gives biddingPrice 120; it is added to the
                // load report, and showAd later sets it on the ad before calling win. The entry's
                // string form must parse as an int.
                if (mediaExtraInfo != null && mediaExtraInfo.containsKey("price")) {
                    biddingPrice = Integer.parseInt(String.valueOf(mediaExtraInfo.get("price")));
                }
                Log.d(logTag, "onFeedAdLoad: biddingPrice = " + biddingPrice);

                // Nothing is rendered here: the load report with code 1001 carries the container
                // passed to applySplashAd, and rendering waits for showAd.
                setLoadSuccessTime();

                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> adHandleProps = new HashMap<String, Object>();
                    adHandleProps.put("adId", adId);
                    adHandleProps.put("adPlat", rootFactory.getAdPlatId());
                    adHandleProps.put("adView", adContainer);
                    if (biddingPrice > 0) {
                        adHandleProps.put("price", biddingPrice);
                    }
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, adHandleProps);
                }

            }
        });
    }

    /**
     * Prepares a freshly created render view in this order: layouts, callbacks, video source,
     * content, privacy info, shake and click registration. The render callback is attached before
     * render is called, so a success or error reported during render is not missed.
     */
    private void setupRenderView(TTFeedAd feedAd, BaseRenderView renderView, RenderBean renderBean) {
        this.renderView = renderView;
        if (renderView instanceof RandomBitmapSplashRenderView) {
            RandomBitmapSplashRenderView randomBitmapSplashRenderView = (RandomBitmapSplashRenderView) renderView;
            // Gives the random bitmap view its three candidate layouts; getLayoutType maps them to
            // 2, 3 and 1 respectively.
            randomBitmapSplashRenderView.setLayout("layout_common_render_splash",
                    "layout_common_render_splash_2",
                    "layout_common_render_splash_3");
        }
        renderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onRenderSuccess() {
                mRenderSuccess = true;
                // If showAd already ran while rendering was pending, mNeedShowAd is true and
                // showAd runs again with the saved container. Otherwise showAd itself continues
                // once render returns.
                if (mNeedShowAd) {
                    showAd(renderContainer);
                }
            }

            @Override
            public void onAdClose() {
                // Stops the countdown first, so a pending tick cannot dismiss a second time with
                // reason 2 after this close has reported reason 1.
                handler.removeMessages(MSG_COUNT_DOWN);
                if (callBack != null) {
                    callBack.onAdDismissed(1);
                }
                destory();
            }

            @Override
            public void onAdClick(boolean downloadApp) {
            }

            @Override
            public void onAdError(String msg) {
                if (callBack != null) {
                    onAdFailed(msg, 1001);
                }
            }
        });
        // Bitmap splash views get the SDK's own ad view as their video view, sized by the ad's
        // reported view width and height; createAdView runs only when the view asks for it.
        if (renderView instanceof BaseBitmapSplashRenderView) {
            ((BaseBitmapSplashRenderView) renderView).setVideoProvider(new VideoViewProvider() {
                @Override
                public View provideVideoView() {
                    return createAdView(feedAd);
                }

                @Override
                public int getVideoWidth() {
                    return feedAd.getAdViewWidth();
                }

                @Override
                public int getVideoHeight() {
                    return feedAd.getAdViewHeight();
                }
            });
        }
        renderView.render(renderBean);
        ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
        // Privacy details are rendered only when the ad supplies compliance info.
        if (complianceInfo != null) {
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(complianceInfo.getAppName());
            privacyInfo.setVersion(complianceInfo.getAppVersion());
            privacyInfo.setPrivacy(complianceInfo.getPrivacyUrl());
            privacyInfo.setDeveloper(complianceInfo.getDeveloperName());
            privacyInfo.setPermission(complianceInfo.getPermissionUrl());
            privacyInfo.setFunction(complianceInfo.getFunctionDescUrl());
            renderView.renderPrivacyInfo(privacyInfo);
        }
        View realClickView = renderView.getRenderView();
        if (hotSplash && renderView instanceof BaseBitmapSplashRenderView) {
            realClickView = ((BaseBitmapSplashRenderView) renderView).getHotClickView();
        }
        Log.d(logTag, "renderAd: " + realClickView);

        // A shake range counts only with at least three values. A detected shake then calls
        // performClick on the same view that is registered with the SDK below.
        boolean transmit = mShakeRange != null && mShakeRange.length >= 3;
        if (mAdShakeManager != null && realClickView != null && transmit) {
            View finalRealClickView = realClickView;
            mAdShakeManager.register(mShakeRange, this.renderView, finalRealClickView::performClick);
        }
        // Both click callbacks send handle code 1005 with the layout type; onAdShow sends 1006
        // with the current adContainer.
        feedAd.registerViewForInteraction(renderView, realClickView, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Log.d(logTag, "onAdClicked: ");
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> adHandleProps = new HashMap<String, Object>();
                    adHandleProps.put("adId", adId);
                    adHandleProps.put("adPlat", rootFactory.getAdPlatId());
                    adHandleProps.put("layout", getLayoutType());
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, adHandleProps);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                Log.d(logTag, "onAdCreativeClick: ");
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> adHandleProps = new HashMap<String, Object>();
                    adHandleProps.put("adId", adId);
                    adHandleProps.put("adPlat", rootFactory.getAdPlatId());
                    adHandleProps.put("layout", getLayoutType());
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, adHandleProps);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                Log.d(logTag, "onAdShow: ");
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> adHandleProps = new HashMap<String, Object>();
                    adHandleProps.put("adId", adId);
                    adHandleProps.put("adPlat", rootFactory.getAdPlatId());
                    adHandleProps.put("adView", adContainer);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, adHandleProps);
                }
            }
        });
    }

    /**
     * Attaches a listener that only logs video events, then returns the SDK's ad view for
     * embedding.
     */
    private View createAdView(TTFeedAd ad) {
        ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ttFeedAd) {
                Log.d(logTag, "onVideoLoad: ");
            }

            @Override
            public void onVideoError(int i, int i1) {
                Log.d(logTag, "onVideoError: errorCode:" + i + " extraCode:" + i1);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                Log.d(logTag, "onVideoAdStartPlay: ");
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                Log.d(logTag, "onVideoAdPaused: ");
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                Log.d(logTag, "onVideoAdContinuePlay: ");
            }

            @Override
            public void onProgressUpdate(long l, long l1) {

            }

            @Override
            public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                Log.d(logTag, "onVideoAdComplete: ");
            }
        });
        return ad.getAdView();
    }

    /**
     * Shows the current value, then decrements it. Starting from 5, the view shows 5, 4, 3, 2, 1
     * and 0 one second apart, and the tick after 0 dismisses. A new tick is scheduled only while
     * setCountDown returns true, so the view can stop the timer; removing pending ticks first
     * keeps a single one queued.
     */
    private void tickCountDown() {
        if (renderView.setCountDown(countDownSeconds--)) {
            handler.removeMessages(MSG_COUNT_DOWN);
            handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
        }
    }

    @Override
    public void showAd(ViewGroup container) {
        Log.d(logTag, "showAd: context=" + context);
        // Builds and renders a view only when nothing has rendered yet and an ad was loaded. If
        // render succeeds at once, mNeedShowAd is still false, so onRenderSuccess does not call
        // back into showAd.
        if (!mRenderSuccess && renderBean != null) {
            BaseRenderView renderView = RenderViewFactory.createSplashView(context, renderBean);
            setupRenderView(feedAd, renderView, renderBean);
        }
        super.showAd(container);
        // If rendering is still pending, remember to show later and keep the container; the block
        // below is then skipped until onRenderSuccess calls showAd again.
        mNeedShowAd = !mRenderSuccess;
        renderContainer = container != null ? container : adContainer;
        Log.d(logTag, "showAd " + container + ", " + renderContainer + ", " + this.renderView);
        // renderView here is the field set by setupRenderView, not the local created above.
        if (renderContainer != null && renderView != null) {
            if (mRenderSuccess) {
                if (feedAd != null && biddingPrice > 0) {
                    // A positive bid price is set as the winning price before the view is
                    // attached.
                    feedAd.setPrice((double) biddingPrice);
                    feedAd.win(null);
                }
                renderContainer.removeAllViews();
                // The view may still be attached to an earlier container, and Android refuses to
                // add a view that already has a parent, so it is detached first.
                ViewGroup parent = (ViewGroup) renderView.getParent();
                if (parent != null && parent.getChildCount() > 0) {
                    parent.removeView(renderView);
                }
                if (renderView instanceof BaseBitmapSplashRenderView) {
                    boolean transmit = mShakeRange != null && mShakeRange.length >= 3;
                    Log.d(logTag, "showAd: mShowHot=" + hotSplash + "，" + showShake);
                    ((BaseBitmapSplashRenderView) renderView).showHotShake(hotSplash, showShake || transmit);
                }
                // Posted, so it runs after this method finishes. By then the view is added, the
                // countdown has started and adContainer has been switched to renderContainer,
                // which becomes the reported view.
                renderView.post(() -> {
                    notifyLayoutReady();
                });
                renderContainer.addView(renderView);
                tickCountDown();

                String mImageUrl = null;
                String mCreativeId = null;
                if (feedAd != null) {
                    Map<String, Object> mediaExtraInfo = feedAd.getMediaExtraInfo();
                    Log.d(logTag, "showAd: mediaExtraInfo = " + mediaExtraInfo);
                    // Image URL and creative id are reported only when both keys are present;
                    // otherwise both stay null.
                    if (mediaExtraInfo != null && !mediaExtraInfo.isEmpty()
                            && mediaExtraInfo.containsKey("creative_id") && mediaExtraInfo.containsKey("image_url")) {
                        mImageUrl = String.valueOf(mediaExtraInfo.get("image_url"));
                        mCreativeId = String.valueOf(mediaExtraInfo.get("creative_id"));
                    }
                }

                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    this.adContainer = renderContainer;
                    Map<String, Object> adHandleProps = new HashMap<String, Object>();
                    adHandleProps.put("adId", adId);
                    adHandleProps.put("adPlat", rootFactory.getAdPlatId());
                    adHandleProps.put("adView", renderContainer);
                    adHandleProps.put("layout", getLayoutType());
                    adHandleProps.put("ad_image_url", mImageUrl);
                    adHandleProps.put("ad_creative_id", mCreativeId);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1004, adHandleProps);
                }
            }
        }
    }

    /**
     * Sends handle code 1008 with the layout type once the posted call runs after the view was
     * added.
     */
    private void notifyLayoutReady() {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> adHandleProps = new HashMap<String, Object>();
            adHandleProps.put("adId", adId);
            adHandleProps.put("adPlat", rootFactory.getAdPlatId());
            adHandleProps.put("adView", adContainer);
            adHandleProps.put("layout", getLayoutType());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1008, adHandleProps);
        }
    }

    @Override
    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    @Override
    public void sendLossNotification(int winPrice, int lossReason, String winBidder) {
        Log.d(logTag, "sendLossNotification: " + winPrice + ", " + lossReason + ", " + winBidder);
        super.sendLossNotification(winPrice, lossReason, winBidder);
        // A winning price of 0 or less is sent as null, and the loss reason is passed as text, so
        // 2 becomes "2".
        Double win = winPrice > 0 ? (double) winPrice : null;
        if (feedAd != null) {
            feedAd.loss(win, String.valueOf(lossReason), winBidder);
        }
    }

    /**
     * Returns 1 to 3 for the random bitmap layouts, 4 for a VBSplashRenderView and 0 for anything
     * else, including when no render view exists yet.
     */
    public int getLayoutType() {
        int type = 0;
        if (renderView instanceof RandomBitmapSplashRenderView) {
            RandomBitmapSplashRenderView randomBitmapSplashRenderView = (RandomBitmapSplashRenderView) renderView;
            String splashLayout = randomBitmapSplashRenderView.splashLayout;
            switch (splashLayout) {
                case "layout_common_render_splash_3":
                    return 1;
                case "layout_common_render_splash":
                    return 2;
                case "layout_common_render_splash_2":
                    return 3;
            }
        }
        if (renderView instanceof VBSplashRenderView) {
            type = 4;
        }
        return type;
    }

    @Override
    public boolean cacheCanUse() {
        long used = cacheDiffTime();
        // Usable only while an ad is held and cacheDiffTime is below 3,600,000, which is one hour
        // when counted in milliseconds.
        boolean canUse = feedAd != null && used < 1000 * 60 * 60;
        Log.d(logTag, "cacheCanUse: cacheDiffTime = " + used + ", " + feedAd + ", " + adId + ", canUse = " + canUse);
        return canUse;
    }

    /**
     * The use type is ignored.
     */
    @Override
    public void setUseType(int type) {

    }
}
