package com.galtenor.kxqp.splash.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Ad frequency settings from the server: show intervals per interstitial and splash position,
 * the price limits, the user tag, the default platforms, the shake and close-area settings per
 * platform, and the package blacklist.
 */
public class AdPubBean {

    private TimeBean time;
    @SerializedName("price_list")
    private JsonObject priceList;
    @SerializedName("user_tag")
    private String userTag;
    @SerializedName("default_plats")
    private List<Integer> defaultPlats;
    private Map<Integer, List<ShakeBean>> shake;
    @SerializedName("btn_size")
    private Map<Integer, List<ShakeBean>> btnSize;
    private List<String> blacklist;

    public TimeBean getTime() {
        return time;
    }

    public JsonObject getPriceList() {
        return priceList;
    }

    public String getUserTag() {
        return userTag;
    }

    public List<Integer> getDefaultPlats() {
        return defaultPlats;
    }

    public Map<Integer, List<ShakeBean>> getShake() {
        return shake;
    }

    public Map<Integer, List<ShakeBean>> getBtnSize() {
        return btnSize;
    }

    public List<String> getBlacklist() {
        return blacklist;
    }

    /** Intervals per ad type; banner refresh pause. */
    public static class TimeBean {
        private InsertBean insert;
        private SplashBean splash;
        private ParallelAdTimeBean.BannerBean banner;

        public InsertBean getInsert() {
        return insert;
        }

        public SplashBean getSplash() {
        return splash;
        }

        public ParallelAdTimeBean.BannerBean getBanner() {
        return banner;
        }

    }

    /** Interstitial interval (time), minimum gap (min) and jump time per position. */
    public static class InsertBean {
        private int main_time;
        private int main_min;
        private int main_jump;
        private int app_time;
        private int app_min;
        private int app_jump;
        private int short_time;
        private int short_min;
        private int short_jump;
        private int home_time;
        private int home_min;
        private int home_jump;
        private int switch_time;
        private int switch_min;
        private int switch_jump;
        private int cache_time;
        private int cache_min;
        private int cache_jump;
        private int notify_time;
        private int notify_min;
        private int notify_jump;

        public int getMain_time() {
        return main_time;
        }

        public int getMain_min() {
        return main_min;
        }

        public int getMain_jump() {
        return main_jump;
        }

        public int getApp_time() {
        return app_time;
        }

        public int getApp_min() {
        return app_min;
        }

        public int getApp_jump() {
        return app_jump;
        }

        public int getShort_time() {
        return short_time;
        }

        public int getShort_min() {
        return short_min;
        }

        public int getShort_jump() {
        return short_jump;
        }

        public int getHome_time() {
        return home_time;
        }

        public int getHome_min() {
        return home_min;
        }

        public int getHome_jump() {
        return home_jump;
        }

        public int getSwitch_time() {
        return switch_time;
        }

        public int getSwitch_min() {
        return switch_min;
        }

        public int getSwitch_jump() {
        return switch_jump;
        }

        public int getCache_time() {
        return cache_time;
        }

        public int getCache_min() {
        return cache_min;
        }

        public int getCache_jump() {
        return cache_jump;
        }

        public int getNotify_time() {
        return notify_time;
        }

        public int getNotify_min() {
        return notify_min;
        }

        public int getNotify_jump() {
        return notify_jump;
        }

    }

    /** Splash interval (time) and minimum gap (min) per position. */
    public static class SplashBean {
        private int main_time;
        private int main_min;
        private int app_time;
        private int app_min;
        private int short_time;
        private int short_min;
        private int home_time;
        private int home_min;
        private int switch_time;
        private int switch_min;
        private int notify_time;
        private int notify_min;

        public int getMain_time() {
        return main_time;
        }

        public int getMain_min() {
        return main_min;
        }

        public int getApp_time() {
        return app_time;
        }

        public int getApp_min() {
        return app_min;
        }

        public int getShort_time() {
        return short_time;
        }

        public int getShort_min() {
        return short_min;
        }

        public int getHome_time() {
        return home_time;
        }

        public int getHome_min() {
        return home_min;
        }

        public int getSwitch_time() {
        return switch_time;
        }

        public int getSwitch_min() {
        return switch_min;
        }

        public int getNotify_time() {
        return notify_time;
        }

        public int getNotify_min() {
        return notify_min;
        }

    }
}
