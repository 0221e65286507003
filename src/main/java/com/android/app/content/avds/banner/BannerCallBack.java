/*
 * Receives the ad lifecycle events for one banner page of a parallel banner loader, forwards them
 * to a parallel callback, and turns each one into statistic and BI reports. onHandle moves every
 * event onto the main thread. handleAction then maps the event code to a callback action,
 * normalizes the price and tag fields of the event map, and runs one branch per code. The display
 * branch (102) fills the page's CarouselElement, puts it in the banner pager or polling layout,
 * wires the close control and starts the shake hint through initShake. A main-thread Handler
 * drives the shake animation, the missing-exposure fallback and the strict-mode exposure timeout.
 * Window-focus changes on the banner container reschedule these messages, and destroy removes the
 * listener, the pending messages and the animator.
 */
package com.android.app.content.avds.banner;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.android.app.content.avds.bean.AdReportBiBaseBean;
import com.android.app.content.avds.record.AdShowRecorder;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.test.BannerAdTestReport;
import com.android.app.content.avds.view.banner.VideoBannerRenderViewStyle1;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.ParamBuilder;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.android.app.util.resource.ResourceUtil;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.settings.ActivityLifecycleHub;
import com.elnovan.wxdk.settings.DensityUtil;
import com.elnovan.wxdk.settings.HomeKeyReceiver;
import com.elnovan.wxdk.settings.RomChecker;
import com.elnovan.wxdk.settings.StatisticBeanBuilder;
import com.elnovan.wxdk.settings.ToastUtil;
import com.elnovan.wxdk.ad.banner.BannerPager;
import com.elnovan.wxdk.ad.banner.CarouselElement;
import com.elnovan.wxdk.ad.banner.Md5Util;
import com.elnovan.wxdk.ad.banner.NativeBannerParallelManager;
import com.elnovan.wxdk.ad.banner.ShareBannerManager;
import com.elnovan.wxdk.util.LogUtil;
import com.elnovan.wxdk.uuu.ATFU;
import com.elnovan.wxdk.uuu.info.DAI;
import com.elnovan.wxdk.uuu.info.DefaultChannelInfo;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each instance serves one ParallelAdBean at one pageIndex. The showReported and adClicked flags
 * are never reset in this class, so the exposure and click reports fire at most once per instance.
 */
public class BannerCallBack extends AvdCallBackImp {

    private static final String TAG = "BannerCallBack";

    /**
     * Shared singleton used by every instance. Its bannerPager is filled in lazily by the first
     * constructor whose manager container is a BannerPager.
     */
    ShareBannerManager bannerHolder;

    /**
     * The handler compares msg.what against the literals 1 and 2 in its best-bean check, so
     * MSG_SHOW_SHAKE and MSG_SHAKE_END must keep the values 1 and 2.
     */
    final int MSG_SHOW_SHAKE = 1;
    final int MSG_SHAKE_END = 2;
    final int MSG_SHOW_TIMEOUT = 3;
    final int MSG_SHOW_FAIL = 4;

    /**
     * Receives the translated action codes from handleAction. When it is null the callback step is
     * skipped, adError stays -1 and the test report is not fed, but the statistic and BI reports
     * still run.
     */
    AvdParallelCallBack callBack;
    ParallelAdBean adBean;
    int pageIndex;
    NativeAvd nativeAd;
    /**
     * Static, so it is shared by every banner instance. It is set true when an ad of plat 85, 124,
     * 86 or 123 is shown while the container lacks window focus, and it is cleared by the platform
     * exposure event 107. No code in this class reads it.
     */
    public static boolean shakeDeferred;
    Context context;
    /**
     * Incremented on each start-load event 100 and used only in log lines.
     */
    private int loadCount = 0;
    /**
     * Container whose window focus gates the shake hint and the exposure fallback. initShake sets
     * it to the polling layout in either polling mode and to the shared banner pager otherwise.
     */
    View bannerView;
    /**
     * Kept so the same listener object can be removed again on close, at the end of the shake
     * move, when the container is no longer visible, and in destroy.
     */
    private ViewTreeObserver.OnWindowFocusChangeListener focusListener;
    BannerShakeViews shakeViews;
    private ShakeBean shakeConfig;
    private ObjectAnimator shakeAnimator;
    /**
     * Computed by applyShakeConfig. That method must run before the display event 102 for the
     * shake hint to be scheduled. destroy clears the flag so later focus changes and closes skip
     * the shake paths.
     */
    private boolean shakeEnabled;
    /**
     * Guards the exposure reporting. Whichever comes first, the real exposure event 107 or the
     * MSG_SHOW_FAIL fallback, sets the flag, and the other then does nothing.
     */
    private boolean showReported;
    boolean adClicked = false;
    /**
     * Device id joined with the display time in milliseconds, assigned on event 102. The exposure
     * (107) and click (103) reports attach it, so an event that arrives before 102 carries
     * whatever value it still has, which may be null.
     */
    private String uniqueId;
    /**
     * Builder kept from the display event so the MSG_SHOW_FAIL fallback can resend the same keys
     * with a failure status and a fresh foreground flag.
     */
    private BiReport reportBuilder;

    private final String strategyType;
    /**
     * Rebuilt with step 182 on every event that carries a map. In strict exposure mode it is
     * reported with type 102 on display, 107 on exposure, or 110 when the timeout fires. Whichever
     * event came last defines its data.
     */
    private StatisticBeanBuilder statChain;

    /**
     * Created on the display event. onCloseClicked sends the close BI event only once this is set.
     */
    private AdReportBiBaseBean adRecord;
    private final NativeBannerParallelManager adManager;

    /**
     * Captures the collaborators and starts with shake off and no exposure reported. If the shared
     * holder still has no pager, the constructor adopts the manager's container, but only when
     * that container is a BannerPager.
     */
    public BannerCallBack(Context context, ParallelAdBean adBean, AvdParallelCallBack callBack,
                          int pageIndex, NativeAvd bannerAvd, NativeBannerParallelManager adManager) {
        this.bannerHolder = ShareBannerManager.getInstance();
        // Only the first instance that meets a null pager fills it. Later instances reuse the
        // pager even if their manager holds a different container.
        if (bannerHolder.bannerPager == null) {
            ViewGroup bannerViewRef = adManager.getBannerContainer();
            if (bannerViewRef instanceof BannerPager) {
                bannerHolder.bannerPager = ((BannerPager) bannerViewRef);
            }
        }
        this.context = context;
        this.adBean = adBean;
        this.pageIndex = pageIndex;
        this.callBack = callBack;
        this.nativeAd = bannerAvd;
        this.adManager = adManager;
        this.shakeEnabled = false;
        this.showReported = false;
        // Read once here and attached as da_strategy_type to every BI event this instance sends.
        this.strategyType = adManager.getStrategyType();
    }

    /**
     * Looks up the shake settings for this ad's platform. Position 9 and a failed new-user check
     * end the method with shake off. Otherwise the first ShakeBean whose pos list contains 7 and
     * whose id check passes is used. Type 1 enables shake when showShake is 1; any other type
     * needs an sk_v2 array of at least 3 entries. For example, type 2 with sk_v2 {1,2} gives
     * length 2 and leaves shake off. The chosen value is also copied into statisticMap.
     */
    public void applyShakeConfig(Map<Integer, List<ShakeBean>> shakeBeanList,
                                 Map<String, Object> statisticMap) {
        if (shakeBeanList != null && shakeBeanList.containsKey(adBean.getAdPlat())) {
            // Position 9 never gets a shake hint, so the method returns before any ShakeBean is
            // examined and shakeConfig stays null.
            if (adManager.getAdPosition() == 9) {
                return;
            }
            List<ShakeBean> list = shakeBeanList.get(adBean.getAdPlat());
            if (list != null) {
                for (ShakeBean _shake : list) {
                    if (_shake.getPos() != null && !_shake.getPos().isEmpty()
                            && _shake.getPos().contains(7)
                            && _shake.checkShakeId(adBean.getAdId())) {
                        // Returns instead of continuing, so a later ShakeBean in the list is never
                        // tried once a matching one fails the new-user check.
                        if (!AdConfigUtil.checkShakeForNewUser(_shake)) {
                            return;
                        }
                        if (_shake.getShakeType() == 1) {
                            this.shakeEnabled = _shake.getShowShake() == 1;
                            statisticMap.put("show_shake", _shake.getShowShake());
                        } else {
                            int[] sk_v2 = _shake.getSk_v2();
                            this.shakeEnabled = sk_v2 != null && sk_v2.length >= 3;
                            statisticMap.put("shake_range", _shake.getSk_v2());
                        }
                        // Plat 101 always ends with shake off, but only after the statistic entry
                        // for the bean has already been written.
                        if (adBean.getAdPlat() == 101) {
                            this.shakeEnabled = false;
                        }
                        // Stored even when shake ended up disabled. The scheduling code checks
                        // both shakeEnabled and shakeConfig before posting MSG_SHOW_SHAKE.
                        this.shakeConfig = _shake;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Non-polling display path, called from the 102 branch. It fills texts slots 0 to 3 with
     * title, click label, body and logo, wires the close control, registers the view for
     * interaction, then adds the element to the shared pager and notifies the holder. When the
     * pager is still null the element is prepared but never added.
     */
    public void onAdLoaded(ViewGroup adView, CarouselElement carouselement) {
        if (carouselement == null) {
            Log.e(TAG, "onAdLoadedReal: carouselement of BannerCallBack is null");
            return;
        }
        LogUtil.info(TAG, "onAdLoadedReal: carouselement.ad_source:" + carouselement.getAd_source()
                + ", nativeAd = " + carouselement.nativeAd
                + ", carouselement.i:\" + carouselement.i);");
        // Cleared before the view checks, so the element is reset even when adView turns out to be
        // null.
        carouselement.dirty = false;

        // The default label is the "see" string. App-install ads switch to the "download" label,
        // and a null string becomes an empty slot.
        String clickText = ResUtil.getString(context, R.string.ad_click_see);
        if (carouselement.nativeAd != null && carouselement.nativeAd.isApp) {
            clickText = ResUtil.getString(context, R.string.ad_click_download);
        }

        if (carouselement.nativeAd != null) {
            carouselement.texts.append(0, carouselement.nativeAd.getAd_title());
            carouselement.texts.append(1, clickText == null ? "" : clickText);
            carouselement.texts.append(2, carouselement.nativeAd != null
                    ? carouselement.nativeAd.getAd_body() : "");
            carouselement.texts.append(3, carouselement.nativeAd.getAdLogo());
        }

        // With a null view the element keeps its texts but gets no close listener, no interaction
        // registration and no place in the pager.
        if (adView == null) {
            Log.e(TAG, "onAdLoadedReal: view is null");
        } else {
            setAdCloseListener(carouselement);
            carouselement.nativeAd.registerForViewInteraction(carouselement.adView, null);
            if (bannerHolder.bannerPager != null) {
                bannerHolder.bannerPager.addCarouselElement(carouselement);
                bannerHolder.onBannerShow(context, carouselement);
                LogUtil.info(TAG, "onAdLoadedReal: carouselement:" + carouselement.nativeAd.getAd_title());
            }
        }
    }

    /**
     * Two layouts for the close control. In strict exposure or close-hidden mode the separate
     * close button is hidden, and the ad_but text view is moved to the top-right corner, given a
     * close icon as its right drawable and made to close the ad. Otherwise the close button is
     * shown, an optional pay-entry view opens the game center, and plats 112 and 113 lose their
     * ad_but.
     */
    public void setAdCloseListener(CarouselElement carouselement) {
        View bannerAdView = carouselement.adView;
        Log.d(TAG, "setAdCloseClickListener: " + bannerAdView);
        View adCloseBtn = bannerAdView.findViewById(com.kwad.sdk.R.id.close_ad);
        View.OnClickListener onClick = v -> onCloseClicked(carouselement, v);
        if (RomChecker.isStrictExposureMode() || RomChecker.isCloseHiddenMode()) {
            adCloseBtn.setVisibility(View.GONE);
            TextView textView = (TextView) bannerAdView.findViewById(com.kwad.sdk.R.id.ad_but);
            // Assumes ad_but sits in a RelativeLayout. The rules pin it to the top and end edges
            // and drop the bottom alignment.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            param.addRule(RelativeLayout.ALIGN_PARENT_END);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Sizes in dp are converted for the current density: 3dp right margin, 4dp horizontal
            // and 2dp vertical padding, and a 14dp close icon shifted right by 2dp. At density 2
            // the icon bounds become (4, 0, 32, 28).
            param.rightMargin = DensityUtil.dip2px(context, 3);
            final int padding = DensityUtil.dip2px(context, 4);
            final int smallPadding = DensityUtil.dip2px(context, 2);
            final int drawableSize = DensityUtil.dip2px(context, 14);
            textView.setPadding(padding, smallPadding, padding, smallPadding);
            Drawable closeDrawable = context.getResources().getDrawable(R.drawable.fq);
            closeDrawable.setBounds(smallPadding, 0, drawableSize + smallPadding, drawableSize);
            Drawable leftDrawable = null;
            // Only plats 135 and 136 get a 10dp square logo as the left drawable. Every other plat
            // passes null, which leaves the left side empty.
            if (carouselement.adPlat == 135 || carouselement.adPlat == 136) {
                int id = ObtainData.idOfDrawable("ptg_api_logo", context);
                leftDrawable = context.getResources().getDrawable(id);
                if (leftDrawable != null) {
                    final int size = ObtainData.dip2px(context, 10);
                    leftDrawable.setBounds(0, 0, size, size);
                }
            }
            textView.setCompoundDrawables(leftDrawable, null, closeDrawable, null);
            textView.setOnClickListener(onClick);
        } else {
            // Pay-entry mode hooks an optional ad_to_apy view, looked up by resource name, to open
            // the game center activity from this context.
            if (RomChecker.isPayEntryMode()) {
                View toApyView = bannerAdView.findViewById(ResourceUtil.getId(context, "ad_to_apy"));
                if (toApyView != null) {
                    toApyView.setOnClickListener(v -> openGameCenter(v));
                }
            }
            // For plats 112 and 113 the ad_but view is hidden in the normal layout. The close
            // button is still shown afterwards.
            if (carouselement.adPlat == 112 || carouselement.adPlat == 113) {
                View adButton = bannerAdView.findViewById(com.kwad.sdk.R.id.ad_but);
                if (adButton != null) {
                    adButton.setVisibility(View.GONE);
                }
            }
            adCloseBtn.setVisibility(View.VISIBLE);
            adCloseBtn.setOnClickListener(onClick);
        }
    }

    /**
     * Runs in a fixed order. It first sends the close BI event from adRecord, then lets the shared
     * manager wrap and run the destroy action, then, when shake is enabled, stops the big shake
     * hint, shows the small rotating icon and detaches the focus listener so later focus changes
     * cannot reschedule the shake.
     */
    private void onCloseClicked(CarouselElement carouselement, View v) {
        if (adRecord != null) {
            String priceStr = adRecord.getAdTag();
            // The price comes from adRecord's tag. A digit-only tag is parsed, anything else is
            // sent as 0.
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getAdPageName(AdControlManager.INSTANCE.getRequestPath()))
                    .putKey("da_pull_status", "关闭广告")
                    .putKey("da_ad_plat", adRecord.getAdPlat())
                    .putKey("da_ad_id", adRecord.getAdId())
                    .putKey("da_ad_price", TextUtils.isDigitsOnly(priceStr) ? Integer.parseInt(priceStr) : 0)
                    .putKey("da_tag", adRecord.getAdTagBean())
                    .putKey("da_install_day", adRecord.getInstallDay())
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_click");
        }
        // The holder decides whether the close action runs. A null wrapper means the native ad is
        // not destroyed by this click.
        View.OnClickListener onClick = ShareBannerManager.getInstance().wrapClickListener(context,
                (v1) -> destroyNativeAd(carouselement, v1));
        if (onClick != null) {
            onClick.onClick(v);
        }
        if (shakeEnabled) {
            hideShake();
            if (shakeViews.getSmallShakeImage() != null) {
                shakeViews.getSmallShakeImage().setVisibility(View.VISIBLE);
                startRotateAnimator(shakeViews.getSmallShakeImage(), 24);
            }
            if (focusListener != null && bannerView != null) {
                bannerView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
            }
        }
    }

    /**
     * Static helper passed into the wrapped close listener. It releases the element's native ad
     * when there is one.
     */
    private static void destroyNativeAd(CarouselElement carouselement, View v) {
        if (carouselement.nativeAd != null) {
            carouselement.nativeAd.destroy();
        }
    }

    private void openGameCenter(View view) {
        context.startActivity(GameUtil.getGameCenterIntent(context));
    }


    /**
     * Entry point for ad events. Events raised off the main thread are posted to it, because
     * handleAction touches views and the main-looper handler.
     */
    @Override
    public void onHandle(int type, Map<String, Object> map) {
        super.onHandle(type, map);
        LogUtil.info(TAG, "onHandle: action = " + type + ", " + map + ", thread-name = " + Thread.currentThread().getName());
        if (Looper.getMainLooper() == Looper.myLooper()) {
            handleAction(type, map);
        } else {
            ThreadUtil.runOnMainThread(() -> dispatchAction(type, map));
        }
    }

    private void dispatchAction(int type, Map map) {
        handleAction(type, map);
    }

    /**
     * Synchronized per instance. The first block maps event codes to callback actions and
     * test-report codes: 100 to 1000/0, 101 to 1001/1, 105 to 1002/2, 107 to 1006/5, 102 to
     * 1004/4, and 103 to 1005/6. Codes 104 and 109 keep action 0 and adError -1, so the callback
     * is not called and the test report is skipped for them.
     */
    private synchronized void handleAction(int type, Map<String, Object> map) {
        int action = 0;
        int adError = -1;
        if (callBack != null) {
            switch (type) {
                case 100: //开始拉取
                    action = 1000;
                    adError = 0;
                    // Counts only start-load events. The count feeds the log lines and nothing
                    // else.
                    loadCount++;
                    LogUtil.info(TAG, "postStaticForBanner: loadCount = " + loadCount);
                    break;
                case 101://拉取广告成功
                    action = 1001;
                    adError = 1;
                    break;
                case 105://拉取广告失败
                    action = 1002;
                    adError = 2;
                    break;
                case 107://广告平台曝光
                    action = 1006;
                    adError = 5;
                    break;
                case 102://广告展示
                    action = 1004;
                    adError = 4;
                    LogUtil.info(TAG, "postStaticForBanner: 展示 loadCount = " + loadCount + ", " + adBean);
                    break;
                case 103://广告点击
                    action = 1005;
                    adError = 6;
                    break;
                default:
                    break;
            }
            if (action != 0) {
                callBack.onAdHandle(action, map);
            }
        }
        // Without a map only the callback step above has run, and no statistic or BI report is
        // produced.
        if (map != null) {
            // String.valueOf turns a missing ad_id into the text "null", which is what then goes
            // into every report as the ad id.
            String value = String.valueOf(map.get("ad_id"));
            String tag = String.valueOf(map.get("tag"));
            // A missing tag also arrives as the text "null", so both empty and "null" fall back to
            // the manager's tag.
            if (TextUtils.isEmpty(tag) || TextUtils.equals(tag, "null")) {
                tag = adManager.getTag();
            }
            String priceValue = String.valueOf(map.get("price"));
            String priceValueP = String.valueOf(map.get("price_param"));
            String adPrice = String.valueOf(map.get("win_price"));
            Object source = map.get("da_ad_display_source");
            String positionName = AdControlManager.INSTANCE.getPositionName(adManager.getAdPosition());
            int installDay = adManager.getInstallDay();
            String displaySource = source == null ? "" : String.valueOf(source);
            LogUtil.info(TAG, "onHandle: price = null, priceP = " + priceValueP
                    + ", winPrice = " + adPrice
                    + ", action = " + type + ", " + displaySource + ", " + map
                    + ", " + adBean + ", " + installDay);

            // Normalizes the price. Trace with price missing, price_param "120" and win_price
            // "abc": adPrice first becomes null; price is the text "null", so adPrice takes "120";
            // price is not digits, so priceValue becomes "120". With price "300" both checks fail,
            // priceValue stays "300" and adPrice is left alone.
            if (TextUtils.isEmpty(adPrice) || !TextUtils.isDigitsOnly(adPrice)) {
                adPrice = null;
            }
            if (TextUtils.isEmpty(priceValue) || priceValue.equalsIgnoreCase("null")) {
                adPrice = priceValueP;
            }

            if (TextUtils.isEmpty(priceValue) || !TextUtils.isDigitsOnly(priceValue)) {
                priceValue = adPrice;
            }
            Object priceType = map.get("price_type");
            // A present price_type must be an Integer for this cast. A value of 1 selects the
            // bidding label in BI events; any other value, including the default -1, selects the
            // fixed-price label.
            int priceIsCp = priceType != null ? (int) priceType : -1;
            ParamBuilder builder = ParamBuilder.getInstance().begin();
            boolean net = false;
            // A failing network check is treated the same as no network, giving netType 0.
            try {
                net = DefaultChannelInfo.isNetworkAvailable(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shared data for the per-event statistic. Later branches add fields to it, such as
            // bidding_price, adError, adType and win_price, before calling toJson.
            builder.put("apkVer", DAI.getApkVersion(this.context))
                    .put("order", adBean.getRequestOrder())
                    .put("page", pageIndex)
                    .put("adId", value)
                    .put("netType", net ? 1 : 0)
                    .put("tag", tag)
                    .put("ty", AdControlManager.INSTANCE.getAdTypeId("banner"));

            int plat = adBean.getAdPlat();
            Object fusionAdPlat = map.get("fusionAdPlat");
            // The sub-platform comes from the event's fusionAdPlat when present and defaults to
            // this ad's own platform. It must be an Integer when present.
            int subPlat = fusionAdPlat == null ? plat : (int) fusionAdPlat;

            // Only events mapped in the first block reach the test report, with the parsed price
            // or 0 when the price is not numeric.
            if (adError != -1) {
                if (!TextUtils.isEmpty(priceValue) && TextUtils.isDigitsOnly(priceValue)) {
                    BannerAdTestReport.getInstance().withParams(String.valueOf(plat), value, adError, Integer.parseInt(priceValue));
                } else {
                    BannerAdTestReport.getInstance().withParams(String.valueOf(plat), value, adError, 0);
                }
            }

            LogUtil.info(TAG, "onHandle: tag = " + tag + ", mTag = " + adManager.getTag() +
                    ", action = " + type + ", adPlat = " + plat
                    + ", adId = " + value +
                    ", requestPath = " + AdControlManager.INSTANCE.getRequestPath() + ", price = " + priceValue);
            // isNow decides, for every statistic sent from this method, whether reportNow or
            // report is used.
            boolean isNow = adBean.getIs_now();
            String stepName = "";
            // builder1 is the per-event statistic (step 164) sent at the end of the method.
            // statChain is replaced on every call, so the 110 timeout always reports the data of
            // the latest event.
            StatisticBeanBuilder builder1 = StatisticBeanBuilder.getInstance().newBuilder()
                    .setStep(164).setPlat(plat);
            ParamBuilder b1 = ParamBuilder.getInstance().begin().put("adId", value);

            statChain = StatisticBeanBuilder.getInstance().newBuilder().setStep(182)
                    .setPlat(plat).setPath(AdControlManager.INSTANCE.getRequestPath())
                    .setData(b1.toJson());
            // Integer price used as da_ad_price in the failure, exposure, display and click BI
            // events, and as the score for the image upload. A non-numeric or null price gives 0.
            int adPrice2 = 0;
            if (priceValue != null && TextUtils.isDigitsOnly(priceValue)) {
                adPrice2 = Integer.parseInt(priceValue);
            }
            switch (type) {
                // Start-load event. The per-id request BI is sent only in detail report mode,
                // while the platform start BI is sent once per plat, guarded by the shared
                // show-state map.
                case 100:
                    stepName = "开始拉取";
                    String dataJson = builder.toJson();
                    LogUtil.info(TAG, plat + ", 100, onHandle: fetBannerAd: " + dataJson);

                    builder1.setType(100)
                            .setData(dataJson);
                    if (RomChecker.isDetailReportMode()) {
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getAdPageName(AdControlManager.INSTANCE.getRequestPath()))
                                .putKey("da_id_pull_status", "广告位id请求")
                                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                                .putKey("da_ad_plat", plat)
                                .putKey("da_ad_id", value)
                                .putKey("da_tag", tag)
                                .putKey("da_ad_from", positionName)
                                .putKey("da_install_day", installDay)
                                .putKey("da_id_price_type", priceIsCp == 1 ? "竞价" : "固价")
                                .putKey("da_strategy_type", strategyType)
                                .apply("da_ad_event_show");
                    }

                    // A process-wide map keyed by plat. The first start event of a plat inserts
                    // it, so every later start of the same plat skips this BI event.
                    Map<Integer, Boolean> islistSend = NativeBannerParallelManager.Companion.getAdShowStateMap();
                    if (!islistSend.containsKey(plat)) {
                        islistSend.put(plat, true);
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getAdPageName(AdControlManager.INSTANCE.getRequestPath()))
                                .putKey("da_ad_pull_status", "广告平台开始拉取")
                                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                                .putKey("da_ad_plat", plat)
                                .putKey("da_ad_id", value)
                                .putKey("da_tag", tag)
                                .putKey("da_ad_from", positionName)
                                .putKey("da_install_day", installDay)
                                .putKey("da_id_price_type", priceIsCp == 1 ? "竞价" : "固价")
                                .putKey("da_strategy_type", strategyType)
                                .apply("da_ad_event_show");
                    }
                    break;
                case 101:
                    stepName = "拉取广告成功";
                    LogUtil.info(TAG, "onHandle: priceP=" + priceValueP + ", " + priceValue);
                    // getPauseInterval returns -1 only for the literal "-1". Example: price_param
                    // "-1" and price "250" add bidding_price "250". A missing price_param parses
                    // to -2, so no bidding_price is added.
                    int costVal = getPauseInterval(priceValueP);
                    if (costVal == -1) {
                        int costValue1 = getPauseInterval(priceValue);
                        if (costValue1 >= 0) {
                            builder.put("bidding_price", priceValue);
                        }
                    }
                    String dataJson1 = builder.toJson();
                    LogUtil.info(TAG, plat + ", " + type + ", onHandle: dataJson = " + dataJson1);
                    builder1.setType(101)
                            .setData(dataJson1);
                    // Static flag on the manager. Only the first fill after it was cleared sends
                    // the platform-fill BI event.
                    if (!NativeBannerParallelManager.isAdResultReady()) {
                        NativeBannerParallelManager.setAdResultReady(true);
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getAdPageName(AdControlManager.INSTANCE.getRequestPath()))
                                .putKey("da_ad_pull_status", "广告平台填充")
                                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                                .putKey("da_ad_plat", plat)
                                .putKey("da_ad_id", value)
                                .putKey("da_tag", tag)
                                .putKey("da_ad_from", positionName)
                                .putKey("da_install_day", installDay)
                                .putKey("da_strategy_type", strategyType)
                                .apply("da_ad_event_show");
                    }

                    // A second process-wide map keyed by plat, separate from the start map, so the
                    // all-platform fill BI event is also sent at most once per plat.
                    Map<Integer, Boolean> isSend = NativeBannerParallelManager.Companion.getAdLoadStateMap();
                    if (!isSend.containsKey(plat)) {
                        isSend.put(plat, true);
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getAdPageName(AdControlManager.INSTANCE.getRequestPath()))
                                .putKey("da_ad_pull_status", "全部广告平台填充")
                                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                                .putKey("da_ad_plat", plat)
                                .putKey("da_ad_id", value)
                                .putKey("da_tag", tag)
                                .putKey("da_ad_from", positionName)
                                .putKey("da_install_day", installDay)
                                .putKey("da_strategy_type", strategyType)
                                .apply("da_ad_event_show");
                    }
                    // The per-id fill BI event, with price and only-id, is sent in detail report
                    // mode or for plats that AvdsFactory.isToponAd accepts.
                    if (RomChecker.isDetailReportMode() || AvdsFactory.isToponAd(plat)) {
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getAdPageName(AdControlManager.INSTANCE.getRequestPath()))
                                .putKey("da_id_pull_status", "广告位id填充")
                                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                                .putKey("da_ad_plat", plat)
                                .putKey("da_ad_id", value)
                                .putKey("da_tag", tag)
                                .putKey("da_ad_from", positionName)
                                .putKey("da_id_price_type", priceIsCp == 1 ? "竞价" : "固价")
                                .putKey("da_ad_price", priceValue)
                                .putKey("da_install_day", installDay)
                                .putKey("da_strategy_type", strategyType)
                                .putKey("da_ad_only_id", adBean.getOnlyId())
                                .apply("da_ad_event_show");
                    }
                    break;
                case 105://拉取广告失败
                    // Both fields pass through String.valueOf, so missing entries become "null".
                    // An unparsable code is logged and reported as -1.
                    String errorMsg = String.valueOf(map.get("ERROR_MSG"));
                    String errorCodeStr = String.valueOf(map.get("ERROR_CODE"));
                    int errorCode;
                    try {
                        errorCode = Integer.parseInt(errorCodeStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "has exception = " + e.getMessage());
                        errorCode = -1;
                    }
                    LogUtil.info(TAG, "onHandle: error = " + errorMsg + ", " + errorCode);
                    // The failure BI event is rate-controlled by AdControlManager per plat. The
                    // statistic of type 106 below is sent either way, with adError 1 added to the
                    // data.
                    if (AdControlManager.INSTANCE.shouldReportLoadError(context, plat)) {
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_pull_status", "广告平台拉取失败")
                                .putKey("da_ad_display_source", displaySource)
                                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                                .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getAdPageName(AdControlManager.INSTANCE.getRequestPath()))
                                .putKey("da_ad_plat", plat)
                                .putKey("da_ad_id", value)
                                .putKey("da_ad_price", adPrice2)
                                .putKey("da_tag", tag)
                                .putKey("da_ad_from", positionName)
                                .putKey("da_install_day", installDay)
                                .putKey("da_strategy_type", strategyType)
                                .putKey("da_ad_load_error_code", errorCode)
                                .putKey("da_ad_load_error_msg", errorMsg)
                                .apply("da_ad_event_show");
                    }
                    String dataJson2 = builder.put("adError", 1).toJson();
                    LogUtil.info(TAG, plat + ", " + type + ", onHandle: dataJson = " + dataJson2);
                    builder1.setType(106)
                            .setData(dataJson2);
                    stepName = "拉取广告错误";
                    break;
                // Platform exposure. It runs once per instance: a second 107 returns before the
                // final statistic is sent. It also clears the static deferred flag and cancels the
                // 2-second MSG_SHOW_FAIL fallback that the display branch armed.
                case 107://广告平台曝光
                    if (showReported) return;
                    showReported = true;
                    shakeDeferred = false;
                    handler.removeMessages(MSG_SHOW_FAIL);
                    String dataJson3 = builder.toJson();
                    LogUtil.info(TAG, plat + ", 107, onHandle: fetBannerAd: " + dataJson3 + ", price = " + priceValue);
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                            .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告平台展示回调")
                            .putKey("da_ad_display_source", displaySource)
                            .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                            .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getAdPageName(AdControlManager.INSTANCE.getRequestPath()))
                            .putKey("da_ad_unique_id", uniqueId)
                            .putKey("da_ad_plat", plat)
                            .putKey("da_ad_plat_sub", subPlat)
                            .putKey("da_ad_plat_name_sub", AdControlManager.INSTANCE.getAdChannelName(plat, subPlat))
                            .putKey("da_ad_id", value)
                            .putKey("da_ad_price", adPrice2)
                            .putKey("da_price_type", adBean.getLowPriceAd() ? "未满足价格" : null)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", positionName)
                            .putKey("da_install_day", installDay)
                            .putKey("da_id_price_type", priceIsCp == 1 ? "竞价" : "固价")
                            .putKey("da_strategy_type", strategyType)
                            .putKey("da_ad_only_id", adBean.getOnlyId())
                            .apply("da_ad_event_show");

                    builder1.setType(107)
                            .setData(dataJson3);
                    stepName = "广告平台曝光";

                    // In strict exposure mode the real exposure cancels the 10-second timeout and
                    // reports statChain as type 107 instead.
                    if (RomChecker.isStrictExposureMode()) {
                        handler.removeMessages(MSG_SHOW_TIMEOUT);
                        StatisticBeanBuilder builder2 = statChain.setType(107);
                        if (isNow) {
                            builder2.reportNow(context.getApplicationContext());
                        } else {
                            builder2.report(context.getApplicationContext());
                        }
                    }

                    // Builds the test-report post data 300 ms after the exposure, on whatever
                    // thread ThreadUtil uses for delayed work.
                    ThreadUtil.runDelayed(() -> hideBannerOnce(), 300L);
                    break;
                // Display event. It reuses or creates the CarouselElement for this pageIndex,
                // makes this instance the manager's current banner callback, and copies platform,
                // order, native ad, view and id into the element.
                case 102://广告展示
                    // The view comes from the event map and may be null. The non-polling path then
                    // skips the pager, and the polling path skips the layout.
                    ViewGroup group = (ViewGroup) map.get("ad_view");
                    CarouselElement carouselement = adManager.getCarouselElements().get(pageIndex);
                    Log.d(TAG, "applyAvd: " + carouselement + ", " + adManager.getCarouselElements() + ", " + pageIndex);
                    if (carouselement == null) {
                        carouselement = new CarouselElement(pageIndex);
                        adManager.getCarouselElements().put(pageIndex, carouselement);
                    }
                    adManager.setBannerCallBack(this);
                    carouselement.rootFactory = nativeAd.rootFactory;
                    carouselement.adPlat = adBean.getAdPlat();
                    carouselement.requestOrder = adBean.getRequestOrder();
                    carouselement.setAd_source(adBean.getAdPlat());
                    carouselement.nativeAd = nativeAd;
                    carouselement.realAdPlat = plat;
                    carouselement.isNow = adBean.getIs_now();
                    carouselement.adView = group;
                    carouselement.adId = value;
                    // For the video banner style the bottom content is hidden unless detail report
                    // mode or one of the polling modes is on.
                    if (carouselement.adView instanceof VideoBannerRenderViewStyle1) {
                        View bottomContent = carouselement.adView.findViewById(com.kwad.sdk.R.id.rl_bottom_content);
                        if (bottomContent != null) {
                            bottomContent.setVisibility(!RomChecker.isDetailReportMode() && !RomChecker.isPollingMode()
                                    && !RomChecker.isPollingModeNew() ? View.GONE : View.VISIBLE);
                        }
                    }
                    // Kept for onCloseClicked, which reports the close event with this plat, id,
                    // price and tag.
                    adRecord = new AdReportBiBaseBean(1, plat, value, priceValue, tag);
                    adRecord.setInstallDay(adBean.getInstallDay());
                    LogUtil.info(TAG, "onHandle: realAdPlat = " + plat + ", " + carouselement.adPlat + ", " + adBean);
                    // Without polling, onAdLoaded adds the element to the shared pager. In polling
                    // modes the close control is wired here and the polling layout is shown.
                    if (!RomChecker.isPollingMode() && !RomChecker.isPollingModeNew()) {
                        onAdLoaded(group, carouselement);
                    } else if (group != null) {
                        setAdCloseListener(carouselement);
                        showPollingLayout(carouselement, tag, priceValue);
                    }
                    // The debug toast is guarded by a catch of Throwable, so a missing native ad
                    // or a toast failure cannot break the display handling.
                    if (ATFU.isShowAdDebugInfo(context)) {
                        try {
                            ToastUtil.showToast(context, "Banner-平台:" + carouselement.nativeAd.getAd_source()
                                    + ", 页数:" + carouselement.pageIndex + ", Id:" + carouselement.adId
                                    + ", tag:" + tag + ", " + strategyType + ", price:" + priceValue);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Plats below 1000 arm the fallback: if no 107 exposure arrives within 2000
                    // ms, MSG_SHOW_FAIL sends a failure BI event. initShake right after cancels it
                    // again when the container has no window focus.
                    if (carouselement.adPlat < 1000) {
                        handler.removeMessages(MSG_SHOW_FAIL);
                        handler.sendEmptyMessageDelayed(MSG_SHOW_FAIL, 2000L);
                    }
                    initShake(context, carouselement);
                    adManager.setLastShowTime(System.currentTimeMillis());
                    // A compete ad with a known price adds win_price to the statistic data before
                    // the toJson call further down.
                    if (adBean.isCompeteAd() && adBean.getPrice() != -1) {
                        builder.put("win_price", adBean.getPrice());
                    }
                    // The id ties this display to its later exposure and click BI events.
                    uniqueId = AppInfoUtil.getDeviceId(context) + "_" + System.currentTimeMillis();
                    AdShowRecorder.recordShow(context, String.valueOf(plat), value);
                    // The display BI event is kept in reportBuilder, so the fallback in
                    // handleMessage can resend the same keys with a failure status.
                    reportBuilder = BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                            .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告jar展示回调")
                            .putKey("da_ad_display_source", displaySource)
                            .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                            .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getAdPageName(AdControlManager.INSTANCE.getRequestPath()))
                            .putKey("da_ad_unique_id", uniqueId)
                            .putKey("da_ad_plat", plat)
                            .putKey("da_ad_plat_sub", subPlat)
                            .putKey("da_ad_plat_name_sub", AdControlManager.INSTANCE.getAdChannelName(plat, subPlat))
                            .putKey("da_ad_id", value)
                            .putKey("da_ad_price", adPrice2)
                            .putKey("da_price_type", adBean.getLowPriceAd() ? "未满足价格" : null)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", positionName)
                            .putKey("da_install_day", installDay)
                            .putKey("da_strategy_type", strategyType)
                            .putKey("da_ad_diff_load_time", getLoadDelay())
                            .putKey("da_ad_only_id", adBean.getOnlyId());
                    if (plat >= 1000) {
                        String materialType = String.valueOf(map.get("material_type"));
                        String pkgName = String.valueOf(map.get("pkgName"));
                        reportBuilder.putKey("da_ad_material_type", materialType);
                        if (!TextUtils.isEmpty(pkgName)) {
                            reportBuilder.putKey("da_ad_pkgname", pkgName);
                        }
                    }
                    reportBuilder.apply("da_ad_event_show");

                    // The image upload needs both the image URL and the creative id. The price and
                    // id are copied into final locals for the background task.
                    if (map.containsKey("ad_image_url") && map.get("ad_image_url") != null
                            && map.containsKey("ad_creative_id") && map.get("ad_creative_id") != null) {
                        int score = adPrice2;
                        String finalValue = value;
                        ThreadUtil.runInBackground(() -> uploadImageInfo(finalValue, plat, map, score));
                    }
                    AdStatisticUtil.uploadBannerAction(context, tag, 3);
                    builder1.setType(102).setData(builder.toJson());
                    reportBannerStatistic(context, carouselement);
                    // Strict exposure mode reports statChain as type 102. When the banner is
                    // outside the valid area or its window lacks focus, it also arms a 10000 ms
                    // timeout that reports type 110 unless a 107 exposure cancels it first.
                    if (RomChecker.isStrictExposureMode()) {
                        StatisticBeanBuilder builder2 = statChain.setType(102);
                        if (isNow) {
                            builder2.reportNow(context.getApplicationContext());
                        } else {
                            builder2.report(context.getApplicationContext());
                        }
                        if (bannerView != null && adManager != null) {
                            LogUtil.info(TAG, "onHandle: isValidArea=" + adManager.isValidArea() + ", " + bannerView.hasWindowFocus());
                            if (!adManager.isValidArea() || !bannerView.hasWindowFocus()) {
                                handler.removeMessages(MSG_SHOW_TIMEOUT);
                                handler.sendEmptyMessageDelayed(MSG_SHOW_TIMEOUT, 10000L);
                            }
                        }
                    }
                    stepName = "展示";
                    break;
                // Click event, handled once per instance. The cast needs context to be an
                // Activity, and the refresh broadcast is handed to AdControlManager as a pending
                // action.
                case 103://广告点击
                    Log.d(TAG, "onHandle: adClickOnce=" + adClicked);
                    if (adClicked) return;
                    AppUtil.recordClick(context);
                    AdAwakeStatisticUtil.INSTANCE.click((Activity) context, plat, value);
                    adClicked = true;
                    BiReport builder3 = BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getAdPageName(AdControlManager.INSTANCE.getRequestPath()))
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_pull_status", "广告素材点击")
                        .putKey("da_ad_display_source", displaySource)
                        .putKey("da_ad_plat", plat)
                        .putKey("da_ad_plat_sub", subPlat)
                        .putKey("da_ad_plat_name_sub", AdControlManager.INSTANCE.getAdChannelName(plat, subPlat))
                        .putKey("da_ad_id", value)
                        .putKey("da_ad_price", adPrice2)
                        .putKey("da_tag", tag)
                        .putKey("da_ad_from", positionName)
                        .putKey("da_install_day", installDay)
                        .putKey("da_id_price_type", priceIsCp == 1 ? "竞价" : "固价")
                        .putKey("da_price_type", adBean.getLowPriceAd() ? "未满足价格" : null)
                        .putKey("da_strategy_type", strategyType);
                    AdControlManager.INSTANCE.addKaAdClick(context);
                    AdControlManager.INSTANCE.setPendingClickAction(() -> sendRefreshBroadcast());
                    // For plats 1000 and above the deeplink flags must be numeric text, because
                    // they are parsed as ints.
                    if (plat >= 1000) {
                        Object materialType = map.get("material_type");
                        if (materialType != null) {
                            builder3.putKey("da_ad_material_type", String.valueOf(materialType));
                        }
                        Object pkgName = map.get("pkgName");
                        if (pkgName != null) {
                            String packageName = String.valueOf(pkgName);
                            if (!TextUtils.isEmpty(packageName)) {
                                builder3.putKey("da_ad_pkgname", packageName);
                            }
                        }
                        Object hasDl = map.get("has_deeplink_click");
                        Object loadDl = map.get("load_deeplink_click");
                        Object deeplinkPre = map.get("deeplink_pre");
                        if (hasDl != null) {
                            builder3.putKey("da_is_deeplink", Integer.parseInt(hasDl.toString()));
                        }
                        if (loadDl != null) {
                            builder3.putKey("da_load_deeplink", Integer.parseInt(loadDl.toString()));
                        }
                        if (deeplinkPre != null) {
                            builder3.putKey("da_deeplink_pre", deeplinkPre.toString());
                        }
                        // The deeplink listener reuses builder3 after its first apply. Pause and
                        // stop each resend the click event with their own status.
                        AdAwakeStatisticUtil.INSTANCE.checkDeepLinkLeaveApp((Activity) context, map, new ActivityLifecycleHub.ActivityLifecycleListener() {
                            @Override
                            public void onActivityCreated(Activity activity) {

                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {

                            }

                            @Override
                            public void onActivityStarted(Activity activity) {

                            }

                            @Override
                            public void onActivityResumed(Activity activity) {

                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                                builder3.putKey("da_pull_status", "deeplink离开app").apply("da_ad_event_click");
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                                builder3.putKey("da_pull_status", "deeplink离开app完全遮盖").apply("da_ad_event_click");
                            }
                        });
                    }
                    builder3.apply("da_ad_event_click");
                    String dataJson4 = builder.toJson();
                    LogUtil.info(TAG, plat + ", " + type + ", onHandle: dataJson = " + dataJson4);
                    builder1.setType(103)
                            .setData(dataJson4);
                    stepName = "广告点击";
                    AdStatisticUtil.uploadBannerAction(context, tag, 4);
                    // Plat 1012 also sends an action-14 event under plat 64000, which matches the
                    // extra event in reportBannerStatistic.
                    if (plat == 1012) {
                        StatisticBeanBuilder rlwx = StatisticBeanBuilder.getInstance().newBuilder()
                                .setPlat(64000)
                                .setAction(14)
                                .buildEvent();
                        if (isNow) {
                            rlwx.reportNow(context);
                        } else {
                            rlwx.report(context);
                        }
                    }
                    break;
                case 104://广告类型
                    // A present ad_type must be an Integer. A missing one is recorded as 0.
                    Object adType = map.get("ad_type");
                    int adTypeBar = adType != null ? (int) adType : 0;
                    String dataJson7 = builder.put("adType", adTypeBar).toJson();
                    Log.d(TAG, plat + ", " + type + ", onHandle: dataJson = " + dataJson7);
                    builder1.setType(104)
                            .setData(dataJson7);
                    stepName = "广告类型";
                    break;
                case 109://有广告数据可用
                    String dataJson6 = builder.toJson();
                    Log.d(TAG, plat + ", " + type + ", onHandle: dataJson = " + dataJson6);
                    builder1.setType(109)
                            .setData(dataJson6);
                    stepName = "有广告数据可用";
                    break;
                // Unknown event codes leave without sending the per-event statistic.
                default:
                    return;
            }

            LogUtil.info(TAG, "handleBannerStatistic: " + "\t" +
                    "tag: " + tag + ", ty = " + AdControlManager.INSTANCE.getAdTypeId("banner") + ", adPlat: " + plat
                    + ", \t" + value + ", " + "\t\t" + type + ", \t\t" + stepName + ", \t\t" + pageIndex
                    + ", \t\t" + (isNow ? "实时" : "非实时") + ", \t\t" + builder.toJson());

            // builder1 is always set by this point. Only the isNow flag chooses between immediate
            // and normal reporting.
            if (builder1 != null) {
                if (isNow) {
                    builder1.reportNow(context.getApplicationContext());
                } else {
                    builder1.report(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Despite its name it only asks the test report to build its post data, and it is called 300
     * ms after each first exposure.
     */
    private static void hideBannerOnce() {
        BannerAdTestReport.getInstance().buildPostData();
    }

    /**
     * Runs on a background thread. It sends id, plat, creative id, image URL, price and the MD5 of
     * the URL text to the ad-media endpoint. A JSON or network exception is printed and dropped.
     */
    private void uploadImageInfo(String value, int plat, Map map, int adScore) {
        JSONObject object = new JSONObject();
        try {
            object.put("adId", value).put("adPlat", plat).put("img_id", map.get("ad_creative_id"))
                    .put("img_url", map.get("ad_image_url")).put("price", adScore)
                    .put("img_md5", Md5Util.md5(String.valueOf(map.get("ad_image_url"))));
            NetRequestUtil.INSTANCE.reportAdMediaInfo(context, AdControlManager.INSTANCE.getAdTypeName(1), object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action string is the app's own package name followed by ".action.refresh_all_ad", for
     * example "com.x.app.action.refresh_all_ad".
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent(context.getPackageName() + ".action.refresh_all_ad");
        context.sendBroadcast(intent);
    }

    /**
     * Polling-mode display. It makes the manager's polling layout visible and gives it a one-item
     * view list holding this element's ad view. Without a polling layout nothing happens.
     */
    public void showPollingLayout(CarouselElement carouselement, String tag, String price) {
        Log.d(TAG, "showBanner: ");
        final ViewPollingLayout adPolling = adManager.getPollingLayout();
        if (adPolling != null) {
            View button = carouselement.adView.findViewById(com.kwad.sdk.R.id.adv_but_bottom);
            if (button instanceof MaterialButton) {
                // Material 1.1.0 has no inset setters (setInsetTop/Bottom came in 1.2.0): the
                // button's vertical insets stay those of its style.
                Log.d(TAG, "showBanner: button insets from style");
            }
            adPolling.setVisibility(View.VISIBLE);
            List<View> viewList = new ArrayList<>();
            viewList.add(carouselement.adView);
            adPolling.setViewList(viewList);
        }
    }

    /**
     * Sends an action-7 event under plat 64000 for every element whose ad source is at least 1.
     * Source 34 is resolved to realAdPlat first, so ad source 34 with realAdPlat 1012 sends both
     * action 7 and action 14.
     */
    public void reportBannerStatistic(Context context, CarouselElement carouselement) {
        if (carouselement == null || context == null) return;
        LogUtil.info(TAG, "bannerStatistic: " + carouselement);
        if (carouselement.getAd_source() < 1) return;
        LogUtil.debug(TAG, " bd to show " + carouselement.pageIndex + ", fg = " + carouselement.getAd_flag_upload());
        int rewardSource = carouselement.getAd_source() == 34 ? carouselement.realAdPlat : carouselement.getAd_source();
        StatisticBeanBuilder.getInstance().newBuilder().setPlat(64000).setAction(7)
                .build().report(context);
        if (rewardSource == 1012) {
            StatisticBeanBuilder.getInstance().newBuilder().setPlat(64000)
                    .setAction(14)
                    .build().report(context);
        }
    }

    // ========================== 摇一摇相关 ========================

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ParallelAdBean best = adManager.getBestBean();
            if (best != null) {
                LogUtil.info(TAG, "handleMessage: msg.what=" + msg.what
                        + ", " + adBean.hashCode() + ", " + best.hashCode());
                // Compares only the hash codes of the two beans. A mismatch removes any queued
                // copies of the same message, so only the best-ranked banner runs the shake
                // animation.
                if (msg.what == 1 || msg.what == 2) {
                    if (adBean.hashCode() != best.hashCode()) {
                        removeMessages(msg.what);
                        return;
                    }
                }
            }
            if (msg.what == MSG_SHOW_SHAKE) {
                showShakeAnim();
            } else if (msg.what == MSG_SHAKE_END) {
                playShakeMoveAnimation();
            } else if (msg.what == MSG_SHOW_FAIL) { //展示后未收到平台曝光回调
                Log.d(TAG, "run: AD_PLAT_SHOW_FAIL " + showReported + ", " + reportBuilder);
                if (showReported) return;
                showReported = true;
                if (reportBuilder != null) {
                    reportBuilder.putKey("da_ad_pull_status", "广告平台展示回调失败")
                            .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                            .apply("da_ad_event_show");
                }
            } else if (msg.what == MSG_SHOW_TIMEOUT) {
                if (!RomChecker.isStrictExposureMode() || statChain == null) return;
                StatisticBeanBuilder builder2 = statChain.setType(110);
                if (adBean.getIs_now()) {
                    builder2.reportNow(context.getApplicationContext());
                } else {
                    builder2.report(context.getApplicationContext());
                }
            }
        }
    };

    /**
     * Picks the focus container, builds the shake views, hides the small icon and gives up when
     * there is no container. Otherwise it sets the shake button text, hides plats 85, 124, 142 and
     * 91 while unfocused, cancels the fallback when unfocused, schedules the shake after the
     * configured delay when focused, and registers a focus listener.
     */
    private void initShake(Context context, CarouselElement carouselement) {
        if (RomChecker.isPollingMode() || RomChecker.isPollingModeNew()) {
            bannerView = adManager.getPollingLayout();
        } else {
            bannerView = bannerHolder.bannerPager;
        }

        // BannerShakeViews needs an Activity, so this cast requires the context to be one.
        shakeViews = new BannerShakeViews((Activity) context, carouselement.adView);
        LogUtil.info(TAG, "initShake: " + shakeEnabled + ", " + bannerView);
        if (shakeViews.getSmallShakeImage() != null) {
            shakeViews.getSmallShakeImage().setVisibility(View.GONE);
        }
        if (bannerView == null) {
            return;
        }
        if (shakeViews.getAdvButton() != null && shakeEnabled) {
            shakeViews.getAdvButton().setText(com.kwad.sdk.R.string.shake_click_tip);
            shakeViews.getAdvButton().setTextSize(RomChecker.isCompactMode() ? 10f : 12f);
        }
        LogUtil.info(TAG, "initShake: " + focusListener + ", " + bannerView.hasWindowFocus() + ", " + carouselement.adPlat);
        boolean isWx = carouselement.adPlat == 85 || carouselement.adPlat == 124
                || carouselement.adPlat == 142 || carouselement.adPlat == 91;
        boolean isToMonitor = carouselement.adPlat == 85 || carouselement.adPlat == 124
                || carouselement.adPlat == 86 || carouselement.adPlat == 123;
        // Views of these plats stay invisible until the container's window gains focus. The focus
        // listener switches them back.
        if (!bannerView.hasWindowFocus() && isWx) {
            carouselement.adView.setVisibility(View.INVISIBLE);
        }
        if (!bannerView.hasWindowFocus()) {
            handler.removeMessages(MSG_SHOW_FAIL);
            if (isToMonitor) {
                shakeDeferred = true;
            }
        }
        if (bannerView.hasWindowFocus() && shakeEnabled && shakeConfig != null) {
            handler.removeMessages(MSG_SHOW_SHAKE);
            handler.sendEmptyMessageDelayed(MSG_SHOW_SHAKE, shakeConfig.getDelayTime());
        }
        // The lambda captures the plat flags and the element, so later focus changes act on this
        // display only.
        focusListener = hasFocus -> onWindowFocusChanged(isWx, carouselement, isToMonitor, hasFocus);
        bannerView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
    }

    /**
     * Called on each focus change of the container. A container that is no longer visible detaches
     * the listener and stops. Otherwise it toggles the hidden plats, and while no exposure is
     * reported it re-arms the 2-second fallback on focus or cancels it on blur. Finally it
     * reschedules the shake on focus or hides it.
     */
    private void onWindowFocusChanged(boolean isWx, CarouselElement carouselement, boolean isToMonitor, boolean hasFocus) {
        LogUtil.info(TAG, "initShake: bannerProxy.getVisibility=" + bannerView.getVisibility());
        if (bannerView.getVisibility() != View.VISIBLE) {
            if (focusListener != null && bannerView != null) {
                bannerView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
            }
            return;
        }
        if (isWx) {
            carouselement.adView.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        }
        if (!showReported) {
            if (isToMonitor && !hasFocus) {
                shakeDeferred = true;
            }
            if (hasFocus) {
                Log.d(TAG, "initShake:hasFocus= " + this);
                if (carouselement.adPlat < 1000) {
                    handler.removeMessages(MSG_SHOW_FAIL);
                    handler.sendEmptyMessageDelayed(MSG_SHOW_FAIL, 2000);
                }
            } else {
                handler.removeMessages(MSG_SHOW_FAIL);
            }
        }
        LogUtil.info(TAG, "BannerCallBack: hasFocus = " + hasFocus + ", " + shakeDeferred +
                ", " + shakeConfig + ", " + this);
        if (hasFocus && shakeEnabled && shakeConfig != null) {
            handler.removeMessages(MSG_SHOW_SHAKE);
            handler.sendEmptyMessageDelayed(MSG_SHOW_SHAKE, shakeConfig.getDelayTime());
        } else {
            hideShake();
        }
    }

    /**
     * Shows the shake overlay and its tip. The rotation animator is created once and restarted on
     * later runs. MSG_SHAKE_END is scheduled after shakeConfig.getLen() ms, and shakeConfig is
     * non-null whenever MSG_SHOW_SHAKE was posted.
     */
    private void showShakeAnim() {
        LogUtil.info(TAG, "showBannerShakeAnim: ");
        if (shakeViews.getShakeBannerLayout() != null) {
            shakeViews.getShakeBannerLayout().setVisibility(View.VISIBLE);
            shakeViews.getShakeBannerLayout().setBackgroundResource(com.kwad.sdk.R.drawable.bg_translucent_circle);
        }
        if (shakeViews.getShakeTip() != null) {
            shakeViews.getShakeTip().setVisibility(View.VISIBLE);
        }

        if (shakeAnimator == null) {
            shakeAnimator = startRotateAnimator(shakeViews.getShakeImage(), 40);
        } else {
            shakeAnimator.start();
        }

        handler.removeMessages(MSG_SHAKE_END);
        handler.sendEmptyMessageDelayed(MSG_SHAKE_END, shakeConfig.getLen());
    }

    /**
     * Ends the big shake. It detaches the focus listener so focus cannot restart it, pauses the
     * rotation and flies the overlay to the small icon's parent while shrinking it to 60% over 800
     * ms. When the animation ends, the overlay is hidden and the small icon starts rotating.
     */
    private void playShakeMoveAnimation() {
        if (focusListener != null && bannerView != null) {
            bannerView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        if (shakeAnimator != null) {
            shakeAnimator.pause();
        }

        int[] fromLoc = new int[2];
        int[] toLoc = new int[2];
        if (shakeViews.getShakeImage() != null) {
            shakeViews.getShakeImage().getLocationInWindow(fromLoc);
        }
        if (shakeViews.getSmallShakeImage() != null) {
            View parentView = (View) shakeViews.getSmallShakeImage().getParent();
            parentView.getLocationInWindow(toLoc);
        }
        RelativeLayout layoutBanner = shakeViews.getShakeBannerLayout();
        if (layoutBanner != null) {
            layoutBanner.setBackground(null);
        }
        if (shakeViews.getShakeTip() != null) {
            shakeViews.getShakeTip().setVisibility(View.GONE);
        }

        // Compact mode lowers the target by 114dp and leaves out the overlay height below.
        // Non-compact example: from (500,1200), to (40,1300), overlay 200x150 gives transX
        // 40-500-200 = -660 and transY 100+150 = 250.
        toLoc[1] = RomChecker.isCompactMode() ?
                toLoc[1] + DensityUtil.dip2px(context, 114) : toLoc[1];
        float transX = toLoc[0] - fromLoc[0] - (layoutBanner == null ? 0 : layoutBanner.getWidth());
        float transY = (toLoc[1] - fromLoc[1])
                + (RomChecker.isCompactMode() || layoutBanner == null ? 0 : layoutBanner.getHeight());
        Log.d(TAG, "showShakeAndMoveAnimation: " + Arrays.toString(fromLoc)
                + Arrays.toString(toLoc) + ", " + transX + ", " + transY);
        TranslateAnimation transAnim = new TranslateAnimation(0, transX, 0, transY);
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 0.6f, 1, 0.6f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addAnimation(transAnim);
        animationSet.addAnimation(scaleAnim);
        animationSet.setDuration(800);
        animationSet.setFillBefore(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (layoutBanner != null) {
                    layoutBanner.setVisibility(View.GONE);
                }

                if (shakeViews.getSmallShakeImage() != null) {
                    shakeViews.getSmallShakeImage().setVisibility(View.VISIBLE);
                    startRotateAnimator(shakeViews.getSmallShakeImage(), 24);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (layoutBanner != null) {
            layoutBanner.startAnimation(animationSet);
        }

        // In compact mode the side content is not moved. Otherwise it slides 36dp right over the
        // same 800 ms.
        if (RomChecker.isCompactMode()) return;

        View little = shakeViews.getLittleContent();
        TranslateAnimation littleTrans = new TranslateAnimation(0, DensityUtil.dip2px(context, 36),
                0, 0);
        littleTrans.setInterpolator(new DecelerateInterpolator());
        littleTrans.setDuration(800);
        if (little != null) {
            little.startAnimation(littleTrans);
        }

    }

    /**
     * Cancels a pending shake start. The end message and the overlay are handled only once the
     * animator exists, that is after the shake has been shown at least once.
     */
    private void hideShake() {
        handler.removeMessages(MSG_SHOW_SHAKE);
        if (shakeAnimator != null) {
            shakeAnimator.pause();
            handler.removeMessages(MSG_SHAKE_END);
            if (shakeViews.getShakeBannerLayout() != null) {
                shakeViews.getShakeBannerLayout().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rocks the image through 0, -30, 45 and back to 0 degrees every 1000 ms without end. The
     * pivot is computed from the margin in dp: 24dp at density 3 is 72 px, giving a pivot at (36,
     * 72). Returns null for a null image.
     */
    public ObjectAnimator startRotateAnimator(ImageView imageView, int bottomMargin) {
        if (imageView == null) {
            return null;
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(imageView, "rotation",
                0, -30, 45, 0);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.start();
        int bottom = ObtainData.dip2px(imageView.getContext(),
                bottomMargin);
        imageView.setPivotX(bottom >> 1);
        imageView.setPivotY(bottom);
        return anim;
    }

    /**
     * Returns the parsed integer, or -2 when the value is null or not an integer. For example
     * "abc" gives -2 and "-1" gives -1, which is the value the fill branch tests for.
     */
    private int getPauseInterval(Object val) {
        if (val == null) return -2;
        int pause_time = -2;
        try {
            pause_time = Integer.parseInt(String.valueOf(val));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pause_time;
    }

    /**
     * The load time is looked up under the banner type key plus "_" plus pageIndex, for example
     * "<key>_2" for page 2. It is sent as da_ad_diff_load_time.
     */
    public long getLoadDelay() {
        return AdControlManager.INSTANCE.getAdLoadTime(AdControlManager.INSTANCE.getAdTypeKey(1) + "_" + pageIndex);
    }

    /**
     * Detaches the focus listener and turns shake off so no path reschedules it. It then removes
     * every pending message, including the fallback and the timeout, and cancels and drops the
     * animator, so a later showShakeAnim would create a new one.
     */
    public void destroy() {
        LogUtil.info(TAG, "destroy: ");
        if (focusListener != null && bannerView != null) {
            bannerView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        shakeEnabled = false;
        hideShake();
        handler.removeCallbacksAndMessages(null);
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
            shakeAnimator = null;
        }
    }
}
