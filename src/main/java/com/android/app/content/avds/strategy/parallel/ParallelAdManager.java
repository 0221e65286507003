package com.android.app.content.avds.strategy.parallel;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.config.AdSocketClient;
import com.android.app.content.avds.strategy.BaseBannerStrategy;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A placement strategy on top of the loader pool: loads the server's bean groups one group after
 * another (the beans of a group in parallel), keeps the best filled ad and shows it.
 */
public abstract class ParallelAdManager<T> extends com.android.app.content.avds.loader.ParallelAdManager<T>
        implements BaseBannerStrategy<T> {

    /** The best ad under the names the strategies use. */
    public T bestAd;
    public Object nativeAvd;
    public ParallelAdBean adBean;
    public int selectedIndex;
    public String tag;
    public String strategyType;
    public String entryName;
    /** True for a real-time pull, false for a pre-pull. */
    public boolean stateFlag;
    public String sdkTag;
    public int adSlot;
    public String slotId;
    public boolean destroyed;
    private List<List<ParallelAdBean>> groups = new ArrayList<>();
    private int groupIndex;
    private List<ParallelAdBean> currentGroup = new ArrayList<>();
    private final List<ParallelAdBean> finishedBeans = new ArrayList<>();
    private Runnable doneTask;
    private long resultTime;

    @Override
    public boolean loadAd(Context context, int position, List<List<ParallelAdBean>> beanList, AdSocketClient client, Runnable done) {
        if (context == null || beanList == null || beanList.isEmpty()) {
            return false;
        }
        adPosition = position;
        adSlot = position;
        if (client != null) {
            tag = positionName = client.getAdTag();
            strategyType = adCodeName = client.getPullType();
            slotId = client.getAdPosition();
            positionTypeChanged(slotId);
            if (client.getPoolNum() > 0) {
                parallelPoolCount = client.getPoolNum();
            }
            if (client.getPoolTimeOut() > 0) {
                poolTimeOut = client.getPoolTimeOut();
            }
        }
        groups = new ArrayList<>(beanList);
        groupIndex = 0;
        doneTask = done;
        prepareHandler(context);
        loadGroup();
        return true;
    }

    private void loadGroup() {
        synchronized (finishedBeans) {
            currentGroup = new ArrayList<>(groups.get(groupIndex));
            allAdBeans.addAll(currentGroup);
        }
        if (!currentGroup.isEmpty()) {
            addAdBeanList(currentGroup);
        } else if (groupIndex + 1 < groups.size()) {
            groupIndex++;
            loadGroup();
        } else {
            finish();
        }
    }

    protected void positionTypeChanged(String position) {
    }

    @Override
    public void initAdPlatform(Context context) {
    }

    /**
     * The loader's AdHandler puts a bean into loadedAdBeans when its ad fills.
     */
    @Override
    public void onAdBeanFinished(ParallelAdBean bean) {
        boolean groupDone;
        synchronized (finishedBeans) {
            finishedBeans.add(bean);
            if (!loadedAdBeans.contains(bean)) {
                failedAdBeans.add(bean);
            }
            groupDone = finishedBeans.containsAll(currentGroup);
        }
        if (!groupDone) {
            return;
        }
        if (loadedAdBeans.isEmpty() && groupIndex + 1 < groups.size()) {
            groupIndex++;
            loadGroup();
        } else {
            finish();
        }
    }

    @Override
    public void onPoolTimeOut() {
        finish();
    }

    private void finish() {
        Runnable task;
        synchronized (finishedBeans) {
            task = doneTask;
            doneTask = null;
        }
        if (task == null) {
            return;
        }
        resultTime = System.currentTimeMillis();
        ParallelAdBean best = null;
        for (ParallelAdBean bean : new ArrayList<>(loadedAdBeans)) {
            if (best == null || bean.getPrice() > best.getPrice()) {
                best = bean;
            }
        }
        for (Map.Entry<ParallelAdBean, T> entry : adObjectMap.entrySet()) {
            if (entry.getKey() != best) {
                destroyAd2(entry.getValue());
            }
        }
        if (best != null) {
            T ad = adObjectMap.get(best);
            bestSplash = ad;
            mainBean = best;
            setAdBean(best);
            setAd(ad);
        }
        logDebug("finish: best = " + best);
        task.run();
        destroy();
    }

    @Override
    public void destroyAd2(T ad) {
        destroyAd(ad);
    }

    @Override
    protected void loadAd(Context context, AvdParallelCallBack callBack, ViewGroup container,
                          Map<String, Object> extra, T ad, ParallelAdBean bean) {
        if (getAdType() == 9) {
            applyRewardAd(context, callBack, container, extra, ad, bean);
        } else {
            applyNativeAd(context, callBack, container, extra, ad, bean);
        }
    }

    protected void applyNativeAd(Context context, AvdParallelCallBack callBack, ViewGroup root,
                                 Map<String, Object> extra, T ad, ParallelAdBean bean) {
    }

    protected void applyRewardAd(Context context, AvdParallelCallBack callBack, ViewGroup root,
                                 Map<String, Object> extra, T ad, ParallelAdBean bean) {
    }

    /** The type key of the placement: "banner", "insert", "reward", "splash". */
    protected String destroyAllHandler() {
        return String.valueOf(getAdType());
    }

    protected String getTypeKey() {
        return destroyAllHandler();
    }

    public long getCacheTime() {
        return startTime > 0 ? System.currentTimeMillis() - startTime : 0;
    }

    public long getElapsedSinceResult() {
        return resultTime > 0 ? System.currentTimeMillis() - resultTime : 0;
    }

    public void setAvdObject(Object avd) {
        nativeAvd = avd;
    }

    public void setAdBean(ParallelAdBean bean) {
        adBean = bean;
    }

    public String getDisplayName() {
        return getTypeKey();
    }

    @Override
    public String getAdTypeName() {
        return getDisplayName();
    }

    public void prepare(Activity activity) {
    }

    public void onStateChanged(int state) {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void onBeanLoaded(ParallelAdBean bean) {
        mainBean = bean;
        setAdBean(bean);
    }

    @Override
    public boolean showAd22(Activity activity) {
        return false;
    }

    @Override
    public boolean showAd(Activity activity) {
        return showAd22(activity);
    }

    @Override
    public void setRealTimePull(boolean realTimePull) {
        stateFlag = realTimePull;
    }

    @Override
    public void clearAd() {
        T ad = getAd();
        if (ad != null) {
            destroyAd(ad);
        }
        bestSplash = null;
        bestAd = null;
        nativeAvd = null;
        destroyed = true;
        destroy();
    }

    @Override
    public boolean isReady() {
        return getAd() != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getAd() {
        return bestAd != null ? bestAd : bestSplash != null ? bestSplash : (T) nativeAvd;
    }

    @Override
    public void setAd(T ad) {
        bestAd = ad;
        setAvdObject(ad);
    }

    @Override
    public void destroyAd(T ad) {
    }

    @Override
    public void onAdLoaded(ParallelAdBean bean) {
        notifyBidWin(bean);
    }

    @Override
    public void onAdFailed(ParallelAdBean bean) {
        notifyBidLoss(bean);
    }

    @Override
    public void onAdShown(ParallelAdBean bean) {
    }

    /** The ad of this bean lost the bidding: the platform is told. */
    @Override
    public void notifyBidLoss(ParallelAdBean bean) {
        reportBidLoss(bean, "bid loss");
    }

    @Override
    public void notifyBidWin(ParallelAdBean bean) {
        logDebug("notifyBidWin: " + bean);
    }

    public void reportBidLoss(ParallelAdBean bean, String reason) {
        logDebug("reportBidLoss: " + reason + ", " + bean);
        T ad = bean == null ? null : adObjectMap.get(bean);
        ParallelAdBean winner = getAdBean();
        if (ad instanceof com.android.app.content.avds.BaseAvd && winner != null && winner != bean) {
            ((com.android.app.content.avds.BaseAvd) ad).sendLossNotification(winner.getPrice(), 1, String.valueOf(winner.getAdPlat()));
        }
    }

    @Override
    public String getAdPosition() {
        return slotId;
    }

    @Override
    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    @Override
    public void setCallBack2(CallBackForAdAction callBack2) {
        setCallBackForAdAction(callBack2);
    }

    @Override
    public void setAdActionCallBack(CallBackForAdAction callBack) {
        setCallBackForAdAction(callBack);
    }

    @Override
    public void onStatusChanged(int status) {
        onStateChanged(status);
    }

    @Override
    public void onActivityAttached(Activity activity) {
        prepare(activity);
    }

    @Override
    public void renderAdView(Context context, Activity activity) {
        if (activity != null) {
            onActivityAttached(activity);
        }
    }

    @Override
    public boolean canRenderTo(ViewGroup viewGroup) {
        return false;
    }

    @Override
    public ParallelAdBean getAdBean() {
        return mainBean != null ? mainBean : adBean;
    }
}
