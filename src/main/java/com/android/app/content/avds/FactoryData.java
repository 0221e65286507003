/*
 * Turns JSON kept in the "adSwitcher" shared preferences into factory descriptors and ad-type
 * order lists. getFactoryData parses the array under "ad" into maps of con, jn and a jf value
 * prefixed with KEY_FACTORYNAME_PREF, keeps them in one static list, and saves the parsed array
 * under "adold". getFactoryDataOld rebuilds a fresh list from that saved copy and falls back to
 * getFactoryData when none exists. getOrderAdsFactory reads comma-separated integer orders from
 * the JSON object under "order".
 */
package com.android.app.content.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 读取加载工厂数据，存放至adConfigs中
 */
public class FactoryData {
    private static final String TAG = "FactoryData";

    public static final String KEY_FACTORYNAME_PREF = "com.galtenor.kxqp.";
    public static final String KEY_FACTORY_ITEM = "ad";
    public static final String KEY_CON = "con";
    public static final String KEY_JARNAME = "jn";
    public static final String KEY_FACTORYNAME = "jf";
    private static final String KEY_OLD = "old";
    public static final String KEY_ORDER = "order";

    /**
     * getFactoryData returns this list itself, not a copy, so callers holding it see it emptied
     * and refilled by a later forced call.
     */
    private static final ArrayList<HashMap<String, String>> adConfigs = new ArrayList<HashMap<String, String>>();
    private static final boolean DEBUG = false;

    public static synchronized ArrayList<HashMap<String, String>> getFactoryData(
            boolean force,
            Context context) {
        // A null context returns the cache as it is, possibly empty, without reading preferences.
        if (context == null) {
            return adConfigs;
        }

        context = context.getApplicationContext();
        // A non-forced call reuses a non-empty cache. An empty cache always triggers a read, so a
        // missing or unparseable config is read again on every call.
        if (!force && !adConfigs.isEmpty()) {
            return adConfigs;
        }
        synchronized (adConfigs) {
            SharedPreferences sp = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
            String ads = sp.getString(KEY_FACTORY_ITEM, null);
            if (!TextUtils.isEmpty(ads)) {
                try {
                    JSONArray adsFactoryConfig = new JSONArray(ads);
                    Log.v(TAG, KEY_FACTORY_ITEM + ":" + ads + " adsFactoryConfig.length():" + adsFactoryConfig.length());
                    // Cleared only after the whole string has parsed as an array, so a
                    // JSONException from bad text leaves the previous entries in place.
                    adConfigs.clear();
                    for (int i = 0; i < adsFactoryConfig.length(); i++) {
                        JSONObject jsonObj = (JSONObject) adsFactoryConfig.opt(i);
                        String con = jsonObj.optString(KEY_CON);
                        String jarName = jsonObj.optString(KEY_JARNAME);
                        String jfName = jsonObj.optString(KEY_FACTORYNAME);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(KEY_CON, con);
                        map.put(KEY_JARNAME, jarName);
                        map.put(KEY_FACTORYNAME, KEY_FACTORYNAME_PREF + jfName);
                        adConfigs.add(map);
                    }
                    // Saves the re-serialised array under "adold" with a blocking commit;
                    // getFactoryDataOld reads that copy.
                    sp.edit().putString(KEY_FACTORY_ITEM + KEY_OLD, adsFactoryConfig.toString()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getFactoryData");
                }
            } else {
                Log.v(TAG, "ads:" + ads);
            }
            return adConfigs;
        }
    }

    /**
     * Needs a non-null context, because it is dereferenced at once. Each call builds a new list
     * and never touches the shared cache.
     */
    public static synchronized ArrayList<HashMap<String, String>> getFactoryDataOld(Context context) {
        SharedPreferences sp = context.getSharedPreferences("adSwitcher",
                context.MODE_PRIVATE);
        String ads = sp.getString(KEY_FACTORY_ITEM + KEY_OLD, null);
        ArrayList<HashMap<String, String>> adsConfig = new ArrayList<HashMap<String, String>>();
        if (!TextUtils.isEmpty(ads)) {
            try {
                JSONArray adsFactoryConfig = new JSONArray(ads);
                Log.v(TAG, KEY_FACTORY_ITEM + ":" + ads
                        + " adsFactoryConfig.length():"
                        + adsFactoryConfig.length());
                adsConfig.clear();
                for (int i = 0; i < adsFactoryConfig.length(); i++) {
                    JSONObject jsonObj = (JSONObject) adsFactoryConfig.opt(i);
                    String con = jsonObj.optString(KEY_CON);
                    String jarName = jsonObj.optString(KEY_JARNAME);
                    String jfName = jsonObj.optString(KEY_FACTORYNAME);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(KEY_CON, con);
                    map.put(KEY_JARNAME, jarName);
                    map.put(KEY_FACTORYNAME, KEY_FACTORYNAME_PREF + jfName);
                    adsConfig.add(map);
                }
                return adsConfig;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "getFactoryData");
            }
        } else {
            Log.v(TAG, "old factory is null");
            // With no saved copy, falls back to the current config and returns the shared cache
            // list.
            adsConfig = getFactoryData(false, context);
        }
        return adsConfig;
    }

    /**
     * @return 获取广告类型的顺序配置
     */
    public static ArrayList<Integer> getOrderAdsFactory(boolean force, Context context) {
        return getOrderAdsFactory(force, context, 0);
    }

    /**
     * adType 0 reads the key "blcon", 3 reads "icon" and 4 reads "slcon" from the "order" object.
     * Any other type logs an error and, with the empty prefix, reads "con". The list is new on
     * every call, so each call with a context reads preferences.
     */
    public static synchronized ArrayList<Integer> getOrderAdsFactory(boolean force, Context context, int adType) {
        String prefix = "";
        switch (adType) {
            case 0:
                prefix = "bl"; //bannerAdView
                break;
            case 3:
                prefix = "ic";
                break;
            case 4:
                prefix = "sl"; //开屏
                break;
            default:
                Log.e(TAG, "advtype is Error!");
                break;
        }

        ArrayList<Integer> integerList = new ArrayList<>();
        if (!force && integerList.size() > 0) {
            return integerList;
        }
        Context nssContext;
        // An empty list comes back for a null context, a missing "order" entry, a missing key or a
        // JSON parse error.
        if (context != null) {
            nssContext = context.getApplicationContext();
        } else {
            return integerList;
        }
        synchronized (integerList) {
            SharedPreferences sp = nssContext.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
            String adOrderConfig = sp.getString(KEY_ORDER, null);
            if (TextUtils.isEmpty(adOrderConfig)) {
                return integerList;
            }

            try {
                JSONObject jsonObject = new JSONObject(adOrderConfig);
                String ad_con_order = (String) jsonObject.opt(prefix + KEY_CON);
                Log.v(TAG, "con:" + ad_con_order);
                if (null == ad_con_order) {
                    return integerList;
                }

                initOder(integerList, prefix, ad_con_order);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "getOrderAdsFactory");
            }

        }
        return integerList;
    }

    /**
     * Clears the list first so old contents never mix in, then splits on commas and parses each
     * piece, logging and skipping any piece that is not a plain integer. Example: "17,31,x,48"
     * gives [17, 31, 48]; " 31" with a space also fails parseInt and is dropped.
     */
    private static void initOder(ArrayList<Integer> adConOrder, String prefix, String cons) {
        if (null == cons) {
            return;
        }

        String[] split = cons.split(",");
        if (null == split) {
            return;
        }

        adConOrder.clear();

        for (int i = 0; i < split.length; i++) {
            try {
                int i1 = Integer.parseInt(split[i]);
                adConOrder.add(i1);
            } catch (NumberFormatException e) {
                Log.e(TAG, prefix + "order:" + split[i]);
            }
        }
    }
}
