package com.android.app.content.avds.config;

/**
 * The user tag and strategy type the ad server gave one ad type.
 */
public class AdTagBean {

    private String adTag;
    private String strategyType;

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(String strategyType) {
        this.strategyType = strategyType;
    }
}
