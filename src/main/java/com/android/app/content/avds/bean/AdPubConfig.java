package com.android.app.content.avds.bean;

import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Public ad settings from the server (ad/adPubConfig.php): how a "remove ads" tap jumps, the
 * "remove ads" entries per position and the "ad to no ad" branch.
 */
public class AdPubConfig {

    @SerializedName("jump_type")
    private int jumpType;
    /** Style of the "remove ads" entry on interstitials: 1 button, 2 banner. */
    @SerializedName("insert_no_ad_style")
    private int insertNoAdStyle;
    @SerializedName("no_ad_btn")
    private List<ToNoAdBtnBean> noAdBtn;
    @SerializedName("to_no_ad")
    private AdToNoAdBean toNoAd;

    public int getJumpType() {
        return jumpType;
    }

    public int getInsertNoAdStyle() {
        return insertNoAdStyle;
    }

    public List<ToNoAdBtnBean> getNoAdBtn() {
        return noAdBtn;
    }

    public AdToNoAdBean getToNoAd() {
        return toNoAd;
    }
}
