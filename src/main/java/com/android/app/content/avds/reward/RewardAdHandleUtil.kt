/*
 * Holds one rewarded ad and the RewardAdManager that loaded it in process-wide state, so a load
 * started in one place can be shown later from an activity. loadRewardAd sends a start event,
 * creates a fresh loader and asks it to load. onRewardAdLoaded caches the result, which may be
 * null, and passes it to the caller's callback. showRewardAd shows through that same loader and
 * clears the cached ad, so each load allows one show.
 */
package com.android.app.content.avds.reward

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.RewardAvd
import com.android.app.content.avds.splash.SplashManager
import com.example.bytedancebi.BiReport
import com.elnovan.wxdk.adstat.RewardAdManager
import com.elnovan.wxdk.settings.HomeKeyReceiver

object RewardAdHandleUtil {
    private const val TAG = "RewardAdHandleUtil"

    private var rewardAd: RewardAvd? = null
    private var rewardLoader: RewardAdManager? = null

    /**
     * Clears a cached ad that reports itself invalid, so after a false result showRewardAd does
     * nothing until another load.
     */
    fun isRewardAdValid(): Boolean {
        val valid = rewardAd != null && rewardAd!!.isValid()
        Log.d(TAG, "isValid: $valid")
        if (!valid && rewardAd != null) {
            rewardAd = null
        }
        return valid
    }

    @JvmStatic
    fun loadRewardAd(context: Context, callback: RewardCallback?) {
        BiReport.builder()
            .putKey("da_ad_position_new", "主界面")
            .putKey("da_ad_type_new", "激励视频广告")
            .putKey("da_ad_pull_status", "激励视频起点")
            .putKey(
                "da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed()
            )
            .apply("da_ad_event_show")

        if (rewardLoader != null) {
            rewardLoader = null
        }
        // Each call replaces the loader, and showRewardAd then uses this newest one.
        rewardLoader = RewardAdManager("主界面")
        rewardLoader!!.loadMainAd(context, {
            onRewardAdLoaded(
                callback,
                it
            )
        }, object : CallBackForAdAction {
            override fun onRemember() {
                Log.d(TAG, "loaodRewardAd onRemember: ")
            }

            // Dismissing the ad clears the splash-in-progress flag held by SplashManager.
            override fun onAdDismiss(dismissType: Int) {
                Log.d(TAG, "loaodRewardAd onAdDismiss: $dismissType")
                SplashManager.getInstance().setSplashInProgress(false)
            }

            override fun onHandle(action: Int, map: Map<String, Any>) {
                Log.d(TAG, "loaodRewardAd onHandle: $action, map = $map")
            }
        })
    }

    /**
     * Caches the loaded ad before invoking the callback, so the callback can call showRewardAd
     * right away; a load that ended without an ad hands on null.
     */
    private fun onRewardAdLoaded(callback: RewardCallback?, rewardAd: RewardAvd?) {
        Log.d(TAG, "loaodRewardAd call: $rewardAd")
        this.rewardAd = rewardAd
        callback?.call(rewardAd)
    }

    fun showRewardAd(activity: Activity) {
        Log.d(TAG, "showRewardAd: $rewardAd, $activity, $rewardLoader")
        // Needs both a cached ad and a loader. Clearing the ad after showing makes a repeated call
        // a no-op until the next load.
        if (rewardAd != null && rewardLoader != null) {
            rewardLoader!!.showAd(activity)
            rewardAd = null
        }
    }

    fun interface RewardCallback {
        fun call(rewardAd: RewardAvd?)
    }
}
