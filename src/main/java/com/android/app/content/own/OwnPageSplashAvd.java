/*
 * Loads a splash ad from the app's own server, shows it as an image, and reports each stage to the
 * callback through onAdHandle codes. The calls run in this order: applySplashAd, then loadAd,
 * which uses a fresh cached copy or fetches a new one, then checkAd, which sends 1001 if the ad
 * passes its checks. After that the host calls showAd, which renders through renderAd4, attaches
 * the view, counts the impression and starts the main-thread countdown. All cached state lives in
 * the "adConfig" preferences under keys suffixed with adId: pull time, ad JSON, daily show count
 * and the next midnight.
 */
package com.android.app.content.own;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.splalsh.VBSplashRenderView;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.elnovan.wxdk.settings.HttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class OwnPageSplashAvd extends SplashAvd {

    private final String TAG = "OwnPageSplashAvd";
    private ViewGroup splashContainer;
    private String adId = "";
    /**
     * Seconds left on screen, taken from the ad's "show_time" field or 5 if that is zero.
     * tickCountDown decrements it after each display, and the handler treats -1 as finished.
     */
    private int countDown;
    private VBSplashRenderView renderView;
    private final android.content.SharedPreferences sharedPreferences;
    private AdShakeManager shakeManager;
    /**
     * Stored by setPlaceId and only written to the log in this class.
     */
    private int placeId;
    /**
     * When true, clicks and shakes go only to the "view_perform_click" child view, and the hot
     * area is switched off.
     */
    private boolean onlyShake;

    public OwnPageSplashAvd(AvdsFactory avdsFactory) {
        super(avdsFactory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        sharedPreferences = avdsFactory.getApplictionContext().getSharedPreferences("adConfig", Context.MODE_PRIVATE);
    }

    @Override
    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container) {
        applySplashAd(context, callBack, container, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container, Map<String, Object> paramsMap) {
        Log.d(TAG, "applySplashAd: splashPosition=" +placeId);
        setContext(context);
        setCallBack(callBack);

        if (paramsMap != null) {
            Object o = paramsMap.get("adId");
            if (o != null) {
                adId = String.valueOf(o);
            }

            Object show = paramsMap.get("hot");
            Object shakeRange = paramsMap.get("shake_range");
            if (show != null) {
                mShowHot = (int) show == 1;
            }
            if (shakeRange != null) {
                mShakeRange = (int[]) shakeRange;
            }

            Object onlyShakeObj = paramsMap.get("only_shake");
            if (onlyShakeObj != null) {
                onlyShake = (int) onlyShakeObj == 1;

                // only_shake overrides hot even when "hot" is 1, because it is read afterwards.
                if (onlyShake) {
                    mShowHot = false;
                }
            }

            // The shake manager is fetched only when paramsMap is given. Without it, renderAd4
            // never registers a shake.
            shakeManager = AdShakeManager.getInstance(context);
        }

        this.splashContainer = container;
        Log.d(TAG, "applySplashAd: splashId = " + adId + ", " + winRatio);

        if (this.callBack != null && this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", adId);
            params.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(1000, params);
        }

        loadAd();
    }

    /**
     * Decides between the cached ad JSON and a network fetch. Before that it resets the daily show
     * count once the stored next-midnight time has passed. Both paths end in checkAd or
     * reportError.
     */
    private void loadAd() {
        long lastTime = sharedPreferences.getLong("ad_pull_time_" + adId, 0);
        String lastAdData = sharedPreferences.getString("ad_detail_" + adId, "");

        // The absolute value keeps the age positive even when the device clock has moved backwards
        // since the last pull.
        long offset = Math.abs(System.currentTimeMillis() - lastTime);
        Log.d(TAG, "toServer: " + offset);
        //当前时间大于次日零点
        if (System.currentTimeMillis() > sharedPreferences.getLong("tomorrow_zero_time" + adId , 0)) {
            sharedPreferences.edit().putInt("ad_show_times_" + adId, 0).apply();
        }
        // Example: a pull 90 000 ms ago with non-empty cached data reuses the cache. At 130 000
        // ms, or with empty data, a new request is made.
        if (offset < 120 * 1000 && !TextUtils.isEmpty(lastAdData)) {
            checkAd(lastAdData);
        } else {
            int showTimes = sharedPreferences.getInt("ad_show_times_" + adId, 0);
            // The request carries the ad id, today's show count and a fixed splash type and API
            // version, so the server can take the count into account.
            StringBuilder builder = new StringBuilder(CommonData.OWN_PAGE_AD_URL);
            builder.append("?");
            builder.append("ad_id=").append(adId).append("&").append("show_times=").append(showTimes);
            builder.append("&").append("adType=").append("splash");
            builder.append("&").append("apiVer=").append(20250917);
            String url = builder.toString();
            Log.d(TAG, "toServer: jsonObject = " + url);
            Call<ResponseBody> call = RetrofitUtil.INSTANCE.create().getUrl(url);
            RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, new HttpClient.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "onSuccess: response = " + response);
                    try {
                        if (response != null) {
                            JSONObject responseObj = new JSONObject(response);
                            int code = responseObj.optInt("code");
                            if (code == 1) {
                                // The pull time and data are stored only when code is 1. Any other
                                // code leaves the cache as it was and reports an error to the
                                // callback.
                                sharedPreferences.edit().putLong("ad_pull_time_" + adId, System.currentTimeMillis()).apply();
                                String dataStr = responseObj.optString("data");
                                sharedPreferences.edit().putString("ad_detail_" + adId, dataStr).apply();
                                checkAd(dataStr);
                            } else {
                                reportError("code = " + code);
                            }
                        } else {
                            reportError("response is null");
                        }
                    } catch (Exception e) {
                        reportError(e.getMessage());
                    }
                }

                @Override
                public void onFailed(String errMsg) {
                    reportError(errMsg);
                }
            });
        }
    }

    /**
     * Checks the ad JSON against the daily limit and the image URL, then sets countDown and sends
     * code 1001 with the container. Rendering and display wait until the host calls showAd.
     */
    private void checkAd(String dataStr) {
        Log.d(TAG, "checkAd: data=" + dataStr);
        try {
            JSONObject dataObj = new JSONObject(dataStr);
            String imgUrl = dataObj.optString("img_url");

            int lastShowTimes = dataObj.optInt("show_times");
            int countdown = dataObj.optInt("show_time");

            int showTimes = sharedPreferences.getInt("ad_show_times_" + adId, 0);
            // && binds tighter than ||, so a show_times of 0 means no limit. Example: a limit of 3
            // with 3 shows today is rejected, and an empty img_url is rejected at any count.
            if (lastShowTimes != 0 && showTimes >= lastShowTimes || TextUtils.isEmpty(imgUrl)) {
                reportError("show_times >=" + lastShowTimes + " or img_url is empty");
                return;
            }

            countDown = countdown == 0 ? 5 : countdown;

            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> params = new HashMap<>();
                params.put("adId", adId);
                params.put("adPlat", rootFactory.getAdPlatId());
                params.put("adView", splashContainer);
                ((AvdSplashCallBackImp)callBack).onAdHandle(1001, params);
            }

        } catch (Exception e) {
            reportError(e.getMessage());
        }
    }

    /**
     * Remembers the target container so the render callback can call showAd again once rendering
     * finishes.
     */
    private ViewGroup showContainer;

    /**
     * Builds a type 2 render bean from the cached ad JSON, wires render events to the callback,
     * and picks which view takes clicks and shakes.
     */
    public void renderAd4() {
        String dataStr = sharedPreferences.getString("ad_detail_" + adId, "");

        RenderBean renderBean = new RenderBean();
        JSONObject dataObj = null;
        try {
            dataObj = new JSONObject(dataStr);
            renderBean.setImageUrl(dataObj.optString("img_url"));
            renderBean.setType(2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // dataObj stays null only when parsing failed, so a malformed or empty cache ends here
        // with code 1002.
        if (dataObj == null) {
            reportError("dataObj is null");
            return;
        }

        renderView = new VBSplashRenderView(context);
        renderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onRenderSuccess() {
                mRenderSuccess = true;
                // mNeedShowAd is set by showAd when it ran before rendering finished, so showAd is
                // called only for a request that is still waiting.
                if (mNeedShowAd) {
                    showAd(showContainer);
                }
            }

            @Override
            public void onAdClose() {
                if (callBack != null) {
                    callBack.onAdDismissed(0);
                }
            }

            @Override
            public void onAdError(String msg) {
                reportError(msg);
            }

            @Override
            public void onAdClick(boolean isShakeClick) {

            }
        });
        renderView.render(renderBean);
        // The ad logo is hidden, and the view_perform_click child is looked up for the only-shake
        // case below.
        View renderClickView = renderView.findViewById(ObtainData.idOfId("view_perform_click", context));
        TextView logoText = renderView.findViewById(ObtainData.idOfId("bt_ad_logo", context));
        if (logoText != null) {
            logoText.setVisibility(View.GONE);
        }

        View clickView = renderView.getRenderView();
        View renderClick;
        // Click target: with only_shake it is the view_perform_click child; otherwise it is the
        // hot-area view when hot is on, else the whole render view.
        if (!onlyShake) {
            renderClick = mShowHot ? renderView.getHotClickView() : clickView;
        } else {
            renderClick = renderClickView;
        }
        Log.d(TAG, "renderAd: " + renderClick);
        if (renderClick != null) {
            renderClick.setOnClickListener(v -> {
                onAdClicked(dataStr, v);
            });

            // A shake range needs at least three entries before it is registered.
            boolean needShake = mShakeRange != null && mShakeRange.length >= 3;

            if (shakeManager != null && needShake) {
                // A detected shake calls performClick on the same target, so shakes and taps both
                // end in onAdClicked.
                shakeManager.register(mShakeRange, renderView, renderClick::performClick);
            }
        }
    }

    /**
     * Sends code 1005 with the raw cached ad JSON under "own_page_ad_config", leaving the action
     * for the click to the host.
     */
    private void onAdClicked(String adContent, View v) {
        Log.d(TAG, "onAdClicked: ");
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", adId);
            params.put("adPlat", rootFactory.getAdPlatId());
            params.put("own_page_ad_config", adContent);
            ((AvdSplashCallBackImp)callBack).onAdHandle(1005, params);
        }
    }

    @Override
    public void showAd(ViewGroup container) {
        super.showAd(container);
        if (container == null) {
            // A null container falls back to the one given to applySplashAd, which is also what
            // the render callback passes when showContainer was null.
            container = splashContainer;
        }
        showContainer = container;
        if (!mRenderSuccess) {
            renderAd4();
        }

        mNeedShowAd = !mRenderSuccess;

        Log.d(TAG, "showAd: " + container + ", " + context);

        if (renderView != null && mRenderSuccess) {
            // The container is cleared first so that only the ad view is on screen.
            container.removeAllViews();
            container.addView(renderView);

            boolean needShake = mShakeRange != null && mShakeRange.length >= 3;
            Log.d(TAG, "showAd: mShowHot=" + mShowHot);

            renderView.showHotShake(mShowHot, needShake);

            // Each successful display adds one to today's count, which checkAd and the next
            // request read.
            int showTimes = sharedPreferences.getInt("ad_show_times_" + adId, 0);
            sharedPreferences.edit().putInt("ad_show_times_" + adId, showTimes + 1).apply();

            long nowTime = System.currentTimeMillis();
            if (nowTime > sharedPreferences.getLong("tomorrow_zero_time" + adId, 0)) {
                //获取时区偏移量
                int offset = TimeZone.getDefault().getRawOffset();
                //可以换算成天数
                long tomorrowZeroTime = nowTime - (nowTime + offset) % (1000 * 60 * 60 * 24) + 1000 * 60 * 60 * 24;
                sharedPreferences.edit().putLong("tomorrow_zero_time" + adId, tomorrowZeroTime).apply();
            }

            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> params = new HashMap<>();
                params.put("adId", adId);
                params.put("adPlat", rootFactory.getAdPlatId());
                params.put("adView", splashContainer);
                // jump_time carries the starting countdown value before the first tick consumes
                // it.
                params.put("jump_time", countDown);
                ((AvdSplashCallBackImp)callBack).onAdHandle(1004, params);
            }

            tickCountDown();

            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> params = new HashMap<>();
                params.put("adId", adId);
                params.put("adPlat", rootFactory.getAdPlatId());
                params.put("adView", splashContainer);
                ((AvdSplashCallBackImp)callBack).onAdHandle(1006, params);
            }
        }
    }

    /**
     * Shows the current value and then decrements it. Example: starting at 5, the ticks show 5, 4,
     * 3, 2, 1 and 0, leaving countDown at -1. The next message then dismisses the ad, provided
     * setCountDown keeps returning true.
     */
    private void tickCountDown() {
        boolean needTick = renderView.setCountDown(countDown--);
        if (needTick) {
            countDownHandler.removeMessages(1);
            countDownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Bound to the main looper so the ticks and the dismiss callback run on the UI thread. Message
     * what 1 is the only one it handles.
     */
    private final Handler countDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (countDown == -1) {
                    if (callBack != null) {
                        callBack.onAdDismissed(2);
                    }
                    countDownHandler.removeMessages(1);
                } else {
                    tickCountDown();
                }
            }
        }
    };

    /**
     * Logs the message and sends code 1002 with adId, platform and errorMsg. Nothing is sent if
     * the callback is not an AvdSplashCallBackImp.
     */
    private void reportError(String errMsg) {
        Log.d(TAG, "error: " + errMsg);
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> errParams = new HashMap<>();
            errParams.put("adId", adId);
            errParams.put("adPlat", rootFactory.getAdPlatId());
            errParams.put("errorMsg", errMsg);
            ((AvdSplashCallBackImp)callBack).onAdHandle(1002, errParams);
            Log.d(TAG, "onErrorWithFailed: set callback null ");
        }
    }

    @Override
    public void destory() {
        super.destory();
        Log.d(TAG, "destory: ");
        countDownHandler.removeCallbacksAndMessages(null);

        if (shakeManager != null) {
            shakeManager.unRegister(renderView);
        }
    }

    @Override
    public boolean cacheCanUse() {
        return false;
    }
}
