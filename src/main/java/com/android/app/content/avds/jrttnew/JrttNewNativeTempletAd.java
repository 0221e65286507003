/*
 * Requests one template (express) ad sized to the full screen width, lets the SDK render it, and
 * wraps the rendered view in a layout before passing it to the callback. The constructor picks
 * adId from the map, from the award branch, or from AvdIdManager by the factory's platform id, and
 * copies it into tongjiData.bannerId and bannerId. applyNativeAd reports events 100 and 106 and
 * then calls loadExpressAd, which waits on handler message 3 in 200 ms steps until the SDK manager
 * exists. On load it binds listeners, reports the ad type, calls render() and reports events 101
 * and 109; the view itself is delivered later, from onRenderSuccess. reportError clears the
 * callback until applyNativeAd sets a new one.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.ObtainData;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 穿山甲新版广告sdk：模版类型广告，banner和大图
 */

public class JrttNewNativeTempletAd extends NativeAvd {

    /**
     * Default statistics record; the constructor replaces it when no adId comes in the map and the
     * factory has a positive platform id.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(1, 49);
    public String adId = "YOUR_PANGLE_CODE_ID";
    public TTAdNative adNative;
    private TTNativeExpressAd expressAd;

    /**
     * Chooses the code id: the fixed award id when isAward is set, otherwise a non-empty "adId"
     * from the map, otherwise the id that AvdIdManager gives for the factory's platform id, with a
     * default. With no map id and platform id 7, tongjiData also becomes new Avds_TongjiData(1,
     * 7).
     */
    public JrttNewNativeTempletAd(AvdsFactory factory, Map<String, Object> map) {
        super(factory);
        Log.d("JrttNewNativeTempletAd", "JrttNewNativeTempletAd: this = " + this);
        isSupportNewCallBack = true;
        // Falls back to the application context, which AvdIdManager.getBannerId then receives
        // below.
        if (context == null) {
            context = factory.getApplictionContext();
        }
        Log.d("JrttNewNativeTempletAd", "context: " + context);
        if (isAward) {
            adId = "YOUR_PANGLE_CODE_ID";
        } else {
            String bannerId = null;
            if (map != null) {
                Object value = map.get("adId");
                if (value != null) {
                    bannerId = String.valueOf(value);
                }
            }

            if (TextUtils.isEmpty(bannerId)) {
                Log.d("JrttNewNativeTempletAd", "JrttNewNativeAd: adPlat = " + tongjiData.supplier);
                if (factory != null && factory.getAdPlatId() > 0) {
                    Log.d("JrttNewNativeTempletAd", "JrttNewSplashAd: rootFactory.getAdPlatId() = " + factory.getAdPlatId());
                    tongjiData = new Avds_TongjiData(1, factory.getAdPlatId());
                }
                adId = AvdIdManager.getBannerId(context, factory.getAdPlatId(), "YOUR_PANGLE_BANNER_CODE_ID");
            } else {
                adId = bannerId;
            }
        }
        // Set after any replacement of tongjiData, so the record in use carries the chosen id.
        tongjiData.bannerId = adId;
        bannerId = adId;
        Log.d("JrttNewNativeTempletAd", "JrttNewNativeAd: bannerId = " + adId + ", " + factory.getAdPlatId());
    }

    /**
     * Divides pixels by the display density and rounds half up through +0.5 and int truncation:
     * 1080 px at density 3.0 gives 360 dp, and at 2.75 gives 392.73 + 0.5, which is 393.
     */
    public static int pxToDp(Context context, float f) {
        return (int) (f / (context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns the default display's width in pixels, read from WindowManager metrics.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        return width;
    }

    @Override
    public boolean isValidOfNative() {
        return false;
    }


    @Override
    public void setPlaceId(int posId) {

    }


    @Override
    public void registerForViewInteraction(View view, List<View> clickViews) {

    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> clickViews) {

    }

    /**
     * Replaces the callback and context on every call, so a callback cleared by reportError is
     * restored by a new request. A map "adId" overrides the constructor's choice for the request,
     * but tongjiData.bannerId keeps the constructor value. Any Context is accepted, and a null
     * callback does not stop the request.
     */
    @Override
    public void applyNativeAd(Context activity, AvdCallBack callBack, Map<String, Object> map) {
        this.callback = callBack;
        setContext(activity);
        if (map != null && map.get("adId") != null) {
            adId = String.valueOf(map.get("adId"));
        }
        if (callback != null && callback instanceof AvdCallBackImp) {
            final AvdCallBackImp callBackImp = (AvdCallBackImp) this.callback;
            Map<String, Object> data = new HashMap<>();
            data.put("tongji_data", tongjiData);
            data.put("ad_id", adId);
            callBackImp.onHandle(100, data);
        }
        Log.d("JrttNewNativeTempletAd", "applyNativeAd: jrttNewNativeId = " + adId);
        // Event 106 follows event 100, and both go only to AvdCallBackImp callbacks.
        if (callBack != null && callBack instanceof AvdCallBackImp) {
            final AvdCallBackImp callBackImp = (AvdCallBackImp) this.callback;
            Map<String, Object> data = new HashMap<>();
            data.put("tongji_data", tongjiData);
            data.put("ad_id", adId);
            callBackImp.onHandle(106, data);
        }

        // The request uses the argument passed here, while a later handler poll uses the context
        // field stored by setContext.
        loadExpressAd(activity);
    }

    /**
     * Requests a single express ad whose accepted width is the screen width in dp, with height 0
     * and a 640x320 image size. When there is no manager yet, it queues message 3 for 200 ms later
     * and returns.
     */
    private void loadExpressAd(Context context) {
        TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
        if (ttAdManager == null) {
            // Removing before queuing keeps at most one init poll pending.
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 200L);
            return;
        }
        adNative = ttAdManager.createAdNative(context);
        int screenWidth = getScreenWidth(context);
        // The express size is given in dp, so the pixel width from getScreenWidth is converted
        // first.
        int expressWidth = pxToDp(context, screenWidth);
        Log.d("JrttNewNativeTempletAd", "applyNativeAd: with = " + expressWidth + ", " + screenWidth);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("JrttNewNativeTempletAd", "onError: " + code + ", " + message);
                reportError(code + "_" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null list returns without any event, so the callback hears nothing
                // more for this request.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                expressAd = ads.get(0);
                // Listeners are bound before render() so the render outcome reaches
                // onRenderSuccess or onRenderFail.
                bindAdListener(expressAd);
                int imageMode = expressAd.getImageMode();
                Log.d("JrttNewNativeTempletAd", "onNativeExpressAdLoad: imageMode = " + imageMode);
                // Image modes 5 and 15 are reported as ad type 2, and any other mode as 1, through
                // event 104.
                if (imageMode == 5 || imageMode == 15) {
                    reportAdType(2);
                } else {
                    reportAdType(1);
                }
                // Events 101 and 109 below follow right after render() is called; the view itself
                // is handed over from onRenderSuccess.
                expressAd.render();

                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    callBackImp.onHandle(101, data);
                }
                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    callBackImp.onHandle(109, data);
                }
            }
        });
    }

    /**
     * Releases the loaded express ad if there is one; context, callback and handler messages are
     * left as they are.
     */
    @Override
    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
        }


    }

    /**
     * Attaches the listener for clicks, exposure and render outcome, and adds a download listener
     * that only logs.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d("JrttNewNativeTempletAd", "onAdClicked: " + view + ", type = " + type);
                // Clicks go out as event 103 to an AvdCallBackImp, or as onAdclick to any other
                // callback.
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                        Map<String, Object> data = new HashMap<>();
                        data.put("tongji_data", tongjiData);
                        data.put("ad_id", adId);
                        callBackImp.onHandle(103, data);
                    } else {
                        callback.onAdclick(tongjiData);
                    }
                }
            }

            @Override
            public void onAdShow(View mSplashView, int type) {
                Log.d("JrttNewNativeTempletAd", "onAdShow: " + mSplashView + ", " + type);

                // Exposure goes only to AvdCallBackImp callbacks and is not deduplicated, so every
                // onAdShow sends event 107.
                if (callback instanceof AvdCallBackImp) {
                    Log.d("JrttNewNativeTempletAd", "onADExposure: ");
                    AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    callBackImp.onHandle(107, data);
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("JrttNewNativeTempletAd", "onRenderFail: " + view + ", " + msg + ", " + code);
                // The error text joins code and message, so code 2 with message "fail" becomes
                // "2_fail".
                reportError(code + "_" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d("JrttNewNativeTempletAd", "onRenderSuccess: " + view + ", " + width + ", " + height);
                // Wraps the SDK view in the bd_nativead_templet layout: the fl_native frame holds
                // it at full width and wrapped height, and ad_but is hidden. Both views are used
                // without null checks, so the layout has to provide them.
                ViewGroup adv_view = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("bd_nativead_templet", context), null);
                FrameLayout frameLayout = adv_view.findViewById(ObtainData.idOfId("fl_native", context));
                View but = adv_view.findViewById(ObtainData.idOfId("ad_but", context));
                but.setVisibility(View.GONE);

                frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                // With a non-AvdCallBackImp callback this calls it directly, and nothing is
                // reported once reportError has cleared it to null.
                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("ad_view", adv_view);
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", adId);
                    data.put("ad_title", ad_title);
                    // The SDK reports the rendered size as floats, which are truncated here, so
                    // 360.8 becomes 360.
                    data.put("width", (int) width);
                    data.put("height", (int) height);
                    callBackImp.onHandle(102, data);
                } else if (callback != null) {
                    callback.onAdLoaded(adv_view, tongjiData);
                }

            }
        });

        // download listener only for app-download ads
        if (ad.getInteractionType() != 4) {
            return;
        }
        // Download progress is only logged; no callback events come from this listener.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.d("JrttNewNativeTempletAd", "onIdle: ");
            }

            @Override
            public void onDownloadActive(long l, long l1, String s, String s1) {
                Log.d("JrttNewNativeTempletAd", "onDownloadActive: " + l + ", " + l1 + ", " + s + ", " + s1);
            }

            @Override
            public void onDownloadPaused(long l, long l1, String s, String s1) {
                Log.d("JrttNewNativeTempletAd", "onDownloadPaused: " + l + ", " + l1 + ", " + s + ", " + s1);
            }

            @Override
            public void onDownloadFailed(long l, long l1, String s, String s1) {
                Log.d("JrttNewNativeTempletAd", "onDownloadFailed: " + l + ", " + l1 + ", " + s + ", " + s1);
            }

            @Override
            public void onInstalled(String s, String s1) {
                Log.d("JrttNewNativeTempletAd", "onInstalled: " + s + ", " + s1);
            }

            @Override
            public void onDownloadFinished(long l, String s, String s1) {
                Log.d("JrttNewNativeTempletAd", "onDownloadFinished: " + l + ", " + s + ", " + s1);
            }
        });

    }

    /**
     * Sends event 105 with the message and code -1, or onError to a plain callback, and then
     * clears the callback; an empty message is first replaced. Unlike destroy, it does not release
     * the express ad.
     */
    public void reportError(String error) {
        if (TextUtils.isEmpty(error)) {
            Log.d("JrttNewNativeTempletAd", "error info is empty");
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
                if (callback != null) {
                    callback.onError(error, -1);
                }
            }
        }

        callback = null;
    }

    /**
     * Sends event 104 with an "ad_type" entry, only to AvdCallBackImp callbacks.
     */
    public void reportAdType(int adType) {
        if (callback != null && callback instanceof AvdCallBackImp) {
            AvdCallBackImp adCallBackImp = (AvdCallBackImp) callback;
            Map<String, Object> data = new HashMap<>();
            data.put("tongji_data", tongjiData);
            data.put("ad_id", adId);
            data.put("ad_type", adType);
            adCallBackImp.onHandle(104, data);
        }
    }

    /**
     * Main-looper handler that reacts only to message 3: it keeps polling until the SDK manager
     * exists, then loads with the stored context or reports "init failed".
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // waiting for the SDK to initialize
                case 3:
                    TTAdManager adManager = TTAdManagerHolder.getAdManager();
                    if (adManager == null) {
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 200L);
                    } else {
                        boolean success = TTAdSdk.isInitSuccess();
                        Log.d("JrttNewNativeTempletAd", "MSG_SDK_INITIALIZING: initSuccess=" + success);
                        if (success) {
                            loadExpressAd(context);
                        } else {
                            reportError("init failed");
                        }
                    }
                    break;
            }
        }
    };
}
