/*
 * Wraps one native ad from the anythink ad SDK so the host can load it, render it into a layout it
 * inflates, and show it, reporting each stage to an AvdCallBackImp through onHandle with a numeric
 * code and a map that always carries "ad_id". The calls must run in order: applyNativeAd stores
 * the unit id, shake settings and callback, then starts loadAd. When the SDK reports a load,
 * renderAd takes the ad via fetchNativeAd, inflates nativeAdView and finds adContainer, and the
 * fill and bind helpers write into those two fields. showAd then hands the view to the host, and
 * destroy releases the ad and its listeners.
 */
package com.android.app.content.topon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvdChild;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.util.GlideReflectingUtil;
import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdAppInfo;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.ATNativeView;
import com.anythink.nativead.api.NativeAd;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToponNativeAd extends NativeAvdChild {

    /**
     * Gets "-" plus the platform id appended in the constructor, so instances on different
     * platforms log under separate tags.
     */
    private String logTag = "ToponNative";
    private ATNativeView nativeAdView;
    private ATNative atNative;
    private NativeAd nativeAd;
    /**
     * Download progress callbacks are posted through this handler so their work runs on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    /**
     * Snapshot of the SDK's ad status, taken when a load succeeds; its top ad info supplies the
     * price sent with code 101.
     */
    private ATAdStatusInfo adStatusInfo;
    /**
     * Self-render container found inside nativeAdView during renderAd; fillAdLogo and addShakeView
     * add child views to it, so it must be set first.
     */
    private ViewGroup adContainer;
    private AdShakeManager shakeManager;
    /**
     * Comes from extra "shake_range"; the shake gesture is registered only when it holds at least
     * three entries.
     */
    private int[] shakeRange;

    /**
     * The two flags tell the base class that this child uses the newer callback path and supports
     * rendering before show. The log tag becomes, for example, "ToponNative-7" when the platform
     * id is 7; ids of zero or below leave it unchanged.
     */
    public ToponNativeAd(AvdsFactory avdFactory) {
        super(avdFactory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (context == null) {
            context = rootFactory.getApplictionContext();
        }
        if (rootFactory != null && rootFactory.getAdPlatId() > 0) {
            logTag = logTag + "-" + rootFactory.getAdPlatId();
            Log.d(logTag, "rootFactory.getAdPlatId() = " + rootFactory.getAdPlatId());
        }
    }

    /**
     * Forwards to the SDK ad only once renderAd has fetched one, so before rendering this does
     * nothing.
     */
    @Override
    public void onResume() {
        Log.d(logTag, "onResume: , " + this);
        if (nativeAd != null) {
            nativeAd.onResume();
        }
    }

    /**
     * Same guard as onResume: nothing is forwarded until fetchNativeAd has set nativeAd.
     */
    @Override
    public void onPause() {
        Log.d(logTag, "onPause: , " + this);
        if (nativeAd != null) {
            nativeAd.onPause();
        }
    }

    /**
     * Proceeds only with an Activity context and a non-null callback; otherwise it returns
     * silently and reports no error. Without extra, adUnitId keeps any earlier value and
     * shakeManager stays unset.
     */
    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack, Map<String, Object> extra) {
        Log.v(logTag, "applyNativeAd " + callBack + ", context=" + context + ", " + this);
        if (context instanceof Activity && callBack != null) {
            if (extra != null) {
                Object adId = extra.get("adId");
                if (adId != null) {
                    adUnitId = String.valueOf(adId);
                }
                Object range = extra.get("shake_range");
                if (range != null) {
                    // The value must be an int[], or the cast throws here.
                    shakeRange = (int[]) range;
                }
                // The shake manager is obtained only when extra exists; renderAd uses it only when
                // shakeRange was also supplied, and that too requires extra.
                shakeManager = AdShakeManager.getInstance(context);
            }
            setContext(context);
            setCallback(callBack);
            // Code 100 is reported before any request is made, with the unit id that is about to
            // be loaded.
            if (callBack instanceof AvdCallBackImp) {
                AvdCallBackImp callBackImp = (AvdCallBackImp) callBack;
                Map<String, Object> map = new HashMap<>();
                map.put("ad_id", adUnitId);
                callBackImp.onHandle(100, map);
            }
            Log.d(logTag, "applyNativeAd: qyNativeId = " + adUnitId + ", " + this + ", " + Arrays.toString(shakeRange));
            loadAd();
        }
    }

    /**
     * Clears mRenderSuccess so showAd cannot pass on a view from an earlier render. Each call
     * builds a new ATNative that replaces the previous one, so a reload drops the old request
     * object.
     */
    public void loadAd() {
        mRenderSuccess = false;
        atNative = new ATNative(context, adUnitId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.i(logTag, "onNativeAdLoaded, " + this);
                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> map = new HashMap<>();
                    // Status and valid caches are read at load time; the cache list is only
                    // logged, and the top ad's price is added to the code 101 map.
                    adStatusInfo = atNative.checkAdStatus();
                    List<ATAdInfo> atAdInfos = atNative.checkValidAdCaches();
                    if (atAdInfos != null) {
                        for (ATAdInfo atAdInfo : atAdInfos) {
                            Log.d(logTag, "Cache onNativeAdLoaded: " + atAdInfo + ", " + this);
                        }
                    }
                    if (adStatusInfo != null) {
                        ATAdInfo atTopAdInfo = adStatusInfo.getATTopAdInfo();
                        if (atTopAdInfo != null) {
                            ToponAdUtils.putAdPrice(logTag, map, atTopAdInfo);
                        }
                    }
                    setLoadSuccessTime();
                    map.put("ad_id", adUnitId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBackImp.onHandle(101, map);
                }

                // Code 109 follows 101 on every successful load and carries only the unit id.
                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> map = new HashMap<>();
                    map.put("ad_id", adUnitId);
                    callBackImp.onHandle(109, map);
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.i(logTag, "onNativeAdLoadFail, " + adError.getFullErrorInfo() + ", " + this);
                // The SDK gives the error code as a string; a non-numeric code falls back to 0 and
                // is still reported through reportError.
                int code = 0;
                try {
                    code = Integer.parseInt(adError.getCode());
                } catch (Exception ignored) {
                }
                reportError(code, adError.getFullErrorInfo());
            }
        });
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", displayMetrics.widthPixels);
        // Requests a 16:9 height from the screen width using integer division: a width of 1080
        // gives 1080 / 16 = 67, then 67 * 9 = 603 pixels.
        localMap.put("key_height", displayMetrics.widthPixels / 16 * 9);
        Log.d(logTag, "toServer: localExtra=" + localMap + ", " + this);
        // The local extra has to be attached before makeAdRequest so the request includes these
        // sizes.
        atNative.setLocalExtra(localMap);
        atNative.makeAdRequest();
    }

    /**
     * Needs a completed loadAd, since fetchNativeAd pulls the ad from atNative. Any exception
     * during inflation or binding is caught and reported as code -1, and mRenderSuccess then stays
     * false.
     */
    @Override
    public void renderAd(Activity activity) {
        fetchNativeAd();
        Log.d(logTag, "renderAd: " + this.atNative + "-" + this.nativeAd + ", " + activity + ", " + this);
        if (this.atNative == null) {
            reportError(-1, "");
            return;
        }
        // Switches to the activity before inflating, so the layout and the resource ids looked up
        // by name resolve against it.
        setContext(activity);
        try {
            nativeAdView = (ATNativeView) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("bd_nativead_topon", context), null);
            adContainer = nativeAdView.findViewById(ObtainData.idOfId("native_selfrender_view", context));
            Log.d(logTag, "renderAd: " + this.atNative + "-" + this.nativeAd + ", " + this);
            // Listeners are attached before prepare so that impressions and clicks fired once the
            // view is registered reach the callback.
            nativeAd.setAdRevenueListener(this::logRevenue);
            nativeAd.setNativeEventListener(new ATNativeEventExListener() {
                @Override
                public void onDeeplinkCallback(ATNativeAdView view, ATAdInfo adInfo, boolean isDeeplinkSuccess) {
                    Log.i(logTag, "onDeeplinkCallback:" + adInfo.toString() + "--status:" + isDeeplinkSuccess + ", " + this);
                }

                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    // Each impression reports code 107 with the price from that event's ad info.
                    Log.i(logTag, "native ad onAdImpressed:" + entity.toString() + ", " + this);
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                        Map<String, Object> map = new HashMap<>();
                        map.put("ad_id", adUnitId);
                        ToponAdUtils.putAdPrice(logTag, map, entity);
                        callBackImp.onHandle(107, map);
                    }
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    // Each click reports code 103 with the price from that event's ad info.
                    Log.i(logTag, "native ad onAdClicked:" + entity.toString() + ", " + this);
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                        Map<String, Object> map = new HashMap<>();
                        map.put("ad_id", adUnitId);
                        ToponAdUtils.putAdPrice(logTag, map, entity);
                        callBackImp.onHandle(103, map);
                    }
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i(logTag, "native ad onAdVideoStart, " + this);
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i(logTag, "native ad onAdVideoEnd, " + this);
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i(logTag, "native ad onAdVideoProgress:" + progress + ", " + this);
                }
            });
            nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(logTag, "native ad onAdCloseButtonClick, " + this);
                    // Closing destroys the SDK ad but sends nothing to the callback and leaves
                    // nativeAd set.
                    destroyAd();
                }
            });
            // Gathers the views the fill helpers bind; on the express path it is passed to prepare
            // without any views set.
            ATNativePrepareInfo prepareInfo = new ATNativePrepareExInfo();

            // An express ad draws its own content, so no self-render container is passed and none
            // of the fill steps below run.
            if (this.nativeAd.isNativeExpress()) {
                //native express
                nativeAd.renderAdContainer(nativeAdView, null);
            } else {
                List<View> clickViews = new ArrayList<>();
                ATNativeMaterial nativeMaterial = nativeAd.getAdMaterial();
                // The container has to be rendered before the helpers look up and fill views
                // inside nativeAdView.
                nativeAd.renderAdContainer(nativeAdView, adContainer);
                // The whole container counts as clickable, so a tap anywhere on it registers as an
                // ad click.
                clickViews.add(adContainer);
                boolean hasShakeRange = shakeRange != null && shakeRange.length >= 3;
                if (hasShakeRange) {
                    // A matching shake performs a click on the container, which the SDK then
                    // handles like a tap.
                    shakeManager.register(shakeRange, nativeAdView, adContainer::performClick);
                }
                View bottomContent = nativeAdView.findViewById(ObtainData.idOfId("rl_bottom_content", context));
                if (bottomContent != null) {
                    bottomContent.setVisibility(View.VISIBLE);
                }
                // Order matters here: fillCallToAction sets the call-to-action text, and
                // bindDownloadButton, which runs after it, overwrites the same adv_but_bottom view
                // with a string resource.
                fillTitle(nativeMaterial, prepareInfo, clickViews);
                fillDescription(nativeMaterial, prepareInfo, clickViews);
                fillIcon((IATThirdPartyMaterial) nativeMaterial, prepareInfo, clickViews);
                fillCallToAction(nativeMaterial, prepareInfo, clickViews);
                bindDownloadButton(nativeMaterial);
                fillMedia(nativeMaterial, prepareInfo, clickViews);
                fillAdLogo(nativeMaterial, prepareInfo);
                addShakeView(nativeMaterial);
                // The click list is set only after every helper has added its views.
                prepareInfo.setClickViewList(clickViews);
            }
            // mRenderSuccess turns true only when prepare and everything before it finish without
            // an exception.
            nativeAd.prepare(nativeAdView, prepareInfo);
            nativeAdView.setVisibility(View.VISIBLE);
            mRenderSuccess = true;
        } catch (Exception e) {
            Log.e(logTag, "renderAd: " + e);
            reportError(-1, "");
        }
    }

    private void logRevenue(ATAdInfo entity) {
        Log.i(logTag, "onAdRevenuePaid: " + entity.toString());
    }

    /**
     * ad_title is recorded even when the layout lacks the view, because showAd sends it in the
     * map. An empty title hides the view and leaves it out of the click list.
     */
    private void fillTitle(ATNativeMaterial nativeMaterial, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        String title = nativeMaterial.getTitle();
        ad_title = title;
        TextView adTitle = nativeAdView.findViewById(ObtainData.idOfId("adv_title_bottom", context));
        if (adTitle == null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            adTitle.setText(title);
            prepareInfo.setTitleView(adTitle);
            clickViews.add(adTitle);
            adTitle.setVisibility(View.VISIBLE);
        } else {
            adTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as fillTitle, storing the text in ad_body; an empty description hides its view.
     */
    private void fillDescription(ATNativeMaterial nativeMaterial, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        String desc = nativeMaterial.getDescriptionText();
        ad_body = desc;
        TextView adDesc = nativeAdView.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
        if (adDesc == null) {
            return;
        }
        if (!TextUtils.isEmpty(desc)) {
            adDesc.setText(desc);
            prepareInfo.setDescView(adDesc);
            clickViews.add(adDesc);
            adDesc.setVisibility(View.VISIBLE);
        } else {
            adDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the SDK's own icon view. Otherwise it loads the icon URL into native_ad_icon, and
     * with neither available the whole icon container is hidden.
     */
    private void fillIcon(IATThirdPartyMaterial nativeMaterial, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        FrameLayout iconContainer = nativeAdView.findViewById(ObtainData.idOfId("native_ad_icon_container", context));
        if (iconContainer == null) {
            return;
        }
        View iconView = nativeMaterial.getAdIconView();
        String iconUrl = nativeMaterial.getIconImageUrl();
        if (iconView != null) {
            iconContainer.addView(iconView);
            prepareInfo.setIconView(iconView);
            clickViews.add(iconView);
            iconContainer.setVisibility(View.VISIBLE);
        } else {
            ImageView imageView = nativeAdView.findViewById(ObtainData.idOfId("native_ad_icon", context));
            if (!TextUtils.isEmpty(iconUrl)) {
                imageView.setVisibility(View.VISIBLE);
                GlideReflectingUtil.setImageDrawable(context, iconUrl, imageView, null);
                prepareInfo.setIconView(imageView);
                clickViews.add(imageView);
                iconContainer.setVisibility(View.VISIBLE);
            } else {
                iconContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * With no call-to-action text the view keeps its layout text and is not registered;
     * bindDownloadButton replaces the text afterwards in either case.
     */
    private void fillCallToAction(ATNativeMaterial nativeMaterial, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        TextView adCta = nativeAdView.findViewById(ObtainData.idOfId("adv_but_bottom", context));
        if (adCta == null) {
            return;
        }
        String cta = nativeMaterial.getCallToActionText();
        if (!TextUtils.isEmpty(cta)) {
            adCta.setText(cta);
            prepareInfo.setCtaView(adCta);
            clickViews.add(adCta);
        }
    }

    /**
     * Sets the button's text resource from the interaction type. Download ads that carry app info
     * also get privacy details drawn by the base class's renderPrivacyInfo, and a download
     * listener whose every callback only logs on the main thread.
     */
    private void bindDownloadButton(ATNativeMaterial nativeMaterial) {
        // interaction type 1 means the ad downloads an app
        boolean isDownload = nativeMaterial.getNativeAdInteractionType() == 1;
        int ctaText = ObtainData.idOfString(isDownload ? "ad_click_download" : "ad_click_see", context);
        if (isDownload) {
            ATAdAppInfo appInfo = nativeMaterial.getAdAppInfo();
            if (appInfo != null) {
                PrivacyInfo info = new PrivacyInfo();
                info.setAppName(appInfo.getAppName());
                info.setVersion(appInfo.getAppVersion());
                info.setPrivacy(appInfo.getAppPrivacyUrl());
                info.setDeveloper(appInfo.getPublisher());
                info.setPermission(appInfo.getAppPermissonUrl());
                info.setFunction(appInfo.getFunctionUrl());
                renderPrivacyInfo(nativeAdView, info);
            }
            nativeAd.setAdDownloadListener(new ATAppDownloadListener() {

                @Override
                public void onDownloadStart(final ATAdInfo entity, final long totalBytes, final long currBytes, final String fileName, final String appName) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(logTag, "onDownloadStart totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName + ", " + this);

                        }
                    });
                }

                @Override
                public void onDownloadUpdate(final ATAdInfo entity, final long totalBytes, final long currBytes, String fileName, final String appName) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(logTag, "onDownloadUpdate totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName + ", " + this);
                        }
                    });
                }

                @Override
                public void onDownloadPause(final ATAdInfo entity, final long totalBytes, final long currBytes, String fileName, final String appName) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(logTag, "onDownloadPause totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName + ", " + this);
                        }
                    });
                }

                @Override
                public void onDownloadFinish(final ATAdInfo entity, final long totalBytes, String fileName, final String appName) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(logTag, "onDownloadFinish totalBytes:" + totalBytes + ",appName:" + appName + ", " + this);
                        }
                    });
                }

                @Override
                public void onDownloadFail(final ATAdInfo entity, final long totalBytes, final long currBytes, String fileName, final String appName) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(logTag, "onDownloadFail totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName + ", " + this);
                        }
                    });
                }

                @Override
                public void onInstalled(final ATAdInfo entity, String fileName, final String appName) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(logTag, "onInstalled appName:" + appName + ", " + this);
                        }
                    });
                }
            });
        }
        // The button view is looked up again here, so this step also runs when fillCallToAction
        // returned early.
        TextView textView = nativeAdView.findViewById(ObtainData.idOfId("adv_but_bottom", context));
        if (textView == null) {
            return;
        }
        textView.setText(ctaText);
    }

    /**
     * A non-video ad with an image URL shows that image. Otherwise the SDK media view is used, and
     * a video with no media view falls back to the image. A non-video ad with neither leaves the
     * container's visibility as the layout set it.
     */
    private void fillMedia(ATNativeMaterial nativeMaterial, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        ViewGroup mediaContainer = nativeAdView.findViewById(ObtainData.idOfId("native_ad_media_container", context));
        boolean isVideo = TextUtils.equals(nativeMaterial.getAdType(), "1");
        if (isVideo) {
            // Video ads start muted.
            nativeAd.setVideoMute(true);
        }
        if (!isVideo && fillMainImage(nativeMaterial, prepareInfo, clickViews)) {
            mediaContainer.setVisibility(View.VISIBLE);
            return;
        }
        View mediaView = nativeMaterial.getAdMediaView(mediaContainer);
        if (mediaView != null) {
            // A view can have only one parent, so the media view is detached from any earlier
            // parent before being added here.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            mediaContainer.addView(mediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            clickViews.add(mediaView);
            mediaContainer.setVisibility(View.VISIBLE);
        } else if (isVideo) {
            if (fillMainImage(nativeMaterial, prepareInfo, clickViews)) {
                mediaContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes the first URL from the image list and falls back to getMainImageUrl. It returns true
     * as soon as a URL exists, before the image has loaded, so a later load failure reports code
     * 105 through reportError even after rendering succeeded.
     */
    private boolean fillMainImage(ATNativeMaterial nativeMaterial, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        ImageView mediaImageView = nativeAdView.findViewById(ObtainData.idOfId("native_ad_media", context));
        Log.d(logTag, "renderImage: " + nativeMaterial.getMainImageWidth() + ", " + nativeMaterial.getMainImageHeight());
        String mainImageUrl = null;
        List<String> imageUrls = nativeMaterial.getImageUrlList();
        if (imageUrls != null && !imageUrls.isEmpty()) {
            mainImageUrl = imageUrls.get(0);
        }
        if (TextUtils.isEmpty(mainImageUrl)) {
            mainImageUrl = nativeMaterial.getMainImageUrl();
        }

        if (!TextUtils.isEmpty(mainImageUrl)) {

            final String imageUrl = mainImageUrl;
            GlideReflectingUtil.setImageDrawable(context, mainImageUrl, mediaImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    Log.d(logTag, "onLoadingComplete: " + bitmap.getHeight() + ", " + bitmap.getWidth());
                    // A portrait image such as 720x1280 gets a blurred copy as background and is
                    // fitted whole; a landscape or square image is stretched to fill the view.
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        GlideReflectingUtil.loadAsBlurBackground(context, imageUrl, mediaImageView);
                        mediaImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        mediaImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }

                @Override
                public void onLoadingFailed() {
                    reportError(-1, "img loading failed");
                }
            });
            prepareInfo.setMainImageView(mediaImageView);
            clickViews.add(mediaImageView);
            return true;
        }
        return false;
    }

    /**
     * Asks the material for an 80 dp square shake view, except on platform 125, where none is
     * requested. The view is added on top of the container at alpha 0, so it takes part in layout
     * without being drawn.
     */
    private void addShakeView(ATNativeMaterial nativeMaterial) {
        int dp80 = ToponAdUtils.dpToPx(context, 80.0F);
        View shakeView;
        if (rootFactory.getAdPlatId() == 125) {
            shakeView = null;
        } else {
            shakeView = nativeMaterial.getShakeView(dp80, dp80, ToponNativeAd::onShakeTriggered);
        }
        Log.d(logTag, "renderShakeView: shakeView=" + shakeView + ", " + rootFactory.getAdPlatId());
        if (shakeView == null) {
            return;
        }
        adContainer.addView(shakeView);
        shakeView.setAlpha(0);
    }

    private static void onShakeTriggered() {

    }

    /**
     * Prefers the SDK's logo view. Otherwise it uses the ad-choice icon URL, then the logo bitmap,
     * and only the URL path registers the logo view in prepareInfo.
     */
    private void fillAdLogo(ATNativeMaterial nativeMaterial, ATNativePrepareInfo prepareInfo) {
        if (adContainer == null) {
            return;
        }
        View adv_logo = nativeMaterial.getAdLogoView();
        if (adv_logo != null) {
            adContainer.addView(adv_logo);
        } else {
            ImageView logoView = nativeAdView.findViewById(ObtainData.idOfId("ad_logo", context));
            if (logoView == null) {
                return;
            }
            String iconUrl = nativeMaterial.getAdChoiceIconUrl();
            Bitmap logoBitmap = nativeMaterial.getAdLogo();
            Log.d(logTag, "renderLogo: adChoiceIconUrl=" + iconUrl + ", " + logoBitmap + ", " + this);
            if (!TextUtils.isEmpty(iconUrl)) {
                GlideReflectingUtil.setImageDrawable(context, iconUrl, logoView, null);
                prepareInfo.setAdLogoView(logoView);
            } else if (logoBitmap != null) {
                logoView.setImageBitmap(logoBitmap);
            }
        }
    }

    /**
     * Reports code 102 only after a successful render, passing the rendered view under "ad_view"
     * together with the title and, when ad info exists, the price; if rendering failed, nothing is
     * sent.
     */
    @Override
    public void showAd() {
        Log.d(logTag, "showAd: mRenderSuccess=" + mRenderSuccess + "-" + this.atNative + ", " + this.nativeAd + ", " + this);
        if (mRenderSuccess && callback instanceof AvdCallBackImp) {
            AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
            Map<String, Object> map = new HashMap<>();
            map.put("ad_view", nativeAdView);
            map.put("ad_id", adUnitId);
            map.put("ad_title", ad_title);
            ATAdInfo atAdInfo = nativeAd == null ? null : nativeAd.getAdInfo();
            if (atAdInfo != null) {
                ToponAdUtils.putAdPrice(logTag, map, atAdInfo);
            }
            callBackImp.onHandle(102, map);
        }
    }

    /**
     * An empty message is replaced before reporting so the callback always receives some text with
     * code 105.
     */
    public void reportError(int code, String error) {
        Log.d(logTag, "onError: " + error + ", " + code + ", " + this);
        if (TextUtils.isEmpty(error)) {
            error = "empty error info";
        }

        if (callback instanceof AvdCallBackImp) {
            AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
            Map<String, Object> map = new HashMap<>();
            map.put("ad_id", adUnitId);
            map.put("ERROR_MSG", error);//错误信息
            map.put("ERROR_CODE", code);
            callBackImp.onHandle(105, map);
        }
    }

    /**
     * Only logs the loss; nothing is sent to the SDK.
     */
    @Override
    public void sendLossNotification(int killerPrice, int killerSource, String reason) {
        Log.d(logTag, "sendLossNotification: price = " + killerPrice + ", reason = " + killerSource + "" + reason + ", mVNativeAd = " + atNative + ", " + this);
    }

    /**
     * Marks the instance destroyed, releases the SDK ad, unregisters the shake gesture for this
     * view, and detaches the listeners from atNative. The atNative and nativeAd references
     * themselves are kept.
     */
    @Override
    public void destroy() {
        Log.d(logTag, "destroy:" + this.atNative + "-" + this.nativeAd + ", " + this);
        hasDestroyed = true;
        destroyAd();
        if (shakeManager != null) {
            shakeManager.unRegister(nativeAdView);
        }
        if (atNative != null) {
            atNative.setAdListener(null);
            atNative.setAdSourceStatusListener(null);
            atNative.setAdMultipleLoadedListener(null);
        }
    }

    /**
     * Shared by destroy and the close button; without a fetched ad it does nothing.
     */
    private void destroyAd() {
        if (nativeAd != null) {
            Log.d(logTag, "destroyAd: " + nativeAd + ", " + this);
            nativeAd.destory();
        }
    }

    @Override
    public void setPlaceId(int i) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean isValidOfNative() {
        return false;
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack avdCallBack) {

    }

    @Override
    public void registerForViewInteraction(View view, List<View> list) {
    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> list) {
    }

    /**
     * The result depends only on whether the SDK reports a ready ad; a missing atNative gives
     * false. The cache age is computed only for the log line.
     */
    @Override
    public boolean cacheCanUse() {
        long diffTime = cacheDiffTime();
        boolean isReady = atNative != null && atNative.checkAdStatus().isReady();
        Log.d(logTag, "cacheCanUse: " + diffTime + ", " + atNative + ", " + adUnitId + ", isReady = " + isReady + ", " + this);
        return isReady;
    }

    /**
     * Converts the eCPM in RMB cents to the nearest integer: 152.6 becomes 153. It returns -1 when
     * no ad or ad info is available.
     */
    @Override
    public int getAdPrice() {
        ATAdInfo info = nativeAd == null ? null : nativeAd.getAdInfo();
        int price = -1;
        if (info != null) {
            double doubleEcpm = info.getEcpm(ATAdConst.CURRENCY.RMB_CENT);
            price = (int) (Math.round(doubleEcpm));
            Log.d(logTag, "getAdPrice: " + price + ", " + doubleEcpm);
        }
        return price;
    }

    /**
     * Fetches from the SDK only while nativeAd is null, so repeated renderAd calls reuse the same
     * ad; if the SDK returns none, the next call tries again.
     */
    private void fetchNativeAd() {
        if (atNative != null && nativeAd == null) {
            nativeAd = atNative.getNativeAd();
        }
        Log.d(logTag, "getNativeAd: " + nativeAd + ", " + adUnitId + ", " + this);
    }
}
