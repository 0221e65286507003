package com.galtenor.kxqp.splash.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Config of the non-standard ad slots: per slot type the pages, each a list of candidates; the
 * ad ids per type; and the own-platform entries by key.
 */
public class NonStandardConfigBean {

    private List<List<NonStandardBean>> through;
    private List<List<NonStandardBean>> gourd;
    @SerializedName("ad_id")
    private AdIdBean adId;
    @SerializedName("ad_plat")
    private Map<String, AdPlatBean> adPlat;

    public List<List<NonStandardBean>> getThrough() {
        return through;
    }

    public List<List<NonStandardBean>> getGourd() {
        return gourd;
    }

    public AdIdBean getAdId() {
        return adId;
    }

    public Map<String, AdPlatBean> getAdPlat() {
        return adPlat;
    }

    /** Ad ids per slot type, keyed by platform. */
    public static class AdIdBean {
        private JsonObject through;
        private JsonObject gourd;

        public JsonObject getThrough() {
            return through;
        }

        public JsonObject getGourd() {
            return gourd;
        }
    }

    /** An own-platform entry: picture, exposure url, title, level and the url a click opens. */
    public static class AdPlatBean {
        @SerializedName("img_url")
        private String imgUrl;
        @SerializedName("img_exposure_url")
        private String imgExposureUrl;
        private String title;
        private int level;
        @SerializedName("jump_url")
        private String jumpUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getImgExposureUrl() {
            return imgExposureUrl;
        }

        public String getTitle() {
            return title;
        }

        public int getLevel() {
            return level;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        @Override
        public String toString() {
            return "AdPlatBean{title='" + title + "', level=" + level + ", imgUrl='" + imgUrl + "'}";
        }
    }
}
