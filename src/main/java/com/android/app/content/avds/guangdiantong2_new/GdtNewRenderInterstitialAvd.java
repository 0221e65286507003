/*
 * Wraps a native unified ad from the qq.e ads SDK as a self-rendered interstitial shown in a
 * full-screen dialog, and reports every stage to an AvdParallelCallBack through numbered
 * onAdHandle codes. The host must call applyInterstitialAvd first, which reads the params and
 * requests one ad. It then calls renderAd, which inflates the layout, binds the ad and builds the
 * dialog. Last comes showAd2, which sends the bid win price and shows the dialog. Shared fields
 * tie the stages together: mRenderSuccess and mNeedShowAd let a showAd2 call that arrives before
 * the image finishes loading be replayed once rendering completes.
 */
package com.android.app.content.avds.guangdiantong2_new;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.view.AppInfoView;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广点通对接（新接口）插屏广告
 */
public class GdtNewRenderInterstitialAvd extends InterstitialAvd {

    protected String logTag = "GdtNewRenderInsert";
    /**
     * Created at the end of renderAdView and shown only by showAd2. It is dismissed by onAdClose
     * or closeAd, and both report onAdDismissed.
     */
    private Dialog dialog;
    /**
     * Kept from applyInterstitialAvd so renderAdView can hand it to ObtainData.dealCloseClickArea
     * when setting up the close button.
     */
    private Map<String, Object> params;
    private String interstitialId;

    //广告
    private NativeUnifiedADData adData;
    /**
     * Price read from the first loaded ad. Only a value above zero is added to the load report and
     * triggers sendWinNotification in showAd2.
     */
    private int ecpm;

    //布局
    private ViewGroup contentView;
    /**
     * Holds the picture for image/text ads. handleVideoAd hides it for video ads, and the image
     * loader resizes it to the screen width.
     */
    private ImageView imageView;
    /**
     * Video surface bound in handleVideoAd. It is hidden for non-video ads.
     */
    private MediaView mediaView;


    /**
     * Pre-rendering is enabled, so the host may call renderAd before showAd2. showAd2 relies on
     * that order because it needs the dialog renderAd builds.
     */
    public GdtNewRenderInterstitialAvd(AvdsFactory factory) {
        super(factory);
        //支持预加载与渲染
        supportPreRender = true;
    }

    /**
     * The ad unit id comes from the "adId" entry of the params in applyInterstitialAvd, so a
     * numeric place id is ignored.
     */
    @Override
    public void setPlaceId(int placeId) {
        //不需要
    }

    /**
     * Parses the request params, rejects a missing ad id with an error report, announces the
     * request with code 1000 and then starts loadAd. A null params map leaves interstitialId
     * unset, so it ends in the error path.
     */
    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack,
                                     ViewGroup container, Map<String, Object> params) {
        super.applyInterstitialAvd(context, callBack, container, params);
        Log.v(logTag, "applyInterstitialAvd " + params);

        setContext(context);
        setCallBack(callBack);

        this.params = params;
        if (params != null) {
            Object adId = params.get("adId");
            Object validAfter = params.get("close_valid_after");
            if (adId != null) {
                interstitialId = String.valueOf(adId);
            }
            if (validAfter != null) {
                // The value must be a boxed Long, because the direct cast throws for any other
                // type. It is later the delay in milliseconds passed to postDelayed before close
                // clicks are accepted.
                mValidAfterTime = (Long) validAfter;
                if(mValidAfterTime != 0){
                    // A non-zero delay locks the close button until enableClose runs after the
                    // dialog is shown. With zero, isCloseValid is left as the parent set it.
                    isCloseValid = false;
                }
            }
            Object ratio = params.get("win_ratio");
            if (ratio != null) {
                // Percentage applied to ecpm when sending the win notification. It must be a boxed
                // Integer, and zero or less means the full ecpm is sent.
                winRatio = (Integer) ratio;
            }
        }
        // TextUtils.isEmpty treats both null and "" as missing, so an absent or empty adId stops
        // here with code -1 and no load is started.
        if (TextUtils.isEmpty(interstitialId)) {
            notifyError("mInterstitialId is empty");
            return;
        }
        Log.d(logTag, "applyInterstitialAvd: mInterstitialId = "
                + interstitialId + ", " + mValidAfterTime);
        if (this.callBack != null) {
            Map<String, Object> res = new HashMap<>();
            res.put("adId", interstitialId);
            res.put("adPlat", rootFactory.getAdPlatId());
            this.callBack.onAdHandle(1000, res);
        }
        loadAd();
    }

    /**
     * Requests exactly one ad from the SDK. Success goes through checkUseAd and a 1001 report, and
     * failure is reported as 1002 with the SDK's own error code.
     */
    private void loadAd() {
        //重置相关变量
        mRenderSuccess = false;
        mNeedShowAd = false;
        // Either failing check reports an error and returns before any SDK object is created. The
        // message appends whether context is null.
        if (GdtManager.checkContext(context) || TextUtils.isEmpty(interstitialId)) {
            notifyError("context is null or mInterstitialId is empty " +
                    (context == null));
            return;
        }
        NativeUnifiedAD unifiedAD = new NativeUnifiedAD(context, interstitialId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list == null || list.size() == 0) {
                    notifyError("list is null or empty");
                } else {
                    // checkUseAd stores the ad and its price. The load time is recorded only after
                    // that, so cacheDiffTime measures from a usable ad.
                    if (checkUseAd(list)) {
                        setLoadSuccessTime();
                        if (callBack != null) {
                            Map<String, Object> res = new HashMap<>();
                            res.put("adId", interstitialId);
                            res.put("adPlat", rootFactory.getAdPlatId());
                            // The price key is omitted when the SDK gives no positive ecpm. For
                            // example, ecpm 0 yields a 1001 report with only adId and adPlat.
                            if (ecpm > 0) {
                                //保存ecpm
                                res.put("price", ecpm);
                            }
                            callBack.onAdHandle(1001, res);
                        }
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                notifyErrorWithCode(adError.getErrorMsg(), adError.getErrorCode());
            }
        });
        // The argument is the ad count. Only list.get(0) is used later anyway.
        unifiedAD.loadData(1);
    }

    /**
     * 校验广告是否可用，可用则赋值给父类变量，后续使用
     */
    private boolean checkUseAd(List<NativeUnifiedADData> list) {
        // Guards against a context that was cleared between the request and the callback. Any
        // failure reports code -1 and returns false, so onADLoaded sends no 1001.
        if (context == null || list == null || list.size() == 0) {
            notifyError("context == null || list == null || list.size == 0");
            return false;
        }
        Log.d(logTag, "checkUseAd: list size = " + list.size());
        if (list.isEmpty()) {
            notifyError("list isEmpty");
            return false;
        }

        // Only the first ad is kept. It replaces any earlier adData, which is not destroyed here.
        NativeUnifiedADData ad = list.get(0);
        adData = ad;
        String ecpmLevel = ad.getECPMLevel();
        ecpm = ad.getECPM();
        // The extra info map is only logged. Nothing from it affects the result.
        Map extraInfo = ad.getExtraInfo();
        Log.d(logTag, "checkUseAd: ecpmLevel = " + ecpmLevel + ", "
                + "ecpm = " + ecpm + ", size = " + (extraInfo != null?extraInfo.size():null));
        if (extraInfo != null) {
            for (Object key : extraInfo.keySet()) {
                Log.d(logTag, "checkUseAd: "
                        + key + ", " + extraInfo.get(key));
            }
        }
        return true;
    }

    /**
     * Builds the whole ad view from the loaded data. It inflates the layout, fills text, privacy
     * info and icon, binds the SDK to the container with clickLayout as the only clickable view,
     * prepares video or image content, and finally creates the full-screen dialog. It needs adData
     * and activity set, as renderAd does before calling it.
     */
    private void renderAdView(NativeUnifiedADData ad) {
        String adTitle = ad.getTitle();
        String adDesc = ad.getDesc();
        // Empty strings are turned into null, so the TextViews are cleared rather than keeping any
        // text from the layout.
        if (TextUtils.isEmpty(adTitle)) {
            adTitle = null;
        }
        String shownDesc = !TextUtils.isEmpty(adDesc) ? adDesc : null;
        boolean isApp = ad.isAppAd();
        // It is inflated with a null parent because the view becomes the dialog's content later.
        contentView = (ViewGroup) LayoutInflater.from(context)
                .inflate(ObtainData.idOfLayout("layout_gdt_render_interstitial", context), null);
        //容器
        NativeAdContainer container = contentView.findViewById(ObtainData.idOfId("container_root", context));
        //响应点击区布局（用于接管点击事件）
        LinearLayout clickLayout = contentView.findViewById(ObtainData.idOfId("dialog_own_render_layout", context));
        imageView = contentView.findViewById(ObtainData.idOfId("own_render_img", context));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView ad_title = contentView.findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView ad_desc = contentView.findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        ImageView adIcon = contentView.findViewById(ObtainData.idOfId("own_render_ad_icon", context));
        ImageView adLogo = contentView.findViewById(ObtainData.idOfId("ad_logo", context));
        View closeButton = contentView.findViewById(ObtainData.idOfId("close_render_ad", context));
        //使用该view播放视频
        mediaView = contentView.findViewById(ObtainData.idOfId("gdt_media_view", context));
        // Taps reach onAdClose, which ignores them until isCloseValid is true. The close area is
        // then adjusted from the request params.
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onAdClose);
            ObtainData.dealCloseClickArea(params, closeButton);
        }
        if (ad_title != null) {
            ad_title.setText(adTitle);
        }
        if (ad_desc != null) {
            ad_desc.setText(shownDesc);
        }

        // Privacy and permission details exist only when the SDK returns MIIT info.
        // renderPrivacyInfo needs contentView, which is already inflated at this point.
        NativeUnifiedADAppMiitInfo appMiitInfo = ad.getAppMiitInfo();
        if (appMiitInfo != null) {
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(appMiitInfo.getAppName());
            privacyInfo.setVersion(appMiitInfo.getVersionName());
            privacyInfo.setPrivacy(appMiitInfo.getPrivacyAgreement());
            privacyInfo.setDeveloper(appMiitInfo.getAuthorName());
            privacyInfo.setPermission(appMiitInfo.getPermissionsUrl());
            privacyInfo.setFunction(appMiitInfo.getDescriptionUrl());
            renderPrivacyInfo(privacyInfo);
        }

        // The icon load result is only logged. A failed icon does not block rendering or showing.
        if (adIcon != null) {
            adIcon.setVisibility(View.VISIBLE);
            GlideReflectingUtil.setImageDrawable(context, ad.getIconUrl(), adIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap resource) {
                    Log.d(logTag, "onLoadingComplete: adIcon="
                            + resource.getWidth() + ", " + resource.getHeight());
                }

                @Override
                public void onLoadingFailed() {
                    Log.d(logTag, "onLoadingFailed: adIcon");
                }
            });
        }
        Log.d(logTag, "onFeedAdLoad: ad_title = " + adTitle + ", desc=" + adDesc+ ",isApp="+isApp +
                ", " + ad.getIconUrl() + ", " + ad.getImgUrl() + ", " + ad.getImgList());
        List<View> clickViews = new ArrayList<>();
        clickViews.add(clickLayout);
        // The same context check as in loadAd is repeated because renderAd replaced the context
        // with the activity. On failure no binding is done and no dialog is built.
        if (GdtManager.checkContext(context)) {
            notifyError("renderAd context is null " + (context == null));
            return;
        }
        // 广告信息注册到 container 和 clickableViews中，视图会进行自动曝光和点击绑定，不需要在下方再调用接口注册广告数据，否则会导致重复上报
        ad.bindAdToView(context, container, null, clickViews);
        // Exposure is reported as 1006 and clicks as 1005. SDK render errors go out as 1002 with
        // the SDK's error code.
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Log.d(logTag, "onADExposed: ");
                if (callBack != null) {
                    Map<String, Object> res = new HashMap<>();
                    res.put("adId", interstitialId);
                    res.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1006, res);
                }
            }

            @Override
            public void onADClicked() {
                Log.d(logTag, "onADClicked: ");
                if (callBack != null) {
                    Map<String, Object> res = new HashMap<>();
                    res.put("adId", interstitialId);
                    res.put("adPlat", rootFactory.getAdPlatId());
                    res.put("layout", 11);
                    callBack.onAdHandle(1005, res);
                }
            }

            @Override
            public void onADError(AdError adError) {
                Log.d(logTag, "onADError: " + adError.getErrorMsg());
                notifyErrorWithCode("render error:" + adError.getErrorMsg(), adError.getErrorCode());
            }

            @Override
            public void onADStatusChanged() {

            }
        });
        int type = ad.getAdPatternType();
        // 2 为视频类型
        if (type == 2) {
            Log.d(logTag, "loadSuccess: 视频类型");
            handleVideoAd(ad);
        } else {
            Log.d(logTag, "loadSuccess: 图文类型");
            if (mediaView != null) {
                //图文类型的广告不需要添加播放视图
                mediaView.setVisibility(View.GONE);
            }
            // For image ads, rendering counts as done only when the bitmap arrives. A load failure
            // reports 1002 and leaves mRenderSuccess false, so showAd2 will not show the dialog.
            GlideReflectingUtil.setImageDrawable(context, ad.getImgUrl(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap resource) {
                    //img-w 50dp
                    float paddingHW = 50.0F;
                    //宽
                    int maxW = ResourceUtil.getScreenWidth(context) - ResourceUtil.dip2px(context, paddingHW);
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    Log.d(logTag, "onLoadingComplete: "
                            + resource.getWidth() + ", " + resource.getHeight());
                    // The width is fixed to screen width minus 50dp, and the height keeps the
                    // bitmap's aspect ratio. For example, a 1080px screen at density 3 gives maxW
                    // 930, and a 600x400 bitmap gives h = 930*400/600 = 620.
                    int w = maxW;
                    int h = maxW * resource.getHeight() / resource.getWidth();
                    layoutParams.width = w;
                    layoutParams.height = h;
                    imageView.setLayoutParams(layoutParams);

                    imageView.setImageDrawable(new BitmapDrawable(context.getResources(), resource));
                    // If showAd2 was already called while loading, mNeedShowAd is set, so the show
                    // is replayed here with the stored activity.
                    mRenderSuccess = true;
                    if (mNeedShowAd) {
                        showAd2(activity);
                    }
                }

                @Override
                public void onLoadingFailed() {
                    Log.d(logTag, "onLoadingFailed: ");
                    notifyError("Glide load failed");
                }
            });
        }

        // The dialog must be built on the activity passed to renderAd. Its window is stretched to
        // MATCH_PARENT in both directions and centred.
        dialog = new Dialog(activity, ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme"));
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(context, "dialog_bg_color"));
            //设置dialog全屏并居中
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Close taps made before the close delay runs out are dropped silently. A later tap dismisses
     * the dialog and reports onAdDismissed, but only if the dialog was built.
     */
    private void onAdClose(View v) {
        Log.d(logTag, "onAdClose: " + isCloseValid);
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

    /**
     * Fills the optional app-info block inside contentView and shows it. Privacy and permission
     * taps open their URLs through AppInfoView.showContentInWeb. If the layout lacks that view,
     * nothing happens.
     */
    public void renderPrivacyInfo(PrivacyInfo data) {
        Log.d(logTag, "renderPrivacyInfo: " + data);
        AppInfoView view = contentView.findViewById(ObtainData.idOfId("ll_app_info_layout", context));
        Log.d(logTag, "renderPrivacyInfo: " + view);
        if (view != null) {
            view.updateData(data);
            view.setVisibility(View.VISIBLE);
            view.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
                @Override
                public void onPrivacyClick(String privacyPolicyUrl) {
                    AppInfoView.showContentInWeb(context, privacyPolicyUrl);
                }

                @Override
                public void onPermissionClick(String url) {
                    AppInfoView.showContentInWeb(context, url);
                }
            });
        }
    }

    /**
     * Used for failures that have no SDK error code. They are reported with code -1.
     */
    private void notifyError(String str) {
        final int errorDefault = -1;
        notifyErrorWithCode(str, errorDefault);
    }

    /**
     * Every failure goes to the callback as code 1002 with the message and code. With no callback
     * it is only logged.
     */
    private void notifyErrorWithCode(String str, int errorCode) {
        Log.d(logTag, "error: " + str);
        if (callBack != null) {
            Map<String, Object> res = new HashMap<>();
            res.put("adId", interstitialId);
            res.put("adPlat", rootFactory.getAdPlatId());
            res.put("errorMsg", str);
            res.put("errorCode", errorCode);
            callBack.onAdHandle(1002, res);
        }
    }

    /**
     * Binds the ad's video to mediaView with muted autoplay. Unlike the image path, it marks
     * rendering done right away instead of waiting for a loader callback, and it hides the image
     * view.
     */
    private void handleVideoAd(NativeUnifiedADData ad) {
        String autoPlay = "1";
        Log.d(logTag, "handleVideoAd: auto = " + autoPlay);
        // 构建 VideoOption，VideoOption 是视频可选配置的构建工具类
        VideoOption.Builder builder = new VideoOption.Builder();
        // autoPlay is fixed to "1", so the autoplay policy is always 1.
        builder.setAutoPlayMuted(true).setAutoPlayPolicy(TextUtils.equals("1", autoPlay) ? 1 : 0);
                // The call is wrapped so that a Throwable from the SDK is printed and the build
                // still goes ahead with the other options.
                try {
                    builder.setEnableDetailPage(false); // 【可选】设置是否可以点击视频播放进行全屏播放
                }catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

        VideoOption option = builder.build();
        ad.bindMediaView(
                mediaView,
                option, new NativeADMediaListener() {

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
                    public void onVideoLoaded(int videoDuration) {
                        Log.d(logTag, "onVideoLoaded: " + videoDuration);
                    }

                    @Override
                    public void onVideoStart() {
                        Log.d(logTag, "onVideoStart: ");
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
                }
        );
        // It is set right after binding, so showAd2 can show a video ad before any video event
        // arrives. The media listener above only logs.
        mRenderSuccess = true;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the rendered dialog once. It sends the bid win price, schedules the shown report and
     * the close unlock, blocks back-key cancel and reports 1004 with the view. If rendering has
     * not finished, nothing is shown, and the final assignment sets mNeedShowAd so the image
     * loader replays this call.
     */
    @Override
    public void showAd2(Activity activity) {
        Log.d(logTag, "showAd: mFullVideoAd=" + dialog + ", " + activity + ", "
                + (activity != null ? activity.isFinishing() : null));
        //加载成功
        if (mRenderSuccess && dialog != null && !dialog.isShowing()) {
            if (adData != null) {
                // The win notification is sent only for a positive ecpm, and only at the moment
                // the ad is actually shown.
                if (ecpm > 0) {
                    Map<String, Object> price = new HashMap<>();
                    int sendPrice = ecpm;
                    if (winRatio > 0) {
                        // winRatio is a percentage. For example, ecpm 1000 with winRatio 90 gives
                        // round(90000 / 100f) = 900. The int product is formed before the float
                        // division.
                        sendPrice = Math.round(ecpm * winRatio / 100f);
                    }
                    Log.d(logTag, "biddingSuccess: sendWinNotification: real "
                            + ecpm + ", " + sendPrice);
                    price.put("expectCostPrice", sendPrice);
                    adData.sendWinNotification(price);

                }
            }
            // Posting defers the 1008 report until the view's message queue runs, which is after
            // dialog.show below.
            contentView.post(this::onAdViewShown);
            // Starts the close delay counted from showing. Where applyInterstitialAvd set no
            // delay, the zero delay runs enableClose on the next message.
            contentView.postDelayed(this::enableClose, mValidAfterTime);
            // Back-key and outside-touch cancel are disabled, so the dialog closes only through
            // onAdClose or closeAd.
            dialog.setCancelable(false);
            dialog.show();
            if (callBack != null) {
                Map<String, Object> res = new HashMap<>();
                res.put("adId", interstitialId);
                res.put("adPlat", rootFactory.getAdPlatId());
                res.put("layout", 11);
                res.put("adView", contentView);
                callBack.onAdHandle(1004, res);
            }
        }
        //这里赋值一下，加载完成后检测后显示
        mNeedShowAd = !mRenderSuccess;
    }

    /**
     * Sends code 1008 with the ad id, platform and layout 11 once the posted message runs after
     * showing.
     */
    private void onAdViewShown() {
        if (callBack != null) {
            Map<String, Object> res = new HashMap<>();
            res.put("adId", interstitialId);
            res.put("adPlat", rootFactory.getAdPlatId());
            res.put("layout", 11);
            callBack.onAdHandle(1008, res);
        }
    }

    /**
     * Runs after mValidAfterTime milliseconds and unlocks the close button for onAdClose.
     */
    private void enableClose() {
        isCloseValid = true;
    }

    /**
     * Host-driven close. It skips the isCloseValid lock, reports onAdDismissed whenever a dialog
     * exists, and returns false only if renderAd never built one.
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
     * Runs the parent teardown and then releases the SDK ad data if any was loaded.
     */
    @Override
    public void destroy() {
        Log.d(logTag, "destroy: ");
        super.destroy();
        if (adData != null) {
            adData.destroy();
        }
    }

    /**
     * Delegates to GdtManager with the stored ad data. The arguments are passed through unchanged.
     */
    @Override
    public void sendLossNotification(int winPrice, int lossReason, String adnId) {
        Log.d(logTag, "sendLossNotification: "
                + winPrice + ",  " + lossReason + ", " + adnId + ", " + interstitialId);
        GdtManager.sendLossNotification(adData, winPrice, lossReason, adnId);
    }

    /**
     * Reuse depends only on the SDK's own validity check for the stored ad. The elapsed time since
     * load is logged but does not affect the result.
     */
    @Override
    public boolean cacheCanUse() {
        long diff = cacheDiffTime();
        boolean can = adData != null && adData.isValid();
        Log.d(logTag, "cacheCanUse: "
                + diff + ", " + can);
        return can;
    }

    /**
     * Switches context to the activity, so inflation and the dialog use an activity context, and
     * then builds the view for the ad kept by checkUseAd.
     */
    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);
        Log.d(logTag, "renderAd: " + activity + ", " + adData);
        //重新赋值
        setContext(activity);
        setActivity(activity);
        renderAdView(adData);
    }
}
