package com.galtenor.kxqp.splash.bean;

import java.util.List;

/**
 * Body of the ad frequency request; built from JSON by Gson, so the names are the JSON keys.
 */
public class AdPubPostBean {

    private int apiVer;
    private long firstTime;
    private List<Object> multiPkgList;
    private String del_branch;
    private int first_vc;
    private String nuser_platform;
    private int activeDays;
    private String user_status;
    private int open_app_times;
    private int history_open_app_times;
    private int mm_open_app_times;
    private int other_open_app_times;

    @Override
    public String toString() {
        return "AdPubPostBean{apiVer=" + apiVer + ", firstTime=" + firstTime + ", del_branch=" + del_branch
                + ", first_vc=" + first_vc + ", activeDays=" + activeDays + ", user_status=" + user_status + "}";
    }
}
