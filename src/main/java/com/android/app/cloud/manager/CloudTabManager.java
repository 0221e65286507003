/*
 * Keeps the cloud-tab switch in the private "da_cloud_phone" preferences, opened lazily by the
 * first call that passes a Context. Decides from install history whether the tab should show.
 * Changes can be pushed to a static TabEnableListener, which is called only when one is set.
 */
package com.android.app.cloud.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.elnovan.wxdk.common.SpM;

public class CloudTabManager {
    private static String TAG = "CloudManager";
    /**
     * Static and cached after the first open, so later calls ignore the Context they receive.
     */
    private static SharedPreferences prefs;
    private static TabEnableListener listener;

    public static boolean isCloudTabEnabled(Context context) {
        initPrefs(context);
        // Defaults to false when the switch has never been stored.
        boolean enable = prefs.getBoolean("cloud_tab_enable", false);
        Log.d(TAG, "cloudTabEnable: " + enable);
        return enable;
    }

    private static void initPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("da_cloud_phone", Context.MODE_PRIVATE);
        }
    }

    public static void setCloudTabEnabled(Context context, boolean enable) {
        Log.d(TAG, "retoreCloudTabEnable: " + enable);
        initPrefs(context);
        prefs.edit().putBoolean("cloud_tab_enable", enable).apply();
    }

    public static void notifyCloudTabEnabled(boolean enable) {
        if (listener != null) {
            listener.onTabEnableChanged(enable);
        }
    }

    /**
     * 判断是否是老用户，控制是否要显示云
     */
    public static boolean needShowCloudTab(Context context) {
        int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        // Example: a first version of 11000 returns true at once. A value of 0, or anything from
        // 11130 up, falls through to the boolean stored in the app_info store under the fixed key
        // ending in _0, which defaults to false.
        if (firstApkVersion > 0 && firstApkVersion < 11130) {//说明是老用户,且日记要打印出 firstApkVersion的值
            Log.d(TAG, "checkNeedShowCloudTab: firstApkVersion " + firstApkVersion);
            return true;
        } else {
            //查询是否需要显示过微信的引导弹窗
            boolean haveShowWxDialog = SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_" + 0, false);
            Log.d(TAG, "initMainMergeCloud: return " + haveShowWxDialog);
            return haveShowWxDialog;
        }
    }

    /**
     * 监听是否允许显示云Tab
     */
    public interface TabEnableListener {
        void onTabEnableChanged(boolean enable);
    }
}
