/*
 * Reads typed settings from the ad client config, a JSON string fetched through SpM with
 * "ad_client_config" as both name and key and split into "intConf" and "strConf" objects. Every
 * call fetches and parses the string again, so no state is kept between calls. getIntConf and
 * getStringConf are the general readers behind the named getters. canReadAppInfo combines the
 * forbid list from strConf with the channel ids from DAI.
 */
package com.android.app.content.avds.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.util.LogUtil;
import com.elnovan.wxdk.uuu.info.DAI;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigUtil2 {

  /**
   * Reads "tcp_server_v2" or "tcp_server" from strConf depending on
   * AdSocketClient.useDomainServer(). Returns null with no config or no strConf, and "" when the
   * key is missing. A parse error is rethrown as a RuntimeException.
   */
  public static String getServerSocketAddress(Context context) {
    String adConfig = SpM.getString(context, "ad_client_config",
        "ad_client_config", "");
    if (TextUtils.isEmpty(adConfig)) {
      return null;
    }
    String result = null;
    try {
      JSONObject json = new JSONObject(adConfig);
      JSONObject strConf = json.optJSONObject("strConf");
      final String key = AdSocketClient.useDomainServer() ? "tcp_server_v2" : "tcp_server";
      if (strConf != null) {
        result = strConf.optString(key);
      }
    } catch (JSONException e) {
      throw new RuntimeException(e);
    } catch (Exception e) {

      e.printStackTrace();
    }
    LogUtil.log("AdAutoPubCntUtil", "getServerSocketAddress :  " + result);
    return result;
  }

  /**
   * Falls back to 7000 when the value is missing or not positive.
   */
  public static int getAdPullTimeout(Context context) {
    return getIntConf(context, "tcp_adpull_timeout", 7000);
  }

  public static int getUserMaxRewardCount(Context context) {
    return getIntConf(context, "user_max_reward_count", 0);
  }

  public static int getSplashReplaceRewardCount(Context context) {
    return getIntConf(context, "n_reward_replace_splash", 0);
  }

  public static int getReplaceOnceEveryN(Context context) {
    return getIntConf(context, "replace_once_every_n", 0);
  }

  /**
   * Only a positive value overrides defVal, because optInt yields 0 for a missing or non-numeric
   * key. Example: intConf {"tcp_adpull_timeout":0} still gives 7000.
   */
  public static int getIntConf(Context context, String key, int defVal) {
    String adConfig = SpM.getString(context, "ad_client_config",
        "ad_client_config", "");
    if (TextUtils.isEmpty(adConfig)) {
      return defVal;
    }
    int result = defVal;
    try {
      JSONObject json = new JSONObject(adConfig);
      JSONObject intConf = json.optJSONObject("intConf");
      if (intConf != null) {
        int optInt = intConf.optInt(key);
        Log.d("AdAutoPubCntUtil", "getIntConf: " + key + ", " + optInt);
        if (optInt > 0) {
          result = optInt;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * True only when the value is exactly 1.
   */
  public static boolean isNotifyChannelEnabled(Context context) {
    return getIntConf(context, "notifi_channel", 0) == 1;
  }

  /**
   * defVal is returned only when the config is empty, cannot be parsed or has no strConf; a key
   * missing inside strConf yields "" instead.
   */
  public static String getStringConf(Context context, String key, String defVal) {
    String adConfig = SpM.getString(context, "ad_client_config",
        "ad_client_config", "");
    try {
      if (!TextUtils.isEmpty(adConfig)) {
        JSONObject json = new JSONObject(adConfig);
        JSONObject strConf = json.optJSONObject("strConf");
        if (strConf != null) {
          String optString = strConf.optString(key);
          Log.d("AdAutoPubCntUtil", "getStringConf: " + key + ", " + optString);
          return optString;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defVal;
  }

  /**
   * Splits the comma-separated "da_jrtt_app_info_forbid" value into a fixed-size list. Returns
   * null when the config or value is empty or parsing fails; without strConf the call throws
   * inside the try and also ends in null.
   */
  public static List<String> getForbidAppList(Context context) {
    String adConfig = SpM.getString(context, "ad_client_config",
        "ad_client_config", "");
    if (adConfig == null || adConfig.isEmpty()) {
      return null;
    }
    try {
      JSONObject json = new JSONObject(adConfig);
      JSONObject strConf = json.optJSONObject("strConf");
      String appList = strConf.optString("da_jrtt_app_info_forbid");
      List<String> result = null;
      LogUtil.log("AdAutoPubCntUtil", "getForBidAppListSubChannel: " + appList + ", " + strConf);
      if (!TextUtils.isEmpty(appList)) {
        String[] split = appList.split(",");
        if (split != null && split.length > 0) {
          result = Arrays.asList(split);
          Log.d("AdAutoPubCntUtil", "getForBidAppListSubChannel: " + result);
        }
      }
      return result;
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns false when the forbid list is null or empty; otherwise true unless an entry matches.
   * Entries containing "_" must equal "main_sub", and others are compared with the main id alone.
   * Example: main 12 and sub 3 give "12_3"; the list "12_4,7" allows, while "12" or "12_3"
   * forbids.
   */
  public static boolean canReadAppInfo(Context context) {
    int mainChId = DAI.getMainChId(context);
    int subChId = DAI.getSubChId(context);
    List<String> forbidAppList = getForbidAppList(context);
    boolean allowed = false;
    if (forbidAppList == null || forbidAppList.isEmpty()) {
      LogUtil.log("AdAutoPubCntUtil", "canReadAppInfo: " + false);
      return false;
    }
    String curId = mainChId + "_" + subChId;
    if (!allowed) {
      allowed = true;
      for (String id : forbidAppList) {
        boolean isFullMatch = id.contains("_");
        boolean matchResult = isFullMatch ? id.equals(curId) : String.valueOf(mainChId).equals(id);
        if (matchResult) {
          allowed = false;
          break;
        }
      }
    }
    LogUtil.log("AdAutoPubCntUtil", "canReadAppInfo: " + curId + ", " + allowed);
    return allowed;
  }
}
