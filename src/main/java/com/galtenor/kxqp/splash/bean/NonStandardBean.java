package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One candidate of a non-standard slot: the ad platform (own platform entries are keyed in
 * NonStandardConfigBean.adPlat) and the page refresh time in ms.
 */
public class NonStandardBean {

    @SerializedName("ad_plat")
    public int adPlat;
    public String key;
    public long refresh;

    @Override
    public String toString() {
        return "NonStandardBean{adPlat=" + adPlat + ", key='" + key + "', refresh=" + refresh + "}";
    }
}
