/*
 * Loads ad configuration on app start. loadAdConfig guards against repeat calls and starts a
 * background sequence: feature switches, active-day tracking, app-id and AB-strategy pulls, then
 * per-slot, platform-name and non-standard configs. It raises hasPullServerAB and runs any pending
 * discountHintRunnable once the AB pull returns. On API 26+ with coarse-location permission, it
 * also takes a network location fix at most once per 48 hours. The fix is saved as strings under
 * "user_phone_info", and the two getters parse it back as doubles.
 */
package com.android.app.content.avds

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.core.app.ActivityCompat
import com.galtenor.kxqp.info.AppInfoUtil
import com.galtenor.kxqp.network.NetRequestUtil
import com.galtenor.kxqp.splash.bean.AdPriceBean
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.DownloadSender
import com.elnovan.wxdk.settings.ActiveDateTracker
import com.elnovan.wxdk.settings.AppContextHolder
import com.elnovan.wxdk.settings.FeatureSwitch
import com.elnovan.wxdk.settings.HttpClient
import com.elnovan.wxdk.settings.RomChecker
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.absoluteValue
import org.json.JSONObject

/**
 * 广告新版的配置信息拉取类
 */
object AdNewConfigUtil {

    private const val TAG = "AdNewConfigUtil"

    //标签用于设置具体的策略
    const val USER_TAG = "tag"
    //设备的制造商
    const val USER_FACTORY = "factory"
    //总策略类型用于不同的策略不同的广告配置信息
    const val USER_STRATEGY_TYPE = "ty"

    /**
     * Wall-clock time of the last accepted loadAdConfig call; 0 means it has not run yet, so the
     * first call is never throttled.
     */
    var lastLoadTime = 0L
    /**
     * Cleared at each load; if set before the background task reaches the AB step, it runs once
     * right after that pull.
     */
    var discountHintRunnable: Runnable? = null

    /**
     * The listener from the latest location request, kept so the next request can unregister it
     * first.
     */
    private var lastLocationListener: LocationListener? = null

    @JvmStatic
    fun loadAdConfig() {
        Log.d(TAG, "loadAdConfig: $lastLoadTime")
        //不允许在短时间内多次拉取
        val applicationContext = AppContextHolder.getContext()
        if (applicationContext == null) {
            Log.e(TAG, "loadAdConfig: context error")
            return
        }
        // The absolute difference also blocks a call when the clock has moved backwards. For
        // example, a call 2 s after the last one, or 2 s before it, is rejected.
        if (lastLoadTime > 0 && System.currentTimeMillis().minus(lastLoadTime).absoluteValue < 3 * 1000) {
            Log.e(TAG, "loadAdConfig: too frequent")
            return
        }
        lastLoadTime = System.currentTimeMillis()
        // The flag is reset before the background task starts, so readers see false until this
        // load's AB pull has finished.
        hasPullServerAB = false
        discountHintRunnable = null
        ThreadUtil.execute {
            //初始化开关
            FeatureSwitch.init(applicationContext)
            //用户活跃量
            ActiveDateTracker.checkAppActiveDateCount(applicationContext)
            // Runs on its own task, so the frequency config is fetched alongside the sequence
            // below rather than in order with it.
            ThreadUtil.execute { NetRequestUtil.pullAdAllFrequencyConfig(applicationContext) }
            //拉取对应的配置id
            NetRequestUtil.pullAdAppIdConfig(applicationContext)
            //拉取服务器的AB策略
            pullServerABConfig(applicationContext)
            // Set only after pullServerABConfig returns, so code gated on this flag or on the
            // runnable sees the AB result from this load.
            hasPullServerAB = true
            discountHintRunnable?.run()
            Log.d(TAG, "loadAdConfig pullAdPubConfig start: $discountHintRunnable")
            //拉取策略的详细配置
            NetRequestUtil.pullAdFrequencyConfigForPackages(applicationContext, null)
            //拉取各个版位的详细信息
            AdConfigUtil.pullAdPubConfig(applicationContext)
            NetRequestUtil.pullAdPlatNameConfig(applicationContext)
            pullNonStandardConfig(applicationContext)
            Log.d(TAG, "loadAdConfig pullAdPubConfig end")
        }

        // These calls and the location request are issued from the caller's thread without waiting
        // for the background block above.
        NetRequestUtil.pullAutoPubCnt(applicationContext)
        NetRequestUtil.pullComAutoPubCnt(applicationContext)
        NetRequestUtil.pullLocalAppDefendConfig(applicationContext)
        //获取玩家的位置信息
        getLocationInfo(applicationContext)
    }

    /**
     * The non-standard slots' config (through and gourd pages), kept where the slots read it; a
     * failed pull keeps the last one.
     */
    private fun pullNonStandardConfig(context: Context) {
        HttpClient.getInstance().get(CommonData.NON_STANDARD_AD_URL, object : HttpClient.Callback {
            override fun onSuccess(response: String?) {
                // A missing or unparsable body, or one with no "data" object, yields null. An
                // empty string is then stored, replacing the previous config.
                val data = runCatching { JSONObject(response ?: "").optJSONObject("data") }.getOrNull()
                SpM.put(context, "adConfig", "non_standard_config", data?.toString() ?: "")
            }

            override fun onFailed(info: String?) {
                Log.e(TAG, "pullNonStandardConfig: $info")
            }
        })
    }

    /**
     * 拉去多个参数的配置
     */
    private fun pullServerABConfig(globalApplicationContext: Context) {
        val builder = DownloadSender.Builder()
            .enable(false)
            .setRom(RomChecker.getRomType())
            .setFlag(true)
        // Triggers the AB-strategy request with the builder above; its result is handled by
        // DownloadSender, not here.
        DownloadSender.send(globalApplicationContext, builder)
        Log.d(TAG, "run: pullAdShowDayABConfig")
    }

    /**
     * 获取本地存储的纬度信息
     */
    fun getLocationLatitude(context: Context): Double {
        val locationLatitude = SpM.get(context, "user_phone_info", "user_location_latitude", "")
        return if (!TextUtils.isEmpty(locationLatitude)) {
            // Values come from setLocationInfo as Double strings, so they parse back; an empty
            // value gives 0.0, which callers cannot tell apart from a real zero coordinate.
            locationLatitude.toDouble()
        } else {
            0.0
        }
    }

    /**
     * 获取本地存储的经度信息
     */
    fun getLocationLongitude(context: Context): Double {
        val locationLongitude = SpM.get(context, "user_phone_info", "user_location_longitude", "")
        return if (!TextUtils.isEmpty(locationLongitude)) {
            locationLongitude.toDouble()
        } else {
            0.0
        }
    }

    /**
     * Does nothing below API 26 or without coarse-location permission. With immediately = true, it
     * skips the 48-hour wait but still needs both conditions.
     */
    fun getLocationInfo(context: Context, immediately: Boolean = false) {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 26
            && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        {
            //判断当前能的定位的时间戳信息
            val lastLocationTime = SpM.get(
                context, "user_phone_info", "permission_location_info",
                AppInfoUtil.getBaseTime(context))
            //最近两天定位过不重新定位
            val timeToTurn = abs(System.currentTimeMillis() - lastLocationTime) >= 48L * 60 * 60 * 1000
            Log.d(TAG, "getLocationInfo: timeToTurn = $timeToTurn")
            // If no timestamp is stored yet, the base time from AppInfoUtil is used. For example,
            // a fix taken 47 hours ago is skipped, and one taken 48 hours or more ago is renewed.
            if (!immediately && !timeToTurn){
                return
            }
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val locationListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    Log.d(TAG, "onLocationChanged: $location")
                    // Stops updates after the first fix, so each request stores at most one live
                    // location plus the cached one below.
                    locationManager.removeUpdates(this)
                    setLocationInfo(location,context)
                }

                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                    Log.d(TAG, "onStatusChanged: $provider status: $status")
                }

                override fun onProviderEnabled(provider: String) {
                    Log.d(TAG, "onProviderEnabled: $provider")
                }

                override fun onProviderDisabled(provider: String) {
                    Log.d(TAG, "onProviderDisabled: $provider")
                }
            }
            // The timestamp is written before the request, so a request that throws below still
            // counts toward the 48-hour wait.
            SpM.put(context, "user_phone_info", "permission_location_info", System.currentTimeMillis())

            try {
                // Updates every 1000 ms with no minimum distance; the listener is removed after its
                // first fix or when a newer request replaces it.
                lastLocationListener?.let { locationManager.removeUpdates(it) }
                lastLocationListener = locationListener
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0f, locationListener)
                // A cached fix may be stored at once, before the live update arrives; a null
                // result leaves stored values unchanged.
                val location: Location? = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                Log.d(TAG, "method: location:$location")
                setLocationInfo(location,context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Null locations are ignored, so earlier coordinates are kept until a real fix arrives.
     */
    private fun setLocationInfo(location: Location?,context: Context) {
        if (location != null) {
            SpM.put(context, "user_phone_info", "user_location_latitude", "${location.latitude}")
            SpM.put(context, "user_phone_info", "user_location_longitude", "${location.longitude}")
        }
    }


    /**
     * Read together with discountHintRunnable. It is false from the start of loadAdConfig until
     * the AB-strategy pull in the background task returns.
     */
    var hasPullServerAB = false

    var sAdPriceBean: AdPriceBean? = null
}
