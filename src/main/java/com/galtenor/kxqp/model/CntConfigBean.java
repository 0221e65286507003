package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

public class CntConfigBean {
    @SerializedName("switch")
    private int switchValue;
    private int showTime;

    public int getSwitch() { return switchValue; }
    public int getShowTime() { return showTime; }
}
