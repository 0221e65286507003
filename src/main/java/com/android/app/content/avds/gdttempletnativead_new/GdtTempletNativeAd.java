/*
 * Loads template-rendered native ads with NativeExpressAD, wraps one usable ad in an inflated
 * layout, and reports progress as numbered events on AvdCallBackImp or through the plain
 * AvdCallBack methods. applyNativeAd stores the context and callback, sends two events and calls
 * loadAd, which requests a batch and, outside parallel mode, arms a main-thread timeout.
 * onADLoaded keeps the batch and, outside parallel mode, calls renderAd and then showAd.
 * loadSuccess picks a candidate, adds it to the layout and calls render(). showAd hands over the
 * layout only after onRenderSuccess has run. onError clears callback, so later events reach
 * nobody.
 */
package com.android.app.content.avds.gdttempletnativead_new;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.ObtainData;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdtTempletNativeAd extends NativeAvd {

    View adRootView;

    /**
     * Number of ads requested per load; 0 makes loadAd request 3. Only setAdLoadCount changes it,
     * and it ignores 0.
     */
    private int adLoadCount = 0;

    private FrameLayout adContainer;
    /**
     * Recreated by every loadAd call, so a reload replaces the earlier request object.
     */
    private NativeExpressAD nativeExpressAD;
    /**
     * The ad view placed in the container; loadSuccess destroys the previous one before choosing
     * another, and destroy releases it.
     */
    private NativeExpressADView currentAdView;
    /**
     * Last view reported by onRenderSuccess; showAd delivers only if its data equals boundData.
     */
    private NativeExpressADView renderedAdView;

    /**
     * Ad data of currentAdView. Render-fail, click and show handling act only on views whose data
     * equals it, so events from other views in the same batch are ignored.
     */
    private AdData boundData;
    /**
     * Statistics object sent with every event; the constructor replaces it when the factory has a
     * positive platform id.
     */
    private Avds_TongjiData tongjiData = new Avds_TongjiData(1, 33);
    private String gdtAppId = "YOUR_GDT_APP_ID";
    private String adId = "YOUR_GDT_BANNER_ID";
    /**
     * Counts reloads caused by an ad with empty title and description; nothing resets it, so this
     * object reloads for that reason at most three times.
     */
    private int retryCount;
    /**
     * onNoAD reports an error only while this list is empty.
     */
    private List<NativeExpressADView> mList = new ArrayList<NativeExpressADView>();

    /**
     * Inflated template that holds the ad container; showAd hands this, not the ad view, to the
     * caller.
     */
    private ViewGroup viewGroup;
    /**
     * Batch from the latest onADLoaded; loadSuccess removes entries from this same list as it
     * tries them.
     */
    private List<NativeExpressADView> adViewList;

    /**
     * Chooses the ad id in priority order: award mode uses a fixed id. Otherwise a non-empty
     * "adId" in customizedInfo is used. Otherwise, when the factory has a positive platform id,
     * the app id, banner id and stats are keyed by it; if not, the banner id is looked up under
     * key 33.
     */
    public GdtTempletNativeAd(AvdsFactory factory,
                              Map<String, Object> customizedInfo) {
        super(factory);
        this.isSupportNewCallBack = true;

        // context is inherited from NativeAvd and is filled from the factory only when still null.
        if (context == null) {
            context = factory.getApplictionContext();
        }

        Log.d("GdtnewNativeTempletAd", "context: " + context + ", rootFactory = " + factory
                + ", " + (factory != null ? factory.getAdPlatId() : 0)
                + ", isAward = " + isAward);
        {
            // Read first under key 33; the platform branch below may overwrite it.
            gdtAppId = AvdIdManager.getAppId(context, 33, "YOUR_GDT_APP_ID");

            if (isAward) {
                adId = "YOUR_GDT_AWARD_AD_ID";
            } else {
                String idStr = null;
                if (customizedInfo != null && customizedInfo.get("adId") != null) {
                    // A map without "adId" leaves idStr null, so the lookups below choose the id.
                    idStr = String.valueOf(customizedInfo.get("adId"));
                }

                // An empty string from the map is treated like a missing one.
                if (!TextUtils.isEmpty(idStr)) {
                    adId = idStr;
                } else {
                    if (factory != null && factory.getAdPlatId() > 0) {
                        tongjiData = new Avds_TongjiData(1, factory.getAdPlatId());
                        gdtAppId = AvdIdManager.getAppId(context, factory.getAdPlatId(), "YOUR_GDT_APP_ID");
                        adId = AvdIdManager.getBannerId(context, factory.getAdPlatId(), "YOUR_GDT_PLATFORM_BANNER_ID");
                    } else {
                        adId = AvdIdManager.getBannerId(context, 33, "YOUR_GDT_BANNER_ID");
                    }
                }
            }
            // Both the stats object and the inherited bannerId copy the id chosen here.
            tongjiData.bannerId = adId;
            bannerId = adId;

            Log.d("GdtnewNativeTempletAd", "bannerId: " + adId + ", size = " + mList.size() + ", tongjiData = " + tongjiData
                    + ", gdtAppId = " + gdtAppId);
        }
    }

    /**
     * A zero count keeps the previous value, so once set, the request size never returns to the
     * default of 3.
     */
    @Override
    public void setAdLoadCount(int count) {
        super.setAdLoadCount(count);

        if (count != 0) {
            adLoadCount = count;
        }
    }

    @Override
    public void setAwardType(boolean isAward) {
        this.isAward = isAward;
    }

    /**
     * Clears supportParallel before delegating; the overload turns it back on only when a map with
     * an "adId" is passed, which the null here never is.
     */
    @Override
    public void applyNativeAd(Context cxt, AvdCallBack callBack) {
        supportParallel = false;
        applyNativeAd(cxt, callBack, null);
    }

    /**
     * An "adId" in values overrides the constructor's id and switches to parallel mode: loadAd
     * then arms no timeout, and onADLoaded only stores the batch, leaving renderAd and showAd to
     * the caller.
     */
    @Override
    public void applyNativeAd(Context cxt, AvdCallBack callBack, Map<String, Object> values) {
        if (values != null) {
            Object obj = values.get("adId");
            if (obj != null) {
                adId = String.valueOf(obj);
                supportParallel = true;
            }
        }

        Log.v("GdtnewNativeTempletAd", "apply GdtnewNativeAd , " + this);

        // Both must be set before loadAd, which returns silently if either is null.
        setContext(cxt);
        setCallback(callBack);

        // Events 100 and then 106 are sent, with the same payload, before the request starts.
        if (callBack instanceof AvdCallBackImp) {
            AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("tongji_data", tongjiData);
            data2.put("ad_id", adId);
            callBackImp.onHandle(100, data2);
        }

        if (callBack instanceof AvdCallBackImp) {
            AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("tongji_data", tongjiData);
            data2.put("ad_id", adId);
            callBackImp.onHandle(106, data2);
        }

        loadAd();
    }

    /**
     * Bound to the main looper, so the timeout error and the showAd posted from onRenderSuccess
     * run on the UI thread. Message 2 is the request timeout; onNoAD and onADLoaded both remove
     * it.
     */
    Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                onError("Gdt request ad out of time!!!");
            }
        }
    };

    /**
     * Any exception is only logged, so the caller hears nothing more unless the timeout armed here
     * fires.
     */
    private void loadAd() {
        try {
            if (callback == null) {
                return;
            }

            if (context == null) {
                return;
            }

            if (!supportParallel) {
                // Removing first makes a reload restart the timeout window instead of queuing a
                // second timer.
                timeoutHandler.removeMessages(2);
                timeoutHandler.sendEmptyMessageDelayed(2, mRequestTimeout);
            }

            String gdtBannerId = adId;

            Log.d("GdtnewNativeTempletAd", "gdtBannerId = " + gdtBannerId);
            // Full width with automatic height lets the SDK size the template to its container.
            nativeExpressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), gdtBannerId, adListener);

            // These video options apply to every view returned by this request; video starts
            // muted.
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(1)
                    .setAutoPlayMuted(true)
                    .build());

            // With adLoadCount 0 this asks for 3 ads; after setAdLoadCount(5) it asks for 5.
            if (adLoadCount > 0) {
                nativeExpressAD.loadAD(adLoadCount);
            } else {
                nativeExpressAD.loadAD(3);
            }
        } catch (Throwable tt) {
            tt.printStackTrace();
            Log.e("GdtnewNativeTempletAd", "toServer: has exception = " + tt.getMessage());
        }
    }

    /**
     * Hands the stored batch to loadSuccess; rendering finishes later, in onRenderSuccess or
     * onRenderFail.
     */
    @Override
    public void renderAd() {
        Log.d("GdtnewNativeTempletAd", "renderAd: " + adViewList);
        loadSuccess(adViewList);
    }

    /**
     * Called before rendering finishes, it only sets mNeedShowAd and returns; onRenderSuccess then
     * posts showAd again. After rendering, it delivers viewGroup only when the rendered view's
     * data equals boundData, so a late render of an earlier candidate delivers nothing.
     */
    @Override
    public void showAd() {
        super.showAd();

        Log.d("GdtnewNativeTempletAd", "showAd: " + mRenderSuccess);
        if (!mRenderSuccess) {
            mNeedShowAd = true;
            return;
        }

        if (renderedAdView != null) {
            if (renderedAdView.getBoundData().equalsAdData(boundData)) {
                if (callback != null && viewGroup != null) {
                    // AvdCallBackImp receives event 102 with the layout and the title; a plain
                    // callback receives onAdLoaded.
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                        Map<String, Object> data2 = new HashMap<String, Object>();
                        data2.put("ad_view", viewGroup);
                        data2.put("tongji_data", tongjiData);
                        data2.put("ad_id", adId);
                        data2.put("ad_title", ad_title);
                        callBackImp.onHandle(102, data2);
                    } else {
                        callback.onAdLoaded(viewGroup, tongjiData);
                    }
                }
            }
        }
    }

    /**
     * Passed to every NativeExpressAD built in loadAd.
     */
    NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onNoAD(AdError adError) {
            Log.d("GdtnewNativeTempletAd", "onNoAD: " + adError.getErrorCode() + ",msg:" + adError.getErrorMsg()
                    + ", mList = " + mList + (mList != null ? ", size = " + mList.size() : ""));
            // Stopping the timer keeps a second error from being queued for the same request.
            timeoutHandler.removeMessages(2);
            if (mList == null || mList.size() == 0) {
                onError("onNoAD errorCode:" + adError.getErrorCode() + ", msg:" + adError.getErrorMsg());
            }
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> adList) {
            Log.d("GdtnewNativeTempletAd", "onADLoaded: " + adList + ", " + supportParallel);
            timeoutHandler.removeMessages(2);
            // Event 101 marks a non-empty batch; the list is stored so a caller in parallel mode
            // can call renderAd later.
            if (adList != null && adList.size() > 0) {
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                        Map<String, Object> data2 = new HashMap<String, Object>();
                        data2.put("tongji_data", tongjiData);
                        data2.put("ad_id", adId);
                        callBackImp.onHandle(101, data2);
                    }
                }
                adViewList = adList;

                // If rendering is still pending when showAd runs, it only sets mNeedShowAd and the
                // render callback completes delivery.
                if (!supportParallel) {
                    renderAd();
                    showAd();
                }
            } else {
                onError("NativeADDataRef list is null or size is 0");
            }
        }

        @Override
        public void onRenderFail(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onRenderFail: " + adView);
            // Only a failure of the view matching boundData is reported; failures of other views
            // are only logged.
            if (adView != null) {
                if (adView.getBoundData().equalsAdData(boundData)) {
                    onError("onRenderFail");
                }
            }
        }

        @Override
        public void onRenderSuccess(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onRenderSuccess: " + adView);
            // Any rendered view sets these; showAd then checks the view's data against boundData.
            // A pending showAd is re-run on the main thread.
            renderedAdView = adView;
            mRenderSuccess = true;
            if (mNeedShowAd) {
                timeoutHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
            }
        }

        @Override
        public void onADExposure(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", callback + ", onADExposure: " + adView);
            // Every exposure sends event 107, with no check against boundData.
            if (callback != null) {
                if (callback instanceof AvdCallBackImp) {
                    Log.d("GdtnewNativeTempletAd", "onADExposure: ");
                    AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data2 = new HashMap<String, Object>();
                    data2.put("tongji_data", tongjiData);
                    data2.put("ad_id", adId);
                    callBackImp.onHandle(107, data2);
                }
            }
        }

        @Override
        public void onADClicked(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onADClicked: " + adView);

            if (adView != null) {
                // Only clicks on the current ad are forwarded, as event 103 or onAdclick.
                if (adView.getBoundData().equalsAdData(boundData)) {
                    if (callback != null) {
                        if (callback instanceof AvdCallBackImp) {
                            AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                            Map<String, Object> data7 = new HashMap<String, Object>();
                            data7.put("tongji_data", tongjiData);
                            data7.put("ad_id", adId);
                            callBackImp.onHandle(103, data7);
                        } else {
                            callback.onAdclick(tongjiData);
                        }
                    }
                }
            }
        }

        @Override
        public void onADClosed(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onADClosed: " + adView);

        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onADLeftApplication: " + adView);
        }
    };

    /**
     * Builds log text with title, description and pattern type, plus player state for video;
     * returns null when the view has no bound data.
     */
    private String describeAd(NativeExpressADView adView) {
        AdData adData = adView.getBoundData();
        if (adData != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("title:").append(adData.getTitle()).append(",");
            sb.append("desc:").append(adData.getDesc()).append(",");
            sb.append("patternType:").append(adData.getAdPatternType());
            // pattern type 2 is a video ad
            if (adData.getAdPatternType() == 2) {
                sb.append(", video info: ").append(describeVideo(adData.getProperty(AdData.VideoPlayer.class)));
            }

            return sb.toString();
        }

        return null;
    }

    /**
     * Returns null when the ad has no VideoPlayer property.
     */
    private String describeVideo(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            return "{state:" + videoPlayer.getVideoState() + ",duration:" + videoPlayer.getDuration() + ",position:" + videoPlayer.getCurrentPosition() + "}";
        }
        return null;
    }

    /**
     * Attached in loadSuccess only to video ads; every callback only logs.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onVideoInit: " + describeVideo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onVideoLoading");
        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onVideoCached: ");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
            Log.d("GdtnewNativeTempletAd", "onVideoReady");
        }


        @Override
        public void onVideoStart(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onVideoStart: " + describeVideo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onVideoPause: " + describeVideo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            Log.d("GdtnewNativeTempletAd", "onVideoComplete: " + describeVideo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.d("GdtnewNativeTempletAd", "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.d("GdtnewNativeTempletAd", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.d("GdtnewNativeTempletAd", "onVideoPageClose");
        }
    };

    /**
     * Tries the head of the list after sortListForVideo has run and removes it, so each recursive
     * call moves on to the next candidate. A candidate with both texts empty causes a reload, up
     * to three times, and after that the next candidate is tried. A candidate whose text the
     * filter matches is skipped, or an error is reported if none remain. An accepted ad goes into
     * the template's container, is reported with events 109 and 104, and is rendered.
     */
    private void loadSuccess(List<NativeExpressADView> list) {
        if (context == null) {
            onError("context == null");
            return;
        }

        // On a recursive call this also destroys the candidate just rejected.
        if (currentAdView != null) {
            currentAdView.destroy();
        }

        Log.d("GdtnewNativeTempletAd", "loadSuccess: " + list);
        sortListForVideo(list);

        if (list != null && list.size() != 0) {
            currentAdView = list.get(0);
            // When reached through renderAd this removes from adViewList itself, so each candidate
            // is tried once.
            list.remove(0);

            Log.d("GdtnewNativeTempletAd", "loadSuccess: adInfo = " + describeAd(currentAdView));
            boundData = currentAdView.getBoundData();
            Log.d("GdtnewNativeTempletAd", "loadSuccess: mBoundData = " + boundData + ", " + currentAdView);
            if (boundData == null) {
                onError("mBoundData is null");
                return;
            }

            String title = boundData.getTitle();
            String desc = boundData.getDesc();

            Log.v("GdtnewNativeTempletAd", "title>>>" + title + ",desc>>>" + desc);
            // Empty values keep ad_title or ad_body from an earlier ad, so a candidate with only a
            // title can show an older description.
            if (!TextUtils.isEmpty(title)) {
                ad_title = title;
            }
            if (!TextUtils.isEmpty(desc)) {
                ad_body = desc;
            }

            if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(title)) {
                Log.d("GdtnewNativeTempletAd", "desc is empty " + retryCount);
                // For example, with retryCount at 3 and two ads left, no reload happens and
                // loadSuccess tries the next of those two.
                if (retryCount < 3) {
                    retryCount++;
                    loadAd();
                } else {
                    if (list == null || list.size() == 0) {
                        onError("imgUrl is empty");
                    } else {
                        loadSuccess(list);
                    }
                }
                return;
            }

            if (!TextUtils.isEmpty(ad_title) || !TextUtils.isEmpty(ad_body)) {
                // Title and body are joined and checked together; a match rejects this candidate.
                if (AvdImageFilterManager.getInstance().containForBanner(ad_title + ad_body)) {
                    Log.d("GdtnewNativeTempletAd", "loadSuccess: contains desc");
                    if (list != null && list.size() > 0) {
                        loadSuccess(list);
                    } else {
                        onError("has repeat desc");
                    }
                    return;
                }
            }

            // Layout and view ids are resolved by name at runtime, so the template resource must
            // define these names.
            int templateId = ObtainData.idOfLayout("bd_nativead_templet", context);
            int flNativeId = ObtainData.idOfId("fl_native", context);

            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(templateId,
                    null);

            RelativeLayout rlContent = (RelativeLayout) viewGroup.findViewById(ObtainData.idOfId("rl_bottom_content", context));
            TextView title_btn = (TextView) viewGroup.findViewById(ObtainData.idOfId("adv_title_bottom", context));
            TextView desc_btn = (TextView) viewGroup.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
            Button but_btn = (Button) viewGroup.findViewById(ObtainData.idOfId("adv_but_bottom", context));

            if (rlContent != null) {
                rlContent.setVisibility(View.VISIBLE);
            }
            if (title_btn != null) {
                title_btn.setText(ad_title);
            }
            if (desc_btn != null) {
                desc_btn.setText(ad_body);
            }
            if (but_btn != null) {
                // Button text is looked up by resource name; isApp selects the download wording.
                String purposeCopy = context.getString(ObtainData.idOfString("ad_click_see", context));
                if (isApp) {
                    purposeCopy = context.getString(ObtainData.idOfString("ad_click_download", context));
                }
                but_btn.setText(purposeCopy);
            }
            if (viewGroup == null) {
                onError("viewGroup == null");
                return;
            }

            adContainer = (FrameLayout) viewGroup.findViewById(flNativeId);

            if (adContainer != null) {
                // Children left from an earlier ad are removed before the new view is added.
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }

                adContainer.addView(currentAdView);

                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                        Map<String, Object> data6 = new HashMap<String, Object>();
                        data6.put("tongji_data", tongjiData);
                        data6.put("ad_id", adId);
                        callBackImp.onHandle(109, data6);
                    }
                }

                // render() runs only while a callback is present; otherwise the view stays
                // unrendered and showAd never delivers.
                if (callback != null) {
                    // Video ads get mediaListener and type 2; every other pattern is reported as
                    // type 1.
                    if (currentAdView.getBoundData().getAdPatternType() == 2) {
                        Log.d("GdtnewNativeTempletAd", "loadSuccess: 视频类型");

                        currentAdView.setMediaListener(mediaListener);
                        reportAdType(2);
                    } else {
                        Log.d("GdtnewNativeTempletAd", "loadSuccess: 图文类型");

                        reportAdType(1);
                    }
                    currentAdView.render();
                    Log.d("GdtnewNativeTempletAd", "loadSuccess: render " + currentAdView);
                }
            } else {
                onError("fl_native is null");
            }
        } else {
            onError("list size is 0");
        }
    }

    /**
     * Sends event 104 with the ad type; a plain AvdCallBack receives nothing.
     */
    private void reportAdType(int type) {
        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                Map<String, Object> data6 = new HashMap<String, Object>();
                data6.put("tongji_data", tongjiData);
                data6.put("ad_id", adId);
                data6.put("ad_type", type);
                callBackImp.onHandle(104, data6);
            }
        }
    }

    /**
     * Reorders the list in place so video ads come first, but only while external storage is
     * available; without storage, video ads are dropped. Entries without bound data are dropped
     * whenever at least one video ad exists. Example: [image, video, image] becomes [video, image,
     * image] with storage and [image, image] without.
     */
    private void sortListForVideo(List<NativeExpressADView> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        List<NativeExpressADView> videoList = new ArrayList<>();
        List<NativeExpressADView> otherList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AdData adData = list.get(i).getBoundData();
            if (adData != null) {
                if (adData.getAdPatternType() == 2) {
                    videoList.add(list.get(i));
                } else {
                    otherList.add(list.get(i));
                }
            }
        }

        Log.d("GdtnewNativeTempletAd", "sortListForVideo: " + videoList.size() + ", " + otherList.size());

        if (videoList.size() == 0) {
            return;
        }

        list.clear();
        if (StorageAvailability.isStorageAvailable(context)) {
            list.addAll(videoList);
        } else {
            Log.d("GdtnewNativeTempletAd", "sortListForVideo: do not have storage " + videoList.size());
        }
        list.addAll(otherList);

        Log.d("GdtnewNativeTempletAd", "sortListForVideo: list = " + list);
    }

    @Override
    public void setPlaceId(int placeId) {

    }

    @Override
    public void registerForViewInteraction(View view, List<View> views) {
    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> list) {

    }

    /**
     * Cancels the timeout and any posted showAd, clears context and callback so late SDK callbacks
     * report nothing, and destroys the current view. A later applyNativeAd must supply context and
     * callback again.
     */
    @Override
    public void destroy() {
        Log.d("GdtnewNativeTempletAd", "destroy: start");
        timeoutHandler.removeCallbacksAndMessages(null);

        context = null;
        callback = null;
        adRootView = null;
        if (currentAdView != null) {
            currentAdView.destroy();
            currentAdView = null;
        }
        boundData = null;
        Log.d("GdtnewNativeTempletAd", "destroy: end");
    }

    @Override
    public boolean isValidOfNative() {
        return true;
    }

    @Override
    public void whenShow() {
        Log.d("GdtnewNativeTempletAd", "whenShow: ");
    }

    /**
     * Sends event 105 with code -1 to AvdCallBackImp, or onError(error, -1) to a plain callback.
     * Then it clears callback, so later errors, clicks and loads are silent until applyNativeAd
     * sets a new one. An empty message is replaced with fixed text.
     */
    private void onError(String error) {
        Log.d("GdtnewNativeTempletAd", "onError: " + error);

        if (TextUtils.isEmpty(error)) {
            Log.d("GdtnewNativeTempletAd", "error info is empty");
            error = "empty error info";
        }
        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                Map<String, Object> data6 = new HashMap<String, Object>();
                data6.put("tongji_data", tongjiData);
                data6.put("ad_id", adId);
                data6.put("ERROR_MSG", error);
                data6.put("ERROR_CODE", -1);
                callBackImp.onHandle(105, data6);
            } else {
                if (callback != null) {
                    callback.onError(error, -1);
                }
            }
        }
        callback = null;
    }
}
