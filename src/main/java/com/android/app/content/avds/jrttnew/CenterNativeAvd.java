/*
 * Loads one feed ad through the ad SDK, builds a banner view from its title, description, logo and
 * first image, and hands that view to the host callback. applyNativeAd stores the context and
 * callback, then calls loadAd. While the SDK manager is missing, the handler polls every 200 ms
 * with message 3, then either loads or reports an init failure. onFeedAdLoad keeps the first ad
 * that passes checkAd in feedAd. renderAd later inflates the layout and starts the image load, and
 * showAd delivers the view only after the image has loaded (mRenderSuccess). Every failure goes
 * through reportError, which notifies the callback and then calls destroy to clear the context,
 * callback and pending messages.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.CenterThroughAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.util.GlideReflectingUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 头条中心开屏(横幅) */
public class CenterNativeAvd extends CenterThroughAvd {
    public String tag = "JrttNewCenterNativeAvd";
    /**
     * Statistics record attached to the callback events below; its constructor arguments are
     * passed through unchanged.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(1, 31);
    /**
     * Slot code id given to AdSlot.setCodeId; applyNativeAd replaces it when its extra map carries
     * an "adId" entry.
     */
    public String adId = "915259195";
    public TTAdNative adNative;
    public AdSlot adSlot;
    /**
     * Banner view inflated by renderAd; showAd delivers it only when it is non-null.
     */
    private ViewGroup adContainer;
    /**
     * Counts reloads after checkAd rejects a result; at most 3 extra loads are made before "image
     * is empty" is reported.
     */
    public int retryCount;
    // message 2: request timed out; message 3: waiting for the SDK to initialize
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 2) {
                reportError("JrttNew request ad out of time!!!");
            } else if (what == 3) {
                // The manager is still missing: drop any queued poll and queue a fresh one 200 ms
                // later, so only one poll is ever pending.
                if (TTAdManagerHolder.getAdManager() == null) {
                    removeMessages(3);
                    sendEmptyMessageDelayed(3, 200);
                } else {
                    // The manager exists; load only if the SDK reports a successful init,
                    // otherwise fail through reportError, which also destroys this instance.
                    boolean initSuccess = TTAdSdk.isInitSuccess();
                    Log.d(tag, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
                    if (initSuccess) {
                        loadAd();
                    } else {
                        reportError("init failed");
                    }
                }
            }
        }
    };

    /**
     * Opts into the newer callback protocol and pre-rendering, and falls back to the factory's
     * application context when the base class has set none.
     */
    public CenterNativeAvd(AvdsFactory factory) {
        super(factory);
        Log.d(tag, "JrttNewNativeAd: this = " + this);
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (context == null) {
            context = factory.getApplictionContext();
        }
        Log.d(tag, "context: " + context);
        if (isAward) {
            adId = "915259195";
        }
        Log.d(tag, "JrttNewNativeAd: bannerId = " + adId + ", " + factory.getAdPlatId());
    }

    @Override
    public void setAwardType(boolean award) {
        isAward = award;
    }

    /**
     * Single-callback entry point: turns off parallel loading and delegates with no extra
     * arguments.
     */
    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack) {
        this.supportParallel = false;
        applyNativeAd(context, callBack, null);
    }

    /**
     * Proceeds only for an Activity context and a non-null callback; otherwise nothing happens and
     * no error is reported. Event 100 goes out with the statistics record and slot id before the
     * load starts, so the host sees the request before any result.
     */
    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack, Map<String, Object> arg2) {
        Log.v(tag, "apply JrttNewNativeAd " + callBack);
        if (context instanceof Activity && callBack != null) {
            setContext(context);
            setCallback(callBack);
            // An "adId" entry overrides the slot id for this load and later ones; String.valueOf
            // accepts numbers too, e.g. Integer 123 becomes "123".
            if (arg2 != null) {
                Object object = arg2.get("adId");
                if (object != null) {
                    adId = String.valueOf(object);
                }
            }
            if (callBack == null) {
                Log.e(tag, "applyNativeAd: callBack is null");
                return;
            }
            if (callBack instanceof AvdCallBackImp) {
                AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                Map<String, Object> data = new HashMap<>();
                data.put("tongji_data", tongjiData);
                data.put("ad_id", adId);
                avdCallBackImp.onHandle(100, data);
            }
            Log.d(tag, "applyNativeAd: jrttNewNativeId = " + adId);
            loadAd();
        }
    }

    /**
     * Builds a fresh AdNative and AdSlot on every call, so retries from onFeedAdLoad request again
     * with the current adId. Without the manager it defers to handler message 3, which calls back
     * here once init succeeds.
     */
    public void loadAd() {
        TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
        if (ttAdManager == null) {
            // Removing before sending keeps a single poll queued even when loadAd is called
            // repeatedly.
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 200);
            return;
        }
        adNative = ttAdManager.createAdNative(context);
        adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 300)
                .build();
        /** 1. 加载信息流广告 */
        Log.d(tag, "toServer: " + adNative + ", " + adId);
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // SDK load failure: cancel the timeout message, then report, which destroys this
                // instance.
                Log.d(tag, "onError: code = " + code + " message = " + message);
                handler.removeMessages(2);
                reportError(message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // destroy sets context to null, so a result arriving after destroy is ignored.
                if (context == null){
                    return;
                }
                handler.removeMessages(2);
                Log.d(tag, "onFeedAdLoad: ");
                // A rejected result triggers a new request. retryCount starts at 0, so counts 0, 1
                // and 2 each reload, and the fourth rejection reports the error.
                if (!checkAd(ads)) {
                    if (retryCount < 3) {
                        retryCount++;
                        loadAd();
                    } else {
                        reportError("image is empty");
                    }
                    return;
                }
                // Stamps the load time that cacheCanUse measures against, then sends event 101
                // and, once feedAd is stored, event 109.
                setLoadSuccessTime();
                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    avdCallBackImp.onHandle(101, data);
                }
                // Only the first ad is kept; checkAd validated exactly this element.
                feedAd = ads.get(0);
                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    avdCallBackImp.onHandle(109, data);
                }
            }
        });
    }

    @Override
    public boolean isValidOfNative() {
        return true;
    }


    /**
     * Fills the banner layout from feedAd and starts an asynchronous image load; the view reaches
     * the callback through showAd, called either from the image callback or later by the host.
     * Without a loaded ad it reports an error and destroys this instance.
     */
    @Override
    public void renderAd(Activity aty) {
        Log.d(tag, "renderAd: " + feedAd + ", " + aty);
        if (feedAd == null) {
            reportError("renderAd null");
            return;
        }
        setContext(aty);
        List<TTImage> imageList;
        String title, desc;
        int interactionType;
        imageList = feedAd.getImageList();
        title = feedAd.getTitle();
        desc = feedAd.getDescription();
        mAdLogo = feedAd.getAdLogo();
        interactionType = feedAd.getInteractionType();
        // Title and description replace the inherited ad_title and ad_body only when non-empty;
        // otherwise the earlier values stay.
        if (!TextUtils.isEmpty(title)) {
            ad_title = title;
        }
        if (!TextUtils.isEmpty(desc)) {
            ad_body = desc;
        }
        // isApp is true only for interaction type 4.
        isApp = interactionType == 4;
        // Layout and view ids are resolved by name through ObtainData against the current context.
        adContainer = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("layout_nativead_center_banner", context), null);
        RelativeLayout bottomContentLayout = adContainer.findViewById(ObtainData.idOfId("rl_bottom_content", context));
        TextView tv_adv_title_bottom = adContainer.findViewById(ObtainData.idOfId("adv_title_bottom", context));
        TextView tv_adv_dec_bottom = adContainer.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
        ImageView iv_ad_logo = adContainer.findViewById(ObtainData.idOfId("iv_ad_logo", context));
        ImageView iv_ad_view = adContainer.findViewById(ObtainData.idOfId("image_ad_view", context));
        if (bottomContentLayout != null) {
            bottomContentLayout.setVisibility(View.VISIBLE);
        }
        if (tv_adv_title_bottom != null) {
            tv_adv_title_bottom.setText(ad_title);
        }
        if (tv_adv_dec_bottom != null) {
            tv_adv_dec_bottom.setText(ad_body);
        }
        if (iv_ad_logo != null) {
            iv_ad_logo.setVisibility(View.VISIBLE);
            iv_ad_logo.setImageBitmap(mAdLogo);
        }
        Log.d(tag, "onFeedAdLoad: ad_title = " + ad_title + ", desc=" + desc + ",isApp=" + isApp + ", " + feedAd.getImageMode());
        // checkAd required a present, valid first image at load time, so element 0 is the one
        // rendered.
        TTImage mImage = imageList.get(0);
        // Reports ad type 1 via event 104 before the image has finished loading.
        reportAdType(1);
        if (mImage != null) {
            // setClipToOutline exists only from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iv_ad_view.setClipToOutline(true);
            }
            Log.d(tag, "renderAd: " + mImage.getImageUrl());
            // On failure it reports and destroys this instance. On success it sets mRenderSuccess
            // and shows at once if a show was already requested (mNeedShowAd).
            GlideReflectingUtil.setImageDrawable(context, mImage.getImageUrl(), iv_ad_view, new ImageLoadingListener() {
                @Override
                public void onLoadingFailed() {
                    CenterNativeAvd.this.reportError("image loading failed");
                }

                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    Log.d(tag, "onLoadingComplete: ");
                    mRenderSuccess = true;
                    if (mNeedShowAd) {
                        showAd();
                    }
                }
            });
        }

        // The same list serves as both click views and creative views in
        // registerViewForInteraction.
        List<View> clickViews = new ArrayList<>();// 可点击的views
        if (bottomContentLayout != null)
            clickViews.add(bottomContentLayout);

        clickViews.add(adContainer);
        feedAd.registerViewForInteraction(adContainer, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Log.d(tag, "onAdClicked: ");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // Creative clicks send event 103 to newer callbacks and call onAdclick on older
                // ones; plain clicks are only logged.
                Log.d(tag, "onAdCreativeClick: ");
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                        Map<String, Object> data = new HashMap<>();
                        data.put("tongji_data", tongjiData);
                        data.put("ad_id", adId);
                        avdCallBackImp.onHandle(103, data);
                    } else {
                        callback.onAdclick(tongjiData);
                    }
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                Log.d(tag, "onAdShow: ");
                // Exposure is reported once per ad object: shownAds remembers ads already
                // reported, so repeated onAdShow calls for one ad send event 107 only once. Older
                // callbacks get no exposure event.
                if (callback instanceof AvdCallBackImp) {
                    Log.d(tag, "onADExposure: " + ad);
                    if (shownAds.contains(ad)) {
                        Log.d(tag, "onAdShow: has onAdShow " + ad);
                        return;
                    }
                    shownAds.add(ad);
                    AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    avdCallBackImp.onHandle(107, data);
                }
            }
        });
    }

    @Override
    public void showAd() {
        super.showAd();
        Log.d(tag, "showAd: " + mRenderSuccess);
        if (mRenderSuccess && callback != null && adContainer != null) {
            // Newer callbacks receive the view and title in an event-102 map; older ones get
            // onAdLoaded.
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                Map<String, Object> data = new HashMap<>();
                data.put("ad_view", adContainer);
                data.put("tongji_data", tongjiData);
                data.put("ad_id", adId);
                data.put("ad_title", ad_title);
                avdCallBackImp.onHandle(102, data);
            } else {
                callback.onAdLoaded(adContainer, tongjiData);
            }
        }
    }

    @Override
    public void setPlaceId(int placeId) {

    }

    /**
     * Empty: this class registers its views inside renderAd.
     */
    @Override
    public void registerForViewInteraction(View view, List<View> list) {

    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> list) {

    }

    @Override
    public void whenShow() {

    }

    /**
     * Sends event 104 with the given type; only newer callbacks are notified.
     */
    public void reportAdType(int adType) {
        if (callback != null && callback instanceof AvdCallBackImp) {
            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
            Map<String, Object> data = new HashMap<>();
            data.put("tongji_data", tongjiData);
            data.put("ad_id", adId);
            data.put("ad_type", adType);
            avdCallBackImp.onHandle(104, data);
        }
    }

    /**
     * Releases the SDK ad, drops pending timeout and poll messages, and clears the context and
     * callback, so later SDK callbacks find nothing to notify. reportError calls it after each
     * error.
     */
    @Override
    public void destroy() {
        if (feedAd != null) {
            feedAd.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        context = null;
        callback = null;
    }

    /**
     * Usable only while an ad is held and cacheDiffTime is under the limit, e.g. 3,599,999 ms
     * passes and 3,600,000 does not.
     */
    @Override
    public boolean cacheCanUse() {
        long cacheDiffTime = cacheDiffTime();
        // a loaded ad stays usable for one hour
        boolean canUse = feedAd != null && cacheDiffTime < 3600000L;
        Log.d(tag, "cacheCanUse: cacheDiffTime = " + cacheDiffTime + ", " + feedAd + ", " + adId + ", canUse = " + canUse);
        return canUse;
    }

    /**
     * An empty message becomes a fixed text. The callback is notified with code -1, either through
     * an event-105 map or through onError, and then destroy runs, so any error ends this
     * instance's use.
     */
    public void reportError(String error) {
        if (TextUtils.isEmpty(error)) {
            Log.d(tag, "error info is empty");
            error = "empty error info";
        }
        if (this.callback != null) {
            if (this.callback instanceof AvdCallBackImp) {
                AvdCallBackImp avdCallBackImp = (AvdCallBackImp) this.callback;
                Map<String, Object> data = new HashMap<>();
                data.put("tongji_data", tongjiData);
                data.put("ad_id", adId);
                data.put("ERROR_MSG", error);
                data.put("ERROR_CODE", -1);
                avdCallBackImp.onHandle(105, data);
            } else {
                callback.onError(error, -1);
            }
        }
        destroy();
    }

    private final List<TTNativeAd> shownAds = new ArrayList<>();
    /**
     * Ad accepted by the last successful load; set in onFeedAdLoad, read by renderAd and
     * cacheCanUse, released by destroy.
     */
    private TTFeedAd feedAd;

    /**
     * Accepts a result only when its first ad exists, has image mode 3 or 5, and has a present,
     * valid first image; later ads in the list are not examined. A false answer makes onFeedAdLoad
     * retry or fail.
     */
    public boolean checkAd(List<TTFeedAd> list) {
        Log.d(tag, "checkAd: ");
        if (list == null || list.isEmpty()) {
            Log.d(tag, "ad list is empty");
            return false;
        }
        TTFeedAd ttFeedAd = list.get(0);
        if (ttFeedAd == null) {
            Log.d(tag, "ttFeedAd null");
            return false;
        }
        int imageMode = ttFeedAd.getImageMode();
        Log.d(tag, "checkAd: imageMode = " + imageMode);
        boolean isValidMode_Native = imageMode == 3 || imageMode == 5;
        if (!isValidMode_Native) {
            Log.d(tag, "mode error");
            return false;
        }
        List<TTImage> imageList = ttFeedAd.getImageList();
        if (imageList == null || imageList.isEmpty()) {
            Log.d(tag, "image list is empty");
            return false;
        }
        TTImage image = imageList.get(0);
        if (image == null || !image.isValid()) {
            Log.d(tag, "image is null or invalid");
            return false;
        }

        return true;
    }
}
