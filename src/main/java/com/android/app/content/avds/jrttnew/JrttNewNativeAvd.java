/*
 * Wraps one feed ad from the bytedance open ad SDK as a NativeAvd. applyNativeAd stores the
 * context, the callback and optional map settings. loadAd then requests one feed ad, waiting while
 * the SDK manager is unavailable and retrying when the returned ad has no valid first image. A
 * successful load records price and coupon from the media extra info and notifies the callback;
 * renderAd later turns the stored ad into a BaseRenderView, adds privacy and coupon details and
 * registers click and show listeners. showAd hands the rendered view to the callback once
 * rendering has succeeded, bid results go back to the SDK through win/setPrice or loss, and load
 * and render failures go into reportError, which notifies the callback and then calls destroy.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.jrttnew.util.FeedUtils;
import com.android.app.content.avds.jrttnew.view.RenderViewFactory;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JrttNewNativeAvd extends NativeAvd {
    /**
     * The constructor appends the factory's plat id to this tag, and the variant subclass also
     * swaps the base name.
     */
    public String logTag = "JrttNewNativeAvd";
    /**
     * Default code id; applyNativeAd replaces it when the map has an "adId" entry, and loadAd
     * sends whatever value is current as the slot code id.
     */
    public String adId = "YOUR_AD_CODE_ID";
    public TTAdNative adNative;
    public AdSlot adSlot;
    /**
     * Counts reloads after an invalid feed ad; loadAd reloads only while it is below 3, so at most
     * three retries follow the first request.
     */
    public int retryCount;
    /**
     * Holds the first ad of the last valid load; renderAd, showAd, sendLossNotification,
     * cacheCanUse and destroy all read it, and renderAd fails with "renderAd null" while it is
     * unset.
     */
    private TTFeedAd feedAd;
    public Avds_TongjiData tongjiData = new Avds_TongjiData(1, 31);
    /**
     * Ads whose show event has already been forwarded; onAdShow checks this list so a repeated
     * show for the same ad sends event 107 only once.
     */
    private final List<TTNativeAd> shownAds = new ArrayList<>();
    /**
     * Bid price parsed from the "price" media extra entry; it stays 0 when the entry is absent or
     * unparsable, and showAd reports a win only when it is above 0.
     */
    private int price;
    private AdShakeManager shakeManager;
    /**
     * Set only from the "shake_range" map entry; collectClickViews registers shake-to-click only
     * when it holds at least three values.
     */
    private int[] shakeRange;

    // 具体的页面渲染view
    private BaseRenderView renderView;

    /**
     * Coupon text from the media extra info, stored only when "pro_type" parses to 2 and a
     * "coupon" key exists; renderAd adds the ticket layout when it is non-empty.
     */
    private String coupon;

    public JrttNewNativeAvd(AvdsFactory avdsFactory) {
        super(avdsFactory);
        Log.d(logTag, "JrttNewNativeAd: this = " + this);
        // JrttNewAvdVariant instances use a separate log tag and statistics data; with a plat id
        // of 5 the tag becomes "JrttNewNative37Ad-5", otherwise "JrttNewNativeAvd-5".
        if (this instanceof JrttNewAvdVariant) {
            logTag = "JrttNewNative37Ad";
            tongjiData = new Avds_TongjiData(1, 37);
            if (avdsFactory != null) {
                logTag += "-" + avdsFactory.getAdPlatId();
            }
        } else {
            if (avdsFactory != null) {
                logTag += "-" + avdsFactory.getAdPlatId();
            }
        }
        isSupportNewCallBack = true;
        supportPreRender = true;
        // Falls back to the factory's application context when the base constructor left none;
        // avdsFactory must be non-null here and for the plat id log below.
        if (context == null) {
            context = avdsFactory.getApplictionContext();
        }
        Log.d(logTag, "context: " + context);

        // bannerId takes the adId held at construction time; a later "adId" from the apply map
        // changes adId but not these two fields.
        tongjiData.bannerId = adId;
        this.bannerId = adId;
        Log.d(logTag, "JrttNewNativeAd: bannerId = " + adId + ", " + avdsFactory.getAdPlatId());
    }

    @Override
    public void setAwardType(boolean isAward) {
        this.isAward = isAward;
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack) {
        // This overload marks the request as non-parallel before delegating with no extra
        // settings.
        supportParallel = false;
        applyNativeAd(context, callBack, null);
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack, Map<String, Object> map) {
        Log.v(logTag, "apply JrttNewNativeAd " + callBack);
        // Requests are silently dropped unless the context is an Activity and a callback is given;
        // nothing is reported to the callback in that case.
        if (!(context instanceof Activity)) {
            return;
        }
        if (callBack == null) {
            return;
        }
        this.setContext(context);
        this.setCallback(callBack);
        // Map values must have the expected runtime types, "win_ratio" an Integer and
        // "shake_range" an int[], or the casts throw ClassCastException. Only an "adId" entry
        // turns supportParallel on.
        if (map != null) {
            // 补充参数
            Object obj = map.get("adId");
            if (obj != null) {
                adId = String.valueOf(obj);
                supportParallel = true;
            }

            obj = map.get("win_ratio");
            if (obj != null) {
                winRatio = (int) obj;
            }

            obj = map.get("shake_range");
            if (obj != null) {
                shakeRange = (int[]) obj;
            }
            // The shake manager is fetched only when a map is given, which is also the only place
            // shakeRange is assigned.
            shakeManager = AdShakeManager.getInstance(context);
        }
        // Events 100 and 106 are both sent to AvdCallBackImp callbacks before the request, each
        // with the statistics data and current ad id; other callback types receive neither.
        if (callBack instanceof AvdCallBackImp) {
            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callBack;
            Map dataMap = new HashMap();
            dataMap.put("tongji_data", tongjiData);
            dataMap.put("ad_id", adId);
            avdCallBackImp.onHandle(100, dataMap);
        }
        Log.d(logTag, "applyNativeAd: jrttNewNativeId = " + adId + ", "
                + winRatio + ", " + Arrays.toString(shakeRange));

        if (callBack instanceof AvdCallBackImp) {
            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callBack;
            Map dataMap = new HashMap();
            dataMap.put("tongji_data", tongjiData);
            dataMap.put("ad_id", adId);
            avdCallBackImp.onHandle(106, dataMap);
        }
        loadAd();
    }

    /**
     * Performs the actual request; it is called from applyNativeAd, from itself on a retry, and
     * from handler message 3 once the SDK reports a successful init.
     */
    public void loadAd() {
        // 创建TTAdNative对象，SDK未初始化完成时稍后重试
        TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
        // With no manager yet, message 3 is scheduled for 200 ms later; removing pending copies
        // first keeps at most one poll queued.
        if (ttAdManager == null) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 200);
            return;
        }
        // The native loader takes the current context, which applyNativeAd has set to an Activity.
        adNative = ttAdManager.createAdNative(context);
        // 创建广告位
        adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                // 数据单位为px
                .setImageAcceptedSize(600, 300)
                .build();
        Log.d(logTag, "toServer: " + adNative + ", " + adId);
        // 请求广告
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            /**
             * 请求广告失败
             *
             * @param code    错误码
             * @param message 错误信息
             */
            @Override
            public void onError(int code, String message) {
                Log.d(logTag, "onError: code = " + code + " message = " + message);
                // Load failures cancel any pending timeout message and go through reportError,
                // which also destroys this instance.
                handler.removeMessages(2);
                reportError(message);
            }

            /**
             * 请求广告成功的回调，渲染广告时需要使用返回的广告对象
             *
             * @param list 广告信息对象
             */
            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // A null context means destroy has already run, so a late response is ignored.
                if (context == null) {
                    return;
                }
                handler.removeMessages(2);
                Log.d(logTag, "onFeedAdLoad: ");

                // Example: the first invalid response raises retryCount from 0 to 1 and reloads;
                // once the third retry has set it to 3, the next invalid response reports "image
                // is empty" instead.
                if (!isFeedAdValid(list)) {
                    // 广告异常，重试
                    if (retryCount < 3) {
                        retryCount++;
                        loadAd();
                    } else {
                        reportError("image is empty");
                    }
                    return;
                }

                feedAd = list.get(0);
                Log.d(logTag, "onFeedAdLoad: mTtFeedAd = " + feedAd);

                // Parsing sits in one try block, so a bad "price" value such as "12.5" throws
                // NumberFormatException and also skips the pro_type and coupon checks; price keeps
                // its previous value.
                Map mediaExtraInfo = feedAd.getMediaExtraInfo();
                Log.d(logTag, "onFeedAdLoad: mediaExtraInfo = " + mediaExtraInfo);
                if (mediaExtraInfo != null) {
                    try {
                        if (mediaExtraInfo.containsKey("price")) {
                            price = Integer.parseInt(String.valueOf(mediaExtraInfo.get("price")));
                        }
                        Object proTypeObj = mediaExtraInfo.get("pro_type");
                        if (proTypeObj != null) {
                            int proType = Integer.parseInt(String.valueOf(proTypeObj));
                            if (proType == 2) {
                                // 判断是否有卡券入口
                                boolean hasCoupon = mediaExtraInfo.containsKey("coupon");
                                if (hasCoupon) {
                                    coupon = String.valueOf(mediaExtraInfo.get("coupon"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d(logTag, "onFeedAdLoad: biddingPrice = " + price);
                // Stamps the load time that cacheDiffTime measures against in cacheCanUse.
                setLoadSuccessTime();

                // Event 109 is sent first, then 101, which carries "price" only when it is above
                // 0.
                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                    Map dataMap = new HashMap();
                    dataMap.put("tongji_data", tongjiData);
                    dataMap.put("ad_id", adId);
                    avdCallBackImp.onHandle(109, dataMap);
                }
                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                    Map dataMap = new HashMap();
                    dataMap.put("tongji_data", tongjiData);
                    if (price > 0) {
                        dataMap.put("price", price);
                    }
                    dataMap.put("ad_id", adId);
                    avdCallBackImp.onHandle(101, dataMap);
                }
            }
        });
    }

    @Override
    public void renderAd(Activity activity) {
        Log.d(logTag, "renderAd: " + feedAd + ", " + activity);
        // renderAd needs a prior successful load; otherwise the error path also destroys this
        // instance.
        if (feedAd == null) {
            reportError("renderAd null");
            return;
        }
        // The Activity replaces the stored context before views are built, so the render view and
        // the click views use it.
        this.setContext(activity);
        RenderBean renderBean = FeedUtils.toRenderBean(feedAd);
        ad_title = renderBean.getTitle();
        ad_body = renderBean.getDescription();
        isApp = renderBean.isApp();
        mAdLogo = renderBean.getAdLogoBitmap();

        renderView = RenderViewFactory.createNativeView(context, renderBean);
        if (renderView == null) {
            reportError("create view fail");
            return;
        }
        // Rendering may finish later; on success the callback sets mRenderSuccess and calls showAd
        // itself when mNeedShowAd is set, so a show asked for earlier is delivered then.
        renderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onRenderSuccess() {
                mRenderSuccess = true;
                if (mNeedShowAd) {
                    showAd();
                }
            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdError(String error) {
                reportError(error);
            }

            @Override
            public void onAdClick(boolean fromPreLoad) {

            }
        });
        // Video-capable views get the SDK's own ad view and its size lazily through the provider,
        // so no player is built here.
        if (renderView instanceof IVideoView) {
            ((IVideoView) renderView).setVideoProvider(new VideoViewProvider() {
                @Override
                public View provideVideoView() {
                    return feedAd.getAdView();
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

        // Compliance details are copied into a PrivacyInfo for display only when the SDK supplies
        // them; the permissions map is logged but not passed on.
        ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
        if (complianceInfo != null) {
            Log.d(logTag, "renderAd: " + complianceInfo.getAppName() + ", "
                    + complianceInfo.getAppVersion() + ", "
                    + complianceInfo.getDeveloperName() + ", "
                    + complianceInfo.getPrivacyUrl() + ", "
                    + complianceInfo.getPermissionsMap() + ", "
                    + complianceInfo.getPermissionUrl() + ", "
                    + complianceInfo.getFunctionDescUrl());
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(complianceInfo.getAppName());
            privacyInfo.setVersion(complianceInfo.getAppVersion());
            privacyInfo.setPrivacy(complianceInfo.getPrivacyUrl());
            privacyInfo.setDeveloper(complianceInfo.getDeveloperName());
            privacyInfo.setPermission(complianceInfo.getPermissionUrl());
            privacyInfo.setFunction(complianceInfo.getFunctionDescUrl());
            renderView.renderPrivacyInfo(privacyInfo);
        }

        if (!TextUtils.isEmpty(coupon)) {
            RenderViewFactory.renderLiveTicketLayout(renderView, coupon);
        }

        Log.d(logTag, "onFeedAdLoad: ad_title = " + ad_title + ", desc=" + ad_body + ", mAdLogo=" + mAdLogo + "," + "isApp=" + isApp);
        // An image type reports 1 and a video type 2 through event 104; a type matching neither
        // reports nothing.
        if (FeedUtils.isImageType(renderBean.getType())) {
            reportAdType(1);
        } else if (FeedUtils.isVideoType(renderBean.getType())) {
            reportAdType(2);
            Log.d(logTag, "onFeedAdLoad: ");
        }
        // The same list serves as both the click views and the creative views in the registration
        // below.
        List<View> clickViews = collectClickViews(renderView);

        // Both click callbacks forward event 103, so a creative click and a plain click report the
        // same way.
        feedAd.registerViewForInteraction(renderView, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
            /**
             * 此创意点击回调
             *
             * @param view 创意区域对应的view
             * @param ad   对应的广告
             */
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                Log.d(logTag, "onAdCreativeClick: ");
                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                    Map dataMap = new HashMap();
                    dataMap.put("tongji_data", tongjiData);
                    dataMap.put("ad_id", adId);
                    avdCallBackImp.onHandle(103, dataMap);
                }
            }

            /**
             * 此创意显示回调
             *
             * @param ad 对应的广告
             */
            @Override
            public void onAdShow(TTNativeAd ad) {
                Log.d(logTag, "onAdShow: " + callback);
                if (callback instanceof AvdCallBackImp) {
                    Log.d(logTag, "onADExposure: " + ad);
                    // The duplicate check uses List.contains and so relies on the ad's equals;
                    // only AvdCallBackImp callbacks reach it.
                    if (shownAds.contains(ad)) {
                        Log.d(logTag, "onAdShow: has onAdShow " + ad);
                        return;
                    }
                    shownAds.add(ad);
                    AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                    Map dataMap = new HashMap();
                    dataMap.put("tongji_data", tongjiData);
                    dataMap.put("ad_id", adId);
                    avdCallBackImp.onHandle(107, dataMap);
                }
            }

            /**
             * 此广告点击回调
             *
             * @param view 创意区域对应的view
             * @param ad   对应的广告
             */
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Log.d(logTag, "onAdClicked: ");
                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                    Map dataMap = new HashMap();
                    dataMap.put("tongji_data", tongjiData);
                    dataMap.put("ad_id", adId);
                    avdCallBackImp.onHandle(103, dataMap);
                }
            }
        });
    }

    /**
     * 创建本地可点击区域，包括底部和全图区域
     *
     * @param activity 渲染view
     * @return clickViews
     */
    private List<View> collectClickViews(BaseRenderView activity) {
        // The bottom content layout from XML is preferred as the click area; only without it is a
        // transparent full-size Button added.
        List<View> clickViews = new ArrayList<>();
        // 优先使用xml中定义的控件
        RelativeLayout imgTxtbkg = (RelativeLayout) activity.findViewById(ObtainData.idOfId("rl_bottom_content", context));
        if (imgTxtbkg != null) {
            clickViews.add(imgTxtbkg);
        } else {
            // 无可点击区域，增加一个透明button处理
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View customBtn = new Button(context);
            customBtn.setTag("jrtt_new_button");

            // The button goes into the fl_native container when present, otherwise directly into
            // the render view.
            ViewGroup fl_contianer = (ViewGroup) activity.findViewById(ObtainData.idOfId("fl_native", context));
            if (fl_contianer == null) {
                fl_contianer = activity;
            }
            fl_contianer.addView(customBtn, params);
            customBtn.setBackgroundColor(Color.TRANSPARENT);
            clickViews.add(customBtn);
        }

        // 摇一摇时触发点击
        if (shakeRange != null && shakeRange.length >= 3) {
            shakeManager.register(shakeRange, this.renderView, activity::performClick);
        }

        // The whole render view is always clickable, in addition to the area chosen above.
        clickViews.add(activity);

        // 底部按钮
        View bottomButton = activity.findViewById(ObtainData.idOfId("adv_but_bottom", context));
        // The bottom button is optional and only added when the layout defines it.
        if (bottomButton != null) {
            clickViews.add(bottomButton);
        }
        return clickViews;
    }

    @Override
    public void setPlaceId(int adPlaceId) {

    }

    @Override
    public void showAd() {
        super.showAd();
        Log.d(logTag, "showAd: " + mRenderSuccess + ", " + feedAd + ", " + price);
        // A win is reported only with a positive price; for example, price 1200 calls win(null)
        // and then setPrice(1200.0). This runs on every showAd call, including the one from the
        // render callback.
        if (feedAd != null && price > 0) {
            feedAd.win(null);
            feedAd.setPrice((double) price);
        }
        String image_url = null;
        String creative_id = null;
        if (feedAd != null) {
            Map mediaExtraInfo = feedAd.getMediaExtraInfo();
            Log.d(logTag, "showAd: mediaExtraInfo = " + mediaExtraInfo);
            // The image URL and creative id are read only when both keys exist; otherwise both go
            // into the event map as null.
            if (mediaExtraInfo != null && !mediaExtraInfo.isEmpty()
                    && mediaExtraInfo.containsKey("creative_id") && mediaExtraInfo.containsKey("image_url")) {
                image_url = String.valueOf(mediaExtraInfo.get("image_url"));
                creative_id = String.valueOf(mediaExtraInfo.get("creative_id"));
            }
        }
        // Nothing is delivered here before rendering succeeds; the render callback calls showAd
        // again later. AvdCallBackImp receives the view in event 102, and other callbacks get
        // onAdLoaded.
        if (mRenderSuccess) {
            if (callback == null) {
                return;
            }
            if (renderView == null) {
                return;
            }
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                Map dataMap = new HashMap();
                dataMap.put("ad_view", renderView);
                dataMap.put("tongji_data", tongjiData);
                dataMap.put("ad_id", adId);
                dataMap.put("ad_title", ad_title);
                dataMap.put("ad_image_url", image_url);
                dataMap.put("ad_creative_id", creative_id);
                avdCallBackImp.onHandle(102, dataMap);
            } else {
                callback.onAdLoaded(renderView, tongjiData);
            }
        }
    }

    /**
     * Sends event 104 with the ad type; callbacks other than AvdCallBackImp are skipped.
     */
    public void reportAdType(int adType) {
        if ((callback == null) || (!(callback instanceof AvdCallBackImp))) {
            return;
        }
        AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
        Map dataMap = new HashMap();
        dataMap.put("tongji_data", tongjiData);
        dataMap.put("ad_id", adId);
        dataMap.put("ad_type", adType);
        avdCallBackImp.onHandle(104, dataMap);
    }

    /**
     * Only the first ad and its first image are checked; the image mode is logged but does not
     * affect the result.
     */
    public boolean isFeedAdValid(List<TTFeedAd> list) {
        Log.d(logTag, "checkAd: ");
        if (list == null || list.isEmpty()) {
            Log.d(logTag, "ad list is empty");
            return false;
        }
        TTFeedAd ad = list.get(0);
        if (ad == null) {
            Log.d(logTag, "ttFeedAd null");
            return false;
        }

        int imageMode = ad.getImageMode();
        Log.d(logTag, "checkAd: imageMode = " + imageMode);

        List<TTImage> imageList = ad.getImageList();
        if (imageList == null || imageList.isEmpty()) {
            Log.d(logTag, "image list is empty");
            return false;
        }
        TTImage first = imageList.get(0);
        if (first == null || !first.isValid()) {
            Log.d(logTag, "image is null or invalid");
            return false;
        }
        return true;
    }

    @Override
    public boolean isValidOfNative() {
        return true;
    }

    /**
     * Releases the SDK ad, clears every pending handler message, unregisters shake detection and
     * drops context and callback; feedAd itself stays assigned.
     */
    @Override
    public void destroy() {
        Log.d(logTag, "destroy: " + feedAd);
        if (feedAd != null) {
            feedAd.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        if (shakeManager != null) {
            shakeManager.unRegister(renderView);
        }
        // A null context makes later feed load responses return early.
        this.context = null;
        this.callback = null;
    }

    public void reportError(String error) {
        // An empty message is replaced by fixed text so the callback always receives one; errors
        // go out with code -1.
        if (TextUtils.isEmpty(error)) {
            Log.d(logTag, "error info is empty");
            error = "empty error info";
        }
        Log.e(logTag, "onError: " + error + ", " + feedAd);

        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp tmpcallback = (AvdCallBackImp) callback;
                Map dataMap = new HashMap();
                dataMap.put("tongji_data", tongjiData);
                dataMap.put("ad_id", adId);
                dataMap.put("ERROR_MSG", error);
                dataMap.put("ERROR_CODE", -1);
                tmpcallback.onHandle(105, dataMap);
            } else {
                callback.onError(error, -1);
            }
        }
        // Every reported error ends this instance, so callers must not reuse it afterwards.
        destroy();
    }

    @Override
    public void sendLossNotification(int price, int lossReason, String winBidder) {
        Log.d(logTag, "sendLossNotification: " + price + ", " + lossReason + ", " + winBidder);
        super.sendLossNotification(price, lossReason, winBidder);
        // A non-positive price reaches the SDK as null; for example, 800 becomes 800.0 and 0
        // becomes null. The loss reason is sent as its decimal string.
        Double biddingPrice = null;
        if (price > 0) {
            biddingPrice = Double.valueOf(price);
        }
        if (feedAd != null) {
            feedAd.loss(biddingPrice, String.valueOf(lossReason), winBidder);
        }
    }

    @Override
    public boolean cacheCanUse() {
        // Example: 3,599,999 ms since setLoadSuccessTime gives true and 3,600,000 gives false;
        // without a loaded ad the result is always false.
        long cacheDiffTime = cacheDiffTime();
        // 缓存一小时内可用
        boolean canUse = feedAd != null && cacheDiffTime < 3600000L;
        Log.d(logTag, "cacheCanUse: cacheDiffTime = " + cacheDiffTime + ", " + feedAd + ", " + adId + ", canUse = " + canUse);
        return canUse;
    }

    @Override
    public void registerForViewInteraction(View adView, List<View> views) {

    }

    @Override
    public void unRegisterForViewInteraction(View adView, List<View> views) {

    }

    @Override
    public void whenShow() {

    }

    // 2: 请求超时；3: 等待SDK初始化
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 3 keeps polling every 200 ms until a manager exists, then loads only if
            // TTAdSdk reports a successful init, and otherwise reports "init failed".
            switch (msg.what) {
                case 2: {
                    // 请求广告超时
                    reportError("JrttNew request ad out of time!!!");
                    break;
                }
                case 3: {
                    TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
                    if (ttAdManager == null) {
                        handler.removeMessages(3);
                        handler.sendEmptyMessageDelayed(3, 200);
                        return;
                    }
                    boolean initSuccess = TTAdSdk.isInitSuccess();
                    Log.d(logTag, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
                    if (initSuccess) {
                        loadAd();
                        return;
                    }
                    reportError("init failed");
                    break;
                }
            }
        }
    };
}
