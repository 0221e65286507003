/*
 * Declares the operations an ad strategy exposes, with T as the type of ad object it holds. They
 * cover loading from nested lists of ParallelAdBean, callbacks when a bean loads, fails or is
 * shown, showing, readiness, rendering into a view, and getting, replacing or destroying the
 * current ad.
 */
package com.android.app.content.avds.strategy;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.config.AdSocketClient;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

public interface AdStrategy<T> {

    boolean loadAd(Context context, int type, List<List<ParallelAdBean>> beanList, AdSocketClient tag, Runnable runnable);

    void onBeanLoaded(ParallelAdBean bean);

    boolean showAd22(Activity activity);

    void setRealTimePull(boolean b);

    void clearAd();

    boolean isReady();

    /**
     * getAd, setAd and destroyAd share T, so an implementation works with one ad object type.
     */
    T getAd();

    void setAd(T ad);

    void destroyAd(T ad);

    void onAdLoaded(ParallelAdBean ad);

    void onAdFailed(ParallelAdBean ad);

    void onAdShown(ParallelAdBean ad);

    String getAdPosition();

    void setEntryName(String entryName);

    void setCallBack2(CallBackForAdAction callBack2);

    void onStatusChanged(int newStatus);

    void onActivityAttached(Activity activity);

    void renderAdView(Context context, Activity activity);

    boolean canRenderTo(ViewGroup viewGroup);

    ParallelAdBean getAdBean();
}
