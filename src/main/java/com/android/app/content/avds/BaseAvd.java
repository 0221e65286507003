/*
 * Carries the per-ad bidding, timing and cache state shared by ad objects, with accessors for
 * source, upload flag and bid, and default hooks that subclasses override.
 */
package com.android.app.content.avds;

import android.app.Activity;

public class BaseAvd {

    int ad_flag_upload = 0; //是否是广告上报平台 默认不是 0
    String ad_bid; // 广告价格
    int ad_source = -1;// 广告来源的平台sdk 默认没有 -1
    public int winRatio;
    //华为报名容错率:华为报名时基础价格的折扣（0-100）。
    //例如，若为60代表本次对外报价需乘0.60。

    public boolean hasSendBiddingNotification = false;

    public long loadSuccessTime = 0;

    //广告渲染需要的摇一摇的配置阀值
    protected int[] mShakeRange;

    //单个广告位的广告报价
    public int bidFloor = -1;

    //广告是否支持预渲染
    public boolean supportPreRender = false;

    //广告是否已经调用destroy
    public boolean hasDestroyed = false;

    /**
     * 广告展现时，是否需要提前上报广告的价格
     */
    public boolean sendBiddingNotification = false;

    //热启动广告标准
    protected boolean mShowHot;

    public static final String AD_INFO_KEY = "ad_info_key";

    public BaseAvd() {
    }


    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    public void setAd_flag_upload(int ad_flag_upload) {
        this.ad_flag_upload = ad_flag_upload;
    }

    public String getAd_bid() {
        return ad_bid;
    }

    public void setAd_bid(String ad_bid) {
        this.ad_bid = ad_bid;
    }

    public void setLoadSuccessTime(){
        loadSuccessTime = System.currentTimeMillis();
    }

    /**
     * Copies only ad_bid, ad_flag_upload and ad_source, through the setters; bidFloor, winRatio
     * and the timing fields are left alone. Returns false and changes nothing when data is null.
     */
    public boolean cloneBaseData(BaseAvd data){
        boolean bl = false;
        if (data != null) {
            setAd_bid(data.ad_bid);
            setAd_flag_upload(data.ad_flag_upload);
            setAd_source(data.ad_source);
            bl = true;
        }
        return  bl;
    }

    public int getAdPrice() {
        return -1;
    }

    public void renderAd(Activity mContext) {

    }

    @Override
    public String toString() {
        return "BaseAvd{" +
                "ad_flag_upload=" + ad_flag_upload +
                ", ad_bid='" + ad_bid + '\'' +
                ", ad_source=" + ad_source +
                ", loadSuccessTime=" + loadSuccessTime +
                ", supportPreRender=" + supportPreRender +
                ", hasDestroyed=" + hasDestroyed +
                '}';
    }

    public void setBidFloor(int fbidFloor) {
        bidFloor = fbidFloor;
    }

    public void sendLossNotification(int winPrice, int lossReason, String secondAdnId) {
    }

    /**
     * Age in milliseconds since setLoadSuccessTime. For example, loading at 1,000 and checking at
     * 61,000 gives 60,000. If the time was never set, loadSuccessTime is 0 and the result is the
     * whole current epoch time.
     */
    public long cacheDiffTime(){
        return Math.abs(System.currentTimeMillis() - loadSuccessTime);
    }

    /**
     * The default accepts every cached ad, whatever cacheDiffTime reports.
     */
    public boolean cacheCanUse(){
        return true;
    }
}
