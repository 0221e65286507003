/*
 * Supplies the push library with a JSON object of device, channel and install fields each time it
 * asks, through ManufacturerPushTask's PushExtraProvider callback. It reads the ids from BiManager
 * and the channel, version and OAID values from DualaidApkInfoUser, puts them under short keys,
 * logs the result and returns it; if building the object throws, it logs and returns null instead.
 */
package com.elnovan.wxdk.process;

import android.content.Context;
import android.util.Log;

import com.android.config.AdConfigChecker;
import com.android.zmpush.ManufacturerPushTask;
import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.elnovan.wxdk.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The context is kept for the provider's whole life and read again on every getExtraJson call, so
 * each result reflects the values at that moment.
 */
class AppPushExtraProvider implements ManufacturerPushTask.PushExtraProvider {
    final Context context;

    AppPushExtraProvider(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject getExtraJson() {
        // These eight reads sit outside the try, so an exception from any of them reaches the
        // caller instead of producing the null return.
        String ssid = BiManager.getSsid();
        String devicesId = com.example.bytedancebi.BiManager.getDeviceId();
        int mainChId = DualaidApkInfoUser.getMainChId(context);
        int subChId = DualaidApkInfoUser.getSubChId(context);
        int apkVersion = DualaidApkInfoUser.getApkVersion(context);
        int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        int currentUseCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        String originVersionName = DualaidApkInfoUser.getApkVersionName(context);

        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put returns the same object, which lets the calls chain; a null value
            // removes the key instead of storing it, so a null id simply leaves its key out.
            jsonObject.put("ssid", ssid)
                    .put("devicesId", devicesId)
                    .put("chid", mainChId)
                    .put("subChid", subChId)
                    .put("vc", apkVersion)
                    .put("vn", originVersionName)
                    .put("firstVc", firstApkVersion)
                    .put("vm_vc", currentUseCompVersion)
                    .put("androidId", AppInfoUtil.getAndroidId(context))
                    .put("oaid", DualaidApkInfoUser.getOAID(context))
                    .put("brand",AppInfoUtil.getBrand())
                    .put("model",AppInfoUtil.getModel())
                    .put("all_ab_info", new JSONArray(AdConfigChecker.getAllAbInfo()))
                    .put("apilevel", AppInfoUtil.getApiLevel());
            LogUtil.debug(CP.access$5800(), "getExtraJSONObject = " + jsonObject);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(CP.access$5800(), "getExtraJSONObject: has exception = " + e.getMessage());
        }
        return null;
    }
}
