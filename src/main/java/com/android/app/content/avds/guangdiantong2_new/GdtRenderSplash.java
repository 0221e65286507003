/*
 * Loads one native ad through the Tencent ad SDK and shows it as a self-rendered splash screen
 * with a skip countdown. applySplashAd picks the ad id and calls loadAd, which requests a single
 * ad; the SDK listener keeps the first result in adData, prepares the splash view and reports the
 * load, with the eCPM, to the callback. showAd renders the ad on demand, sends a win notice with a
 * price scaled by winRatio, places the layout in the container and starts the main-thread
 * countdown that ends in a dismissal. Skipping, the countdown's end, destory and
 * sendLossNotification all act on the same adData, callBack and timerHandler state.
 */
package com.android.app.content.avds.guangdiantong2_new;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.OwnRenderSplash;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.qq.e.ads.nativ.NativeADEventListener;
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

public class GdtRenderSplash extends OwnRenderSplash {
    private static final String TAG = "GdtnewRenderSplash";
    /**
     * Set by setSplashViewGone; the methods shown here only write it.
     */
    private boolean splashViewGone = false;
    private String gdtSplashId = null;
    /**
     * Defaults to 1 and is replaced through setUseType.
     */
    private int useType = 1;
    private ViewGroup adContainer;
    /**
     * Chooses which fallback ad id applySplashAd looks up when the request map gives none.
     */
    private int placeId;
    /**
     * Starts at 5 in loadAd and is read and decremented by updateCountdown; the value -1 tells the
     * handler to dismiss.
     */
    private int countdown;
    private NativeUnifiedADData adData;
    /**
     * Captured from adData when the ad loads; only a positive value is reported as a price or used
     * for the win notice.
     */
    private int ecpm;
    /**
     * Bound to the main looper, so countdown ticks and the skip text update run on the UI thread.
     * Message 1 is the only tick: it shows 5, 4, 3, 2, 1, 0 one second apart, and the tick after 0
     * finds -1 and dismisses with reason 2.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Only AvdSplashCallBack is needed here, so every callback type receives the timed
                // dismissal, unlike the event codes sent through AvdSplashCallBackImp.
                if (countdown == -1) {
                    if (callBack != null) {
                        callBack.onAdDismissed(2);
                    }
                    GdtRenderSplash.this.timerHandler.removeMessages(1);
                } else {
                    updateCountdown();
                }
            }
        }
    };

    public GdtRenderSplash(AvdsFactory rootFactory) {
        super(rootFactory);
        // Flags read by the base class; the ad may be loaded ahead and rendered later in showAd.
        isSupportNewCallBack = true;
        supportPreRender = true; // 表示可以预加载
    }

    @Override
    public void onErrorWithFailed(String msg, int code) {
        Log.d(TAG, "onErrorWithFailed: " + msg);
        // Failures reach only AvdSplashCallBackImp callbacks, as event 1002 carrying the ad id,
        // platform, message and code; other callbacks hear nothing.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", gdtSplashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", msg);
            map.put("errorCode", code);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, map);
        }
    }

    @Override
    public void setUseType(int useType) {
        this.useType = useType;
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup adContainer) {
        applySplashAd(context, callBack, adContainer, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup adContainer, Map<String, Object> map) {
        super.applySplashAd(context, callBack, adContainer, map);
        Log.v(TAG, "apply GdtnewSplashAd " + placeId + ", " + (rootFactory != null ? rootFactory.getAdPlatId() : "")
                + ", map = " + map);
        setContext(context);
        setCallBack(callBack);
        if (map != null) {
            // An id in the map wins over the placeId lookup; since gdtSplashId is a field, an id
            // set by an earlier call is reused when a later map has no adId.
            Object o = map.get("adId");
            if (o != null) {
                gdtSplashId = String.valueOf(o);
            }
            Object ratio = map.get("win_ratio");
            if (ratio != null) {
                // The cast requires the win_ratio value to be an Integer; for example win_ratio 80
                // later turns an eCPM of 1000 into a sent price of 800.
                winRatio = (int) ratio;
            }
        }
        if (TextUtils.isEmpty(gdtSplashId)) {
            // Place 5 and place 6 use their own keys, "app" and "shortcut"; every other placeId,
            // including the default 0, uses "main".
            switch (placeId) {
                case 5: // app图标
                    gdtSplashId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(),
                            "app", "YOUR_GDT_APP_SPLASH_ID");
                    break;
                case 6: // 快捷方式
                    gdtSplashId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(),
                            "shortcut", "YOUR_GDT_SHORTCUT_SPLASH_ID");
                    break;
                default:
                    gdtSplashId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(),
                            "main", "YOUR_GDT_MAIN_SPLASH_ID");
                    break;
            }
        }
        Log.d(TAG, "gdtSplashId = " + gdtSplashId);
        this.adContainer = adContainer;
        // Event 1000 is sent before the request starts, so it always comes ahead of the load or
        // failure event for the same call.
        if (this.callBack != null && this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> param = new HashMap<>();
            param.put("adId", gdtSplashId);
            param.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(1000, param);
        }
        loadAd();
    }

    private void loadAd() {
        // Each load resets the countdown and both render flags, so a reused instance starts a
        // fresh cycle.
        countdown = 5;
        mRenderSuccess = false;
        mNeedShowAd = false;
        try {
            Log.v(TAG, "toServer:" + context);
            //检查上下文和广告id
            if (GdtManager.checkContext(context)
                    || TextUtils.isEmpty(gdtSplashId)) {
                onErrorWithFailed("context is null or gdtRenderSplashId is empty " + (context == null), -1);
                return;
            }
            if (callBack != null && context != null) {
                NativeUnifiedAD adManager = new NativeUnifiedAD(context, gdtSplashId, createAdListener());
                // Requests exactly one ad; results arrive through the listener from
                // createAdListener.
                adManager.loadData(1);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e(TAG, "toServer: has exception = " + throwable.getMessage());
        }
    }

    private NativeADUnifiedListener createAdListener() {
        return new NativeADUnifiedListener() {

            @Override
            public void onNoAD(AdError adError) {
                onErrorWithFailed(adError.getErrorMsg(), adError.getErrorCode());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list == null || list.size() == 0) {
                    onErrorWithFailed("list is null or empty", -1);
                    return;
                }
                // Only the first ad is used even if the SDK returns more.
                adData = list.get(0);
                // The view is prepared before event 1001 is sent, so the receiver can already read
                // adContainer and the layout.
                initRenderSplashView();
                setLoadSuccessTime();
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", gdtSplashId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adView", adContainer);
                    // ecpm is set only inside this callback check; with a callback of another type
                    // it stays 0, and showAd then skips the win notice.
                    ecpm = adData.getECPM();
                    if (ecpm > 0) {
                        map.put("price", ecpm);
                    }
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, map);
                }
            }
        };
    }

    @Override
    public void initRootLayout() {
        // Names of the three layouts the base class chooses among; getLayoutType maps the chosen
        // one to a number.
        LAYOUT = "layout_gdt_render_splash";
        LAYOUT_2 = "layout_gdt_render_splash_2";
        LAYOUT_3 = "layout_gdt_render_splash_3";
    }

    private void renderAd2(NativeUnifiedADData nativeUnifiedADData) {
        //图片url
        String imgUrl = nativeUnifiedADData.getImgUrl();
        //图片格式
        int type = nativeUnifiedADData.getAdPatternType();
        //标题
        String title = nativeUnifiedADData.getTitle();
        //描述
        String desc = nativeUnifiedADData.getDesc();
        //广告Logo
        String adLogo = nativeUnifiedADData.getIconUrl();
        //获取广点通图片url
        List<String> arrayList = nativeUnifiedADData.getImgList();
        //返回广告类型是否是应用类型
        boolean isApp = nativeUnifiedADData.isAppAd();
        //返回App应用状态
        int appStatus = nativeUnifiedADData.getAppStatus();
        //返回应用下载进度
        int progress = nativeUnifiedADData.getProgress();
        //返回应用下载量
        long downCount = nativeUnifiedADData.getDownloadCount();
        //返回应用评分
        int appScore = nativeUnifiedADData.getAppScore();
        //返回应用类型价格
        double appPrice = nativeUnifiedADData.getAppPrice();
        Log.d(TAG, "onADLoaded: imgUrl = " + imgUrl + ","
                + "\n iconUrl = " + adLogo + ","
                + "\n title = " + title + ","
                + "\n desc = " + desc + ","
                + "\n imgList = " + arrayList + ","
                + "\n type = " + type + ","
                + "\n isApp = " + isApp + ","
                + "\n appStatus = " + appStatus + ","
                + "\n progress = " + progress + ","
                + "\n downCount = " + downCount + ","
                + "\n appScore = " + appScore + ","
                + "\n appPrice = " + appPrice
        );
        // Title, description and action views are optional in the layouts, so each is filled only
        // when present.
        if (advTitle != null) {
            advTitle.setText(title);
        }
        if (advDescription != null) {
            advDescription.setText(desc);
        }
        if (advText != null) {
            //设置下载文字
            String text = isApp ? "ad_click_download" : "explore_more";
            advText.setText(ObtainData.idOfString(text, context));
        }
        //跳过按钮点击
        mTvSkip.setOnClickListener(v -> onSkipClick(v));
        if (adIcon != null) {
            adIcon.setVisibility(View.VISIBLE);
            GlideReflectingUtil.setImageDrawable(context, adLogo, adIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    Log.d(TAG, "onLoadingComplete: adLogo=" + bitmap.getWidth() + ", " + bitmap.getHeight());
                }

                @Override
                public void onLoadingFailed() {
                    Log.d(TAG, "onLoadingFailed: adLogo");
                }
            });
        }
        // Only pattern types other than 2 are rendered; type 2 is reported as a failure with code
        // 1001.
        if (type != 2) {
            applyImage(imgUrl, arrayList);
            //获得应用信息
            NativeUnifiedADAppMiitInfo appMiitInfo = nativeUnifiedADData.getAppMiitInfo();
            // The privacy block is shown only when the SDK supplies app info for the ad.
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
            NativeAdContainer nativeAdContainer = (NativeAdContainer) mRenderSplashLayout.findViewById(ObtainData.idOfId("nativeAdContainer", context));
            List<View> list = new ArrayList<>();
            // renderLayout is the single view in the list handed to bindAdToView.
            list.add(renderLayout);
            //1.先检查一次上下文context
            if (GdtManager.checkContext(context)) {
                onErrorWithFailed("renderAd context is null " + (context == null), -1);
                return;
            }
            //2.绑定广告数据
            nativeUnifiedADData.bindAdToView(context, nativeAdContainer, null, list);
            // The listener is attached after binding; exposure sends event 1006 and click sends
            // 1005 with the layout number.
            nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    //广告曝光
                    Log.d(TAG, "onADExposed: 曝光 ");
                    if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adId", gdtSplashId);
                        map.put("adPlat", rootFactory.getAdPlatId());
                        map.put("adView", adContainer);
                        ((AvdSplashCallBackImp) callBack).onAdHandle(1006, map);
                    }
                }

                @Override
                public void onADClicked() {
                    //广告点击
                    Log.d(TAG, "onADClicked: 点击 ");
                    if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adId", gdtSplashId);
                        map.put("adPlat", rootFactory.getAdPlatId());
                        map.put("layout", getLayoutType());
                        ((AvdSplashCallBackImp) callBack).onAdHandle(1005, map);
                    }
                }

                @Override
                public void onADError(AdError adError) {
                    //广告数据绑定出错
                    Log.d(TAG, "onADError: adError " + adError.getErrorMsg() + ": " + adError.getErrorCode());
                    // Binding errors go through the same failure path as load errors, prefixed
                    // with "render error:".
                    onErrorWithFailed("render error:" + adError.getErrorMsg(), adError.getErrorCode());
                }

                @Override
                public void onADStatusChanged() {
                    Log.d(TAG, "onADStatusChanged: 广告状态变化");
                }
            });
        } else {
            onErrorWithFailed("ImageMode is not support", 1001);
        }
    }

    /**
     * Stops the countdown first so no later tick can send a second dismissal, then dismisses with
     * reason 1 and frees the ad.
     */
    private void onSkipClick(View view) {
        Log.d(TAG, "onClick: mTvSkip");
        timerHandler.removeMessages(1);
        if (callBack != null) {
            callBack.onAdDismissed(1);
        }
        destory();
    }

    private void applyImage(String imgUrl, List<String> imgList) {
        String url = imgUrl;
        // Falls back to the first entry of the image list when the main image URL is empty.
        if (TextUtils.isEmpty(url) && imgList != null && imgList.size() > 0) {
            url = imgList.get(0);
        }
        if (TextUtils.isEmpty(url)) {
            onErrorWithFailed("imgUrl is empty", -1);
            return;
        }
        setSplashMediaImage(url);
    }

    private void updateCountdown() {
        if (mTvSkip != null) {
            // Shows the current value and then decrements it, so the text reads one more than the
            // field afterwards.
            String txt = ResourceUtil.getString(context, "skip_text") + countdown--;
            mTvSkip.setText(txt);
            // Clearing pending ticks before scheduling keeps a single timer even when showAd and
            // the handler both call this; if mTvSkip is null no tick is ever scheduled and no
            // timed dismissal happens.
            timerHandler.removeMessages(1);
            timerHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        // 在展示的时候再渲染
        if (!mRenderSuccess) {
            renderAd2(adData);
        }
        super.showAd(adContainer);
        if (adContainer == null) {
            // A null argument falls back to the container saved in applySplashAd.
            adContainer = this.adContainer;
        }
        Log.d(TAG, "showAd " + mRenderSplashLayout + ", " + adContainer + "," + context);
        if (mRenderSplashLayout == null || adContainer == null) {
            return;
        }
        if (!mRenderSuccess) {
            return;
        }
        if (adData != null && ecpm > 0) {
            Map<String, Object> map = new HashMap<>();
            int realSendPrice = ecpm;
            // The ratio is a percentage applied only when positive, rounded to the nearest
            // integer; without it the full eCPM is sent.
            if (winRatio > 0) { // 才能用赢价率
                realSendPrice = Math.round(ecpm * winRatio / 100f);
            }
            Log.d(TAG, "biddingSuccess: sendWinNotification: real " + ecpm + ", " + realSendPrice + ", " + gdtSplashId);
            map.put("expectCostPrice", realSendPrice);
            adData.sendWinNotification(map);
        }
        // Clears the target container and detaches the layout from any earlier parent, since a
        // view can have only one parent.
        adContainer.removeAllViews();
        ViewParent viewParent = mRenderSplashLayout.getParent();
        ViewGroup vp = null;
        if (viewParent != null) {
            vp = (ViewGroup) viewParent;
            if (vp.getChildCount() > 0) {
                vp.removeView(mRenderSplashLayout);
            }
        }
        // Posted so the rendered event runs on a later main-thread turn, after the layout has been
        // added below.
        mRenderSplashLayout.post(this::notifyAdRendered);
        adContainer.addView(mRenderSplashLayout);
        // Starts the countdown at the value loadAd set, showing 5 right away.
        updateCountdown();
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", gdtSplashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("adView", adContainer);
            map.put("layout", getLayoutType());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1004, map);
        }
    }

    /**
     * Sends event 1008 with the same fields as event 1004.
     */
    private void notifyAdRendered() {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", gdtSplashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("adView", adContainer);
            map.put("layout", getLayoutType());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1008, map);
        }
    }

    @Override
    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    @Override
    public void setSplashViewGone() {
        Log.v(TAG, "setSplashViewGone");
        splashViewGone = true;
    }

    @Override
    public void destory() {
        super.destory();
        Log.v(TAG, " destory called " + callBack + ", ecpm = " + ecpm);
        // Removes every pending tick, so a destroyed splash never dismisses itself later.
        timerHandler.removeCallbacksAndMessages(null);
        if (adData != null) {
            adData.destroy();
        }
    }

    @Override
    public void sendLossNotification(int winPrice, int lossReason, String adPlatId) {
        Log.d(TAG, "sendLossNotification: " + winPrice + ",  " + lossReason + ", " + adPlatId
                + ", " + gdtSplashId + ", " + ecpm);
        // The loss report, with the winning price, reason and platform, is passed on to GdtManager
        // for adData.
        GdtManager.sendLossNotification(adData, winPrice, lossReason, adPlatId);
    }

    /**
     * Maps the layout name to a number sent with click, show and render events: layout 2 gives 3,
     * layout 3 gives 1, the base layout gives 2, anything else 0.
     */
    public int getLayoutType() {
        switch (splashLayout) {
            case "layout_gdt_render_splash_2":
                return 3;
            case "layout_gdt_render_splash_3":
                return 1;
            case "layout_gdt_render_splash":
                return 2;
        }
        return 0;
    }

    @Override
    public boolean cacheCanUse() {
        // The elapsed cache time is only logged; whether the cache is usable depends only on
        // adData being present and reported valid by the SDK.
        long timeDiff = cacheDiffTime();
        boolean valid = adData != null && adData.isValid();
        Log.d(TAG, "cacheCanUse: " + timeDiff + ", " + valid);
        return valid;
    }
}
