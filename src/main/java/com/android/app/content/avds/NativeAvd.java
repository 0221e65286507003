package com.android.app.content.avds;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for native (banner / feed) ads. The platform classes override the request, render and
 * show steps; the defaults here do nothing, save that showAd notes a show asked for early.
 */
public abstract class NativeAvd extends BaseAvd {

    private final Map<String, Object> infoMap = new HashMap<>();

    public Context context;
    public AvdsFactory rootFactory;
    public AvdCallBack callback;
    public boolean isSupportNewCallBack = false;
    public boolean isAward = false;
    public boolean supportParallel = false;
    public boolean isApp = false;
    public String bannerId;
    public String ad_title;
    public String ad_body;
    protected boolean mRenderSuccess;
    protected boolean mNeedShowAd;
    protected int mAdLoadCount;
    /** The platform's ad logo picture. */
    protected Bitmap mAdLogo;
    /** Request timeout in ms. */
    protected long mRequestTimeout = 5000;

    public NativeAvd(AvdsFactory rootFactory) {
        setRootFactory(rootFactory);
    }

    public void setRootFactory(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        cloneBaseData(rootFactory);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(AvdCallBack callback) {
        this.callback = callback;
    }

    public Object getValueFromInfoMap(String key) {
        return infoMap.get(key);
    }

    public void putInfoMap(String key, Object value) {
        infoMap.put(key, value);
    }

    public String getAd_title() {
        return ad_title;
    }

    public String getAd_body() {
        return ad_body;
    }

    /**
     * Text of the ad source label; the platform name by default.
     */
    public String getAdLogo() {
        return null;
    }

    public void setAdLoadCount(int count) {
        mAdLoadCount = count;
    }

    public void setAwardType(boolean isAward) {
        this.isAward = isAward;
    }

    public void setPlaceId(int placeId) {
    }

    public void applyNativeAd(Context context, AvdCallBack callBack) {
        applyNativeAd(context, callBack, null);
    }

    public void applyNativeAd(Context context, AvdCallBack callBack, Map<String, Object> map) {
    }

    /**
     * Builds the ad from data an API bid returned.
     */
    public void onApiLoadSuccess(Context context, JSONObject data, AvdCallBack callBack, ViewGroup viewRoot, Map<String, Object> map) {
    }

    public void renderAd() {
    }

    /**
     * Remembers a show asked for before the render finished, so the render's end shows the ad.
     */
    public void showAd() {
        mNeedShowAd = !mRenderSuccess;
    }

    public boolean isValidOfNative() {
        return true;
    }

    public void whenShow() {
    }

    public void registerForViewInteraction(View view, List<View> clickViews) {
    }

    public void unRegisterForViewInteraction(View view, List<View> clickViews) {
    }

    public void destroy() {
        hasDestroyed = true;
    }
}
