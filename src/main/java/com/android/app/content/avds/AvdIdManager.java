package com.android.app.content.avds;

import android.content.Context;
import android.text.TextUtils;

import com.elnovan.wxdk.common.SpM;

import org.json.JSONObject;

/**
 * Ad ids per platform from the server id setting that AdConfigUtil.handleAdIdSetting stores:
 * {"<plat>": {"app": id, "banner": id, "splash": {"<slot>": id}, "reward": {"<position>": id}}}.
 * A missing id gives the caller's fallback.
 */
public class AvdIdManager {

    static final String SP_FILE = "adConfig";
    static final String KEY_AD_ID_SETTING = "ad_id_setting";

    private static JSONObject platConfig(Context context, int platId) {
        if (context == null) {
            return null;
        }
        String setting = SpM.get(context, SP_FILE, KEY_AD_ID_SETTING, "");
        if (TextUtils.isEmpty(setting)) {
            return null;
        }
        try {
            return new JSONObject(setting).optJSONObject(String.valueOf(platId));
        } catch (Exception e) {
            return null;
        }
    }

    private static String getId(Context context, int platId, String key, String slot, String fallback) {
        JSONObject plat = platConfig(context, platId);
        String id = null;
        if (plat != null) {
            if (slot == null) {
                id = plat.optString(key, null);
            } else {
                JSONObject slots = plat.optJSONObject(key);
                id = slots == null ? null : slots.optString(slot, null);
            }
        }
        return TextUtils.isEmpty(id) ? fallback : id;
    }

    public static String getAppId(Context context, int platId, String fallback) {
        return getId(context, platId, "app", null, fallback);
    }

    public static String getBannerId(Context context, int platId, String fallback) {
        return getId(context, platId, "banner", null, fallback);
    }

    /**
     * @param slot "app", "shortcut" or "main"
     */
    public static String getSplashId(Context context, int platId, String slot, String fallback) {
        return getId(context, platId, "splash", slot, fallback);
    }

    /**
     * The reward id configured for the position, else the position id itself.
     */
    public static String getRewardId(Context context, int platId, String positionId) {
        return getId(context, platId, "reward", String.valueOf(positionId), positionId);
    }
}
