package com.galtenor.kxqp.splash.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One ad slot the ad server hands out for a request: the platform and its ad id, price and load
 * settings. Beans sort by price, highest first.
 */
public class ParallelAdBean implements Comparable<ParallelAdBean> {

    /** "sdk" or "api". */
    private String ty;
    private String id;
    private String tag;
    private String beanPosition;
    private String logicPlat;
    private int adPlat;
    private String adId;
    private int price;
    private int codeId;
    /** Parallel group index ("sid"). */
    private int arrayIndex;
    private int installDay;
    /** 1 high-price cache, 2 middle-price cache. */
    private int cacheType;
    private boolean fromCache;
    private int showPosition;
    private boolean lowPriceAd;
    private int threadLoadIndex;
    private String v4_x_val;
    private int v4_x_diff;
    private int is_now;
    private boolean competeAd;
    private JSONObject adData;
    private long apiLoadSuccessTime;
    private int ok_per;
    private int out_time;
    private AdStatus status;

    /** How long a loaded API ad may be kept in a cache. */
    public static final long API_AD_CACHE_TIME = 30 * 60 * 1000L;

    public String getTy() {
        return ty;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBeanPosition() {
        return beanPosition;
    }

    public void setBeanPosition(String beanPosition) {
        this.beanPosition = beanPosition;
    }

    public String getLogicPlat() {
        return logicPlat;
    }

    public void setLogicPlat(String logicPlat) {
        this.logicPlat = logicPlat;
    }

    public int getAdPlat() {
        return adPlat;
    }

    public void setAdPlat(int adPlat) {
        this.adPlat = adPlat;
    }

    /**
     * The platform that really loads the ad: the logic plat when it is a platform number, else
     * the ad plat.
     */
    public int getAdPlatSub() {
        if (logicPlat != null && TextUtils.isDigitsOnly(logicPlat) && !logicPlat.isEmpty() && logicPlat.length() < 10) {
            return Integer.parseInt(logicPlat);
        }
        return adPlat;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCodeId() {
        return codeId;
    }

    public void setCodeId(int codeId) {
        this.codeId = codeId;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    public int getLoopIndex() {
        return arrayIndex;
    }

    public int getRequestOrder() {
        return threadLoadIndex;
    }

    public int getInstallDay() {
        return installDay;
    }

    public void setInstallDay(int installDay) {
        this.installDay = installDay;
    }

    public int getCacheType() {
        return cacheType;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public boolean getFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public int getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    public boolean getLowPriceAd() {
        return lowPriceAd;
    }

    public void setLowPriceAd(boolean lowPriceAd) {
        this.lowPriceAd = lowPriceAd;
    }

    public int getThreadLoadIndex() {
        return threadLoadIndex;
    }

    public void setThreadLoadIndex(int threadLoadIndex) {
        this.threadLoadIndex = threadLoadIndex;
    }

    public String getV4_x_val() {
        return v4_x_val;
    }

    public void setV4_x_val(String v4_x_val) {
        this.v4_x_val = v4_x_val;
    }

    public int getV4_x_diff() {
        return v4_x_diff;
    }

    public void setV4_x_diff(int v4_x_diff) {
        this.v4_x_diff = v4_x_diff;
    }

    /**
     * Whether the server asked to show the ad at once (is_now == 1).
     */
    public boolean getIs_now() {
        return is_now == 1;
    }

    public void setIs_now(int is_now) {
        this.is_now = is_now;
    }

    public boolean isCompeteAd() {
        return competeAd;
    }

    public void setCompeteAd(boolean competeAd) {
        this.competeAd = competeAd;
    }

    public JSONObject getAdData() {
        return adData;
    }

    public void setAdData(JSONObject adData) {
        this.adData = adData;
    }

    public void setApiLoadSuccessTime(long apiLoadSuccessTime) {
        this.apiLoadSuccessTime = apiLoadSuccessTime;
    }

    /**
     * A filled API ad stays usable for API_AD_CACHE_TIME after it loaded.
     */
    public boolean isApiAdCacheCanUse() {
        return codeId == 1 && apiLoadSuccessTime > 0
                && System.currentTimeMillis() - apiLoadSuccessTime < API_AD_CACHE_TIME;
    }

    public void setOk_per(int ok_per) {
        this.ok_per = ok_per;
    }

    /** Load timeout of the ad in ms. */
    public int getOut_time() {
        return out_time;
    }

    public void setOut_time(int out_time) {
        this.out_time = out_time;
    }

    public void setStatus(AdStatus status) {
        this.status = status;
    }

    /**
     * Identifies this ad in reports: tag, id, platform and ad id.
     */
    public String getOnlyId() {
        return tag + "_" + id + "_" + adPlat + "_" + adId;
    }

    @Override
    public int compareTo(ParallelAdBean other) {
        return Integer.compare(other.price, price);
    }

    @Override
    public String toString() {
        return "ParallelAdBean{ty='" + ty + "', id='" + id + "', tag='" + tag + "', pos='" + beanPosition
                + "', logicPlat='" + logicPlat + "', adPlat=" + adPlat + ", adId='" + adId + "', price=" + price
                + ", codeId=" + codeId + ", arrayIndex=" + arrayIndex + ", cacheType=" + cacheType
                + ", fromCache=" + fromCache + ", is_now=" + is_now + ", status=" + status + "}";
    }
}
