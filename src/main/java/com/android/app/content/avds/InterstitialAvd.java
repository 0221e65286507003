package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for interstitial ads. applyInterstitialAvd keeps the context and callback; the platform
 * classes do the request and show.
 */
public abstract class InterstitialAvd extends BaseAvd {

    private final Map<String, Object> infoMap = new HashMap<>();

    public Context context;
    public Activity activity;
    public AvdsFactory rootFactory;
    public AvdParallelCallBack callBack;
    protected boolean mRenderSuccess;
    protected boolean mNeedShowAd;
    /**
     * False until mValidAfterTime has passed after showing; a close tap is ignored meanwhile.
     */
    protected boolean isCloseValid = true;
    protected long mValidAfterTime;

    public InterstitialAvd(AvdsFactory rootFactory) {
        setRootFactory(rootFactory);
    }

    public void setRootFactory(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        cloneBaseData(rootFactory);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallBack(AvdParallelCallBack callBack) {
        this.callBack = callBack;
    }

    public Object getValueFromInfoMap(String key) {
        return infoMap.get(key);
    }

    public void putInfoMap(String key, Object value) {
        infoMap.put(key, value);
    }

    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> map) {
        setContext(context);
        setCallBack(callBack);
    }

    public abstract void setPlaceId(int placeId);

    public void showAd2(Activity activity) {
        setActivity(activity);
    }

    /**
     * Shows an ad that was not pre-rendered; a null activity means the one set before.
     */
    public void showAd(Activity activity) {
        showAd2(activity != null ? activity : this.activity);
    }

    public boolean closeAd() {
        return false;
    }

    public void destroy() {
        hasDestroyed = true;
    }
}
