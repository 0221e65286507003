/*
 * Shows this package's own interstitial ad: an image from a server-provided detail JSON, in a
 * full-screen dialog, with an optional hot-area click and shake trigger. applyInterstitialAvd
 * reads options from params and then fetches or reuses the detail, which is cached per ad id in
 * shared preferences along with its pull time and a daily show count. A detail that passes checks
 * is signalled as 1001; renderAd then builds the dialog and starts the image load, and showAd2
 * shows the dialog once rendering has succeeded, or is replayed when the load completes. Callback
 * codes are 1000 on apply, 1001 on a valid detail, 1002 on any error, 1004 and 1006 on show, and
 * 1005 on click.
 */
package com.android.app.content.own;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.elnovan.wxdk.settings.HttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class OwnPageInterstitialAvd extends InterstitialAvd {
    private static final String TAG = "OwnPageInterstitialAvd";
    /**
     * Kept so buildAdView can pass it to dealCloseClickArea; may be null.
     */
    private Map<String, Object> params;
    /**
     * Every key read or written here is a factory prefix followed by adId.
     */
    private final SharedPreferences prefs;
    private ViewGroup adContainer;
    private Dialog dialog;
    private AdShakeManager shakeManager;
    /**
     * Defaults to empty, so without an adId param all preference keys use the bare prefixes.
     */
    private String adId = "";
    /**
     * Set only by closeAd; once true, showAd2 never shows the dialog again for this instance.
     */
    private boolean hasClosed = false;

    public OwnPageInterstitialAvd(AvdsFactory factory) {
        super(factory);
        supportPreRender = true;
        prefs = factory.getApplictionContext().getSharedPreferences(OwnPageFactory.SP_AD_CONFIG, Context.MODE_PRIVATE);

    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack parallelCallBack, ViewGroup ad_panel, Map<String, Object> params) {
        super.applyInterstitialAvd(context, parallelCallBack, ad_panel, params);
        Log.d(TAG, "applySplashAd: " + params);
        setContext(context);
        setCallBack(parallelCallBack);
        this.params = params;
        if (params != null) {
            Object adIdObj = params.get("adId");
            if (adIdObj != null) {
                this.adId = String.valueOf(adIdObj);
            }

            Object shakeRange = params.get("shake_range");
            if (shakeRange != null) {
                // Must be an int array; fewer than 3 entries later turns the shake trigger off in
                // buildAdView.
                mShakeRange = (int[]) shakeRange;
            }

            Object validAfter = params.get("close_valid_after");
            if (validAfter != null) {
                // The value must be a boxed Long, as the cast fails for an Integer; a nonzero
                // delay keeps the close button inert until showAd2 schedules enableClose after
                // that many milliseconds.
                mValidAfterTime = (long) validAfter;
                if (mValidAfterTime != 0) {
                    isCloseValid = false;
                }
            }

            Object hot = params.get("hot");
            if (hot != null) {
                // Must be an Integer; 1 routes clicks through the hot view instead of the whole
                // dialog layout.
                mShowHot = ((int) hot) == 1;
            }

            // Only obtained when params exist, so with null params no shake is registered or
            // animated.
            shakeManager = AdShakeManager.getInstance(context);
        }

        Log.d(TAG, "applySplashAd: mInterstitialId = " + adId);
        if (callBack != null) {
            Map<String, Object> updateInfo = new HashMap<>();
            updateInfo.put("adId", adId);
            updateInfo.put("adPlat", rootFactory.getAdPlatId());
            callBack.onAdHandle(1000, updateInfo);
        }

        requestAdData();
    }

    /**
     * Chooses between the cached detail and a server fetch; either path ends in checkAd or
     * reportError.
     */
    private void requestAdData() {
        long lastPullTime = prefs.getLong(OwnPageFactory.KEY_AD_PULL_TIME + adId, 0);
        String adDetail = prefs.getString(OwnPageFactory.KEY_AD_DETAIL + adId, "");
        // abs makes a pull time in the future count by its distance too, e.g. a pull time 60,000
        // ms ahead gives 60,000 and the cache is reused.
        long l = Math.abs(System.currentTimeMillis() - lastPullTime);
        Log.d(TAG, "toServer: " + l);

        // A new day has started: reset the daily show counter
        if (System.currentTimeMillis() > prefs.getLong(OwnPageFactory.KEY_TOMORROW_ZERO_TIME + adId, 0)) {
            // With no stored boundary the default 0 is always passed, so the first request also
            // resets the count to 0.
            prefs.edit().putInt(OwnPageFactory.KEY_AD_SHOW_TIMES + adId, 0).apply();
        }

        // Reuse the cached ad detail if it was fetched within the last two minutes
        if (l < 2 * 60 * 1000 && !TextUtils.isEmpty(adDetail)) {
            // e.g. an age of 119,999 ms with a non-empty detail reuses it, while 120,000 ms
            // fetches again.
            checkAd(adDetail);
        } else {
            int showTimes = prefs.getInt(OwnPageFactory.KEY_AD_SHOW_TIMES + adId, 0);
            // The query carries the ad id, today's show count, the fixed type insert and a fixed
            // apiVer.
            String stringBuilder = CommonData.OWN_PAGE_AD_URL +
                    "?" +
                    "ad_id=" +
                    adId +
                    "&" +
                    "show_times=" +
                    showTimes +
                    "&" +
                    "adType=" +
                    "insert" +
                    "&" +
                    "apiVer=" +
                    20250917;
            Log.d(TAG, "toServer: jsonObject = " + stringBuilder);
            Call<ResponseBody> call = RetrofitUtil.INSTANCE.create().getUrl(
                    stringBuilder
            );
            // The callback runs later, so 1001 or 1002 is reported after applyInterstitialAvd has
            // returned.
            RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, new HttpClient.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "onSuccess: response = " + response);
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only code 1 refreshes the cache: pull time first, then the raw data
                            // string, both keyed by adId.
                            if (jsonObject.optInt("code") == 1) {
                                prefs
                                        .edit()
                                        .putLong(OwnPageFactory.KEY_AD_PULL_TIME + adId, System.currentTimeMillis())
                                        .apply();
                                // optString yields an empty string when data is missing, which
                                // then fails the JSON parse in checkAd and reports 1002.
                                String data = jsonObject.optString("data");
                                prefs
                                        .edit()
                                        .putString(OwnPageFactory.KEY_AD_DETAIL + adId, data)
                                        .apply();
                                // A code other than 1 is reported to the callback as 1002.
                                checkAd(data);
                            } else {
                                reportError("code = " + jsonObject.optInt("code"));
                            }
                        } catch (Exception e) {
                            reportError(e.getMessage());
                        }
                    } else {
                        reportError("response is null");
                    }
                }

                @Override
                public void onFailed(String error) {
                    reportError(error);
                }
            });
        }
    }

    /**
     * Validates a detail string against today's show count without touching any view.
     */
    private void checkAd(String data) {
        Log.d(TAG, "checkAd: data=" + data);

        try {
            JSONObject jsonObject = new JSONObject(data);
            String imgUrl = jsonObject.optString("img_url");
            int showTimes = jsonObject.optInt("show_times");
            int showedTimes = prefs.getInt(OwnPageFactory.KEY_AD_SHOW_TIMES + adId, 0);
            // A show limit of 0 means unlimited
            if ((showTimes == 0 || showedTimes < showTimes) && !TextUtils.isEmpty(imgUrl)) {
                // e.g. a limit of 3 with 2 shows today passes, and with 3 shows it fails.
                if (callBack != null) {
                    Map<String, Object> updateInfo = new HashMap<>();
                    updateInfo.put("adId", adId);
                    updateInfo.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1001, updateInfo);
                }
            } else {
                reportError("show_times >=" + showTimes + " or img_url is empty");
            }
        } catch (Exception e) {
            reportError(e.getMessage());
        }
    }

    /**
     * Rereads the cached detail instead of taking checkAd's argument, so a detail must be stored
     * for this adId; context and activity must already be set, as renderAd does.
     */
    public void buildAdView() {
        String adDetail = prefs.getString(OwnPageFactory.KEY_AD_DETAIL + adId, "");
        String imgUrl = null;
        JSONObject dataObj = null;
        try {
            dataObj = new JSONObject(adDetail);
            imgUrl = dataObj.optString("img_url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null dataObj means the detail did not parse; an empty img_url means it parsed but
        // lacked the field.
        if (TextUtils.isEmpty(imgUrl) || dataObj == null) {
            reportError("img_url is empty or dataObj is null");
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        adContainer = (ViewGroup) inflater.inflate(ObtainData.idOfLayout("jad_render_interstitial", context), null);
        View root = adContainer.findViewById(ObtainData.idOfId("dialog_own_render_layout", context));
        ImageView imageView = adContainer.findViewById(ObtainData.idOfId("own_render_img", context));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        View closeAd = adContainer.findViewById(ObtainData.idOfId("close_render_ad", context));
        ImageView shakeImage = adContainer.findViewById(ObtainData.idOfId("img_shake", context));
        View hotView = adContainer.findViewById(ObtainData.idOfId("tv_click_ad", context));
        View shakeLayout = adContainer.findViewById(ObtainData.idOfId("shake_layout", context));
        View hotAndShake = adContainer.findViewById(ObtainData.idOfId("hot_and_shake", context));
        // Logo, hot-and-shake and shake views are null-checked; the close, hot and image views are
        // used directly, so the layout must provide them.
        View btLogo = adContainer.findViewById(ObtainData.idOfId("bt_ad_logo", context));

        if (btLogo != null) {
            btLogo.setVisibility(View.GONE);
        }
        if (hotAndShake != null) {
            hotAndShake.setVisibility(View.VISIBLE);
        }

        closeAd.setOnClickListener(v -> onCloseClick(v));
        ObtainData.dealCloseClickArea(params, closeAd);
        hotView.setVisibility(mShowHot ? View.VISIBLE : View.GONE);

        // e.g. {1, 2} turns shake off and {1, 2, 3} turns it on; the array goes to register
        // unchanged.
        boolean shakeOff = mShakeRange == null || mShakeRange.length < 3;
        if (shakeLayout != null) {
            shakeLayout.setVisibility(shakeOff ? View.GONE : View.VISIBLE);
        }
        // With hot on only the hot view reacts to taps, otherwise the whole dialog root does, and
        // a detected shake clicks that same view.
        View clickView = mShowHot ? hotView : root;
        clickView.setOnClickListener(v -> onRenderClick(adDetail, v));

        if (shakeManager != null && !shakeOff) {
            shakeManager.register(mShakeRange, adContainer, clickView::performClick);
        }

        // The image arrives later; only then is mRenderSuccess set, and a showAd2 that came
        // earlier, marked by mNeedShowAd, is replayed.
        GlideReflectingUtil.setImageDrawable(context, imgUrl, imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        int width = ScreenChangeHelper.getRealScreenWidth(context) - ResourceUtil.dip2px(context, 68);
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        Log.d(TAG, "onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight());
                        layoutParams.width = width;
                        // e.g. a 1080 px screen with 68 dp at 204 px gives width 876, and a 600 by
                        // 400 bitmap gives height 876 * 400 / 600 = 584.
                        layoutParams.height = width * bitmap.getHeight() / bitmap.getWidth();
                        imageView.setLayoutParams(layoutParams);
                        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));

                        mRenderSuccess = true;

                        if (shakeManager != null && !shakeOff) {
                            shakeManager.shakeAnim(shakeImage);
                        }

                        if (mNeedShowAd) {
                            showAd2(activity);
                        }
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d(TAG, "onLoadingFailed: ");
                        reportError("Glide load failed");
                    }
                }
        );

        // The dialog is created now but shown only by showAd2.
        dialog = new Dialog(activity, ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme"));
        dialog.setContentView(adContainer);
        // Unregisters the shake on every dismissal, whether from the close button or closeAd.
        dialog.setOnDismissListener(dialog1 -> onDialogDismiss(dialog1));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(context, "dialog_bg_color"));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Taps do nothing while isCloseValid is false, which a nonzero close_valid_after causes until
     * enableClose runs.
     */
    private void onCloseClick(View v) {
        Log.d(TAG, "onAdClose: " + isCloseValid);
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
     * A click does not dismiss the dialog; it hands the raw cached detail to the callback under
     * own_page_ad_config with code 1005.
     */
    private void onRenderClick(String adDetail, View v) {
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("own_page_ad_config", adDetail);
            callBack.onAdHandle(1005, map);
        }
    }

    private void onDialogDismiss(DialogInterface dialogInterface) {
        if (shakeManager != null) {
            shakeManager.unRegister(adContainer);
        }
    }

    /**
     * Shows only when not closed, rendered, built and not already showing; otherwise mNeedShowAd
     * records that the image callback should call again.
     */
    @Override
    public void showAd2(Activity activity) {
        super.showAd2(activity);
        Log.d(TAG, "showAd: mFullVideoAd=" + dialog + ", hasClosed = " + hasClosed + ", " + activity + ", " + mRenderSuccess);
        if (!hasClosed && mRenderSuccess && dialog != null && !dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.show();

            // The count rises at show time, so the next requestAdData and checkAd see it.
            int showTimes = prefs.getInt(OwnPageFactory.KEY_AD_SHOW_TIMES + adId, 0);
            prefs
                    .edit()
                    .putInt(OwnPageFactory.KEY_AD_SHOW_TIMES + adId, showTimes + 1)
                    .apply();

            long currentTimeMillis = System.currentTimeMillis();
            long oldTime = prefs.getLong(OwnPageFactory.KEY_TOMORROW_ZERO_TIME + adId, 0);
            // The boundary only moves once the stored one has passed, so all shows in one day
            // share it.
            if (currentTimeMillis > oldTime) {
                // Next local midnight, based on the default time zone's raw offset
                TimeZone timeZone = TimeZone.getDefault();
                // e.g. offset 0 and now 90,000,000 gives 90,000,000 - 3,600,000 + 86,400,000 =
                // 172,800,000; an offset of +3,600,000 gives 90,000,000 - 7,200,000 + 86,400,000 =
                // 169,200,000, one hour earlier.
                long epochDaysToMidnight = currentTimeMillis - (currentTimeMillis + (long) timeZone.getRawOffset()) % 86400000 + 86400000;
                prefs
                        .edit()
                        .putLong(OwnPageFactory.KEY_TOMORROW_ZERO_TIME + adId, epochDaysToMidnight)
                        .apply();
            }

            // e.g. 3000 enables the close button 3 seconds after the dialog appears; with 0 it is
            // posted at once.
            adContainer.postDelayed(() -> enableClose(), mValidAfterTime);

            if (callBack != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("adId", adId);
                map.put("adPlat", rootFactory.getAdPlatId());
                map.put("adView", adContainer);
                callBack.onAdHandle(1004, map);
            }

            if (callBack != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("adId", adId);
                map.put("adPlat", rootFactory.getAdPlatId());
                callBack.onAdHandle(1006, map);
            }

        }
        // Stays true only while rendering has not succeeded, so a later image load triggers
        // showAd2.
        mNeedShowAd = !mRenderSuccess;
    }

    private void enableClose() {
        isCloseValid = true;
    }

    /**
     * Every failure path funnels here as code 1002 with errorMsg; the callback stays set, so later
     * events still reach it.
     */
    private void reportError(String errorMsg) {
        Log.d(TAG, "error: " + errorMsg);
        if (callBack != null) {
            Map<String, Object> updateInfo = new HashMap<>();
            updateInfo.put("adId", adId);
            updateInfo.put("adPlat", rootFactory.getAdPlatId());
            updateInfo.put("errorMsg", errorMsg);
            callBack.onAdHandle(1002, updateInfo);
            Log.d(TAG, "onErrorWithFailed: set callback null ");
        }
    }

    @Override
    public boolean cacheCanUse() {
        return false;
    }

    /**
     * Uses the activity as both context and dialog host, then builds the dialog, which showAd2
     * needs to be non-null.
     */
    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);
        Log.d(TAG, "renderAd: " + activity + ", " + adId);
        this.setContext(activity);
        this.setActivity(activity);
        buildAdView();

    }

    /**
     * Unlike the close button this ignores isCloseValid and sets hasClosed, so a later showAd2
     * will not reopen the dialog; returns false when no dialog was built.
     */
    @Override
    public boolean closeAd() {
        if (dialog != null) {
            hasClosed = true;
            dialog.dismiss();
            if (callBack != null) {
                callBack.onAdDismissed();
            }
            return true;
        }

        return false;
    }

    /**
     * Covers the case where the dialog was never dismissed, so its dismiss listener never
     * unregistered the shake.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (shakeManager != null) {
            shakeManager.unRegister(adContainer);
        }
    }

    /**
     * Place id is ignored; this ad is identified only by adId.
     */
    @Override
    public void setPlaceId(int placeId) {

    }
}
