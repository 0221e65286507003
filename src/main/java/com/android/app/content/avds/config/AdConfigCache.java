/*
 * Persists ad SDK session data, ad result lists and daily show counts in one MMKV store with the
 * ID "ad_sdk_config_cache". setNewSession builds a session in memory, addAdRecord fills it, and
 * saveSdkCache writes it under the key adType_adPosition as a JSON object holding "new_session"
 * and "ad". hasSdkCacheConfig, getNewSession and getAdArray read it back into the same sessionJson
 * field. Ad results live under "ad_result_new_" keys and are merged one record at a time by
 * restoreAdResult. The static methods keep a per-type, per-position show counter that resets after
 * local midnight, and syncSpToMmkv moves old SharedPreferences data into the store once.
 */
package com.android.app.content.avds.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.storage.CacheFlagStore;
import com.elnovan.wxdk.util.LogUtil;
import com.tencent.mmkv.MMKV;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigCache {

  /**
   * Static, so every instance reads and writes the same store; only sessionJson and adArray belong
   * to one instance.
   */
  private static MMKV mmkvStore = MMKV.mmkvWithID("ad_sdk_config_cache");

  /**
   * Null until setNewSession, hasSdkCacheConfig or a successful load sets it; once set,
   * getNewSession and getAdArray return it without reading the store, whatever key they are given.
   */
  private JSONObject sessionJson;
  /**
   * Records collected since the last setNewSession; saveSdkCache puts this same array object into
   * sessionJson as "ad".
   */
  private JSONArray adArray;
  /**
   * Only ad types in this list are counted by increaseShowTimes.
   */
  private static List<String> allowedShowTimeIds = Arrays.asList(new String[]{"1021"});

  /**
   * The context is not used; a new instance starts with no session, so addAdRecord and
   * saveSdkCache do nothing until setNewSession runs.
   */
  public AdConfigCache(Context context) {

  }

  /**
   * Discards any previous session and records, then stores the given object under "new_session";
   * call this before addAdRecord and saveSdkCache.
   */
  public void setNewSession(JSONObject session) {
    LogUtil.log("AdConfigCache", "setNewSession: session = " + session);
    this.sessionJson = new JSONObject();
    this.adArray = new JSONArray();
    putSessionValue("new_session", session);
  }

  /**
   * Does nothing while no session exists; errors from put are printed and swallowed.
   */
  private void putSessionValue(String newSession, Object data) {
    JSONObject sessionObject = sessionJson;
    if (sessionObject == null) {
      return;
    }
    try {
      sessionObject.put(newSession, data);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Null records, and records added before setNewSession, are dropped silently.
   */
  public void addAdRecord(JSONObject adObj) {
    if (adObj != null && adArray != null) {
      try {
        adArray.put(adObj);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Nothing is written when there is no session or no record was added. Example: adType "9" and
   * adPosition "3" give the key "9_3", whose value is the whole session as a JSON string.
   */
  public void saveSdkCache(String adType, String adPosition) {
    LogUtil.log("AdConfigCache", "setSdkDone: ad_type = " + adType + ", ad_position = " + adPosition + ", " + (adArray == null ? 0 : adArray.length()));
    if (sessionJson == null || adArray == null || adArray.length() == 0) {
      return;
    }
    putSessionValue("ad", adArray);
    mmkvStore.encode(adType + "_" + adPosition, sessionJson.toString());
  }

  /**
   * Returns true only when the stored value parses as JSON; the parsed object then replaces the
   * in-memory session, so later getters see it. An empty or unparsable value leaves sessionJson
   * unchanged.
   */
  public boolean hasSdkCacheConfig(String adType, String adPosition) {
    final String cacheConfig = mmkvStore.decodeString(adType + "_" + adPosition, "");
    boolean hasConfig = false;
    if (!TextUtils.isEmpty(cacheConfig)) {
      JSONObject jsonObject;
      try {
        jsonObject = new JSONObject(cacheConfig);
        if (jsonObject != null) {
          sessionJson = jsonObject;
          hasConfig = true;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    LogUtil.log("AdConfigCache", "checkHasSdkCacheConfig: ad_type = " + adType + ", ad_position = " + adPosition + ", hasConfig = " + hasConfig);
    return hasConfig;
  }

  /**
   * An absent key yields the empty default, which fails to parse, so the method returns null; it
   * also returns null when the session has no "new_session" object.
   */
  public JSONObject getNewSession(String adType, String adPosition) {
    if (sessionJson == null) {
      final String cacheConfig = mmkvStore.decodeString(adType + "_" + adPosition, "");
      try {
        sessionJson = new JSONObject(cacheConfig);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (sessionJson == null) {
      return null;
    }
    JSONObject newSession = sessionJson.optJSONObject("new_session");
    return newSession;
  }

  /**
   * Uses the same lazy load as getNewSession and returns the "ad" array or null.
   */
  public JSONArray getAdArray(String adType, String adPosition) {
    if (sessionJson == null) {
      final String cacheConfig = mmkvStore.decodeString(adType + "_" + adPosition, "");
      try {
        sessionJson = new JSONObject(cacheConfig);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (sessionJson == null) {
      return null;
    }
    JSONArray jsonArray = sessionJson.optJSONArray("ad");
    return jsonArray;
  }

  public void restoreAdResult(String adType, String adPosition, JSONObject result) {
    restoreAdResultRecursive(adType, adPosition, result, true);
  }

  /**
   * Replaces the first cached entry whose "adTag" and "ty" both equal the result's, otherwise
   * appends. Example: cache [{adTag:a,ty:1},{adTag:b,ty:1}] plus result {adTag:b,ty:1} replaces
   * index 1. If the cache cannot be parsed, the array stays null, the key is removed and the
   * method runs once more with needDoAgain false; that pass finds no cache and stores only the
   * result.
   */
  private void restoreAdResultRecursive(String adType, String adPosition, JSONObject result, boolean needDoAgain) {
    LogUtil.log("AdConfigCache", "restoreAdResult: ad_type = " + adType + ", ad_position = " + adPosition + ", result = " + result);
    if (result == null || TextUtils.isEmpty(result.toString())) {
      Log.e("AdConfigCache", "restoreAdResult: result is empty");
      return;
    }
    String cache = getAdResult(adType, adPosition);
    JSONArray jsonArray = null;
    if (TextUtils.isEmpty(cache)) {
      jsonArray = new JSONArray();
      jsonArray.put(result);
    } else {
      try {
        jsonArray = new JSONArray(cache);
        if (jsonArray.length() > 0) {
          boolean existed = false;
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject optJSONObject = jsonArray.optJSONObject(i);
            // optString returns "" for a missing key, so two records that both lack adTag and ty
            // also count as a match.
            if (optJSONObject != null && optJSONObject.optString("adTag").equals(result.optString("adTag")) && optJSONObject.optString("ty").equals(result.optString("ty"))) {
              LogUtil.log("AdConfigCache", "restoreAdResult: last = " + optJSONObject);
              LogUtil.log("AdConfigCache", "restoreAdResult: curr = " + result);
              jsonArray.put(i, result);
              existed = true;
              break;
            }
          }
          if (!existed) {
            jsonArray.put(result);
          }
        } else {
          jsonArray.put(result);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    Log.d("AdConfigCache", "restoreAdResult: jsonArray = " + jsonArray);
    if (jsonArray != null && jsonArray.length() > 0) {
      mmkvStore.encode("ad_result_new_" + adType + "_" + adPosition, jsonArray.toString());
    } else {
      mmkvStore.removeValueForKey("ad_result_new_" + adType + "_" + adPosition);
      if (needDoAgain) {
        restoreAdResultRecursive(adType, adPosition, result, false);
      }
    }
  }

  /**
   * Returns the raw JSON array string, or "" when nothing is stored.
   */
  public String getAdResult(String adType, String adPosition) {
    String result = mmkvStore.decodeString("ad_result_new_" + adType + "_" + adPosition, "");
    LogUtil.log("AdConfigCache", "getAdResult: ad_type = " + adType + ", ad_position = " + adPosition + ", " + result);
    return result;
  }

  /**
   * The first call only records the current time. Later calls clear the counts once the clock
   * passes the local midnight after the last reset. Example: with a raw offset of +8 h (28,800,000
   * ms) and a stored time of 10:00 local, for_24time is 36,000,000 ms, so startOfDay is the stored
   * time minus that.
   */
  public static synchronized void checkNeedClearAdShowTimes(Context context) {
      long sp2mmkv = mmkvStore.decodeLong("ad_show_times_clear_time", 0);
      if (sp2mmkv == 0) {
        mmkvStore.encode("ad_show_times_clear_time", System.currentTimeMillis());
      } else {
        final int rawOffset = TimeZone.getDefault().getRawOffset();
        final long currTimeZoneTime = (sp2mmkv + rawOffset);   //当前时区的时间
        final long for_24time = currTimeZoneTime % (1000 * 60 * 60 * 24); //计算当前时区一天的目前所在的时刻偏移
        final long startOfDay = sp2mmkv - for_24time;        // 当天0点
        final long startOfTomorrow = startOfDay + 1000 * 60 * 60 * 24;  //明天0点
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis > startOfTomorrow) {
          Log.d("AdConfigCache", "checkNeedClearAdShowTimes: clear ad_show_times");
          mmkvStore.removeValueForKey("ad_show_times");
          // Restarting the window from now makes the next reset wait for the following midnight.
          mmkvStore.encode("ad_show_times_clear_time", System.currentTimeMillis());
        }
        Log.d("AdConfigCache", "checkNeedClearAdShowTimes: rawOffset = " + rawOffset + ", currentTimeMillis = " + currentTimeMillis + ", tomorrowStartTime = " + startOfTomorrow);
      }
  }

  /**
   * Returns the whole counts object as a string, shaped like {"1021":{"3":2}}, or "" when none is
   * stored.
   */
  public synchronized static String getAdShowTimes(Context context) {
    return mmkvStore.getString("ad_show_times", "");
  }

  /**
   * Increments the count for adPosi under adType and creates either level when it is missing.
   * Example: {"1021":{"3":2}} becomes {"1021":{"3":3}} after a call with "1021" and "3". This
   * method, the reader and the reset are all static synchronized, so they do not interleave.
   */
  public synchronized static void increaseShowTimes(Context context, String adType, String adPosi) {
    if (!allowedShowTimeIds.contains(adType)) {
      return;
    }
    final String showTimes = mmkvStore.getString("ad_show_times", "");
    JSONObject jsonObject = null;
    try {
      if (TextUtils.isEmpty(showTimes)) {
        jsonObject = new JSONObject();
        final JSONObject adTypeJson = new JSONObject();
        jsonObject.put(adType, adTypeJson);
        adTypeJson.put(adPosi, 1);
      } else {
        jsonObject = new JSONObject(showTimes);
        final JSONObject adTypeJson = jsonObject.optJSONObject(adType);
        if (adTypeJson != null) {
          int count = adTypeJson.optInt(adPosi, 0);
          count++;
          adTypeJson.put(adPosi, count);
        } else {
          final JSONObject adTypeJsonNew = new JSONObject();
          adTypeJsonNew.put(adPosi, 1);
          jsonObject.put(adType, adTypeJsonNew);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.d("AdConfigCache", "retoreIdShowTimes: showTimesJson = " + jsonObject);
    mmkvStore.edit()
        .putString("ad_show_times", jsonObject.toString())
        .apply();
  }

  /**
   * Imports the SharedPreferences file of the same name into MMKV and clears it with a blocking
   * commit before setting the flag. When the old file is empty the flag stays unset, so the check
   * repeats on each call.
   */
  public static void syncSpToMmkv(Context context) {
    if (!CacheFlagStore.getFlag("ad_sdk_config_cache")) {
      SharedPreferences adConfigSp = context.getSharedPreferences("ad_sdk_config_cache", Context.MODE_PRIVATE);
      Map<String, ?> all = adConfigSp.getAll();
      LogUtil.log("AdConfigCache", "sp2mmkv: all size = " + (all != null ? all.size() : null));
      if (all != null && all.size() > 0) {
        MMKV mmkv = MMKV.mmkvWithID("ad_sdk_config_cache");
        Log.d("AdConfigCache", "sp2mmkv: start");
        int i = mmkv.importFromSharedPreferences(adConfigSp);
        LogUtil.log("AdConfigCache", "sp2mmkv: i = " + i);
        adConfigSp.edit().clear().commit();
        Log.d("AdConfigCache", "sp2mmkv: end");
        CacheFlagStore.putFlag("ad_sdk_config_cache", true);
      }
    }
  }
}
