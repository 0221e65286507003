/*
 * Requests native ads from the ad SDK, keeps one loaded ad and renders it into a host view, and
 * reports each stage to the owning callback. applyNativeAd reads the extras, sends two start
 * events and calls loadAd. The SDK listener picks one ad from the returned list and converts it
 * into a RenderBean, then signals a successful load. renderAd then builds the view, binds SDK
 * clicks, exposure and video, and registers shaking. showAd hands the view to the callback once
 * rendering has finished. Any error is reported once, after which the callback is cleared.
 */
package com.android.app.content.avds.guangdiantong3_new;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.NativeAvdChild;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.guangdiantong3_new.convert.NativeAdConverter;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderViewFactory;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance handles one ad: adData, renderBean, ecpm and the view fields are overwritten by
 * every load and render, so one instance should not serve two placements at once.
 */
public class GdtNewNativeAd extends NativeAvdChild {

    /**
     * Set by registerForViewInteraction.
     */
    View interactionView;

    protected String logTag = "GdtNewNativeAd3";
    /**
     * Default placement id, replaced when the extras passed to applyNativeAd contain "adId".
     */
    private String gdtAdId = "9040484380163516";

    /**
     * The ad chosen by checkAndPickAd. Render, show, bidding notifications, cache checks and
     * destroy all act on it, and most of them do nothing while it is null.
     */
    private NativeUnifiedADData adData;
    /**
     * Holds the same render view object as gdtRenderView, typed as a ViewGroup. It stays null
     * until renderAd, so showAd returns early before that.
     */
    private ViewGroup adContainer;
    private GdtRenderHost gdtRenderView;
    private RenderBean renderBean;
    /**
     * Bidding price read from the chosen ad. A value of 0 or less means no price, so neither a
     * "price" entry nor a win notification is sent.
     */
    private int ecpm;
    /**
     * Read from the "shake_range" extra. Shaking is registered only if it has at least three
     * entries.
     */
    private int[] shakeRange;
    /**
     * Set only when extras are given. Because shakeRange can only be set on that same path,
     * shakeManager is non-null whenever the shake registration runs.
     */
    private AdShakeManager shakeManager;

    private final Avds_TongjiData tongjiData = new Avds_TongjiData(1, 80);
    /**
     * Number of ads to request. A value of 0 or less makes loadAd ask for a single ad.
     */
    private int adLoadCount = 0;

    /**
     * Marks this child as using the new callback style and supporting pre-rendering. If the base
     * class left no context, it falls back to the factory's application context.
     */
    public GdtNewNativeAd(AvdsFactory parents) {
        super(parents);
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (context == null) context = parents.getApplictionContext();
        Log.d(logTag, "context: " + context);
    }

    @Override
    public void setAwardType(boolean isAward){
        this.isAward = isAward;
    }

    @Override
    public void applyNativeAd(Context mContext, AvdCallBack back) {
        // The two-argument form never runs ads in parallel, because extras is null here and so the
        // adId branch cannot turn parallel mode back on.
        supportParallel = false;
        applyNativeAd(mContext, back, null);
    }

    @Override
    public void applyNativeAd(Context mContext, AvdCallBack back, Map<String, Object> extras) {
        // When extras are present, every value they contain must have the type it is cast to: an
        // Integer for "win_ratio" and an int[] for "shake_range". A value of another type makes
        // the cast throw before any request is made.
        if(extras != null){
            Object str = extras.get("adId");
            if(str != null){
                gdtAdId = String.valueOf(str);
                // A custom placement id is what enables parallel loading. Calling this method
                // directly without "adId" leaves supportParallel at whatever value it had before.
                supportParallel = true;
            }

            Object win_ratio = extras.get("win_ratio");
            if(win_ratio != null){
                winRatio = (int) win_ratio;
            }

            Object shake_range = extras.get("shake_range");
            if(shake_range != null){
                shakeRange = (int[]) shake_range;
            }
            shakeManager = AdShakeManager.getInstance(mContext);
        }

        Log.v(logTag, "apply GdtnewNativeAd "+gdtAdId +", "+this);

        setContext(mContext);
        setCallback(back);

        // The code first sends event 100 and then event 106, both with the same statistics object
        // and ad id. These events reach only an AvdCallBackImp; any other callback type is not
        // notified.
        if (back != null && back instanceof AvdCallBackImp) {
            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) back;
            HashMap<String, Object> tongjiMap = new HashMap<>();
            tongjiMap.put("tongji_data", tongjiData);
            tongjiMap.put("ad_id", gdtAdId);
            avdCallBackImp.onHandle(100, tongjiMap);
        }

        if (back != null && back instanceof AvdCallBackImp) {
            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) back;
            HashMap<String, Object> tongjiMap = new HashMap<>();
            tongjiMap.put("tongji_data", tongjiData);
            tongjiMap.put("ad_id", gdtAdId);
            avdCallBackImp.onHandle(106, tongjiMap);
        }

        // The request runs only after the context and callback are stored, because loadAd reads
        // both of them.
        loadAd();
    }

    @Override
    public void onResume() {
        if (adData != null) {
            adData.resume();
        }
    }

    @Override
    public void setAdLoadCount(int count) {
        super.setAdLoadCount(count);
        // A count of 0 is ignored and keeps the previous value. A negative count is stored, but
        // loadAd then still requests one ad.
        if (count != 0) this.adLoadCount = count;
    }

    private void loadAd() {
        try {
            Log.d(logTag, callback + ", " + context + ", " + this);
            // When GdtManager.checkContext returns true, or the placement id is empty, the failure
            // is reported through reportError, which also clears the callback.
            if (GdtManager.checkContext(context) || TextUtils.isEmpty(gdtAdId)) {
                reportError("context is null or gdtNativeId is empty " + (context == null));
                return;
            }

            // With no callback, no request is made and nothing is reported. Any exception thrown
            // while building the request or loading is only logged and never reaches the callback.
            if (callback != null && context != null) {
                NativeUnifiedAD mAdManager = new NativeUnifiedAD(context.getApplicationContext(), gdtAdId, createAdListener());
                Log.d(logTag, "toServer: adLoadCount = " + adLoadCount);
                // 主要用于控制一次返回的广告条数
                if (adLoadCount > 0) {
                    // For example, after setAdLoadCount(3) the SDK is asked for three ads. With
                    // the default of 0 it is asked for one.
                    mAdManager.loadData(adLoadCount);
                } else {
                    mAdManager.loadData(1);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(logTag, "toServer: has exception = " + e.getMessage());
        }
    }

    /**
     * Load results arrive through this listener, possibly on an SDK thread. Success fills adData,
     * ecpm and renderBean; failure goes through reportErrorCode.
     */
    private NativeADUnifiedListener createAdListener() {
        return new NativeADUnifiedListener() {

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {

                Log.d(logTag, "onADLoaded: " + (list != null ? list.size() : null) + ", " + list + ", " + this);
                if (list != null && list.size() != 0) {
                    // checkAndPickAd reports its own errors, so nothing more happens here when it
                    // returns false.
                    if (checkAndPickAd(list)) {
                        renderBean = NativeAdConverter.toRenderBean(adData);
                        // Only render types that GdtRenderViewFactory.isNonZero accepts count as a
                        // successful load. Any other type is reported as a render-type error, even
                        // though adData is already set.
                        boolean support = GdtRenderViewFactory.isNonZero(renderBean.getType());
                        Log.d(logTag, "onADLoaded: " + support + ", " + renderBean + ", " + this);
                        if (support) {
                            setLoadSuccessTime();
                            if (callback != null && callback instanceof AvdCallBackImp) {
                                AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                                Map<String, Object> map = new HashMap<>();
                                map.put("tongji_data", tongjiData);
                                map.put("ad_id", gdtAdId);
                                // For example, an ecpm of 500 adds "price"=500 to event 101. An
                                // ecpm of 0 leaves the entry out.
                                if (ecpm > 0) {
                                    map.put("price", ecpm);
                                }
                                avdCallBackImp.onHandle(101, map);
                            }
                        } else {
                            reportError("error render type");
                        }
                    }
                } else {
                    reportError("list is null or empty");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(logTag, "onNoAD: " + adError+ ", "+this);
                // SDK load failures keep the SDK's error code. Locally detected failures use -1.
                reportErrorCode(adError.getErrorMsg(), adError.getErrorCode());
            }
        };
    }

    @Override
    public void renderAd(Activity activity) {
        Log.d(logTag, "renderAd: " + adData + ", " + renderBean + ", " + activity + ", " +
                "isFinish = " + activity.isFinishing()+", "+ this);
        // The activity replaces the stored context before the view is built, because the render
        // views, the MediaView and bindAdToView all use this context.
        setContext(activity);
        bindAndRenderAd();
    }

    @Override
    public void showAd() {
        super.showAd();

        Log.d(logTag, "showAd: " + mRenderSuccess + ", " + ecpm + ", " + adContainer + ", " + adData+", "+this);

        // If rendering has not finished, the show request is remembered, and onRenderSuccess calls
        // showAd again once the view is ready.
        mNeedShowAd = !mRenderSuccess;

        // Nothing is shown before renderAd has built adContainer, or after an error has cleared
        // the callback.
        if (!mRenderSuccess || callback == null || adContainer == null) return;

        // 竞价成功
        if (adData != null && ecpm > 0) {
            Map<String, Object> biddingResult = new HashMap<>();
            // winRatio is a percentage of ecpm. For example, ecpm 500 with winRatio 80 gives
            // round(40000 / 100f) = 400. When winRatio is 0 or less, the full ecpm is sent.
            int winPrice = winRatio > 0 ? Math.round(ecpm * winRatio / 100f) : ecpm;
            Log.d(logTag, "biddingSuccess: sendWinNotification: real " + ecpm + ", " + winPrice + ", " + gdtAdId);
            biddingResult.put("expectCostPrice", winPrice);
            adData.sendWinNotification(biddingResult);
        }

        // The view is handed over as event 102 to an AvdCallBackImp, or through onAdLoaded for any
        // other callback.
        if (callback instanceof AvdCallBackImp) {
            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ad_view", adContainer);
            map.put("tongji_data", tongjiData);
            map.put("ad_id", gdtAdId);
            avdCallBackImp.onHandle(102, map);
        } else {
            callback.onAdLoaded(adContainer, tongjiData);
        }
    }

    private void bindAndRenderAd() {
        Log.d(logTag, "loadSuccess: " + adData + ", " + renderBean + ", " + this);
        // renderBean is set in the same load callback as adData, so it is not null once adData is.
        // renderAd does nothing before a successful load.
        if (adData == null) return;

        String imgUrl = renderBean.getImageUrl();
        int adPatternType = adData.getAdPatternType();
        String title = renderBean.getTitle();
        String desc = renderBean.getDescription();
        String iconUrl = renderBean.getAdIconUrl();
        isApp = adData.isAppAd();
        int appStatus = adData.getAppStatus();
        int downProcess = adData.getProgress();
        long downCount = adData.getDownloadCount();
        int appScore = adData.getAppScore();
        double appPrice = adData.getAppPrice();
        Log.d(logTag, "onADLoaded: imgUrl = " + imgUrl
                + ",\n iconUrl = " + iconUrl
                + ",\n title = " + title
                + ",\n desc = " + desc
                + ",\n type = " + adPatternType
                + ",\n isApp = " + isApp
                + ",\n appStatus = " + appStatus
                + ",\n progress = " + downProcess
                + ",\n downCount = " + downCount
                + ",\n appScore = " + appScore
                + ",\n appPrice = " + appPrice
        );

        ad_title = title;
        ad_body = desc;

        // The factory picks the layout from the RenderBean type. Its result must also implement
        // GdtRenderHost, or the cast below throws.
        BaseRenderView renderView = GdtRenderViewFactory.createBannerView(context, renderBean);

        adContainer = renderView;

        GdtRenderHost renderHost = (GdtRenderHost) renderView;

        gdtRenderView = renderHost;

        renderView.setRenderCallback(new RenderViewCallback() {

            @Override
            public void onRenderSuccess() {
                // Rendering has finished. If showAd was called earlier and found the view not
                // ready, it runs now.
                mRenderSuccess = true;
                Log.d(logTag, "onRenderSuccess: " + mNeedShowAd);
                if (mNeedShowAd) {
                    showAd();
                }
            }

            @Override
            public void onAdError(String error) {
                reportError(error);
            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdClick(boolean ad) {

            }
        });

        // Video-capable views build their player from the SDK's MediaView, sized from the ad's
        // picture width and height.
        if (renderView instanceof IVideoView) {
            IVideoView videoView = (IVideoView) renderView;
            videoView.setVideoProvider(new VideoViewProvider() {
                @Override
                public View provideVideoView() {
                    return new MediaView(context);
                }

                @Override
                public int getVideoWidth() {
                    return adData.getPictureWidth();
                }

                @Override
                public int getVideoHeight() {
                    return adData.getPictureHeight();
                }
            });
        }

        renderView.render(renderBean);

        // Only app-download ads that carry app details get the privacy panel with app name,
        // version, developer and the permission and privacy links.
        if (isApp) {
            NativeUnifiedADAppMiitInfo appMiitInfo = adData.getAppMiitInfo();
            if (appMiitInfo != null) {
                PrivacyInfo privacyInfo = new PrivacyInfo();
                privacyInfo.setAppName(appMiitInfo.getAppName());
                privacyInfo.setVersion(appMiitInfo.getVersionName());
                privacyInfo.setPrivacy(appMiitInfo.getPrivacyAgreement());
                privacyInfo.setDeveloper(appMiitInfo.getAuthorName());
                privacyInfo.setPermission(appMiitInfo.getPermissionsUrl());
                privacyInfo.setFunction(appMiitInfo.getDescriptionUrl());
                renderPrivacyInfo(adContainer, privacyInfo);
            }
        }

        // The clickable views are the whole render view plus whichever known sub-views are found.
        // All of them are passed to the SDK so that a tap anywhere on them counts as an ad click.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(renderView.getRenderView());
        clickViews.addAll(collectClickViews(renderView));

        // A shake is only turned into a click when the range has three or more values and the
        // render view exists. The listener is removed again in destroy.
        if (shakeRange != null && shakeRange.length >= 3 && renderView.getRenderView() != null) {
            shakeManager.register(shakeRange, adContainer, () -> {
                onShake(renderView);
            });
        }

        Log.d(logTag, "loadSuccess: bindAdToView = " + context + ", " + gdtRenderView.getGdtRootView());

        // The check is repeated after rendering, because the context now comes from the activity
        // passed to renderAd. If it fails, the view is built but never bound to the SDK.
        if (GdtManager.checkContext(context)) {
            reportError("renderAd context is null " + (context == null));
            return;
        }

        // 绑定广告交互
        adData.bindAdToView(context, gdtRenderView.getGdtRootView(), null, clickViews);

        // Exposure is reported as event 107 and clicks as event 103. SDK errors after binding go
        // through reportErrorCode, which clears the callback.
        adData.setNativeAdEventListener(new NativeADEventListener() {

            @Override
            public void onADExposed() {
                Log.d(logTag, "onADExposed: 曝光 , " + this);
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        Log.d(logTag, "onADExposure: ");
                        AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                        Map<String, Object> map = new HashMap<>();
                        map.put("tongji_data", tongjiData);
                        map.put("ad_id", gdtAdId);
                        avdCallBackImp.onHandle(107, map);
                    }
                }
            }

            @Override
            public void onADClicked() {
                Log.d(logTag, "onADClicked: 点击 , " + this);
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                        Map<String, Object> map = new HashMap<>();
                        map.put("tongji_data", tongjiData);
                        map.put("ad_id", gdtAdId);
                        avdCallBackImp.onHandle(103, map);
                    } else {
                        callback.onAdclick(tongjiData);
                    }
                }
            }

            @Override
            public void onADError(AdError adError) {
                Log.d(logTag, "onADError: adError " + adError.getErrorMsg() + ": " + adError.getErrorCode() +", "+this);
                reportErrorCode("render error:" + adError.getErrorMsg(), adError.getErrorCode());
            }

            @Override
            public void onADStatusChanged() {
                Log.d(logTag, "onADStatusChanged: 广告状态变化");
            }
        });

        // Event 109 is sent once the SDK is bound and only to an AvdCallBackImp.
        if (callback != null && callback instanceof AvdCallBackImp) {
            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
            Map<String, Object> map = new HashMap<>();
            map.put("tongji_data", tongjiData);
            map.put("ad_id", gdtAdId);
            avdCallBackImp.onHandle(109, map);
        }

        // Pattern type 2 is reported as a video ad (type 2); every other pattern type is reported
        // as an image-and-text ad (type 1).
        if (adPatternType == 2) {
            Log.d(logTag, "loadSuccess: 视频类型");
            reportAdType(2);
        } else {
            Log.d(logTag, "loadSuccess: 图文类型");
            reportAdType(1);
        }

        // Only views with a video slot get a media binding, so image ads rely on onRenderSuccess
        // alone.
        if (gdtRenderView.getGdtVideoView() != null) {
            bindVideoAd(adData, gdtRenderView.getGdtVideoView());
        }
    }

    private void onShake(BaseRenderView renderView) {
        Log.d(logTag, "onShake: "+ renderView.getRenderView());
        // A shake simulates a tap on the render view, which the SDK then handles as an ad click.
        renderView.getRenderView().performClick();
    }

    private List<View> collectClickViews(BaseRenderView renderView) {
        List<View> list = new ArrayList<>();
        // View ids are looked up by name at run time. A layout that lacks "fl_root" falls back to
        // "video_content_layout", and any id that is not found is simply left out.
        View contentView = renderView.findViewById(ObtainData.idOfId("fl_root", context));
        if (contentView == null) {
            contentView = renderView.findViewById(ObtainData.idOfId("video_content_layout", context));
        }
        if (contentView != null) list.add(contentView);

        View bottomView = renderView.findViewById(ObtainData.idOfId("rl_bottom_content", context));
        if (bottomView != null) list.add(bottomView);

        // adContainer is the same object as renderView here, so this searches the same view tree.
        View adTagView = adContainer.findViewById(ObtainData.idOfId("adv_but_bottom", context));
        if (adTagView != null) list.add(adTagView);
        return list;
    }

    /**
     * 检查数据，并且拿到可用数据
     *
     * @param list 广告数据列表
     */
    private boolean checkAndPickAd(List<NativeUnifiedADData> list) {
        // A failed check is reported with code -1, and the listener then stops.
        if (context == null || list == null || list.size() == 0) {
            reportError("context == null || list == null || list.size == 0");
            return false;
        }
        Log.d(logTag, "checkUseAd: list size = " + list.size());

        // 视频广告排在前面
        sortVideoFirst(list);

        if (list.size() == 0) {
            reportError("list size is 0");
            return false;
        }

        // After sorting, the first entry is a video ad if any video ad was returned.
        adData = list.get(0);

        String ecpmLevel = adData.getECPMLevel();
        ecpm = adData.getECPM();
        Map extraInfo = adData.getExtraInfo();

        Log.d(logTag, "checkUseAd: ecpmLevel = " + ecpmLevel + ", ecpm = " + ecpm
                + ", size = " + (extraInfo != null ? extraInfo.size() : null)
                + ", "+ gdtAdId);

        if (extraInfo != null) {
            for (String key : (Set<String>) extraInfo.keySet()) {
                Log.d(logTag, "checkUseAd: " + key + ", " + extraInfo.get(key));
            }
        }

        // The chosen ad is removed from the SDK's list, so the list handed to onADLoaded shrinks
        // by one.
        list.remove(0);    // 拿走使用数据，
        return true;
    }

    private void reportAdType(int type) {
        if (callback != null && callback instanceof AvdCallBackImp) {
            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
            Map<String, Object> map = new HashMap<>();
            map.put("tongji_data", tongjiData);
            map.put("ad_id", gdtAdId);
            map.put("ad_type", type);
            avdCallBackImp.onHandle(104, map);
        }
    }

    @Override
    public boolean isValidOfNative() {
        return true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * 排序，视频前置，图文后置
     *
     * @param list 服务器数据
     */
    private void sortVideoFirst(List<NativeUnifiedADData> list) {
        // This partition keeps the original order within each group. For example, [image A, video
        // B, image C, video D] becomes [B, D, A, C].
        if (list == null || list.size() == 0) return;

        List<NativeUnifiedADData> videoList = new ArrayList<>();
        List<NativeUnifiedADData> pictrueList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAdPatternType() == 2) {
                videoList.add(list.get(i));
            } else {
                pictrueList.add(list.get(i));
            }
        }

        Log.d(logTag, "sortListForVideo: " + videoList.size() + ", " + pictrueList.size());

        // When there are no video ads, the list is left as it is, so its order is unchanged.
        if (videoList.size() == 0) return;

        // Clearing and refilling the list reorders it in place, so the caller's list reference
        // sees the new order.
        list.clear();
        list.addAll(videoList);
        list.addAll(pictrueList);
        Log.d(logTag, "sortListForVideo: list = " + list);
    }

    /**
     * 绑定视频广告的播放视图
     *
     * @param adData    广告数据
     * @param videoView 视频视图
     */
    private void bindVideoAd(NativeUnifiedADData adData, MediaView videoView) {
        String auto = "1";
        Log.d(logTag, "handleVideoAd: auto = " + auto);
        VideoOption.Builder videoOption = new VideoOption.Builder();
        // Because auto is fixed at "1", autoplay policy 1 is always used, and playback starts
        // muted.
        videoOption.setAutoPlayMuted(true).setAutoPlayPolicy(TextUtils.equals(auto, "1") ? 1 : 0);
        try {
            // The detail-page option is set inside its own try block, so that if this SDK call
            // throws, the binding still goes ahead.
            videoOption.setEnableDetailPage(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        adData.bindMediaView(videoView, videoOption.build(), new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
                Log.d(logTag, "onVideoInit: ");
            }

            @Override
            public void onVideoLoading() {
                Log.d(logTag, "onVideoLoading: ");
            }

            @Override
            public void onVideoReady() {
                Log.d(logTag, "onVideoReady: ");
            }

            @Override
            public void onVideoLoaded(int i) {
                Log.d(logTag, "onVideoLoaded: " + i);
            }

            @Override
            public void onVideoStart() {
                Log.d(logTag, "onVideoStart: ");
                if (gdtRenderView != null) {
                    // The static image placeholder is hidden once real playback begins.
                    gdtRenderView.hideImage();
                }
            }

            @Override
            public void onVideoPause() {
                Log.d(logTag, "onVideoPause: ");
            }

            @Override
            public void onVideoResume() {
                Log.d(logTag, "onVideoResume: ");
            }

            @Override
            public void onVideoCompleted() {
                Log.d(logTag, "onVideoCompleted: ");
            }

            @Override
            public void onVideoError(AdError adError) {
                Log.d(logTag, "onVideoError: " + adError.getErrorMsg());
            }

            @Override
            public void onVideoStop() {
                Log.d(logTag, "onVideoStop: ");
            }

            @Override
            public void onVideoClicked() {
                Log.d(logTag, "onVideoClicked: ");
            }
        });

        // For video ads, the media binding itself marks rendering as finished. A pending show is
        // not triggered here; it still waits on onRenderSuccess or a later showAd call.
        mRenderSuccess = true;
    }

    @Override
    public void registerForViewInteraction(View interactionView, List<View> clickViews) {
        // Only the view is stored; the click list passed in is not used, because click views are
        // collected in bindAndRenderAd.
        this.interactionView = interactionView;
    }

    @Override
    public void destroy() {
        Log.d(logTag, "destroy: ecpm = " + ecpm+", "+adData);
        if (adData != null) {
            // Releasing the SDK ad is followed by removing any shake listener registered for the
            // container.
            adData.destroy();
        }

        if(shakeManager != null){
            shakeManager.unRegister(adContainer);
        }
    }

    @Override
    public void whenShow() {
        Log.d(logTag, "whenShow: "+ this);
    }

    private void reportError(String info) {
        reportErrorCode(info, -1);
    }

    private void reportErrorCode(String info, int code) {
        if (TextUtils.isEmpty(info)) {
            Log.d(logTag, "error info is empty");
            info = "empty error info";
        }

        Log.d(logTag, "onError: " + info + ", " + code+", "+this);
        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                Map<String, Object> map = new HashMap<>();
                map.put("tongji_data", tongjiData);
                map.put("ad_id", gdtAdId);
                map.put("ERROR_MSG", info);
                map.put("ERROR_CODE", code);
                avdCallBackImp.onHandle(105, map);
            } else {
                // Callbacks that are not an AvdCallBackImp always receive -1, whatever code was
                // passed in.
                callback.onError(info, -1);
            }
        }
        // The callback is cleared after the first error, so later SDK events, show calls and
        // further errors reach no one.
        callback = null;
    }

    @Override
    public void sendLossNotification(int lossWinPrice, int reason, String adnId) {
        Log.d(logTag, "sendLossNotification:  " + lossWinPrice + ",  " + reason + ", " + adnId+", "+gdtAdId+", "+ecpm+", "+this);
        // Passes the winning price, the reason and the winning network id to GdtManager, together
        // with the ad currently held.
        GdtManager.sendLossNotification(adData, lossWinPrice, reason, adnId);
    }

    @Override
    public boolean cacheCanUse() {
        long time = cacheDiffTime();
        // Whether the cached ad can be used depends only on the SDK's own validity check; the
        // cache age is only logged.
        boolean valid = this.adData != null && this.adData.isValid();
        Log.d(logTag, "cacheCanUse: " + time + ", " + adData+", "+ this.gdtAdId+", "+valid+", "+this);
        return valid;
    }

    @Override
    public void setPlaceId(int position) {

    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> list) {

    }

}
