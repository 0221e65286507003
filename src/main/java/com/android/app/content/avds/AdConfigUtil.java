package com.android.app.content.avds;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.bean.AdPubConfig;
import com.android.app.content.avds.bean.AdToNoAdBean;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.splash.bean.NewUserConfig;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The ad settings the server pushes (stored in SpM "adConfig"): shake and close-area settings,
 * the public ad config, ad ids, new-user rules, the package blacklist, and the supported ad
 * platforms sent with each ad request.
 */
public class AdConfigUtil {

    private static final String TAG = "AdConfigUtil";
    private static final String SP = "adConfig";
    private static final AdConfigUtil INSTANCE = new AdConfigUtil();

    /** Platforms whose factory ships in the app, and whether they answer bidding results. */
    private static final int[] SUPPORT_PLATS = {17, 33, 36, 80, 86, 91, 123, 31, 37, 38, 39, 40, 41, 42, 43, 44,
            45, 46, 47, 49, 71, 85, 124, 112, 113, 125};
    private static final int[] BIDDING_PLATS = {36, 80, 86, 91, 123, 31, 112};
    private static final String[] AD_TYPES = {"banner", "insert", "splash", "video"};

    public static AdConfigUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the ad id setting the server sent (read by AvdIdManager).
     */
    public void handleAdIdSetting(Context context, String data) {
        try {
            new JSONObject(data);
            SpM.put(context, AvdIdManager.SP_FILE, AvdIdManager.KEY_AD_ID_SETTING, data);
        } catch (Exception e) {
            Log.e(TAG, "handleAdIdSetting: not a json object, " + data);
        }
    }

    /**
     * Fetches the public ad config on a worker thread and stores its data.
     */
    public static void pullAdPubConfig(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            Request request = new Request.Builder().url(CommonData.AD_PUB_CONFIG_URL).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
                    if (data != null) {
                        SpM.put(app, SP, "ad_pub_config", data.toString());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "pullAdPubConfig: " + e.getMessage());
            }
        }, "adPubConfig").start();
    }

    public static AdPubConfig getAdPubConfig(Context context) {
        String json = SpM.get(context, SP, "ad_pub_config", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, AdPubConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static ToNoAdBtnBean getNoAdBtnBean(int position) {
        AdPubConfig config = getAdPubConfig(AppContextHolder.getContext());
        if (config != null && config.getNoAdBtn() != null) {
            for (ToNoAdBtnBean bean : config.getNoAdBtn()) {
                if (bean != null && bean.getSplashPos() == position) {
                    return bean;
                }
            }
        }
        return null;
    }

    public static AdToNoAdBean getAdToNoAdBean(Context context) {
        AdPubConfig config = getAdPubConfig(context);
        return config == null ? null : config.getToNoAd();
    }

    /**
     * The new-user rule of the position from the "show" config (keyed by position).
     */
    public static NewUserConfig getAdNewUserConfig(Context context, int position) {
        String json = SpM.get(context, "app_info", "check_new_user_for_ad_path", "");
        try {
            JSONObject show = new JSONObject(json).optJSONObject(String.valueOf(position));
            return show == null ? null : new Gson().fromJson(show.toString(), NewUserConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The shake settings per ad platform (SpM "adConfig/ad_shake").
     */
    public static Map<Integer, List<ShakeBean>> getShakeBeanMap(Context context) {
        return getShakeBeanMap(context, "ad_shake");
    }

    /**
     * A settings map per ad platform stored under the key ("ad_shake", "insert_close_click_area").
     */
    public static Map<Integer, List<ShakeBean>> getShakeBeanMap(Context context, String key) {
        String json = SpM.get(context, SP, key, "");
        Map<Integer, List<ShakeBean>> map = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                map = new Gson().fromJson(json, new TypeToken<Map<Integer, List<ShakeBean>>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "getShakeBeanMap: " + key + ", " + e.getMessage());
            }
        }
        return map == null ? new HashMap<>() : map;
    }

    /**
     * Shake stays off for the first newUserDay days after install.
     */
    public static boolean checkShakeForNewUser(ShakeBean shakeBean) {
        if (shakeBean == null || shakeBean.getNewUserDay() <= 0) {
            return true;
        }
        long firstTime = AppContextHolder.getFirstAppTime(AppContextHolder.getContext());
        long days = (System.currentTimeMillis() - firstTime) / (24 * 60 * 60 * 1000L);
        return days >= shakeBean.getNewUserDay();
    }

    private static ShakeBean findShakeBean(ParallelAdBean bean, int position, Map<Integer, List<ShakeBean>> shakeMap) {
        if (bean == null || shakeMap == null) {
            return null;
        }
        List<ShakeBean> list = shakeMap.get(bean.getAdPlat());
        if (list == null) {
            return null;
        }
        for (ShakeBean shakeBean : list) {
            if (shakeBean.getPos() != null && shakeBean.getPos().contains(position)
                    && shakeBean.checkShakeId(bean.getAdId())) {
                return checkShakeForNewUser(shakeBean) ? shakeBean : null;
            }
        }
        return null;
    }

    private static void putShake(ShakeBean shakeBean, Map<String, Object> extras) {
        if (shakeBean == null || extras == null) {
            return;
        }
        if (shakeBean.getShakeType() == 1) {
            extras.put("show_shake", shakeBean.getShowShake());
        } else if (shakeBean.getSk_v2() != null && shakeBean.getSk_v2().length >= 3) {
            extras.put("shake_range", shakeBean.getSk_v2());
        }
    }

    public static void scheduleSplashAdMapWithShakeBean(ParallelAdBean bean, int position,
                                                        Map<Integer, List<ShakeBean>> shakeMap, Map<String, Object> extras) {
        putShake(findShakeBean(bean, position, shakeMap), extras);
    }

    public static void scheduleInsertAdMapWithShakeBean(ParallelAdBean bean, int position,
                                                        Map<Integer, List<ShakeBean>> shakeMap, Map<String, Object> extras) {
        putShake(findShakeBean(bean, position, shakeMap), extras);
    }

    /**
     * Puts the close button's click area (dp, the entry's len) for ObtainData.dealCloseClickArea.
     */
    public static void scheduleInsertAdMapWithBtnSize(ParallelAdBean bean, int position,
                                                      Map<Integer, List<ShakeBean>> sizeMap, Map<String, Object> extras) {
        ShakeBean sizeBean = findShakeBean(bean, position, sizeMap);
        if (sizeBean != null && extras != null && sizeBean.getLen() > 0) {
            extras.put("close_click_area", (int) sizeBean.getLen());
        }
    }

    /** The server numbers positions as the app does. */
    public static int getServerInsertPosition(int position) {
        return position;
    }

    public static int getServerSplashPosition(int position) {
        return position;
    }

    /**
     * Whether any of the comma separated packages is in the server's ad blacklist.
     */
    public static boolean inBlackList(Context context, String pkgs, int position, int type) {
        String json = SpM.get(context, SP, "ad_black_pkg_list", "");
        if (TextUtils.isEmpty(pkgs) || TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            List<String> blackList = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (blackList != null) {
                for (String pkg : pkgs.split(",")) {
                    if (blackList.contains(pkg.trim())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "inBlackList: " + e.getMessage());
        }
        return false;
    }

    public static boolean checkWxHasLoginSuccess(Context context) {
        return SpM.get(context, SP, "wx_login_success", false);
    }

    public static int getMMAppLaunchCount(Context context) {
        return SpM.get(context, SP, "mm_app_launch_count", 0);
    }

    public static int getLast3DaysAppLaunchCount(Context context) {
        return SpM.get(context, SP, "last3days_app_launch_count", 0);
    }

    public static int getHistoryAppLaunchCount(Context context) {
        return SpM.get(context, SP, "history_app_launch_count", 0);
    }

    public static int getOtherAppLaunchCount(Context context) {
        return SpM.get(context, SP, "other_app_launch_count", 0);
    }

    /**
     * Writes the supported platforms: [{"AdPlat": plat, "banner": 1, "insert": 1, ...}] for
     * each platform whose factory class is in the app.
     */
    public static void initSupportAdPlat(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (int plat : SUPPORT_PLATS) {
                JSONObject item = new JSONObject();
                item.put("AdPlat", plat);
                for (String type : AD_TYPES) {
                    item.put(type, 1);
                }
                array.put(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "initSupportAdPlat: " + e.getMessage());
        }
        SpM.put(context, SP, "support_ad_plat", array.toString());
    }

    public static String getSupportPlat(Context context) {
        String json = SpM.get(context, SP, "support_ad_plat", "");
        if (TextUtils.isEmpty(json)) {
            initSupportAdPlat(context);
            json = SpM.get(context, SP, "support_ad_plat", "");
        }
        return json;
    }

    public static JSONArray getSupportBiddingPlat() {
        JSONArray array = new JSONArray();
        for (int plat : BIDDING_PLATS) {
            array.put(plat);
        }
        return array;
    }

    /**
     * The loss urls an API ad carries in its data ("lurl").
     */
    public static List<String> getBiddingLossUrl(ParallelAdBean bean) {
        List<String> urls = new ArrayList<>();
        JSONObject data = bean == null ? null : bean.getAdData();
        JSONArray array = data == null ? null : data.optJSONArray("lurl");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }
}
