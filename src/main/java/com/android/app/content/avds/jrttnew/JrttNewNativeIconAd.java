/*
 * Requests one feed ad through the ad SDK, checks the first result, inflates an icon layout with
 * the ad's title, icon and sign, and passes that view to the registered callback. applyNativeAd
 * stores the context, callback and an optional adId override, reports event 100, then calls
 * loadAd. loadAd polls the main-thread handler every 200 ms until the SDK manager exists. A valid
 * load reports events 101 and 109 and, unless parallel mode is on, runs renderAd then showAd.
 * Every failure goes through reportError, which notifies the callback and then calls destroy,
 * releasing the ad and clearing context and callback.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.GourdAvd;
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

/**
 * 穿山甲新版广告sdk：icon
 */

public class JrttNewNativeIconAd extends GourdAvd {

    /**
     * Root of the inflated icon layout; it stays null until renderAd runs, and showAd delivers
     * nothing while it is null.
     */
    private ViewGroup adView;
    private TTFeedAd feedAd;
    public String tag = "JrttNewNativeIconAvd";
    /**
     * Statistics record sent with every callback event under the "tongji_data" key.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(1, 31);
    /**
     * Code id used for the ad slot; applyNativeAd replaces it with the "adId" entry of extraData
     * when one is given.
     */
    public String adId = "YOUR_PANGLE_CODE_ID";
    /**
     * Ads whose exposure was already reported, so a repeated onAdShow for the same ad sends event
     * 107 only once; entries are only ever added, never removed.
     */
    private List<TTNativeAd> shownAds = new ArrayList<>();
    public TTAdNative adNative;
    public AdSlot adSlot;
    /**
     * Number of reloads after invalid results, never reset: at values 0, 1 and 2 another request
     * is made, and at 3 the next invalid result becomes an error, so an instance makes at most
     * four requests.
     */
    public int retryCount;

    public JrttNewNativeIconAd(AvdsFactory factory) {
        super(factory);
        Log.d(tag, "JrttNewNativeAd: this = " + this);
        isSupportNewCallBack = true;
        // Falls back to the application context, but applyNativeAd returns early for any
        // non-Activity context, so loading still needs an Activity there.
        if (context == null) {
            context = factory.getApplictionContext();
        }
        Log.d(tag, "context: " + context);
        // Runs inside the constructor, so isAward here is whatever the superclass leaves, not a
        // value set later through setAwardType.
        if (isAward) {
            adId = "YOUR_PANGLE_CODE_ID";
        }
    }

    @Override
    public void setAwardType(boolean award) {
        isAward = award;
    }


    @Override
    public void whenShow() {

    }

    @Override
    public void setPlaceId(int placeId) {

    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack) {
        // The two-argument overload turns parallel mode off, so a successful load is rendered and
        // shown right away.
        supportParallel = false;
        applyNativeAd(context, callBack, null);
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack, Map<String, Object> extraData) {
        Log.v(tag, "apply JrttNewNativeAd " + callBack);
        // A non-Activity context or a null callback returns silently, with no error event sent.
        if (!(context instanceof Activity)) {
            return;
        }
        if (callBack == null) {
            return;
        }

        setContext(context);
        setCallback(callBack);
        // Any non-null "adId" value is converted with String.valueOf, so an Integer 123 becomes
        // "123".
        if (extraData != null) {
            Object value = extraData.get("adId");
            if (value != null) {
                adId = String.valueOf(value);
            }
        }


        if (callBack == null) {
            Log.e(tag, "applyNativeAd: callBack is null");
            return;
        }
        // Event 100 goes only to AvdCallBackImp callbacks; plain callbacks hear nothing until the
        // load outcome.
        if (callBack != null && callBack instanceof AvdCallBackImp) {
            final AvdCallBackImp callBackImp = (AvdCallBackImp) this.callback;
            Map<String, Object> data = new HashMap<>();
            data.put("tongji_data", tongjiData);
            data.put("ad_id", adId);
            callBackImp.onHandle(100, data);
        }

        Log.d(tag, "applyNativeAd: jrttNewNativeId = " + adId);
        loadAd();
    }

    /**
     * Builds a slot for adId that accepts 600x300 images and requests feed ads. If the holder has
     * no manager yet, it queues message 3 for 200 ms later and returns; the handler keeps polling
     * and calls loadAd again once the SDK reports that init succeeded.
     */
    public void loadAd() {
        TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
        if (ttAdManager == null) {
            // Removing the message before queuing it keeps at most one poll pending, even if
            // loadAd is called again.
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 200L);
            return;
        }

        adNative = ttAdManager.createAdNative(context);
        adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 300)
                .build();

        Log.d(tag, "toServer: " + adNative + ", " + adId);
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(tag, "onError: code = " + code + " message = " + message);
                // Drops any pending message 2 so the handler's timeout error cannot follow this
                // one.
                handler.removeMessages(2);
                reportError(message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // destroy nulls the context, so a result that arrives after destroy is ignored.
                if (context == null) {
                    return;
                }
                handler.removeMessages(2);
                Log.d(tag, "onFeedAdLoad: ");
                //校验
                boolean checkResult = isFeedAdValid(ads);
                // An invalid result triggers another request with the same slot settings until
                // retryCount reaches 3.
                if (!checkResult) {
                    if (retryCount < 3) {
                        retryCount++;
                        loadAd();
                    } else {
                        reportError("image is empty");
                    }
                    return;
                }

                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    callBackImp.onHandle(101, data);
                }
                // Only the first ad is kept; it is the one isFeedAdValid checked.
                feedAd = ads.get(0);
                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    callBackImp.onHandle(109, data);
                }

                // In parallel mode the caller has to call renderAd and showAd itself.
                if (!supportParallel) {
                    renderAd();
                    showAd();
                }

            }
        });
    }

    /**
     * Fills the icon layout from feedAd and registers its views for clicks and exposure. The icon
     * is loaded asynchronously, but mRenderSuccess is set as soon as the load starts, so showAd
     * can deliver the view before the image arrives; the loader's completion calls showAd again
     * only if mNeedShowAd is set.
     */
    @Override
    public void renderAd() {
        Log.d(tag, "renderAd: " + feedAd);
        if (feedAd == null) {
            reportError("renderAd null");
            return;
        }

        //布局
        String title = feedAd.getTitle();
        int interactionType = feedAd.getInteractionType();
        if (!TextUtils.isEmpty(title)) {
            // An empty title leaves ad_title at its earlier value, while the text view still
            // receives the empty title.
            ad_title = title;
        }
        // isApp is true only for interaction type 4.
        isApp = interactionType == 4;
        // The layout and view ids are looked up by name through ObtainData; ad_sign is used
        // without a null check, so the layout has to contain it.
        adView = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("layout_nativead_icon", context), null);
        TextView adv_title = adView.findViewById(ObtainData.idOfId("adv_title", context));
        ImageView adv_icon = adView.findViewById(ObtainData.idOfId("ad_icon", context));
        TextView ad_sign = adView.findViewById(ObtainData.idOfId("ad_sign", context));
        ad_sign.setVisibility(View.VISIBLE);

        if (adv_title != null) {
            adv_title.setText(title);
        }
        Log.d(tag, "onFeedAdLoad: ad_title = " + ad_title + ", mAdLogo=" + mAdLogo + ",isApp=" + isApp);

        // With no icon, nothing is loaded into the icon view, yet rendering still counts as
        // successful below.
        if (feedAd.getIcon() != null) {
            String imageUrl = feedAd.getIcon().getImageUrl();
            Log.d(tag, "renderAd: imageUrl=" + imageUrl);
            GlideReflectingUtil.setImageDrawable(context, feedAd.getIcon().getImageUrl(), adv_icon, new ImageLoadingListener() {

                @Override
                public void onLoadingFailed() {
                    // A failed icon load goes through reportError, which also destroys the ad.
                    reportError("image loading failed");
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
        mRenderSuccess = true;
        // The same three views serve as both the click views and the creative-click views.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adv_title);
        clickViews.add(adv_icon);
        clickViews.add(ad_sign);

        feedAd.registerViewForInteraction(adView, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                Log.d(tag, "onAdClicked: ");

            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                // Only creative clicks are forwarded, as event 103 or onAdclick; onAdClicked above
                // only logs.
                Log.d(tag, "onAdCreativeClick: ");
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                        Map<String, Object> data = new HashMap<>();
                        data.put("tongji_data", tongjiData);
                        data.put("ad_id", adId);
                        callbackImp.onHandle(103, data);
                    } else {
                        callback.onAdclick(tongjiData);
                    }
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {

                Log.d(tag, "onAdShow: ");
                // Exposure is reported only to AvdCallBackImp callbacks and is deduplicated
                // through shownAds.
                if (callback instanceof AvdCallBackImp) {
                    Log.d(tag, "onADExposure: " + ttNativeAd);
                    if (shownAds.contains(ttNativeAd)) {
                        Log.d(tag, "onAdShow: has onAdShow " + ttNativeAd);
                        return;
                    }
                    shownAds.add(ttNativeAd);
                    AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    callbackImp.onHandle(107, data);
                }
            }
        });
    }

    /**
     * Hands over the view once rendering is flagged as successful: an AvdCallBackImp gets event
     * 102 with the view, statistics, id and title, and any other callback gets onAdLoaded. Nothing
     * is sent while callback or adView is null, for example after destroy.
     */
    @Override
    public void showAd() {
        super.showAd();
        Log.d(tag, "showAd: " + mRenderSuccess);
        if (mRenderSuccess) {
            if (callback != null && adView != null) {
                if (callback instanceof AvdCallBackImp) {
                    final AvdCallBackImp callBackImp = (AvdCallBackImp) this.callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("ad_view", adView);
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    data.put("ad_title", ad_title);
                    callBackImp.onHandle(102, data);
                } else {
                    callback.onAdLoaded(adView, tongjiData);
                }
            }
        }
    }

    /**
     * Accepts the list only when its first ad is non-null, has image mode 3 or 5, and has a
     * non-null, valid first image. Any other case returns false, and the caller then reloads or
     * reports an error. Later elements are never checked.
     */
    public boolean isFeedAdValid(List<TTFeedAd> ads) {
        Log.d(tag, "checkAd: ");
        if (ads == null || ads.isEmpty()) {
            Log.d(tag, "ad list is empty");
            return false;
        }

        TTFeedAd ttFeedAd = ads.get(0);
        if (ttFeedAd == null) {
            Log.d(tag, "ttFeedAd null");
            return false;
        }

        int materialType = ttFeedAd.getImageMode();
        Log.d(tag, "checkAd: imageMode = " + materialType);
        if (materialType != 3 && materialType != 5) {
            Log.d(tag, "mode error");
            return false;
        }
        List<TTImage> imageList = ttFeedAd.getImageList();
        if (imageList == null || imageList.isEmpty()) {
            Log.d(tag, "image list is empty");
            return false;
        }
        TTImage ttImage = imageList.get(0);
        if (ttImage == null || !ttImage.isValid()) {
            Log.d(tag, "image is null or invalid");
            return false;
        }

        return true;
    }


    @Override
    public boolean isValidOfNative() {
        return true;
    }


    @Override
    public void registerForViewInteraction(View view, List<View> clickViews) {

    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> clickViews) {

    }

    /**
     * Releases the SDK ad, drops every pending handler message, including the init poll, and
     * clears context and callback, so later SDK or image callbacks send no events.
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
     * Sends event 105 with the message and code -1, or onError for plain callbacks, and then
     * destroys; an empty message is first replaced. Because destroy clears the callback, a second
     * error reports nothing.
     */
    public void reportError(String error) {
        if (TextUtils.isEmpty(error)) {
            Log.d(tag, "error info is empty");
            error = "empty error info";
        }
        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                Map<String, Object> data = new HashMap<>();
                data.put("tongji_data", tongjiData);
                data.put("ad_id", adId);
                data.put("ERROR_MSG", error);
                data.put("ERROR_CODE", -1);
                callBackImp.onHandle(105, data);
            } else {
                callback.onError(error, -1);
            }
        }

        destroy();
    }

    /**
     * Bound to the main looper, so init polls and the reloads they start run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // request timed out
                case 2:
                    reportError("JrttNew request ad out of time!!!");
                    break;

                // waiting for the SDK to initialize
                case 3:
                    // The manager is checked again on each tick; once it exists, a failed init is
                    // reported instead of being polled further.
                    TTAdManager adManager = TTAdManagerHolder.getAdManager();
                    if (adManager == null) {
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 200L);
                    } else {
                        boolean success = TTAdSdk.isInitSuccess();
                        Log.d(tag, "MSG_SDK_INITIALIZING: initSuccess=" + success);
                        if (success) {
                            loadAd();
                        } else {
                            reportError("init failed");
                        }

                    }
                    break;
            }

        }
    };
}
