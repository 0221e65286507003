package com.elnovan.wxdk.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.cache.AdShowPolicy;
import com.android.app.content.avds.cache.InsertHighAdCacheManager;
import com.android.app.content.avds.config.AdPositionHelper;
import com.android.app.content.avds.config.AdSocketClient;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.util.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * 插屏并行请求: SDK 竞价 (InterstitialParallelStrategy), API 结果和高价插屏缓存比价后展示.
 */
public class InsertAdController {
    /** 加载中 (点击后不重拉), 已展示 */
    private static final int STATE_IDLE = 0, STATE_LOADED = 1, STATE_CLOSED = 2, STATE_LOADING = 9, STATE_SHOWING = 127;
    public static boolean pullEnabled = true;
    /** 最近一个插屏的状态, 127 表示插屏正在展示 */
    public static int sLastStatus = STATE_IDLE;

    private String tag = "InsertAdController";
    private InsertAdListener listener;
    private boolean preload;
    private boolean showDirectly;
    private boolean timeUp;
    private Activity activity;
    private Context context;
    private int loadIndex = -1;
    private int state = STATE_IDLE;
    private AdSocketClient socketClient;
    private InterstitialParallelStrategy strategy;
    private InterstitialAvd bestAd;
    private ParallelAdBean bestAdBean;
    private boolean loadSdkFinish, apiDone, timeOut, hasCheckAdResult;

    public interface InsertAdListener {
        void onInsertAdFinish(ParallelAdBean bestAdBean, InterstitialAvd bestAd);

        void onActivityResume(Activity activity);

        void onActivityPause(Activity activity);

        void onActivityStop(Activity activity, int adPlat);

        void onActivityDestroy(Activity activity);

        void onAdShow(ParallelAdBean adBean, InterstitialAvd ad);

        void onAdClick(int adPlat, String adId);

        void setInterstitialAdJumpTime();

        void clickToPay();
    }

    /** 频控: 插屏位置的间隔时间是否满足 */
    public static boolean checkShowTime(Activity act, int position) {
        return SplashAdTimer.canShowAd(position, InitFactory.getPref("interstitial", position), act);
    }

    public static boolean checkShow(Context context, int position, String pkgs, String uiName) {
        Log.d("InsertAdController", "checkShow: " + position + ", " + uiName);
        return AdShowPolicy.isInterstitialAllowed()
                && SplashAdTimer.canShowAdWithBlacklist(position, InitFactory.getPref("interstitial", position), context, true, pkgs);
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public void setShowDirectly(boolean showDirectly) {
        this.showDirectly = showDirectly;
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(InsertAdListener listener) {
        this.listener = listener;
    }

    public void setTimeUp(boolean timeUp) {
        this.timeUp = timeUp;
    }

    public int getLoadIndex() {
        return loadIndex;
    }

    public int getState() {
        return state;
    }

    public InterstitialAvd getBestInsertAd() {
        return bestAd;
    }

    public ParallelAdBean getBestAdBean() {
        return bestAdBean;
    }

    /** 0 仍在加载 (加载完直接展示), 1 已有结果 (有广告), 2 没有广告, 其他: 展示中/已关闭 */
    public int getStrategyStatus() {
        if (state == STATE_LOADING) {
            return 0;
        }
        if (state == STATE_LOADED) {
            return bestAd != null ? 1 : 2;
        }
        return state;
    }

    /** 插屏强制关闭的时间 (毫秒), 0 表示不强制 */
    public long getJumpTime() {
        Context c = activity != null ? activity : context;
        if (c == null) {
            return 0;
        }
        return c.getSharedPreferences(InitFactory.ADSP_NAME, Context.MODE_PRIVATE)
                .getInt(InitFactory.getPref("interstitial", loadIndex) + "interstitial_jump_time", 0) * 1000L;
    }

    public void loadAd(Context context, int position) {
        this.context = context.getApplicationContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        loadIndex = position;
        state = STATE_LOADING;
        bestAd = null;
        bestAdBean = null;
        loadSdkFinish = apiDone = timeOut = hasCheckAdResult = false;
        if (position == 1) {
            AdControlManager.INSTANCE.setCallback(this);
        }
        AdControlManager.INSTANCE.createAdBean("insert_" + position);
        AdControlManager.INSTANCE.createInsertStaticBean("insert_" + position);
        new Thread(() -> connect(this.context, position)).start();
    }

    private void connect(Context appContext, int position) {
        AdSocketClient client = new AdSocketClient();
        socketClient = client;
        client.setAdType("insert");
        client.setAdTypeValue(2);
        client.setAdPosition(AdPositionHelper.getPositionKey(position));
        client.setTagIndex(position);
        client.setListener(new AdSocketClient.AdSocketListener() {
            @Override
            public void onHandshakeOk() {
                LogUtil.d(tag, "onHandshakeOk");
            }

            @Override
            public void onSessionParsed() {
                AdControlManager.INSTANCE.setAdTagBean("insert_" + position, client.getAdTag(), client.getTy());
                tag = "InsertAdController-" + position + "-" + client.getAdTag();
            }

            @Override
            public void onSdkAdsLoaded(List<ParallelAdBean> list) {
                if (list != null && !list.isEmpty()) {
                    ThreadUtil.runOnUiThread(() -> loadSdkAd(appContext, list, position));
                } else {
                    loadSdkFinish = true;
                    ThreadUtil.runOnUiThread(() -> checkAdResult());
                }
            }

            @Override
            public void onApiAdsLoaded(List<ParallelAdBean> list) {
                apiDone = true;
                ThreadUtil.runOnUiThread(() -> checkAdResult());
            }

            @Override
            public void onPullTimeout() {
                timeOut = true;
                ThreadUtil.runOnUiThread(() -> checkAdResult());
            }

            @Override
            public void onListenFinished() {
                LogUtil.d(tag, "onListenFinished");
            }
        });
        if (!client.connect(appContext)) {
            loadSdkFinish = apiDone = true;
            ThreadUtil.runOnUiThread(() -> checkAdResult());
        }
    }

    private void loadSdkAd(Context appContext, List<ParallelAdBean> list, int position) {
        strategy = new InterstitialParallelStrategy();
        strategy.setAdActionCallBack(new InsertActionCallBack());
        AdControlManager.INSTANCE.recordAdLoadTime("insert_" + position);
        boolean load = strategy.loadAd(activity != null ? activity : appContext, position, socketClient.groupByArrayIndex(list), socketClient, () -> {
            loadSdkFinish = true;
            ThreadUtil.runOnUiThread(() -> checkAdResult());
        });
        if (!load) {
            loadSdkFinish = true;
            checkAdResult();
        }
    }

    /** SDK 结束且 API 返回或超时后比价: SDK 最优与高价插屏缓存中价高者胜 */
    private void checkAdResult() {
        if (hasCheckAdResult || state != STATE_LOADING || !loadSdkFinish || !(apiDone || timeOut)) {
            return;
        }
        hasCheckAdResult = true;
        if (strategy != null && strategy.getAd() != null) {
            bestAd = strategy.getAd();
            bestAdBean = strategy.getAdBean();
        }
        ParallelAdBean cacheBean = InsertHighAdCacheManager.getBean(loadIndex);
        if (cacheBean != null && (bestAdBean == null || cacheBean.getPrice() > bestAdBean.getPrice())) {
            InterstitialAvd cacheAd = InsertHighAdCacheManager.getInterstitialAd(cacheBean);
            if (cacheAd != null && !cacheAd.hasDestroyed && cacheAd.cacheCanUse()) {
                // 缓存胜出, 落败的 SDK 广告销毁
                if (bestAd != null) {
                    strategy.destroyAd(bestAd);
                }
                useCacheAd(loadIndex, cacheBean, cacheAd);
            }
        }
        LogUtil.d(tag, "checkAdResult: " + bestAdBean + ", " + bestAd);
        state = STATE_LOADED;
        if (listener != null) {
            listener.onInsertAdFinish(bestAdBean, bestAd);
        }
        if (showDirectly || preload) {
            showAd(activity, loadIndex);
        }
    }

    /** 采用高价插屏缓存中的广告 (从缓存取出, 不再被缓存持有) */
    void useCacheAd(int position, ParallelAdBean cacheBean, InterstitialAvd cacheAd) {
        InsertHighAdCacheManager.removeBean(cacheBean, false);
        cacheBean.setShowPosition(position);
        loadIndex = position;
        if (strategy == null) {
            strategy = new InterstitialParallelStrategy();
            strategy.setAdActionCallBack(new InsertActionCallBack());
            strategy.adPosition = position;
        }
        bestAd = cacheAd;
        bestAdBean = cacheBean;
        state = STATE_LOADED;
    }

    public void showAd(Activity act, int position) {
        if (act != null) {
            activity = act;
        }
        boolean shown = false;
        if (bestAd != null && strategy != null && activity != null && !activity.isFinishing()) {
            strategy.setAd(bestAd);
            strategy.setAdBean(bestAdBean);
            shown = strategy.showAd22(activity);
        }
        LogUtil.d(tag, "showAd: " + position + ", shown = " + shown);
        if (shown) {
            state = sLastStatus = STATE_SHOWING;
        } else {
            bestAd = null;
        }
        if (listener != null) {
            listener.onAdShow(bestAdBean, bestAd);
        }
    }

    /** 时间到时关闭插屏; 返回插屏是否由此关闭 */
    public boolean handleJumpAd(InterstitialAvd ad) {
        return ad != null && timeUp && ad.closeAd();
    }

    public void closeAd() {
        if (bestAd != null) {
            bestAd.closeAd();
        }
        onClosed();
    }

    private void onClosed() {
        bestAd = null;
        state = STATE_CLOSED;
        if (sLastStatus == STATE_SHOWING) {
            sLastStatus = STATE_CLOSED;
        }
    }

    public void onResume() {
        if (listener != null && activity != null && state == STATE_SHOWING) {
            listener.onActivityResume(activity);
        }
    }

    public void onPause() {
        if (listener != null && activity != null && state == STATE_SHOWING) {
            listener.onActivityPause(activity);
        }
    }

    public void onStop() {
        if (listener != null && activity != null && state == STATE_SHOWING) {
            listener.onActivityStop(activity, bestAdBean != null ? bestAdBean.getAdPlat() : -1);
        }
    }

    public void destroyAd() {
        if (bestAd != null && strategy != null) {
            strategy.destroyAd(bestAd);
        }
        onClosed();
    }

    public void release() {
        if (socketClient != null) {
            socketClient.disconnect();
            socketClient = null;
        }
        if (AdControlManager.INSTANCE.getCallback() == this) {
            AdControlManager.INSTANCE.setCallback(null);
        }
        strategy = null;
        state = STATE_IDLE;
    }

    public void destroy(int reason) {
        LogUtil.d(tag, "destroy: " + reason);
        if (listener != null && activity != null) {
            listener.onActivityDestroy(activity);
        }
        destroyAd();
        release();
        listener = null;
        activity = null;
    }

    private class InsertActionCallBack implements CallBackForAdAction {
        @Override
        public void onRemember() {
            // 插屏展示时间, SplashAdTimer 的频控读取它
            Context c = context != null ? context : activity;
            if (c != null) {
                c.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit()
                        .putLong((loadIndex == 2 ? "icon_" : "shortcut_") + "lasttime", System.currentTimeMillis()).apply();
            }
            if (listener != null) {
                listener.setInterstitialAdJumpTime();
            }
        }

        @Override
        public void onAdDismiss(int type) {
            LogUtil.d(tag, "onAdDismiss: " + type);
            onClosed();
            // 4: 广告上的去支付按钮
            if (type == 4 && listener != null) {
                listener.clickToPay();
            } else if (listener != null) {
                // 插屏已关闭 (用户关闭或跳过时间到): 结果里已没有插屏, 开屏页据此离开
                listener.onInsertAdFinish(bestAdBean, bestAd);
            }
        }

        @Override
        public void onHandle(int type, Map<String, Object> map) {
            if (type == 1004) {
                onRemember();
            }
            if (type == 1005 && listener != null) {
                Object adPlat = map.get("adPlat");
                listener.onAdClick(adPlat == null ? -1 : AdControlManager.INSTANCE.parseIntSafe(adPlat), String.valueOf(map.get("adId")));
            }
        }
    }
}
