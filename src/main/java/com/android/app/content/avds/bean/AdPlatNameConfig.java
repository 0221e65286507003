/*
 * Gson model of a platform-name list, in which each entry pairs a numeric platform id read from
 * the JSON key "p" with a name read from the key "n".
 */
package com.android.app.content.avds.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdPlatNameConfig {

    @SerializedName("plat_name")
    private List<AdPlatNameBean> plat_name;

    public List<AdPlatNameBean> getPlatName() {
        return plat_name;
    }

    @Override
    public String toString() {
        return "AdPlatNameConfig{" +
                "plat_name=" + plat_name +
                '}';
    }

    /**
     * Exposes its fields only through toString.
     */
    public static class AdPlatNameBean {

        @SerializedName("p")
        private int platId;
        @SerializedName("n")
        private String platName;

        @Override
        public String toString() {
            return "AdPlatNameBean{" +
                    "p=" + platId +
                    ", n='" + platName + '\'' +
                    '}';
        }
    }
}
