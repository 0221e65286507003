package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

/**
 * New-user rule of an ad position: the install day from which ads show, and whether the user
 * must have acted first, for organic and for paid-channel users.
 */
public class NewUserConfig {

    @SerializedName("show_day")
    public int showDay;
    @SerializedName("user_act")
    public int userAct;
    @SerializedName("tou_show_day")
    public int touShowDay;
    @SerializedName("tou_user_act")
    public int touUserAct;

    @Override
    public String toString() {
        return "NewUserConfig{showDay=" + showDay + ", userAct=" + userAct + ", touShowDay=" + touShowDay
                + ", touUserAct=" + touUserAct + "}";
    }
}
