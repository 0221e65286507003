/*
 * Base class for rewarded-video ads. It holds the factory, context and callback a subclass works
 * with, plus a string-keyed map for extra values. Its request, show and validity methods are
 * defaults that return false or do nothing. The constructor binds the factory through
 * setRootFactory, which also runs cloneBaseData on it.
 */
package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class RewardAvd extends BaseAvd {

    private final Map<String, Object> infoMap = new HashMap<>();
    /**
     * Simple name of the runtime subclass, so each subclass logs under its own tag.
     */
    public final String TAG = getClass().getSimpleName();

    public AvdsFactory rootFactory;
    protected Context context;
    protected AvdCallBack callback;
    public boolean isAdRewardValid;
    public AvdParallelCallBack parallelCallBack;

    public RewardAvd(AvdsFactory rootAT) {
        setRootFactory(rootAT);
    }

    public Object getValueFromInfoMap(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return infoMap.containsKey(key) ? infoMap.get(key) : null;
    }

    public void putInfoMap(String key, Object value) {
        infoMap.put(key, value);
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
        // A parallel callback is also kept in parallelCallBack. Any other callback leaves that
        // field as it was.
        if (callback instanceof AvdParallelCallBack) {
            parallelCallBack = (AvdParallelCallBack) callback;
        }
    }

    public void applyReward(Context context, AvdParallelCallBack parallelCallBack, Map<String, Object> map) {

    }


    /**
     * 激励视频是否有效
     * @return true 有效
     */
    public boolean isValid() {
        return false;
    }

    /**
     * 展示激励视频广告
     * @param activity 展示广告的Activity
     */
    public boolean showAd(Activity activity) {
        return false;
    }

    /**
     * 展示激励视频
     */
    public void showReward(){

    }

    /**
     * 请求激励视频广告
     * @param activity
     * @param rewardCallBack 激励视频回调
     */
    public void applyReward(Activity activity, AvdRewardCallBack rewardCallBack){

    }

    /**
     * 按参数请求激励视频广告
     * @param activity
     * @param prams
     * @param rewardCallBack
     */
    public void applyReward(Activity activity,Prams prams,AvdRewardCallBack rewardCallBack){

    }

    /**
     * 带额外参数请求激励视频广告
     * @param activity
     * @param rewardCallBack
     */
    public void applyReward(Activity activity, AvdRewardCallBack rewardCallBack, Map<String, Object> objectMap){

    }


    /**
     * Request parameters that hold one position id. The setters return this so calls can be
     * chained.
     */
    public static class Prams{
        private String positionId;

        public Prams() {
        }

        public Prams(String positionId) {
            this.positionId = positionId;
        }

        public String getPositionId() {
            return positionId;
        }

        public Prams setPositionId(String positionId) {
            this.positionId = positionId;
            return this;
        }

        /**
         * Stores the number as decimal text, so 12 becomes "12".
         */
        public Prams setPositionId(int i) {
            this.positionId = i+"";
            return this;
        }
    }
}
