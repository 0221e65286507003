package com.android.app.content.avds

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.info.AppInfoUtil
import com.galtenor.kxqp.util.ParamBuilder
import com.elnovan.wxdk.GameUtil
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.settings.ActivityLifecycleHub
import com.elnovan.wxdk.settings.ActivityLifecycleHub.ActivityLifecycleListener
import com.elnovan.wxdk.settings.AppContextHolder
import com.elnovan.wxdk.settings.StatisticBeanBuilder
import com.elnovan.wxdk.util.LogUtil

/**
 * Keeps one pending ad click at a time in shared mutable fields. click starts it, lifecycle
 * callbacks and handler timeouts fill in the timings, and statisticForAwakeJd uploads the result
 * and resets everything.
 */
object AdAwakeStatisticUtil {

    private const val JSON_KEY_MODEL = "key_model"
    private const val JSON_KEY_AID = "key_aid"
    const val JSON_KEY_AD_ID = "key_id"
    private const val JSON_KEY_JD_INSTALL = "key_jd_install"
    private const val JSON_KEY_IS_AWAKE = "key_is_awake"
    private const val JSON_KEY_AWAKE_TIME = "key_awake_time"
    private const val JSON_KEY_PAUSE_TIME = "key_pause_time"
    /**
     * Set by click. Together with a non-zero clickTime it marks a click as pending, which
     * isInvalid checks.
     */
    private var mClickAdId: String? = null
    private var clickTime: Long = 0
    /**
     * Milliseconds from the click to the first stop of the clicked activity, set in onStop.
     */
    private var awakeIntervalTime: Long = 0
    /**
     * Time of that stop. It stays 0 until onStop runs, and onResume uses this to tell a real leave
     * from a mere pause.
     */
    private var pauseTime: Long = 0
    /**
     * Milliseconds spent in the background, measured on resume or at the two-minute pause timeout.
     */
    private var pauseIntervalTime: Long = 0

    private const val MSG_CLICK_TIMEOUT = 1
    private const val MSG_PAUSE_TIMEOUT = 2
    private const val MSG_DEEPLINK_TIMEOUT = 3
    /**
     * Becomes true only in onStop. The click timeout sets it back to false before reporting, so
     * that path always reports not awake.
     */
    private var isAwake = false
    private val isClickAwaking = false


    const val TAG = "JDAdAwakeStatisticUtil"

    /**
     * Bound to the main looper, so every timeout branch and posted runnable runs on the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Log.d(TAG, "handleMessage: msg.what=" + msg.what)
            if (msg.what == MSG_CLICK_TIMEOUT) {
                removeMessages(MSG_CLICK_TIMEOUT)
                // No pause or stop came within 3000 ms of the click, so the click is reported as
                // not awake.
                isAwake = false
                //倒计时结束
                statisticForAwakeJd()
            } else if (msg.what == MSG_DEEPLINK_TIMEOUT) {
                removeMessages(MSG_DEEPLINK_TIMEOUT)
                // Drops the entry for the class name carried in msg.obj five seconds after
                // checkDeepLinkLeaveApp registered it.
                ActivityLifecycleHub.registerActivityMap.remove(msg.obj)
            } else if (msg.what == MSG_PAUSE_TIMEOUT) {
                removeMessages(MSG_PAUSE_TIMEOUT)
                // Two minutes passed in the background without a resume. The background time is
                // measured up to now, for example a stop at t and this timeout at t+120000 gives
                // about 120000.
                pauseIntervalTime = System.currentTimeMillis() - pauseTime
                statisticForAwakeJd()
            }
        }
    }

    /**
     * Builds the JSON from the current fields, then uploads it and resets the state.
     */
    fun statisticForAwakeJd() {
        val context = AppContextHolder.getContext()
        val jsonInfo = getClickJsonInfo(context)
        statisticForAwakeJd(jsonInfo)
    }

    private fun statisticForAwakeJd(stringKey: String) {
        LogUtil.d(TAG, "statisticForAwakeJd: ")
        val context = AppContextHolder.getContext()
        val builder = StatisticBeanBuilder.create()
        // Sends a fixed status code with the JSON as the tag and uploads it immediately.
        builder.begin().setStatus(129000).setTag(stringKey).uploadImmediate(context)
        // Clears the copy cached by onStop so that checkCacheClickInfo cannot report the same
        // click again.
        SpM.remove(context, "adConfig", "jd_ad_click_info")
        // Clearing mClickAdId and clickTime makes isInvalid true, so lifecycle callbacks from the
        // listener registered in click do nothing until the next click. isAwake is not reset here.
        mClickAdId = null
        clickTime = 0
        awakeIntervalTime = 0
        pauseIntervalTime = 0
        pauseTime = 0
    }

    private fun getClickJsonInfo( context: Context): String {
        val builder: ParamBuilder = ParamBuilder.getInstance().newBuilder()
        // 1 if the package is installed, otherwise 0.
        var jdInstalled = if (GameUtil.isAppInstalled(context, "com.jingdong.app.mall")) 1 else 0
        builder.put(JSON_KEY_AD_ID, mClickAdId)
            .put(JSON_KEY_MODEL, AppInfoUtil.getModel())
            .put(JSON_KEY_AID, AppInfoUtil.getAid(context))
            .put(JSON_KEY_JD_INSTALL, jdInstalled)
            .put(JSON_KEY_IS_AWAKE, if(isAwake) 1 else 0)
            .put(JSON_KEY_AWAKE_TIME, awakeIntervalTime)
            .put(JSON_KEY_PAUSE_TIME, pauseIntervalTime)
        LogUtil.d(TAG, "getClickJsonInfo: " + builder.build())
        return builder.build()
    }

    fun click(activity: Activity?, adPlat: Int, adId: String?) {
        // Only the platform codes accepted by isJDAd are tracked. Any other click is ignored.
        if (!isJDAd(adPlat)) {
            return
        }
        if (activity == null) {
            return
        }
        // A new click overwrites any pending one, discarding its timings without reporting them.
        isAwake = false
        mClickAdId = adId
        clickTime = System.currentTimeMillis()

        val jdInstalled = GameUtil.isAppInstalled(AppContextHolder.getContext(), "com.jingdong.app.mall")
        LogUtil.d(TAG, "click: jdInstalled=$jdInstalled, $clickTime")

        if (jdInstalled) {
            mHandler.removeMessages(MSG_PAUSE_TIMEOUT)
            mHandler.removeMessages(MSG_CLICK_TIMEOUT)
            // Arms the 3000 ms click timeout. Pausing or stopping the clicked activity cancels it.
            mHandler.sendEmptyMessageDelayed(MSG_CLICK_TIMEOUT, 3000)
            val activityLifecycleListener: ActivityLifecycleListener = object: ActivityLifecycleListener {
                override fun onActivityCreated(activity: Activity) {

                }

                override fun onActivityStarted(activity: Activity) {

                }

                override fun onActivityResumed(activity: Activity) {
                    LogUtil.d(TAG, "onActivityResumed: ")
                    // Returning to the activity after a stop reports the click with its measured
                    // background time.
                    onResume()
                }

                override fun onActivityPaused(activity: Activity) {
                    LogUtil.d(TAG, "onActivityPaused: ")
                    mHandler.removeMessages(MSG_CLICK_TIMEOUT)
                }

                override fun onActivityStopped(activity: Activity) {
                    Log.d(TAG, "onActivityStopped: ")
                    mHandler.removeMessages(MSG_CLICK_TIMEOUT)
                    onStop()
                }

                override fun onActivityDestroyed(activity: Activity) {
                }
            }
            LogUtil.d(TAG, "click: activity=" + activity.componentName.className)
            // Registered under the activity's class name, so this listener reacts to lifecycle
            // events for every later click while it stays registered.
            ActivityLifecycleHub.addListener(activity.componentName.className, activityLifecycleListener)

        } else {
            // The package is not installed, so the click is reported at once: not awake, with zero
            // timings.
            statisticForAwakeJd()
        }
    }

    fun onStop() {
        LogUtil.d(TAG, "onStop: ")
        if (isInvalid()) {
            return
        }
        pauseTime = System.currentTimeMillis()
        // Example: a click at 1000 and a stop at 2500 give awakeIntervalTime 1500.
        awakeIntervalTime = pauseTime - clickTime
        isAwake = true
        mHandler.removeMessages(MSG_PAUSE_TIMEOUT)
        // If no resume arrives within two minutes, the pause timeout reports instead.
        mHandler.sendEmptyMessageDelayed(MSG_PAUSE_TIMEOUT, 2 * 60 * 1000.toLong())
        LogUtil.d(TAG, "onStop: " + awakeIntervalTime + ", " + clickTime + ", "
                + pauseTime)
        val context = AppContextHolder.getContext()
        // Persists the JSON so that checkCacheClickInfo can still report it if neither a resume
        // nor the timeout gets to run.
        SpM.putString(
            context,
            "adConfig",
            "jd_ad_click_info",
            getClickJsonInfo(context)
        )
    }

    fun onResume() {
        LogUtil.d(TAG, "onResume: ")
        if (isInvalid()) {
            return
        }
        mHandler.removeMessages(MSG_PAUSE_TIMEOUT)
        LogUtil.d(TAG, "onResume: " + pauseTime)
        // pauseTime is 0 when no stop happened since the click, for example after only a pause. In
        // that case nothing is reported and the click stays pending.
        if (pauseTime > 0) {
            pauseIntervalTime = System.currentTimeMillis() - pauseTime
            statisticForAwakeJd()
        }
    }

    private fun isInvalid(): Boolean {
        // A click is invalid if no click is pending or it has already been reported.
        return TextUtils.isEmpty(mClickAdId) || clickTime == 0L
    }

    /**
     * Reports a click cached by onStop. It also cancels the pause timeout so the same click is not
     * uploaded a second time.
     */
    fun checkCacheClickInfo() {
        val stringKey = SpM.getString(AppContextHolder.getContext(), "adConfig", "jd_ad_click_info", "")
        LogUtil.d(TAG, "checkCacheStatisticInfo: $stringKey")
        if (!TextUtils.isEmpty(stringKey)) {
            mHandler.removeMessages(MSG_PAUSE_TIMEOUT)
            statisticForAwakeJd(stringKey)
        }
    }

    fun checkDeepLinkLeaveApp(activity: Activity?, map: Map<String, Any>,
                              listener: ActivityLifecycleListener) {
        Log.d(TAG, "checkDeepLinkLeaveApp: activity =" + activity)
        if (activity == null) {
            return
        }
        var hasDeeplink = map["has_deeplink_click"]
        var loadDeeplink = map["load_deeplink_click"]
        val className: String = activity.componentName.className
        LogUtil.d(TAG, "click: activity=" + activity.componentName.className)
        // Both flags must be present and parse to 1. Integer.parseInt throws NumberFormatException
        // on non-integer text.
        if (hasDeeplink == null || loadDeeplink == null) {
            return
        }
        if (Integer.parseInt(hasDeeplink.toString()) != 1 || Integer.parseInt(loadDeeplink.toString()) != 1) {
            return
        }
        // Captured locals shared by the callbacks below, for this call only.
        var onStopTime: Long = 0
        var isJump = true
        val activityLifecycleListener: ActivityLifecycleListener = object: ActivityLifecycleListener {
            // Ensures listener.onActivityPaused is forwarded at most once for the matching class.
            var reportPauseOnce = false
            override fun onActivityCreated(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
                LogUtil.d(TAG, "onActivityResumed: ")
            }

            override fun onActivityPaused(activity: Activity) {
                LogUtil.d(TAG, "onActivityPaused: " + activity.componentName.className)
                if (!reportPauseOnce && TextUtils.equals(className, activity.componentName.className)) {
                    reportPauseOnce = true
                    listener.onActivityPaused(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                Log.d(TAG, "onActivityStopped: " + activity.componentName.className)
                // Recorded for any stopped activity, not only the matching class, and read by
                // onActivityDestroyed.
                onStopTime = System.currentTimeMillis()
                if (TextUtils.equals(className, activity.componentName.className)) {
                    mHandler.removeMessages(MSG_DEEPLINK_TIMEOUT)
                    // Forwarding is delayed 500 ms so that a destroy arriving in that window can
                    // cancel it through isJump.
                    mHandler.postDelayed({
                        LogUtil.d(TAG, "onActivityStopped: isJump=$isJump")
                        if (isJump) {
                            isJump = false
                            listener.onActivityStopped(activity)
                            ActivityLifecycleHub.registerActivityMap.remove(className)
                        }
                    }, 500)
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                val diff = System.currentTimeMillis() - onStopTime
                LogUtil.d(TAG, "onActivityDestroyed: activity=" + activity.componentName.className + ", diff=" + diff)
                // A destroy within 500 ms of the last stop is treated as the activity finishing,
                // not as leaving the app, so the pending forward is cancelled.
                if (diff < 500) {
                    ActivityLifecycleHub.registerActivityMap.remove(className)
                    isJump = false
                }
            }
        }
        ActivityLifecycleHub.addListener(className, activityLifecycleListener)
        // Removes the registration after five seconds even if the listener never fired.
        val msg: Message = mHandler.obtainMessage(MSG_DEEPLINK_TIMEOUT, activity.componentName.className)
        mHandler.sendMessageDelayed(msg, 5*1000)

    }

    private fun isJDAd(adPlat: Int): Boolean {
        // Accepts exactly four platform codes.
        return adPlat == 79 || adPlat == 70 || adPlat == 72 || adPlat == 1021
    }
}
