/*
 * Caches cloud-phone account data in the CLOUD_USER_INFO preferences: the full subscription JSON,
 * per-space tokens and token ids, last address and connection mode, feature switches, launch
 * counters and a one-time guide flag. The subscription JSON is stored as one string and parsed
 * again with Gson on every getter call, so readers see the latest setUserInfo value. The int
 * getters return -1, and getSpaceVipInfo returns null, when nothing is stored or no entry matches.
 * Camera parameters live in the app's default preferences, with this file as fallback.
 */
package com.android.app.cloud.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.data.Region;
import com.android.app.cloud.data.VipStatusInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.SpAesStore;
import com.elnovan.wxdk.util.LogUtil;
import com.google.gson.Gson;

public class CloudUserInfoManager {

    private static CloudUserInfoManager instance;
    /**
     * Opened once in the constructor, so the context from AppContextHolder must be ready before
     * the first getInstance call.
     */
    private final SharedPreferences sp;
    private final String KEY_USER_INFO_ALL_SPACE = "KEY_USER_INFO_ALL_SPACE";
    private final String KEY_USER_WX_LAUNCHED_ = "KEY_USER_WX_LAUNCHED_";
    private final String KEY_USER_WX_LAUNCHED_SUCCESS_ = "KEY_USER_WX_LAUNCHED_SUCCESS_";
    private final String KEY_CAMERA_PARAMS_ = "KEY_CAMERA_PARAMS_";
    private final String KEY_GUIDE_LONG_CLICK_ONCE = "KEY_GUIDE_LONG_CLICK_ONCE";
    private final String KEY_USER_WX_LAUNCHED_SUCCESS_TIME = "KEY_USER_WX_LAUNCHED_SUCCESS_TIME";

    private CloudUserInfoManager() {
        sp = AppContextHolder.getContext().getSharedPreferences("CLOUD_USER_INFO", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static CloudUserInfoManager getInstance() {
        if (instance == null) {
            synchronized (CloudUserInfoManager.class) {
                if (instance == null) {
                    instance = new CloudUserInfoManager();
                }
            }
        }
        return instance;
    }

    public void setUserInfo(String userInfo) {
        LogUtil.d("CloudUserInfoManager", "setUserInfo: " + userInfo);
        // apply writes to disk asynchronously, but the in-memory value is visible to getUserInfo
        // at once.
        sp.edit().putString(KEY_USER_INFO_ALL_SPACE, userInfo).apply();
    }

    public String getUserInfo() {
        return sp.getString(KEY_USER_INFO_ALL_SPACE, "");
    }

    public int getCRid() {
        String userInfo = getUserInfo();
        // -1 is the shared unknown value for the int getters, and openPayPageWithLimit forwards it
        // unchanged.
        if (TextUtils.isEmpty(userInfo)) {
            return -1;
        }
        // Gson throws JsonSyntaxException on malformed text, and none of these getters catch it.
        VipStatusInfo vipStatusInfo = new Gson().fromJson(userInfo, VipStatusInfo.class);
        if (vipStatusInfo == null) {
            return -1;
        }
        return vipStatusInfo.c_rid;
    }

    public int getEndTime(int uid) {
        VipStatusInfo.ListDTO spaceVipInfo = getSpaceVipInfo(uid);
        if (spaceVipInfo == null) {
            return -1;
        }
        return spaceVipInfo.endTime;
    }

    public int getServerTime() {
        String userInfo = getUserInfo();
        if (TextUtils.isEmpty(userInfo)) {
            return -1;
        }
        VipStatusInfo vipStatusInfo = new Gson().fromJson(userInfo, VipStatusInfo.class);
        if (vipStatusInfo == null) {
            return -1;
        }
        return vipStatusInfo.serverTime;
    }

    public int getDirId(int uid) {
        String userInfo = getUserInfo();
        if (TextUtils.isEmpty(userInfo)) {
            return -1;
        }
        VipStatusInfo vipStatusInfo = new Gson().fromJson(userInfo, VipStatusInfo.class);
        if (vipStatusInfo == null || vipStatusInfo.list == null) {
            return -1;
        }
        for (VipStatusInfo.ListDTO listDTO : vipStatusInfo.list) {
            // Entries are keyed by spaceId, which is one more than the uid: uid 0 matches spaceId
            // 1, and uid 2 matches spaceId 3. The first match wins.
            if (listDTO.spaceId == uid + 1) {
                return listDTO.dirId;
            }
        }
        return -1;
    }


    /**
     * Same lookup as getDirId but returns the whole entry; getEndTime and openPayPageWithLimit
     * build on it.
     */
    public VipStatusInfo.ListDTO getSpaceVipInfo(int uid) {
        String userInfo = getUserInfo();
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }
        VipStatusInfo vipStatusInfo = new Gson().fromJson(userInfo, VipStatusInfo.class);
        if (vipStatusInfo == null || vipStatusInfo.list == null) {
            return null;
        }
        for (VipStatusInfo.ListDTO listDTO : vipStatusInfo.list) {
            if (listDTO.spaceId == uid + 1) {
                return listDTO;
            }
        }

        return null;
    }

    public Region getLocalRegionInfo(int spaceId) {
        Region region = null;
        // Reads the entry that saveRegionInfo writes under "region_0". An empty value, or a parsed
        // region that fails Region.isValid, gives null.
        String regionInfo = sp.getString("region_" + 0, "");
        if (!TextUtils.isEmpty(regionInfo)) {
            region = new Gson().fromJson(regionInfo, Region.class);
            Log.d("CloudUserInfoManager", "getLocalRegionInfo: region = " + region);
            if (!Region.isValid(region)) {
                region = null;
            }
        }
        return region;
    }

    public void saveRegionInfo(Region region, int spaceId) {
        // region.toJson() is also called in this log line, so a null region throws before anything
        // is saved.
        Log.d("CloudUserInfoManager", "saveRegionInfo: " + region + ", json = " + region.toJson() + ", " + 0);
        sp.edit().putString("region_" + 0, region.toJson())
                    .putLong("region_time", System.currentTimeMillis())
                    .apply();
    }

    public void saveToken(String token, int spaceId) {
        LogUtil.d("CloudUserInfoManager", "saveToken: spaceId = " + spaceId);
        // commit writes synchronously, so the token is on disk by the time this returns.
        sp.edit().putString("userToken_" + spaceId, token).commit();
    }

    /**
     * 保存录屏成员号小号开关
     */
    public void saveVideoUnBanSwitch(int value) {
        LogUtil.d("CloudUserInfoManager", "saveRecordVideoUnBanSwitch: " + value);
        sp.edit().putInt("video_switch_account_unban", value).commit();
    }

    /**
     * 录屏成员号小号开关
     */
    public boolean isVideoUnBanSwitchOn() {
        final int switchValue = sp.getInt("video_switch_account_unban", 0);
        // Only the exact value 1 counts as on; the default 0 and any other number read as off.
        return switchValue == 1;
    }

    /**
     * 保存直播竞速开关
     */
    public void saveVideoDirectSwitch(int value) {
        LogUtil.d("CloudUserInfoManager", "saveRecordVideoDirectSwitch: " + value);
        sp.edit().putInt("video_switch_start_cloud_direct", value).commit();
    }

    /**
     * 直播竞速开关
     */
    public boolean isVideoDirectSwitchOn() {
        final int switchValue = sp.getInt("video_switch_start_cloud_direct", 0);
        return switchValue == 1;
    }

    public String getToken(int spaceId) {
        String token = sp.getString("userToken_" + spaceId, "");
        LogUtil.d("CloudUserInfoManager", "getToken: spaceId = " + spaceId);
        return token;
    }

    public void saveTokenId(String tokenId, int spaceId) {
        LogUtil.d("CloudUserInfoManager", "saveTokenId: spaceId = " + spaceId);
        // The key is "token_id" with the spaceId appended directly, e.g. token_id3 for space 3,
        // unlike the underscored userToken_ keys.
        sp.edit().putString("token_id" + spaceId, tokenId).commit();
    }

    public String getTokenId(int spaceId) {
        String tokenId = sp.getString("token_id" + spaceId, "");
        LogUtil.d("CloudUserInfoManager", "getTokenId: spaceId = " + spaceId);
        return tokenId;
    }

    /**
     * 保存上次试玩账号的ip,port工具
     */
    public void saveLastIpPort(String ipPort, int spaceId) {
        LogUtil.d("CloudUserInfoManager", "saveLastIpPortInfo: " + ipPort + ", spaceId = " + spaceId);
        sp.edit().putString("lastIpPort_" + spaceId, ipPort).apply();
    }

    /**
     * 获取上次试玩账号的ip,port
     */
    public String getLastIpPort(int spaceId) {
        String lastIpPort = sp.getString("lastIpPort_" + spaceId, "");
        return lastIpPort;
    }

    /**
     * 保存视频模式还是ADB模式
     */
    public void saveLastIsVideoMode(boolean isVideMode, int spaceId) {
        LogUtil.d("CloudUserInfoManager", "saveLastIsVideMode: " + isVideMode + ", uid = " + spaceId);
        sp.edit().putBoolean("lastIsVideoMode" + spaceId, isVideMode).apply();
    }

    /**
     * 获取上次的模式是视频还是ADB方式连接运行
     *
     * @return true为视频，false为ADB
     */
    public boolean isLastVideoMode(int spaceId) {
        // Defaults to true, so a space with no saved mode is treated as video mode.
        boolean isVideoMode = sp.getBoolean("lastIsVideoMode" + spaceId, true);
        return isVideoMode;
    }

    /**
     * Set to true by setLaunchedWx for any space, and false until then.
     */
    public boolean hasLaunchedWx(int spaceId) {
        boolean hasLaunched = sp.getBoolean(KEY_USER_WX_LAUNCHED_ + spaceId, false);
        Log.d("CloudUserInfoManager", "hasLaunchedWx: " + hasLaunched + ", uid = " + spaceId);
        return hasLaunched;
    }

    public void setLaunchedWx(Context context, int spaceId) {
        Log.d("CloudUserInfoManager", "setLaunchedWx: " + spaceId);
        sp.edit().putBoolean(KEY_USER_WX_LAUNCHED_ + spaceId, true)
                    .apply();
        // Only space 0 updates the success counter, the success time and the first-launch app
        // type; other spaces get only their launched flag.
        if (spaceId == 0) {
            int successCount = sp.getInt(KEY_USER_WX_LAUNCHED_SUCCESS_ + spaceId, 0);
            // The counter stops changing once it is above 10, so 11 is its largest value. Example:
            // with a count of 4, an empty, "0" or non-integer value from
            // SpAesStore.getDecodedValue gives 5, while a decoded "7" jumps straight to 11. A
            // count of 10 with an empty value gives 11.
            if (successCount <= 10) {
                //值为非0整数时直接记为11，否则计数加1
                String decodeV = SpAesStore.getInstance().getDecodedValue(context);
                if ((TextUtils.isEmpty(decodeV) || TextUtils.equals(decodeV, "0")) || !DualaidApkInfoUser.isInteger(decodeV)) {
                    successCount += 1;
                } else {
                    successCount = 11;
                }
                sp.edit().putInt(KEY_USER_WX_LAUNCHED_SUCCESS_ + spaceId, successCount).apply();
            }
            sp.edit().putLong(KEY_USER_WX_LAUNCHED_SUCCESS_TIME, System.currentTimeMillis()).apply();
            DualaidApkInfoUser.setFirstLaunchSuccessAppType(context, 2);
        }
    }

    public int getLaunchedWxSuccessCount(int spaceId) {
        int successCount = sp.getInt(KEY_USER_WX_LAUNCHED_SUCCESS_ + spaceId, 0);
        return successCount;
    }

    public void saveCameraParams(String params, int cameraId) {
        // Bound lazily to the app's default preferences on first use by either camera method.
        if (cameraPrefs == null) {
            cameraPrefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        }

        LogUtil.d("CloudUserInfoManager", "setCameraParams: cameraId = " + cameraId + ", params = " + params);
        cameraPrefs.edit().putString(KEY_CAMERA_PARAMS_ + cameraId, params)
                .apply();
    }

    private SharedPreferences cameraPrefs;

    public String getCameraParams(int cameraId) {
        if (cameraPrefs == null) {
            cameraPrefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        }
        String params = cameraPrefs.getString(KEY_CAMERA_PARAMS_ + cameraId, "");
        // Falls back to the CLOUD_USER_INFO file when the default preferences hold nothing for
        // this camera id, and returns "" if neither does.
        if (TextUtils.isEmpty(params)) {
            params = sp.getString(KEY_CAMERA_PARAMS_ + cameraId, "");
        }
        LogUtil.d("CloudUserInfoManager", "getCameraParams: cameraId = " + cameraId + ", params = " + params);
        return params;
    }

    public boolean isLongClickGuideShown() {
        // Stays false until setLongClickOnce stores true; nothing in this class resets it.
        boolean hasShown = sp.getBoolean(KEY_GUIDE_LONG_CLICK_ONCE, false);
        Log.d("CloudUserInfoManager", "hasLaunchedWx: " + hasShown);
        return hasShown;
    }

    public void setLongClickOnce() {
        Log.d("CloudUserInfoManager", "setLongClickOnce: ");
        sp.edit().putBoolean(KEY_GUIDE_LONG_CLICK_ONCE, true)
                    .apply();
    }
}
