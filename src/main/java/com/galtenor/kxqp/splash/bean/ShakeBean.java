package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Shake-to-open setting of one ad platform: the positions and ad ids it covers, the shake type
 * and range, and the new-user days during which it stays off.
 */
public class ShakeBean {

    private List<Integer> pos;
    /** Ad ids covered; empty covers every id of the platform. */
    private List<String> ids;
    @SerializedName("shake_type")
    private int shakeType;
    @SerializedName("show_shake")
    private int showShake;
    private int[] sk_v2;
    @SerializedName("delay_time")
    private long delayTime;
    private long len;
    @SerializedName("new_user_day")
    private int newUserDay;

    public List<Integer> getPos() {
        return pos;
    }

    public boolean checkShakeId(String adId) {
        return ids == null || ids.isEmpty() || ids.contains(adId);
    }

    public int getShakeType() {
        return shakeType;
    }

    public int getShowShake() {
        return showShake;
    }

    public int[] getSk_v2() {
        return sk_v2;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public long getLen() {
        return len;
    }

    public int getNewUserDay() {
        return newUserDay;
    }
}
