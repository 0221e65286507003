/*
 * Drives one splash ad in the parallel-loading scheme. loadAd forwards to applySplashAd, which
 * fills the ad map from shake settings read at construction, tags the SplashAvd with its bean and
 * starts it. The callback it passes routes dismiss and handle events to the high or middle splash
 * cache for cached beans, or to the caller's callback otherwise. canRenderTo later reports a show
 * event, attaches a fresh callback to bestAd and renders it into the container. Statistics run on
 * a worker thread through SplashManager.
 */
package com.android.app.content.avds.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.cache.AdShowPolicy;
import com.android.app.content.avds.cache.SplashHighCache;
import com.android.app.content.avds.cache.SplashMiddleCache;
import com.android.app.content.avds.config.AdPositionHelper;
import com.android.app.content.avds.parallel.base.ParallelAdManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.HomeKeyReceiver;
import com.kwad.sdk.R;

import java.util.List;
import java.util.Map;

/**
 * 开屏
 */
public class SplashParallelAd extends ParallelAdManager<SplashAvd> {
    /**
     * Shake settings keyed by integer, read once per instance and passed to every applySplashAd
     * call to shape the ad map.
     */
    private Map<Integer, List<ShakeBean>> shakeBeanMap;

    public SplashParallelAd() {
        mLogTag = "SplashAdParallelPlus2";
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(AppContextHolder.getContext());
    }

    @Override
    public void setAdBean(ParallelAdBean parallelAdBean) {
        // Stores the bean that canRenderTo and its show report read; canRenderTo dereferences it
        // once bestAd is set, so it must be set before rendering.
        this.mMainBean = parallelAdBean;
    }

    @Override
    public int getAdType() {
        // Type code 4, which AdControlManager turns into the ad-type name in the show report.
        return 4;
    }

    @Override
    protected String getAdTypeKey() {
        return "splash";
    }

    @Override
    public String getAdTypeName() {
        return "<开屏>";
    }

    @Override
    public void onActivityAttached(Activity activity) {
        logDebug("updateContext: " + activity + ", " + bestAd);
        logDebug("updateContext: " + activity + ", " + mMainBean);
        // Re-points the chosen ad at the new activity so it renders with that context; does
        // nothing while no ad has been chosen.
        if (bestAd != null) {
            bestAd.setContext(activity);
        }
    }

    @Override
    public boolean canRenderTo(final ViewGroup view) {
        logDebug("showSplash: " + view + ", " + bestAd);
        logDebug("showSplash: " + view + ", " + mMainBean);
        // Any exception while reporting or rendering is printed and the method returns false, the
        // same result as when no ad has been chosen.
        try {
            if (bestAd != null) {
                // The show is counted before showAd runs, so a later failure in showAd still
                // leaves the upload and the report sent.
                AdStatisticUtil.INSTANCE.uploadSplashShow(bestAd.context.getApplicationContext());

                // The price flag is null unless the bean is marked low price; start mode,
                // foreground state and both timing values are captured at this moment.
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告即将展示")
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_plat", mMainBean.getAdPlat())
                        .putKey("da_ad_plat_sub", mMainBean.getAdPlatSub())
                        .putKey("da_ad_plat_name_sub", AdControlManager.INSTANCE.getAdChannelName(mMainBean.getAdPlat(), mMainBean.getAdPlatSub()))
                        .putKey("da_ad_id", mMainBean.getAdId())
                        .putKey("da_install_day", mMainBean.getInstallDay())
                        .putKey("da_ad_price", mMainBean.getPrice())
                        .putKey("da_price_type", mMainBean.getLowPriceAd() ? "未满足价格" : null)
                        .putKey("da_tag", positionName)
                        .putKey("da_strategy_type", adCodeName)
                        .putKey("da_ad_diff_load_time", getCacheTime())
                        .putKey("da_ad_diff_success_time", getElapsedSinceResult())
                        .apply("da_ad_event_show");

                // Maps the local position to the server splash position that the new callback
                // carries.
                int pos = AdConfigUtil.getServerSplashPosition(adPosition);
                AvdParallelCallBack avdParallelCallBack = createCallBack(view.getContext(), pos, mMainBean, bestAd);
                Log.d(mLogTag, "showAd: " + avdParallelCallBack + ", last callback = " + bestAd.callBack);
                // Replaces the ad's earlier callback, so events from this show go to the one built
                // here with this position and bean.
                bestAd.setCallBack(avdParallelCallBack);
                bestAd.showAd(view);
                // For platform 127 a white 16sp label is laid over the container, 10 px from the
                // end and 50 px from the bottom; its bottom-end alignment rules take effect only
                // when the container is a RelativeLayout.
                if (mMainBean.getAdPlat() == 127) {
                    TextView textView = new TextView(bestAd.context);
                    textView.setText("荣耀广告");
                    textView.setTextSize(16);
                    textView.setBackgroundResource(R.drawable.dr_adv);
                    textView.setTextColor(Color.parseColor("#ffffff"));
                    RelativeLayout.LayoutParams frameLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    frameLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    frameLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
                    frameLayout.setMarginEnd(10);
                    frameLayout.bottomMargin = 50;
                    view.addView(textView, frameLayout);
                }
                // Returns true after rendering, except for platform 50, where it returns false
                // even though showAd has already run.
                return !(mMainBean != null && mMainBean.getAdPlat() == 50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SplashAvd getSplashAd() {
        return bestAd;
    }

    public void setSplashAd(SplashAvd splashAvd) {
        bestAd = splashAvd;
    }

    public void applySplashAd(Context context, final AvdParallelCallBack callback, ViewGroup container, final Map<String, Object> adMap, SplashAvd SplashAvd, final ParallelAdBean mMainBean) {
        // Fills adMap in place from the bean, the position derived from positionType and the shake
        // settings, before the ad reads it.
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(mMainBean, AdPositionHelper.toPosition(positionType), shakeBeanMap, adMap);
        logDebug("applyAvd: adMap=" + adMap);

        // Attaches the bean under "ad_info_key" so the ad carries its config along.
        SplashAvd.putInfoMap("ad_info_key", mMainBean);
        SplashAvd.applySplashAd(context, new AvdSplashCallBackImp() {



            @Override
            public void onAdDismissed() {
                // The no-argument dismissal is forwarded as type 0 through the overload below, so
                // both forms share one routing.
                this.onAdDismissed(0);
            }


            @Override
            public void onAdDismissed(int type) {
                // Base handling runs first. A cached bean then sends the event to the cache
                // matching its type (1 high, 2 middle, any other value drops it), while a bean not
                // from cache goes to the caller's callback when one exists.
                super.onAdDismissed(type);
                if (mMainBean.getFromCache()) {
                    if (mMainBean.getCacheType() == 1) {
                        SplashHighCache.getInstance().onAdDismiss(type);
                    } else if (mMainBean.getCacheType() == 2) {
                        SplashMiddleCache.getInstance().onAdDismiss(type);
                    }
                } else {

                    if (callback != null) {
                        callback.onAdDismissed(type);
                    }

                }
            }

            @Override
            public void onAdHandle(int eventType, Map<String, Object> map) {

                // Same routing as dismissal, but without a call to the base handler first.
                if (mMainBean.getFromCache()) {
                    if (mMainBean.getCacheType() == 1) {
                        SplashHighCache.getInstance().onHandle(eventType, map);
                    } else if (mMainBean.getCacheType() == 2) {
                        SplashMiddleCache.getInstance().onHandle(eventType, map);
                    }
                } else {
                    if (callback != null) {
                        callback.onAdHandle(eventType, map);
                    }
                }
            }
        }, container, adMap);
    }

    @Override
    public void handleAdAction(Context context, int action, Map extMap, int behavior, ParallelAdBean bean) {
        Log.d(mLogTag, "handleParallelAdStatistic: action = " + action);
        // Statistics run off the caller's thread via ThreadUtil, so extMap is modified later,
        // possibly while the caller still holds it.
        ThreadUtil.execute(() -> {
            handleStatistic(extMap, context, action, behavior, bean);
        });
    }

    private void handleStatistic(Map extMap, Context context, int action, int behavior, ParallelAdBean bean) {
        if (extMap != null) {
            // Records the position name on the map before forwarding; a null map is passed on
            // unchanged.
            extMap.put("da_ad_from", AdControlManager.INSTANCE.getPositionName(AdPositionHelper.toPosition(positionType)));
        }
        SplashManager.getInstance().handleSplashStatistic(context, action, extMap, behavior, bean);
    }

    public void destroyAd(SplashAvd avd) {
        logDebug("destroyAd: " + avd);
        if (avd != null) {
            // Destroys the ad only when AdShowPolicy reports it usable; otherwise the call does
            // nothing.
            if (AdShowPolicy.isSplashUsable(avd)) {
                avd.destory();
            }
        }
    }

    @Override
    public void onStatusChanged(int character) {

    }

    @Override
    public boolean isReady() {
        // Always reports not ready.
        return false;
    }

    @Override
    public void loadAd(Context context, AvdParallelCallBack avdParallelCallBack, ViewGroup container, Map adMap, SplashAvd obj, ParallelAdBean mMainBean) {
        // Plain delegation, so the base manager's load path ends in applySplashAd.
        applySplashAd(context, avdParallelCallBack, container, adMap, obj, mMainBean);
    }

    @Override
    public void setAd(SplashAvd ad) {
        setSplashAd(ad);
    }

    @Override
    public SplashAvd getAd() {
        return getSplashAd();
    }
}
