/*
 * Loads one feed ad from the ad SDK, turns it into a custom interstitial shown inside a
 * full-screen Dialog, and reports each stage to the AvdParallelCallBack as numbered onAdHandle
 * codes. applyInterstitialAvd reads the params and calls loadAd, which waits in 200 ms steps on
 * sdkInitHandler until the SDK manager exists and then requests ads. onFeedAdLoad keeps the first
 * ad, checks it into a RenderBean and reads price and coupon. Later, renderAd builds the view and
 * dialog through renderAdUi and createRenderView. showAd2 shows the dialog only once rendering has
 * succeeded, otherwise it sets mNeedShowAd so that onRenderSuccess shows it; close taps stay
 * ignored until enableClose runs mValidAfterTime after showing.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.jrttnew.util.FeedUtils;
import com.android.app.content.avds.jrttnew.view.RenderViewFactory;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.avds.view.interstitial.bitmap.BaseBitmapInterstitialRenderView;
import com.android.app.content.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle2;
import com.android.app.content.avds.view.interstitial.bitmap.VBInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.interstitial.video.BaseVideoInterstitialRenderView;
import com.android.app.content.avds.view.interstitial.video.LVInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.interstitial.video.LVInterstitialRenderViewStyle2;
import com.android.app.content.avds.view.interstitial.video.VVInterstitialRenderViewStyle1;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 穿山甲独立官方插屏广告
 */
public class JrttNewInterstitialAvd2 extends InterstitialAvd {

    /**
     * The constructor appends the factory's platform id, so logs from instances on different
     * platforms can be told apart.
     */
    protected String logTag = "JrttNewRenderInsert";

    /**
     * Created in createRenderView, shown by showAd2 and set to null by destroy; showAd2 and
     * closeAd treat null as nothing to show or close.
     */
    private Dialog dialog;
    private String adId;
    /**
     * Holds the first ad of the last load; destroy releases it and sets it to null, and
     * cacheCanUse treats null as unusable.
     */
    private TTFeedAd feedAd;
    /**
     * Result of checkRenderBean; renderAdUi may switch its type between 1 and 2 once the real
     * bitmap size is known.
     */
    private RenderBean renderBean;
    /**
     * True only when params hold "show_shake" as the integer 1.
     */
    private boolean showShake;
    /**
     * Parsed from "price" in the ad's media extra info; a value of zero or less means no price, so
     * no price is reported and no win is sent.
     */
    private int biddingPrice;
    private BaseRenderView renderView;
    private Map<String, Object> params;
    /**
     * Set only when pro_type is 2; a non-empty value on a video view adds the ticket overlay in
     * createRenderView.
     */
    private String coupon;
    /**
     * Obtained only when params are non-null; createRenderView registers the render view with it
     * and destroy unregisters that view.
     */
    private AdShakeManager shakeManager;


    /**
     * Runs on the main looper: message 3 checks again every 200 ms while the manager is null, then
     * loads if SDK init succeeded or reports c00001 if it failed.
     */
    private final Handler sdkInitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
                Log.d(logTag, "handleMessage: ttAdManager=" + ttAdManager);
                if(ttAdManager == null){
                    //SDK尚未就绪，稍后重试
                    removeMessages(3);
                    sendEmptyMessageDelayed(3, 200L);
                }else{
                    boolean initSuccess = TTAdSdk.isInitSuccess();
                    Log.d(logTag, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
                    if(initSuccess){
                        loadAd();
                    }else {
                        // The manager exists but init failed, so the error is reported and no
                        // further retry is scheduled.
                        reportError("c00001" ,"初始化异常");
                    }
                }
            }
        }
    };


    public JrttNewInterstitialAvd2(AvdsFactory factory) {
        super(factory);
        // Sets the base-class flag supportPreRender for this ad type.
        supportPreRender = true;
        if (factory != null) {
            logTag = logTag + "-" + factory.getAdPlatId();
        }
    }

    /**
     * The values are cast directly: "show_shake", "win_ratio" and "hot" must be Integer,
     * "close_valid_after" must be Long and "shake_range" must be int[]; any other type throws
     * ClassCastException.
     */
    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup renderContainer, Map<String, Object> params) {
        super.applyInterstitialAvd(context, callBack, renderContainer, params);
        Log.v(logTag, "applyInterstitialAvd " + params);
        setContext(context);
        setCallBack(callBack);
        this.params = params;
        if(params != null){
            Object params1 = params.get("adId");
            Object params2 = params.get("show_shake");
            if(params1 != null){
                adId = String.valueOf(params1);
            }
            if(params2 != null){
                showShake = (int) params2 == 1;
            }

            Object closeTime = params.get("close_valid_after");
            if(closeTime != null){
                mValidAfterTime = (long) closeTime;
                // A non-zero delay blocks closing, for example 3000L keeps isCloseValid false
                // until enableClose runs 3000 ms after showAd2; a value of 0 leaves the flag as it
                // was.
                if(mValidAfterTime != 0){
                    isCloseValid = false;
                }
            }
            Object winRatio = params.get("win_ratio");
            if(winRatio != null){
                this.winRatio = (int) winRatio;
            }

            Object shakeRange = params.get("shake_range");
            if(shakeRange != null){
                this.mShakeRange = (int[])shakeRange;
            }


            Object hotObj = params.get("hot");
            if(hotObj != null){
                mShowHot = (int) hotObj == 1;
            }
            // Obtained only inside the params check, so with null params shakeManager stays null
            // and shake registration is skipped.
            shakeManager = AdShakeManager.getInstance(context);
        }
        // Without an ad id nothing is requested; c00002 is reported and the method returns before
        // code 1000 is sent.
        if(TextUtils.isEmpty(adId)){
            reportError("c00002","广告位ID为空");
            return;
        }

        Log.d(logTag, "applyInterstitialAvd: jrttNewInteractionId = " + adId
                + ", " + winRatio + ", " + Arrays.toString(mShakeRange));
        // Code 1000 with the id and platform is sent before the request starts.
        if(this.callBack != null){
            Map<String, Object> report = new HashMap<>();
            report.put("adId", adId);
            report.put("adPlat", rootFactory.getAdPlatId());
            this.callBack.onAdHandle(1000, report);
        }
        loadAd();
    }


    private void loadAd() {
        // Resetting both flags keeps a reload from showing an earlier render or honouring an
        // earlier show request.
        mRenderSuccess = false;
        mNeedShowAd = false;
        TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
        if(ttAdManager == null){
            // A missing manager hands the load to sdkInitHandler, which calls loadAd again once
            // the manager is available.
            sdkInitHandler.removeMessages(3);
            sdkInitHandler.sendEmptyMessageDelayed(3, 200L);
            return;
        }
        TTAdNative ttAdNative = ttAdManager.createAdNative(context);
        // Requests a 600x300 image size with deep links allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 300)
                .build();
        Log.d(logTag, "toServer: " + ttAdNative + ", " + adId);
        // The listener runs asynchronously; until onFeedAdLoad runs, feedAd keeps its previous
        // value.
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(logTag, "onError: " + code + ", message = " + message);
                // The SDK's numeric code is turned into a string and forwarded as errorCode under
                // code 1002.
                reportError(String.valueOf(code), message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // A null or empty result is reported as c00003.
                if (list == null || list.isEmpty()) {
                    reportError("c00003","广告无填充");
                    return;
                }
                // Only the first ad is used; any others in the list are ignored.
                feedAd = list.get(0);
                Log.d(logTag, "onFeedAdLoad: biddingPrice = " + biddingPrice);
                renderBean = checkRenderBean(feedAd);
                // checkRenderBean has already reported the reason, so nothing else is done here.
                if(renderBean == null){
                    return;
                }
                //从这个方法获取了一个渠道ecpm和 商品优惠券
                Map<String, Object> mediaExtraInfo = feedAd.getMediaExtraInfo();
                Log.d(logTag, "onFeedAdLoad: mediaExtraInfo = " + mediaExtraInfo);
                if (mediaExtraInfo != null) {
                    // A parse failure is caught, for example price "12.5" throws
                    // NumberFormatException; biddingPrice keeps its old value, pro_type is not
                    // read, and code 1001 is still sent.
                    try {
                        if (mediaExtraInfo.containsKey("price")) {
                            biddingPrice = Integer.parseInt(String.valueOf(mediaExtraInfo.get("price")));
                        }
                        Object proType = mediaExtraInfo.get("pro_type");
                        // For example pro_type "2" parses to 2, so coupon is read if present; any
                        // other value leaves coupon unchanged.
                        if (proType != null && Integer.parseInt(String.valueOf(proType)) == 2) {//pro_type=2时有优惠券，否则无
                            if (mediaExtraInfo.containsKey("coupon")) {
                                coupon = String.valueOf(mediaExtraInfo.get("coupon"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setLoadSuccessTime();
                if(callBack != null){
                    Map<String, Object> extraData = new HashMap<>();
                    extraData.put("adId", adId);
                    extraData.put("adPlat", rootFactory.getAdPlatId());
                    // The price goes into the report only when it is positive.
                    if (biddingPrice > 0) {
                        extraData.put("price", biddingPrice);
                    }
                    callBack.onAdHandle(1001, extraData);
                }

            }

            // Rejects the ad in three cases: a null ad (c00004), a bean type of 0 (c00005), and an
            // image type with an empty image URL (c00006).
            private RenderBean checkRenderBean(TTFeedAd feedAd) {
                if(feedAd == null){
                    reportError("c00004","自渲染广告对象异常");
                    return null;
                }
                RenderBean renderBean = FeedUtils.toRenderBean(feedAd);
                Log.d(logTag, "renderAd: " + renderBean.getType() + "  imageMode:" + feedAd.getImageMode() + ", " + feedAd.getInteractionType());
                if (renderBean.getType() == 0) {
                    reportError("c00005","自渲染广告对象异常");
                    return null;
                }
                Log.d(logTag, "renderAd imageUrl:" + renderBean.getImageUrl());
                if(FeedUtils.isImageType(renderBean.getType()) && TextUtils.isEmpty(renderBean.getImageUrl())){
                    reportError("c00006","图片资源异常");
                    return null;
                }
                return renderBean;
            }
        });
    }

    /**
     * Types 1 and 2 first download the image so the type can be corrected to the bitmap's real
     * shape; every other type goes straight to createRenderView.
     */
    private void renderAdUi(RenderBean renderBean) {
        if (renderBean.getType() == 1 || renderBean.getType() == 2) {
            ImageView imageView = new ImageView(context);
            GlideReflectingUtil.setImageDrawable(context, renderBean.getImageUrl(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    Log.d(logTag, "renderAdUI onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight());
                    // For example, type 2 with a 1200x628 bitmap has height below width, so it
                    // becomes type 1; a square bitmap keeps its type.
                    switch (renderBean.getType()) {
                        case 2:
                            //图片宽大于高
                            if (bitmap.getHeight() < bitmap.getWidth()) {
                                renderBean.setType(1);
                            }
                            break;
                        case 1:
                            //图片高大于宽
                            if (bitmap.getHeight() > bitmap.getWidth()) {
                                renderBean.setType(2);
                            }
                            break;
                    }
                    createRenderView(feedAd, renderBean);
                }

                @Override
                public void onLoadingFailed() {
                    Log.d(logTag, "renderAdUI onLoadingFailed: ");
                    // On failure no view is built, so mRenderSuccess stays false and a pending
                    // show never happens.
                    reportError("c00007","图片加载异常");
                }
            });
        } else {
            createRenderView(feedAd, renderBean);
        }
    }

    /**
     * Steps run in this order: build view, create dialog, set callbacks, set video provider,
     * render, close area, privacy info, coupon overlay, click binding, then window layout; a null
     * view is reported as c00008 and stops.
     */
    private void createRenderView(TTFeedAd feedAd, RenderBean renderBean) {
        renderView = RenderViewFactory.createInterstitialView(context, renderBean);
        if (renderView == null) {
            reportError("c00008","不支持该类型");
            return;
        }
        // The dialog is tied to activity, which renderAd sets, while the style resource is looked
        // up through context.
        dialog = new Dialog(activity, ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme"));
        dialog.setContentView(renderView);

        //渲染回调
        renderView.setRenderCallback(new RenderViewCallback() {

            @Override
            public void onRenderSuccess() {
                Log.d(logTag, "onRenderSuccess: ");
                // If showAd2 was called before rendering finished it set mNeedShowAd, so the ad is
                // shown now.
                mRenderSuccess = true;
                if(mNeedShowAd){
                    showAd2(activity);
                }

            }

            @Override
            public void onAdClose() {
                Log.d(logTag, "onAdClose: " + isCloseValid);
                // Close taps do nothing until enableClose has run.
                if (!isCloseValid) {
                    return;
                }
                if (dialog != null) {
                    // The user close path dismisses the dialog and then reports onAdDismissed; the
                    // dialog field is kept.
                    dialog.dismiss();
                    if (callBack != null) {
                        callBack.onAdDismissed();
                    }
                }
            }

            @Override
            public void onAdError(String msg) {
                reportError("c00009","未知异常-" + msg);
            }

            @Override
            public void onAdClick(boolean isMock) {
            }
        });

        // Video views get the SDK's player view through the provider, together with the ad's own
        // view width and height.
        if (renderView instanceof BaseVideoInterstitialRenderView) {
            BaseVideoInterstitialRenderView videoRenderView = (BaseVideoInterstitialRenderView) renderView;
            videoRenderView.setVideoProvider(new VideoViewProvider() {
                @Override
                public View provideVideoView() {
                    return getAdView(feedAd);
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
        // Applies the close-area settings from params to the view's close button after rendering.
        ObtainData.dealCloseClickArea(params, renderView.getCloseView());
        ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
        Log.d(logTag, "renderView: complianceInfo = " + complianceInfo);
        // Compliance fields are copied one by one into a PrivacyInfo for the view to display.
        if (complianceInfo != null) {
            Log.d(logTag, "renderAd: " + complianceInfo.getAppName()
                    + ", " + complianceInfo.getAppVersion()
                    + ", " + complianceInfo.getDeveloperName()
                    + ", " + complianceInfo.getPrivacyUrl()
                    + ", " + complianceInfo.getPermissionUrl()
                    + ", " + complianceInfo.getFunctionDescUrl());
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(complianceInfo.getAppName());
            privacyInfo.setVersion(complianceInfo.getAppVersion());
            privacyInfo.setPrivacy(complianceInfo.getPrivacyUrl());
            privacyInfo.setDeveloper(complianceInfo.getDeveloperName());
            privacyInfo.setPermission(complianceInfo.getPermissionUrl());
            privacyInfo.setFunction(complianceInfo.getFunctionDescUrl());
            renderView.renderPrivacyInfo(privacyInfo);
        }
        // The coupon overlay is added only to video views, anchored bottom-end with a 4dp right
        // margin and a bottom margin of 42dp for VVInterstitialRenderViewStyle1 or 12dp otherwise.
        if (!TextUtils.isEmpty(coupon) && (renderView instanceof BaseVideoInterstitialRenderView)) {
            ViewGroup videoContainer = ((BaseVideoInterstitialRenderView) renderView).getVideoContainer();
            View liveView = LayoutInflater.from(context).inflate(ObtainData.idOfLayout("layout_for_csj_live_ticket", context), null);
            RenderViewFactory.renderLiveTicketLayout(liveView, coupon);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.END;
            params.rightMargin = ObtainData.dip2px(context, 4);
            int yMargin = renderView instanceof VVInterstitialRenderViewStyle1 ? 42 : 12;
            params.bottomMargin = ObtainData.dip2px(context, yMargin);
            videoContainer.addView(liveView, params);
        }

        List<View> clickViewList = new ArrayList<>();
        //将视图与广告和点击事件进行绑定
        View clickArea;
        // mShowHot picks either the hot view or the whole render view as the only click target;
        // the same list is passed for both normal and creative clicks.
        if (mShowHot) {
            clickArea = renderView.getHotView();
        } else {
            clickArea = renderView.getRenderView();
        }
        clickViewList.add(clickArea);
        // Shake needs a range of at least three values; a detected shake calls performClick on the
        // click area, so it counts as a tap.
        boolean enableShaker = mShakeRange != null && mShakeRange.length >= 3;
        if(shakeManager != null && clickArea != null && enableShaker){
            shakeManager.register(mShakeRange, renderView, clickArea::performClick);
        }
        // Both click callbacks send code 1005 with the same payload, and onAdShow sends 1006.
        feedAd.registerViewForInteraction(renderView, clickViewList, clickViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Log.d(logTag, "onAdClicked: ");
                if(callBack != null){
                    Map<String, Object> extraData = new HashMap<>();
                    extraData.put("adId", adId);
                    extraData.put("adPlat", rootFactory.getAdPlatId());
                    extraData.put("layout", getLayoutType());
                    callBack.onAdHandle(1005, extraData);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                Log.d(logTag, "onAdCreativeClick: ");
                if(callBack != null){
                    Map<String, Object> extraData = new HashMap<>();
                    extraData.put("adId", adId);
                    extraData.put("adPlat", rootFactory.getAdPlatId());
                    extraData.put("layout", getLayoutType());
                    callBack.onAdHandle(1005, extraData);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                Log.d(logTag, "onAdShow: ");
                //曝光事件
                if(callBack != null){
                    Map<String, Object> extraData = new HashMap<>();
                    extraData.put("adId", adId);
                    extraData.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1006, extraData);
                }
            }
        });

        // The window fills the screen and is centered; adjustDialogWidth may narrow it on wide
        // screens.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(context, "dialog_bg_color"));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            adjustDialogWidth(context, attributes);
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    /**
     * The video listener only logs; the returned view is the SDK's own ad view.
     */
    private View getAdView(TTFeedAd feedAd) {
        feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
                Log.d(logTag, "onVideoLoad: ");
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                Log.d(logTag, "onVideoError: errorCode:" + errorCode + " extraCode:" + extraCode);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                Log.d(logTag, "onVideoAdStartPlay: ");
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                Log.d(logTag, "onVideoAdPaused: ");
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                Log.d(logTag, "onVideoAdContinuePlay: ");
            }

            @Override
            public void onProgressUpdate(long current, long duration) {

            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                Log.d(logTag, "onVideoAdComplete: ");
            }
        });
        return feedAd.getAdView();
    }

    /**
     * Only the width is changed, and only when height divided by width is below 1.3; for example
     * 1080/1920 = 0.56 is capped, while a 2340/1080 = 2.17 portrait screen keeps MATCH_PARENT.
     */
    public static void adjustDialogWidth(Context context, final WindowManager.LayoutParams attributes) {
        int screenWidth = ResourceUtil.getScreenWidth(context);
        double ratio = ResourceUtil.getScreenHeight(context) * 1.0 / screenWidth;
        if (ratio < 1.3f) {
            attributes.width = getMaxDialogWidth(context);
        }
    }

    public static int getMaxDialogWidth(Context context) {
        // Caps the width at 360dp converted to pixels, or at the screen width if that is smaller.
        return Math.min(ResourceUtil.dip2px(context, 360), ResourceUtil.getScreenWidth(context));
    }

    /**
     * Logs and sends code 1002 with the error code and message; it does not dismiss or release
     * anything.
     */
    private void reportError(String errorCode, String errorMsg){
        Log.e(logTag, "error: errorCode = " + errorCode + ", errorMsg = " + errorMsg + ", adId = " + adId);
        if (this.callBack != null) {
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("adId", adId);
            extraData.put("adPlat", rootFactory.getAdPlatId());
            extraData.put("errorCode", errorCode);
            extraData.put("errorMsg", errorMsg);
            this.callBack.onAdHandle(1002, extraData);
        }
    }

    @Override
    public void showAd2(Activity activity) {
        String imageUrl = null, creativeId = null;
        Log.d(logTag, "showAd: mFullVideoAd=" + dialog + ", mShowShake=" + showShake + ", mRenderSuccess=" + mRenderSuccess + ", cacheCanUse=" + cacheCanUse() + ", " + activity + ", " + (activity != null ? activity.isFinishing() : null));
        // Before rendering succeeds, the request is stored in mNeedShowAd; with a missing or
        // already showing dialog it returns and clears that flag.
        if (!mRenderSuccess || dialog == null || dialog.isShowing()) {
            mNeedShowAd = !mRenderSuccess;
            return;
        }
        // A positive price is set on the ad and a win is sent before the dialog shows.
        if (biddingPrice > 0) {
            feedAd.setPrice((double) biddingPrice);
            feedAd.win(null);
        }

        // Not cancelable, so the back key cannot dismiss it; only onAdClose or closeAd can.
        dialog.setCancelable(false);

        boolean enableShaker = mShakeRange != null && mShakeRange.length >= 3;
        // The shake hint is shown if either show_shake was set or a valid shake range exists.
        if (showShake || enableShaker) {
            if (renderView instanceof BaseBitmapInterstitialRenderView) {
                ((BaseBitmapInterstitialRenderView) renderView).showShakeView();
            }
            if (renderView instanceof BaseVideoInterstitialRenderView) {
                ((BaseVideoInterstitialRenderView) renderView).showShakeView();
            }
        }

        // notifyAdShown runs on the view's queue after this method returns; enableClose is posted
        // mValidAfterTime ms from now, so with 0 it runs with no delay.
        renderView.post(this::notifyAdShown);
        renderView.postDelayed(this::enableClose, mValidAfterTime);
        dialog.show();

        if (feedAd != null) {
            Map<String, Object> mediaExtraInfo = feedAd.getMediaExtraInfo();
            Log.d(logTag, "showAd: mediaExtraInfo = " + mediaExtraInfo);
            if (mediaExtraInfo != null && !mediaExtraInfo.isEmpty()) {
                // Both keys must be present; otherwise null image URL and creative id are sent.
                if (mediaExtraInfo.containsKey("creative_id") && mediaExtraInfo.containsKey("image_url")) {// 广告素材id
                    imageUrl = String.valueOf(mediaExtraInfo.get("image_url"));
                    creativeId = String.valueOf(mediaExtraInfo.get("creative_id"));
                }
            }
        }

        if(callBack != null){
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("adId", adId);
            extraData.put("adPlat", rootFactory.getAdPlatId());
            extraData.put("layout", getLayoutType());
            extraData.put("adView", renderView);
            extraData.put("ad_image_url", imageUrl);
            extraData.put("ad_creative_id", creativeId);
            callBack.onAdHandle(1004, extraData);
        }
        // On this path mRenderSuccess is true, so the pending show flag is cleared.
        mNeedShowAd = !mRenderSuccess;
    }

    @Override
    public void setPlaceId(int placeId) {
    }

    /**
     * Sends code 1008 with the layout type once the posted runnable runs.
     */
    private void notifyAdShown() {
        if (callBack != null) {
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("adId", adId);
            extraData.put("adPlat", rootFactory.getAdPlatId());
            extraData.put("layout", getLayoutType());
            callBack.onAdHandle(1008, extraData);
        }
    }

    /**
     * Runs after the delay posted in showAd2 and allows onAdClose to dismiss.
     */
    private void enableClose() {
        isCloseValid = true;
    }

    /**
     * Dismisses without checking isCloseValid and reports onAdDismissed; returns true whenever a
     * dialog exists.
     */
    @Override
    public boolean closeAd() {
        if (dialog != null) {
            dialog.dismiss();
            if (callBack != null) {
                callBack.onAdDismissed();
            }
            return true;
        }
        return false;
    }

    /**
     * Dismisses a showing dialog, destroys the ad, unregisters shake for the current render view,
     * then clears dialog.
     */
    @Override
    public void destroy() {
        Log.d(logTag, "destroy: " + adId);
        super.destroy();
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        if(feedAd != null){
            feedAd.destroy();
            feedAd = null;
        }
        if(shakeManager != null){
            shakeManager.unRegister(renderView);
        }
        dialog = null;
    }

    @Override
    public void sendLossNotification(int price, int lossReason, String channel){
        Log.d(logTag, "sendLossNotification: " + price + ", " + lossReason + ", " + channel);
        super.sendLossNotification(price, lossReason, channel);
        // A price of zero or less is passed as null; for example 150 becomes 150.0, and the reason
        // is sent as its decimal string.
        Double priceDouble = price > 0 ? (double) price : null;
        if(feedAd != null) {
            feedAd.loss(priceDouble, String.valueOf(lossReason), channel);
        }
    }

    /**
     * Checked in order and the first match wins; an unmatched or null view gives 0.
     */
    public int getLayoutType() {
        if (renderView instanceof LBInterstitialRenderViewStyle1) {
            return 11;
        } else if (renderView instanceof LBInterstitialRenderViewStyle2) {
            return 12;
        } else if (renderView instanceof VBInterstitialRenderViewStyle1) {
            return 13;
        } else if (renderView instanceof LVInterstitialRenderViewStyle1) {
            return 14;
        } else if (renderView instanceof LVInterstitialRenderViewStyle2) {
            return 15;
        } else if (renderView instanceof VVInterstitialRenderViewStyle1) {
            return 16;
        }
        return 0;
    }

    @Override
    public boolean cacheCanUse() {
        long diffTime = cacheDiffTime();
        // The limit is one hour, 3,600,000 ms, and the test is strict: a difference of exactly
        // 3,600,000 is unusable, as is a null ad.
        boolean canUse = feedAd != null && diffTime < 60 * 60 * 1000L;
        Log.d(logTag,"cacheCanUse: cacheDiffTime = " + diffTime + ", " + feedAd+", " + adId + ", canUse = " + canUse);
        return canUse;
    }

    /**
     * Sets context and activity first because createRenderView builds the dialog on activity;
     * renderBean comes from the last successful load, so this must follow onFeedAdLoad.
     */
    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);
        setContext(activity);
        setActivity(activity);
        renderAdUi(renderBean);
    }
}
