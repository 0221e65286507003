package com.android.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * A/B test switches for ads and screens. Each switch is an A/B config key read through the
 * registered Callback ("1" or "true" means on); without a callback every switch is off.
 */
public class AdConfigChecker {

    public interface Callback {
        Map<String, String> getCommonParams();

        boolean checkFeature(int key);

        String getAbConfig(String key);
    }

    private static final String[] KEYS = {"ab_config", "main_reward", "brand_image", "ka", "ka_check",
            "ka_click_check", "ka_version", "low_value_check", "low_value_order", "free_time", "enabled",
            "ad", "banner", "banner_control", "full_ad", "native", "compact_layout", "alt_background",
            "blue_background", "reload_after_click", "kj1", "style"};

    private static volatile Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    private static String get(String key) {
        Callback cb = callback;
        String value = cb == null ? null : cb.getAbConfig(key);
        return value == null ? "" : value;
    }

    private static boolean on(String key) {
        String value = get(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static String getAbConfig() { return get("ab_config"); }

    public static String getStyleInfo() { return get("style"); }

    /** JSON array text of every key with its current value. */
    public static String getAllAbInfo() {
        JSONArray array = new JSONArray();
        for (String key : KEYS) {
            String value = get(key);
            if (!value.isEmpty()) {
                try {
                    array.put(new JSONObject().put(key, value));
                } catch (Exception ignored) {
                }
            }
        }
        return array.toString();
    }

    public static String getAbList() { return getAllAbInfo(); }

    public static boolean isMainRewardEnabled() { return on("main_reward"); }
    public static boolean isBrandImageEnabled() { return on("brand_image"); }
    public static boolean isKaEnabled() { return on("ka"); }
    public static boolean isKaCheckEnabled() { return on("ka_check"); }
    public static boolean isKAClickCheckEnabled() { return on("ka_click_check"); }
    public static boolean isKaVersion() { return on("ka_version"); }
    public static boolean isLowValueCheckEnabled() { return on("low_value_check"); }
    public static boolean isLowValueOrderEnabled() { return on("low_value_order"); }
    public static boolean isFreeTimeEnabled() { return on("free_time"); }
    public static boolean isEnabled() { return on("enabled"); }
    public static boolean isAdEnabled() { return on("ad"); }
    public static boolean isBannerEnabled() { return on("banner"); }
    public static boolean isBannerControlEnabled() { return on("banner_control"); }
    public static boolean isFullAdEnabled() { return on("full_ad"); }
    public static boolean isNativeEnabled() { return on("native"); }
    public static boolean isCompactLayout() { return on("compact_layout"); }
    public static boolean useAltBackground() { return on("alt_background"); }
    public static boolean useBlueBackground() { return on("blue_background"); }
    public static boolean isReloadAfterClick() { return on("reload_after_click"); }
    public static boolean isKj1Enabled() { return on("kj1"); }
    public static boolean isKgStyle1() { return "kg1".equals(getStyleInfo()); }
    public static boolean isKgStyle2() { return "kg2".equals(getStyleInfo()); }
    public static boolean isKgStyle2Variant() { return "kg2b".equals(getStyleInfo()); }
    public static boolean isJwStyle5() { return "jw5".equals(getStyleInfo()); }
    public static boolean isJwStyle6() { return "jw6".equals(getStyleInfo()); }
    public static boolean isJwStyle6Variant() { return "jw6b".equals(getStyleInfo()); }
}
