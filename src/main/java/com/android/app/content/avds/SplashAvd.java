/*
 * Base class for splash ads. It keeps the context, factory, callback and a string-keyed map for
 * extra values, and tracks a running request by its start time against a timeout. Most request,
 * show and lifecycle methods are empty defaults, while setPlaceId and the three-argument
 * applySplashAd are abstract. mNeedShowAd and mRenderSuccess are shared with subclasses that delay
 * showing until their content has rendered.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SplashAvd extends BaseAvd {

    public final String TAG = "SplashAd";

    public Context context;
    public AvdsFactory rootFactory;
    public boolean isSupportNewCallBack = false;
    private Map<String, Object> infoMap = new HashMap<>();
    /**
     * Set when showAd runs before rendering has finished, so the render callback knows to call
     * showAd again.
     */
    protected boolean mNeedShowAd;
    protected boolean mRenderSuccess;

    /**
     * -1 means no request is running. A System.currentTimeMillis value here marks when a request
     * started.
     */
    public long requestStartTime = -1;
    public AvdSplashCallBack callBack;
    /**
     * In milliseconds; isRequestTimeOut compares elapsed time against it.
     */
    public long timeout = 5 * 1000;
    /**
     * 请求的顺序
     */
    public int requestOrder = 1;

    /**
     * Error type codes. TYPE_AD_ERROR is what OwnRenderSplash passes when its image fails to load.
     */
    public static final int TYPE_REQUESTTIME = 1000;
    public static final int TYPE_AD_ERROR = 1001;

    public SplashAvd(AvdsFactory rootAT) {
        setRootFactory(rootAT);
    }

    public Object getValueFromInfoMap(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return infoMap.containsKey(key) ? infoMap.get(key) : null;
    }

    public void putInfoMap(String key, Object value) {
        infoMap.put(key, value);
    }


    public void setCallBack(AvdSplashCallBack callBack) {
        Log.d(TAG, "setCallBack: " + callBack);
        this.callBack = callBack;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRootFactory(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        cloneBaseData(rootFactory);
    }


    public void resetRequestStartTime() {
        requestStartTime = -1;
    }

    public boolean isRequesting() {
        return requestStartTime != -1;
    }

    public boolean isRequestTimeOut() {
        if (isRequesting()) {
            // The comparison is strictly greater. With the 5000 ms default, a request started at t
            // counts as timed out at t+5001 but not at t+5000. The check is never true while
            // requestStartTime is -1.
            if (System.currentTimeMillis() - requestStartTime > timeout) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置第三方开屏广告的位置
     *
     * @param id
     */
    public abstract void setPlaceId(int id);

    /**
     * 获取子序号
     *
     * @return 子序号
     */
    public int getSubCon() {
        return 0;
    }

    /**
     * 根据类型设置子序号
     *
     * @param context 上下文对象
     */
    public void setSubCon(Context context, int type) {

    }

    /**
     * 设置广告位使用的类型
     *
     * @param type 用来区分广告位使用的类型
     */
    public void setUseType(int type) {

    }

    /**
     * 当广告API加载后请求闪屏数据
     *
     * @param context  上下文
     * @param array    返回的广告数据
     * @param adCb     广告回调
     * @param viewRoot 展示广告的根布局
     */
    public void onApiLoadSuccess(Context context, JSONObject array, AvdSplashCallBack adCb, ViewGroup viewRoot, Map<String, Object> map) {

    }

    /**
     * 展示广告
     *
     * @param viewGroup
     */
    public void showAd(ViewGroup viewGroup) {

    }


    /**
     * 申请闪屏广告
     *
     * @param splashAdCallBack 回调
     * @param viewGroup        展示广告的布局
     */
    public abstract void applySplashAd(Context context, AvdSplashCallBack splashAdCallBack, ViewGroup viewGroup);

    /**
     * 申请闪屏广告
     *
     * @param context
     * @param splashAdCallBack
     * @param viewGroup
     * @param map              额外参数
     */
    public void applySplashAd(Context context, AvdSplashCallBack splashAdCallBack, ViewGroup viewGroup, Map<String, Object> map) {

    }

    public void setSplashViewGone() {

    }

    /**
     * 销毁广告
     */
    public void destory() {
        // Only marks the ad destroyed through the inherited hasDestroyed flag, which toString also
        // prints.
        hasDestroyed = true;
    }


    public void onPause() {

    }

    public void onResume() {

    }

    @Override
    public String toString() {
        // Prints the context and inherited BaseAvd fields, but not the callback or the request
        // timing.
        return "SplashAvd{" +
                "context=" + context +
                ", ad_flag_upload=" + ad_flag_upload +
                ", ad_bid='" + ad_bid + '\'' +
                ", ad_source=" + ad_source +
                ", supportPreRender=" + supportPreRender +
                ", hasDestroyed=" + hasDestroyed +
                '}';
    }
}
