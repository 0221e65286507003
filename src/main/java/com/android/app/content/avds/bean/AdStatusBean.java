/*
 * Counts ad requests and timeouts and records the ad ids for each. The mutators are synchronized
 * so several threads can record into one instance.
 */
package com.android.app.content.avds.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求广告数、超时数
 */
public class AdStatusBean {

    /**
     * 请求次数
     */
    private int pullAdCount;

    public int getPullAdCount() {
        return pullAdCount;
    }

    /**
     * 超时数
     */
    private int outTimeCount;

    public int getOutTimeCount() {
        return outTimeCount;
    }
    /**
     * 请求的广告平台
     */
    private List<String> mAdIdList = new ArrayList<>();

    /**
     * 超时的广告平台
     */
    private List<String> mOutTimeAdIdList = new ArrayList<>();

    /**
     * ++ is a read-modify-write, so the lock keeps concurrent increments from being lost.
     */
    public synchronized void incrementPullAdCount() {
        this.pullAdCount ++;
    }

    public synchronized void incrementOutTimeCount() {
        this.outTimeCount ++;
    }

    /**
     * Appends one entry per call, in call order and with duplicates kept.
     */
    public synchronized void addAdId(String adId) {
        mAdIdList .add(adId);
    }

    public synchronized void addOutTimeAdId(String adId) {
        mOutTimeAdIdList.add(adId);
    }

    @Override
    public String toString() {
        return "AdStatusBean{" +
                "pullAdCount=" + pullAdCount +
                ", outTimeCount=" + outTimeCount +
                ", adIdList=" + new ArrayList<>(mAdIdList) +
                ", outTimeAdIdList=" + new ArrayList<>(mOutTimeAdIdList) +
                '}';
    }
}
