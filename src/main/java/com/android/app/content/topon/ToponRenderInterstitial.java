/*
 * Wraps a TopOn native ad and shows it as a full-screen interstitial dialog for the app's ad
 * framework. applyInterstitialAvd reads the ad id and close delay from the parameters and starts
 * loadAd, which requests the ad and reports load success or failure through the shared callBack as
 * numbered events. renderAd then takes the loaded NativeAd, builds its view and dialog in
 * bindNativeAd, and showAd2 displays that dialog and starts the close delay. The close handlers,
 * closeAd and destroy all work from the same dialog, nativeAd and isCloseValid state, so renderAd
 * must run before showAd2 has anything to show.
 */
package com.android.app.content.topon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.topon.view.intersitial.ToponLBInsertView;
import com.android.app.content.topon.view.intersitial.ToponVBInsertView;
import com.android.app.util.resource.ResourceUtil;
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

public class ToponRenderInterstitial extends InterstitialAvd {

    /**
     * Gets a "-" and the platform id appended in the constructor, so a factory with plat id 7 logs
     * as "ToponRenderInterstitial-7".
     */
    private String logTag = "ToponRenderInterstitial";
    /**
     * Built in bindNativeAd and shown by showAd2; showAd2, closeAd and the close handlers check it
     * for null before use.
     */
    private Dialog dialog;
    private View interstitialView;
    private ATNative atNative;
    private NativeAd nativeAd;
    private Map<String,Object> adParams;
    private String adId;
    /**
     * Status snapshot taken in onNativeAdLoaded; showAd2 only logs it.
     */
    private ATAdStatusInfo adStatusInfo;
    public ToponRenderInterstitial(AvdsFactory factory) {
        super(factory);
        // Marks this ad as one the framework can render ahead of showing, which is how renderAd
        // and showAd2 are split.
        supportPreRender = true;
        // The tag keeps its plain form when there is no factory or the platform id is zero or
        // negative.
        if (factory != null && factory.getAdPlatId() > 0) {
            logTag = logTag +"-" + factory.getAdPlatId();
            Log.d(logTag, "rootFactory.getAdPlatId() = " + factory.getAdPlatId());
        }
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup viewGroup, Map<String, Object> adParams) {
        super.applyInterstitialAvd(context, callBack, viewGroup, adParams);
        Log.v(logTag, "applyInterstitialAvd "+adParams);
        setContext(context);
        setCallBack(callBack);
        // Kept by reference because bindNativeAd later adds "adPlat" to this same map and passes
        // it to the view builder.
        this.adParams = adParams;
        if (adParams != null) {
            Object obj = adParams.get("adId");
            if (obj != null) {
                // adId is overwritten only when the key is present, so a value from an earlier
                // call survives a map that lacks it.
                adId = String.valueOf(obj);
            }
            Object valid = adParams.get("close_valid_after");
            if (valid != null) {
                // The cast unboxes the Object, so the value must be a boxed Long; another boxed
                // type fails the cast here.
                mValidAfterTime = (long) valid;
                if (mValidAfterTime != 0) {
                    // A nonzero delay makes close clicks be ignored until showAd2's delayed
                    // enableClose sets the flag back to true.
                    isCloseValid = false;
                }
            }
        }
        if (TextUtils.isEmpty(adId)) {
            // Stops before any request, so neither event 1000 nor a load happens for an empty id.
            reportError("ksInteractionId is empty");
            return;
        }
        Log.d(logTag,"applyInterstitialAvd: interactionId = " + adId + ", " + context);
        // Event 1000 goes out before the request starts; load results follow as 1001 on success or
        // 1002 via reportError.
        if (this.callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            this.callBack.onAdHandle(1000, map);
        }
        loadAd();
    }

    private void loadAd() {
        // The application context is passed in, so the loader holds no reference to an Activity.
        atNative = new ATNative(
                context.getApplicationContext(),
                adId,
                new ATNativeNetworkListener() {
                    @Override
                    public void onNativeAdLoaded() {
                        Log.i(logTag, "onNativeAdLoaded: " + this);
                        // Records the load time before any callback check, so cacheDiffTime has a
                        // value even when no callback is set.
                        setLoadSuccessTime();
                        if (callBack != null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("adId", adId);
                            map.put("adPlat", rootFactory.getAdPlatId());
                            // Status and cache are read only when a callback exists; the 1001 map
                            // carries a price only if a top ad info is available.
                            adStatusInfo = atNative.checkAdStatus();
                            List<ATAdInfo> atNativeAdInfos = atNative.checkValidAdCaches();
                            if(atNativeAdInfos != null) {
                                for(ATAdInfo adInfo:atNativeAdInfos) {
                                    Log.d(logTag, "Cache onNativeAdLoaded: " + adInfo);
                                }
                            }

                            if (adStatusInfo != null) {
                                ATAdInfo info = adStatusInfo.getATTopAdInfo();
                                Log.d(logTag,"onNativeAdLoaded: " + info
                                        +", isLoading = " + adStatusInfo.isLoading()
                                        +", isReady = " + adStatusInfo.isReady());
                                if (info != null) {
                                    ToponAdUtils.putAdPrice(logTag, map, info);
                                }
                            }
                            callBack.onAdHandle(1001, map);
                        }
                    }

                    @Override
                    public void onNativeAdLoadFail(AdError adError) {
                        Log.i(logTag, "onNativeAdLoadFail:" + adError.getFullErrorInfo()
                              + ", " + this);
                        // The error text is the numeric code and full error info joined by "_",
                        // delivered as event 1002.
                        reportError(adError.getCode() + "_" + adError.getFullErrorInfo());
                    }

                });

        // The source-status listener only logs each bidding and loading step, so it is attached
        // only when debug ad logging is on.
        if(CommonData.DEBUG_AD_LOG) {
            atNative.setAdSourceStatusListener(new ATAdSourceStatusListener() {
                @Override
                public void onAdSourceBiddingAttempt(ATAdInfo adInfo) {
                    Log.i(logTag, "onAdSourceBiddingAttempt: " + adInfo.toString());
                }

                @Override
                public void onAdSourceBiddingFilled(ATAdInfo adInfo) {
                    Log.i(logTag, "onAdSourceBiddingFilled: " + adInfo.toString());
                }

                @Override
                public void onAdSourceBiddingFail(ATAdInfo adInfo, AdError adError) {
                    Log.i(logTag, "onAdSourceBiddingFail Info: " + adInfo.toString());
                    if(adError != null) {
                        Log.i(logTag, "onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
                    }
                }

                @Override
                public void onAdSourceAttempt(ATAdInfo adInfo) {
                    Log.i(logTag, "onAdSourceAttempt: " + adInfo.toString());
                }

                @Override
                public void onAdSourceLoadFilled(ATAdInfo adInfo) {
                    Log.i(logTag, "onAdSourceLoadFilled: " + adInfo.toString());
                }

                @Override
                public void onAdSourceLoadFail(ATAdInfo adInfo, AdError adError) {
                    Log.i(logTag, "onAdSourceLoadFail Info: " + adInfo.toString());
                    Log.i(logTag, "onAdSourceLoadFail error: " + adError.getFullErrorInfo());
                }
            });
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", displayMetrics.widthPixels);
        // Height is width scaled to 16:9 with integer division first: a width of 1080 gives
        // 1080/16 = 67, times 9 = 603, not 607.
        localExtra.put("key_height", displayMetrics.widthPixels / 16 * 9);
        Log.d(logTag,"toServer: localExtra=" + localExtra + ", " + ToponRenderInterstitial.this);
        atNative.setLocalExtra(localExtra);
        atNative.makeAdRequest();
    }

    /**
     * Sends event 1002 with the message under "errorMsg"; without a callback it only logs.
     */
    private void reportError(String msg) {
        Log.d(logTag,"onError: " + msg + ", " + this);
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", msg);
            callBack.onAdHandle(1002, map);
        }
    }

    /**
     * Needs renderAd to have set activity and context first, since the view, close id lookup and
     * dialog all use them.
     */
    private void bindNativeAd() {
        Log.d(logTag, "renderAd: " + activity + ", " + nativeAd + ", " + this);
        if (nativeAd == null) {
            reportError("mNativeAd is null");
            if (callBack != null) {
                // A missing ad is reported both as an error and as a dismissal, so the caller does
                // not wait for a show.
                callBack.onAdDismissed();
            }
            return;
        }

        // The revenue listener only logs the paid ad info.
        nativeAd.setAdRevenueListener(this::onRevenuePaid);

        nativeAd.setNativeEventListener(new ATNativeEventExListener() {
            @Override
            public void onDeeplinkCallback(ATNativeAdView anyThinkNativeAdView, ATAdInfo adInfo, boolean isSuccess) {
                Log.i(logTag, "onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
            }

            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                Log.i(logTag, "native ad onAdImpressed:" + entity.toString() + ", "
                       + this);

                // Impressions are forwarded as event 1006 and clicks below as 1005, each with the
                // ad id, platform and price from the entity.
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    ToponAdUtils.putAdPrice(logTag, map, entity);
                    callBack.onAdHandle(1006, map);
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                Log.i(logTag, "native ad onAdClicked:" + entity.toString() + ", "
                        + this);

                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    ToponAdUtils.putAdPrice(logTag, map, entity);
                    callBack.onAdHandle(1005, map);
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
                Log.i(logTag, "native ad onAdVideoProgress:" + progress + ", "
                        + this);
            }
        });
        int videoSetMute = 1;
        // The flag is fixed at 1, so video ads always start muted.
        nativeAd.setVideoMute(videoSetMute==1);
        // only ads from network firm 15 get the custom close click handler
        boolean visible = false;
        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                Log.i(logTag, "native ad onAdCloseButtonClick:" + isCloseValid + ", " + this);
                // Clicks before the close delay ends are dropped entirely, including the destroy
                // below.
                if (!isCloseValid) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();

                    if (callBack != null) {
                        callBack.onAdDismissed();
                    }
                }
                // Runs whenever the click is accepted, even when no dialog exists; nativeAd is
                // destroyed but the field is left set.
                destroyNativeAd();
            }
        });
        ATAdInfo entity = nativeAd.getAdInfo();
        // This writes into the caller's map stored by applyInterstitialAvd, which the view builder
        // reads next.
        adParams.put("adPlat", rootFactory.getAdPlatId());
        if (entity != null && entity.getNetworkFirmId() == 15) {
            visible = true;
        }
        interstitialView = ToponAdUtils.createInterstitialView(activity, nativeAd, adParams);
        if (interstitialView == null) {
            reportError("mInterstitialView is null");
            return;
        }
        View vClose = interstitialView.findViewById(ObtainData.idOfId(
                "close_render_ad", context));
        // The close view is looked up by its resource name through the current context before its
        // click area is adjusted from adParams.
        ObtainData.dealCloseClickArea(adParams, vClose);
        if (visible) {
            vClose.setOnClickListener(this::onCloseClick);
        }
        // The dialog is tied to the Activity given to renderAd, not the one later passed to
        // showAd2.
        dialog = new Dialog(activity, ResourceUtil.getIdOfStyle(activity,
                "pop_custom_dialog_theme"));
        dialog.setContentView(interstitialView);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(activity, "dialog_bg_color"));
            WindowManager.LayoutParams layoutParams = w.getAttributes();
            // Matching the parent in both directions and centering makes the dialog cover the
            // whole window.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            w.setAttributes(layoutParams);
        }
    }

    /**
     * Used only as the revenue listener; it logs and reports nothing.
     */
    private void onRevenuePaid(ATAdInfo adInfo) {
        Log.i(logTag, "onAdRevenuePaid: " + adInfo.toString() );
    }

    /**
     * Same gate as the dislike close button, but it leaves the native ad alive; only destroy or
     * the dislike path release it.
     */
    private void onCloseClick(View v) {
        Log.i(logTag, "vClose Click:" + isCloseValid);
        if (!isCloseValid) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();

            if (callBack != null) {
                callBack.onAdDismissed();
            }
        }
    }

    @Override
    public void showAd2(Activity activity) {
        Log.d(logTag, "showAd2: mFullVideoAd=" + dialog + ", " + adStatusInfo + ", "
                + activity + ", " + (activity != null ? activity.isFinishing() : null)
                + ", " + nativeAd);
        // Does nothing if renderAd has not built a dialog or the dialog is already up, so repeated
        // calls send event 1004 once per showing.
        if (dialog != null && !dialog.isShowing()) {
            Log.d(logTag, "showAd2: isReady = " + (adStatusInfo != null && adStatusInfo.isReady())+ ", " + adStatusInfo);
            // The delay is in milliseconds on the ad view's handler; with a delay of 0 the flag
            // was never cleared, so closing works at once.
            interstitialView.postDelayed(this::enableClose, mValidAfterTime);
            // Not cancelable, so the back key and outside touches cannot dismiss it; only the
            // close handlers, closeAd or destroy do.
            dialog.setCancelable(false);
            dialog.show();

            if (callBack != null) {
                ATAdInfo entity = nativeAd != null ? nativeAd.getAdInfo() : null;
                Map<String, Object> map = new HashMap<>();
                map.put("adId", adId);
                map.put("adPlat", rootFactory.getAdPlatId());
                if (entity != null) {
                    ToponAdUtils.putAdPrice(logTag, map, entity);
                }
                // Event 1004 also hands the rendered view to the caller under "adView".
                map.put("adView", interstitialView);
                callBack.onAdHandle(1004, map);
            }
        }
    }

    private void enableClose() {
        isCloseValid = true;
    }

    @Override
    public boolean closeAd() {
        Log.d(logTag,"closeAd: , " + ToponRenderInterstitial.this);
        if (dialog != null) {
            dialog.dismiss();

            if (callBack != null) {
                callBack.onAdDismissed();
            }
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        Log.d(logTag,"destroy: " + adId + ", " + ToponRenderInterstitial.this);
        super.destroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        destroyNativeAd();
        if (interstitialView instanceof ToponLBInsertView) {
            ((ToponLBInsertView) interstitialView).unregisterShake();
        }
        if (interstitialView instanceof ToponVBInsertView) {
            ((ToponVBInsertView) interstitialView).releaseShake();
        }
        if (atNative != null) {
            atNative.setAdListener(null);
            atNative.setAdSourceStatusListener(null);
            atNative.setAdMultipleLoadedListener(null);
        }
    }

    /**
     * The field is not cleared, so a later fetchNativeAd keeps the destroyed instance instead of
     * fetching a new one.
     */
    private void destroyNativeAd() {
        if (nativeAd != null) {
            Log.d(logTag,"destroyAd: " + adId + ", " + ToponRenderInterstitial.this);
            nativeAd.destory();
        }
    }

    @Override
    public void sendLossNotification(int lostPrice, int reason, String adnId) {
        Log.d(logTag,"sendLossNotification: price = " + lostPrice + ", reason = " + reason
                + ", adnId = " + adnId + ", vivoInterstitialAd = " + atNative);
    }

    /**
     * Order matters: the ad is fetched and context and activity are set before bindNativeAd, which
     * needs all three.
     */
    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);
        fetchNativeAd();
        Log.d(logTag, "renderAd: " + activity + ", " + nativeAd + ", " + ToponRenderInterstitial.this);
        setContext(activity);
        setActivity(activity);
        bindNativeAd();
    }

    @Override
    public boolean cacheCanUse() {
        long diffTime = cacheDiffTime();
        boolean isReady = (atNative!=null && atNative.checkAdStatus().isReady());
        Log.d(logTag, "cacheCanUse: " + diffTime + ", " + atNative + ", " + adId + ", isReady = " + isReady
                + ", " + this);
        return isReady;
    }

    @Override
    public int getAdPrice() {
        ATAdInfo info = nativeAd == null?null:nativeAd.getAdInfo();
        if (info != null) {
            double ecpm = info.getEcpm(ATAdConst.CURRENCY.RMB_CENT);
            int price = (int) Math.round(ecpm);
            Log.d(logTag,"getAdPrice: " + price + ", " + ecpm);
            return price;
        }
        return -1;
    }

    @Override
    public void setPlaceId(int placeId) {

    }

    /**
     * Takes the ad from the loader only once; later calls keep the first instance even if it has
     * since been destroyed.
     */
    private void fetchNativeAd() {
        if (atNative != null && nativeAd == null) {
            nativeAd = atNative.getNativeAd();
        }
        Log.d(logTag, "getNativeAd: " + nativeAd + ", " + adId + ", " + ToponRenderInterstitial.this);
    }
}
