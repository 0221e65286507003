/*
 * Keeps a server-issued user id and its channel data in sync for this app, and passes them into
 * analytics. AppLog device-id callbacks trigger checkNUser, which fetches the record on a
 * background coroutine. On success, setPublicParamsAsync stores the fields in the "sp_channels"
 * preferences and in-memory caches and publishes them as BI public parameters, after which AppLog
 * is started and a single delayed re-check is scheduled. On failure, a RetryOnActiveHelper is
 * registered to retry later, and AppLog is started at once if an earlier run had already
 * succeeded. The public getters read memory first, then preferences, then fallback sources, and
 * cache only positive or non-blank values.
 */
package com.android.nuser

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import com.android.date.DateUtil
import com.android.network.NUserApi
import com.android.network.RetryOnActiveHelper
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.example.bytedancebi.BiManager
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.AppInfoUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.util.RetrofitUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.BaseGameUtil
import com.elnovan.wxdk.StatisticUploader
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.request.RequestParamUtil
import com.elnovan.wxdk.util.LogUtil
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * nuser id 相关信息的帮助类：
 * 获取成功后按延时再次检查，获取失败时在应用回到前台后重试
 */
object NUserHelper : IDataObserver {
    private const val TAG = "NUserHelper"
    private const val SP_KEY_CHANNEL_NAME = "sp_channels"
    private const val SP_KEY_FIRST_LAUNCH = "key_first_launch"
    private const val SP_KEY_SYS_DEVICE_AD = "key_sys_device_id"
    private const val SP_KEY_NUSER_ID = "nuser_id"
    private const val SP_KEY_IS_NEW = "nuserid_is_new"
    private const val SP_KEY_ACTIVATION_DATE = "nuserid_activation_date"
    private const val SP_KEY_VERSION = "regVer_ad"
    private const val SP_KEY_CHANNEL = "nuserid_channel"
    private const val SP_KEY_SUB_CHANNEL = "nuserid_sub_channel"
    private const val SP_KEY_AD_SUB_CHANNEL = "nuserid_ad_sub_channel"
    private const val SP_KEY_LAST_CHANNEL = "last_channel"
    private const val SP_KEY_LAST_SUB_CHANNEL = "last_sub_channel"
    private const val SP_KEY_LAST_ACTIVATION_TIME = "last_activation_time"
    private const val SP_KEY_FIRST_CHANNEL = "first_channel"
    private const val SP_KEY_FIRST_SUB_CHANNEL = "first_sub_channel"
    private const val SP_KEY_FILE_NAME = "sp_config"
    private const val SP_KEY_SERVER_FIRST_MAIN_CHANNEL = "sp_key_from_server_first_main_channel"
    private const val SP_KEY_SERVER_FIRST_SUB_CHANNEL = "sp_key_from_server_first_sub_channel"
    private const val ACTIVE_FILE_NAME = "app_use_time_file"
    private const val KEY_SP_ACTIVE_DAYS = "app_active_date_count"
    private const val DA_ACTIVE_DAYS = "da_active_days"
    private const val DA_OPEN_APP_TIMES = "da_open_app_times"
    private const val DA_OPEN_APP_TIMES_HISTORY = "da_open_app_times_history"
    private const val DA_OPEN_APP_TIMES_MM = "da_open_app_times_mm"
    private const val DA_OPEN_APP_TIMES_OTHER = "da_open_app_times_other"
    private const val BURIED_POINT_NAME_AD_PLATFORM = "da_ad_platform"
    private const val DA_NUSER_FIRST_DIFF_TIME = "da_nuser_first_diff_time"
    private const val DA_ACTIVATION_CHANNEL = "da_activation_channel"
    private const val DA_ACTIVATION_SUB_CHANNEL = "da_activation_sub_channel"
    private const val DA_LAST_ACTIVATE_TIME = "da_last_activation_date"
    private const val REASON_ERROR_NUSER = "error_nuser"
    private const val KEY_CLIENT_SET = "da_client_set"
    private const val KEY_NUSER_CACHE = "da_use_cache"
    private const val REASON_USE_NUSER_CACHE = "use_nuser_cache"
    private const val CACHE_YES = "是"
    private const val CACHE_NO = "否"
    private const val OLD_USER = "老用户"
    private const val NEW_USER = "新用户"
    /**
     * Upper bound for the re-check delay in milliseconds (10,800,000 ms is 3 h), and the value
     * used whenever no server timestamp is available or the computation fails.
     */
    private const val DELAY_DEFAULT = 10800000L
    /**
     * Exclusive bound of the random jitter added to a computed delay, so the extra wait falls in
     * 0..29,999 ms.
     */
    private const val DELAY_RANDOM = 30000L

    /**
     * Set only by init; while it is null every check returns before fetching anything.
     */
    private var application: Application? = null
    /**
     * Created lazily on the first failed fetch and reused after that; it is unregistered on the
     * next successful fetch.
     */
    private var retryOnActiveHelper: RetryOnActiveHelper? = null
    private var channelCallback: ChannelStatsCallback? = null
    private var firstIdListener: FirstNUserIdListener? = null

    /**
     * 是否已经调用过初始化
     */
    private var initialized = false

    /**
     * True from the start of a fetch until it fails or the delayed re-check fires, so it stays
     * true across the whole delay after a success. Non-forced checks are skipped while it is set.
     */
    private var checking = false

    /**
     * In-memory mirrors of the channel values; a value of 0 or below means not loaded yet, so the
     * getters fall back to preferences and other sources.
     */
    private var mainChannelCache = 0
    private var subChannelCache = 0
    private var lastActivationDate = ""
    private var lastMainChannel = 0
    private var lastSubChannel = 0

    /**
     * nuserIdValue is the current id; nuserIdCache is the device id last accepted by checkNUser
     * and sent to the server on every fetch.
     */
    private var nuserIdValue = ""
    private var nuserIdCache: String? = null
    private var nuserLastCreateDate = ""
    private var nuserIdChannel = 0
    private var nuserIdSubChannel = 0
    private var nuserIdIsNewCache = ""
    private var firstMainChannel = 0
    private var firstSubChannel = 0
    /**
     * The one pending delayed re-check; it is cancelled before a new one is scheduled, so at most
     * one is waiting at a time.
     */
    private var job: Job? = null

    /**
     * 初始化，注册AppLog数据监听
     */
    @JvmStatic
    fun init(app: Application) {
        // Repeated calls are ignored, so the observer is registered only once and the first
        // Application passed in is kept.
        Log.d(TAG, "init: $initialized, $app")
        if (initialized) {
            return
        }
        application = app
        // Registering as an AppLog data observer makes onIdLoaded and onRemoteIdGet the normal
        // entry points into checkNUser.
        AppLog.addDataObserver(this)
        initialized = true
    }

    private fun getChannelPrefs(context: Context): SharedPreferences {
        return (context.applicationContext ?: context).getSharedPreferences(SP_KEY_CHANNEL_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun checkNUserId() {
        Log.d(TAG, "checkNUserId: $nuserIdCache")
        // Forced, so it runs even while a check is in progress; it does nothing until an id
        // callback has filled nuserIdCache.
        checkNUser(nuserIdCache, true)
    }

    private fun checkNUser(nuserId: String?, force: Boolean) {
        LogUtil.d(TAG, "check: ${Thread.currentThread()} - $nuserId, oaid = " +
                "${DualaidApkInfoUser.getOAID(application)}, diff=${System.currentTimeMillis() - DualaidApkInfoUser.getFirstAgreePrivcyTime(application)}")
        // Blank ids are rejected before the cache is overwritten, so a blank callback value cannot
        // erase a good cached id.
        if (nuserId.isNullOrBlank() || (!force && checking)) {
            return
        }
        nuserIdCache = nuserId
        GlobalScope.launch(Dispatchers.Default) {
            Log.d(TAG, "check: launch ${Thread.currentThread().name}, force=$force, checking=$checking")
            // Checked again inside the coroutine because another launch may have set checking
            // between the outer test and the time this block runs.
            if (!force && checking) {
                return@launch
            }
            val app = application ?: return@launch
            // Set only after the application null check, so an early return here leaves checking
            // unchanged.
            checking = true
            val result = fetchNUserAsync(app)
            LogUtil.d(TAG, "check result: $result")
            if (result != null && !result.nuserId.isNullOrBlank()) {
                // A success stops the foreground retries that an earlier failure may have
                // registered.
                retryOnActiveAsync()
                // Returns the same NUser instance after writing its fields to preferences and
                // public parameters, so resultSub.subChannel is the server's raw sub-channel
                // string.
                val resultSub = setPublicParamsAsync(result)
                if (resultSub.subChannel.isNullOrBlank()) {
                    // 子渠道为空时上报异常
                    BiReport.getInstance().apply(
                        REASON_ERROR_NUSER
                    )
                }
                //public预置参数设置完成后再启动AppLog
                ThreadUtil.execute {
                    startAppLogOnResult()
                }

                // SP_KEY_FIRST_LAUNCH becomes false only here, after a successful fetch; the
                // failure branch and the next request's first-launch flag both depend on it.
                val editor = getChannelPrefs(app).edit()
                //存储非首次启动
                editor.putBoolean(SP_KEY_FIRST_LAUNCH, false).apply()
                //存储系统设备id
                if (!result.sysDeviceId.isNullOrBlank()) {
                    editor.putString(SP_KEY_SYS_DEVICE_AD, result.sysDeviceId).apply()
                }
                //通知nuserid回调
                channelCallback?.initPush()

                // setPublicParamsAsync has usually already set this through setNUserId; assigning
                // it here makes sure the delayed re-check condition sees the id.
                nuserIdValue = result.nuserId
                job?.cancel()
                job = GlobalScope.launch(Dispatchers.IO) {
                    // The server timestamp is in seconds; a missing value becomes 0, which makes
                    // generateDelayTime return the 3-hour default.
                    val delayTime = generateDelayTime(result.serverTimestamp ?: 0)
                    delay(delayTime)
                    // The re-check runs only if no failure has cleared checking during the wait.
                    // Resetting checking first lets the non-forced checkNUser pass its guard.
                    if (checking && !nuserIdValue.isNullOrBlank() && !nuserIdCache.isNullOrBlank()) {
                        checking = false
                        checkNUser(nuserIdCache, false)
                    }
                }
            } else {
                //启动RetryOnActiveHelper，在切换到前台重试获取nuser
                initRetryHelperAsync(app)

                // Cleared so that the next id callback or foreground retry can start a new fetch.
                checking = false
                // True only when an earlier run reached the success branch and stored false, so
                // locally cached channel data exists.
                val isNotFirstLaunch = !getChannelPrefs(app).getBoolean(SP_KEY_FIRST_LAUNCH, true)
                val report = BiReport.getInstance()
                if (isNotFirstLaunch) {
                    // A returning user is labelled OLD_USER in the BI parameters and in
                    // preferences, and the report is flagged as set by the client.
                    if (DualaidApkInfoUser.checkIsOldMan(app)) {
                        BiManager.setPublicParam(SP_KEY_IS_NEW, OLD_USER)
                        report.putKey(KEY_CLIENT_SET, true)
                        getChannelPrefs(app).edit().putString(SP_KEY_IS_NEW, OLD_USER).apply()
                    }
                    //非首次启动时直接启动AppLog
                    ThreadUtil.execute {
                        // On a very first launch AppLog is not started here, so it starts only
                        // after a fetch succeeds.
                        startAppLogOnCheck()
                    }
                }

                // Sent on every failure, recording whether cached data could be used (CACHE_YES)
                // or not (CACHE_NO).
                report.putKey(KEY_NUSER_CACHE, if (isNotFirstLaunch) CACHE_YES else CACHE_NO)
                    .apply(REASON_USE_NUSER_CACHE)
            }
        }
    }

    private fun startAppLogOnCheck() {
        AppLog.start()
    }

    private fun startAppLogOnResult() {
        AppLog.start()
    }


    /**
     * 生成延时请求时间，最长不超过3小时，且添加随机延时：0 - 30秒内的随机值
     * @param second 秒
     */
    private fun generateDelayTime(second: Int): Long {
        Log.d(TAG, "generateDelayTime: second = $second")
        // With no timestamp the default is returned without the random jitter that the computed
        // path adds.
        if (second == 0) {
            return DELAY_DEFAULT
        }
        var delayTime = DELAY_DEFAULT
        try {
            // Converts the server time to milliseconds as a Long before formatting, so large
            // second counts do not overflow Int arithmetic.
            val milliSecond = second.toLong() * 1000
            val dateStr = DateUtil.formatDate(milliSecond)
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            // SimpleDateFormat is lenient by default, so hour 24 rolls over to 00:00 of the next
            // day; the parsed value is the next midnight in the default time zone. A string that
            // does not match the pattern throws, and the catch below keeps the default.
            val date = df.parse("$dateStr 24:00:00")
            // Milliseconds left until that midnight. Example: with midnight 2 h away, delay is
            // 7,200,000; min with 10,800,000 keeps 7,200,000, and the jitter adds up to 29,999 ms.
            // With midnight 5 h away the result is capped at 10,800,000 plus jitter.
            val delay = (date?.time ?: 0) - milliSecond
            Log.d(TAG, "generateDelayTime: delay = $delay")
            // A zero or negative gap, such as a failed parse that yields 0, leaves the plain
            // default in place.
            if (delay > 0) {
                delayTime = min(delay, DELAY_DEFAULT)
                delayTime += Random.nextLong(DELAY_RANDOM)
            }
        } catch (e: Exception) {
        }

        return delayTime
    }

    private suspend fun fetchNUserAsync(context: Context): NUser? {
        return withContext(Dispatchers.IO) {
            // Reads the flag that the success path sets to false, so the server is told 1 until
            // the first successful fetch.
            val isFirstLaunch = getChannelPrefs(context).getBoolean(SP_KEY_FIRST_LAUNCH, true)
            // firstInstallTime is in epoch milliseconds, like the System.currentTimeMillis() value
            // sent beside it.
            val installTime = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
            val oaid = DualaidApkInfoUser.getOAID(context)
            val ua = AppInfoUtil.getUserAgent(context)
            Log.d(TAG, "fetchUser: isFirstLaunch=$isFirstLaunch , installTime=$installTime" +
                    " , did=$nuserIdCache , threadName=${Thread.currentThread().name}, oaid=$oaid, ua=$ua")
            val request = NUserRequest<NUser>(context)
            Log.d(
                TAG, "fetchUser: apply context = $context, " +
                        "threadName = ${Thread.currentThread().name}"
            )
            // Sends the cached device id together with the first-launch flag, install and current
            // times, OAID, user agent, the BaseGameUtil id and its creation time, the clamped time
            // zone hour and the common request parameters.
            request.execute(
                RetrofitUtil.create(NUserApi::class.java).getNUser(
                    nuserIdCache,
                    if (isFirstLaunch) 1 else 0,
                    installTime,
                    System.currentTimeMillis(),
                    oaid,
                    ua,
                    "",
                    BaseGameUtil.getUqID(context),
                    BaseGameUtil.getUqIDCreateTime(context),
                    getTimezoneOffsetHours(),
                    1,
                    RequestParamUtil.getParam(context)
                )
            )
            // Null when there is no response or no data; checkNUser treats that the same as a
            // blank id and takes the failure branch.
            request.response()?.data
        }
    }
    /**
     * 计算时区，并将结果转换为-12 ~ 12之间的值
     */
    private fun getTimezoneOffsetHours() : Int {
        val timePeriod = 60*60*1000
        // rawOffset leaves out daylight saving, and integer division truncates toward zero. A
        // +5:30 offset (19,800,000 ms) gives 5, and -3:30 gives -3.
        val timeZoneHours = TimeZone.getDefault().rawOffset / timePeriod
        // Clamps offsets beyond the range, so +13 or +14 becomes 12.
        return if (timeZoneHours > 12) {
            12
        } else if (timeZoneHours < -12) {
            -12
        } else {
            timeZoneHours
        }
    }

    private suspend fun setPublicParamsAsync(result: NUser): NUser {
        return withContext(Dispatchers.IO) {
            LogUtil.d(TAG, "setPublicPresetParam: app = $application, id=${result.nuserId}")
            // If init has not run, nothing is stored or published and the result is returned
            // unchanged.
            application?.let { app ->
                getChannelPrefs(app).edit().putString(SP_KEY_IS_NEW, result.flag).apply()
                val params: HashMap<String, Any?> = hashMapOf()
                //设置nuserId相关public参数
                params[SP_KEY_NUSER_ID] = result.nuserId// nuser id
                params[SP_KEY_IS_NEW] = result.flag// 是否为新用户
                params[SP_KEY_ACTIVATION_DATE] = result.createTime// nuser创建时间
                params[SP_KEY_VERSION] = result.version// 注册渠道版本号
                params[SP_KEY_CHANNEL] = result.channel// 注册渠道
                params[SP_KEY_SUB_CHANNEL] = result.subChannel// 注册子渠道
                params[SP_KEY_AD_SUB_CHANNEL] = result.adSubChannel// 注册广告子渠道
                params[SP_KEY_LAST_CHANNEL] = result.lastChannel// 上次激活渠道
                params[SP_KEY_LAST_SUB_CHANNEL] = result.lastSubChannel// 上次激活子渠道
                params[SP_KEY_LAST_ACTIVATION_TIME] = result.lastActivationDate// 上次激活时间
                //添加-用户激活天数
                params[DA_ACTIVE_DAYS] = SpM.getInt(app, ACTIVE_FILE_NAME, KEY_SP_ACTIVE_DAYS, 1)
                //APP打开次数统计
                channelCallback?.let {
                    params[DA_OPEN_APP_TIMES] = it.getLast3DaysAppLaunchCount(app)
                    params[DA_OPEN_APP_TIMES_HISTORY] = it.getHistoryAppLaunchCount(app)
                    params[DA_OPEN_APP_TIMES_MM] = it.getMMAppLaunchCount(app)
                    params[DA_OPEN_APP_TIMES_OTHER] = it.getOtherAppLaunchCount(app)
                }

                //补发投放平台数据
                LogUtil.d(
                    TAG,
                    "setPublicPresetParam: adInfo = ${result.adInfo}," +
                            " diffTime=${abs(System.currentTimeMillis() - DualaidApkInfoUser.getFirstAgreePrivcyTime(app))}"
                )

                // Ad parameters are processed when the server sent ad info, when a platform was
                // already recorded locally, or when DualaidApkInfoUser reports an upgrade APK.
                // Otherwise the platform parameter is published as an empty string.
                if (!result.adInfo.isNullOrEmpty()
                    || !TextUtils.isEmpty(DualaidApkInfoUser.getTouFangPlatFrom(app))
                    || DualaidApkInfoUser.checkHasUpgradeApk(app)
                ) {
                    // When the branch was entered only because of the stored platform or the
                    // upgrade check, adInfo can be null and no ad key is added at all.
                    result.adInfo?.forEach {
                        LogUtil.d(TAG, "setPublicPresetParam: ${it.key} ==> ${it.value}")
                        // Entries with null values are skipped, so they never overwrite a
                        // parameter with null.
                        if (it.value?.toString() == null) return@forEach
                        params[it.key] = it.value
                        //如果做过首次记录直接忽略
                        if (TextUtils.equals(
                                it.key,
                                BURIED_POINT_NAME_AD_PLATFORM
                            ) && TextUtils.isEmpty(DualaidApkInfoUser.getTouFangPlatFrom(app))
                        ) {
                            //设置反馈给服务器数据与首装用户协议同意时间差值
                            params[DA_NUSER_FIRST_DIFF_TIME] =
                                abs(System.currentTimeMillis() - DualaidApkInfoUser.getFirstAgreePrivcyTime(
                                    app
                                ))
                            //记录投方渠道
                            DualaidApkInfoUser.setTouFangPlatForm(app, it.value.toString())
                        }
                    }
                } else {
                    params[BURIED_POINT_NAME_AD_PLATFORM] = ""
                }

                // Set after the ad entries, so these three keys win over any ad-info entries that
                // share their names.
                params[DA_ACTIVATION_CHANNEL] = result.lastChannel // 上次激活渠道
                params[DA_ACTIVATION_SUB_CHANNEL] = result.lastSubChannel // 上次激活子渠道
                params[DA_LAST_ACTIVATE_TIME] = result.lastActivationDate // 上次激活时间

                if (LogUtil.DEBUG) {
                    Log.d(TAG, "setPublicPresetParam: $params")
                }
                // The map is published before the setters below run, so BiManager gets the raw
                // server strings even for channels that are not numeric.
                BiManager.setPublicParams(params)

                //setNUserId
                val insideNuserId: String? = result.nuserId
                if (insideNuserId != null) {
                    setNUserId(app, insideNuserId)
                    // The common-info update goes through ThreadUtil.post and then
                    // ThreadUtil.execute before it reaches StatisticUploader, so it happens after
                    // this coroutine continues.
                    ThreadUtil.post {
                        postNUserIdExtra(app, insideNuserId)
                    }
                }
                //setNuserIdChannel
                val insideNuserIdChannel = result.channel?.toIntOrNull()
                if (insideNuserIdChannel != null) {
                    setNUserIdChannelId(app, insideNuserIdChannel)
                    ThreadUtil.post {
                        postChannelExtra(app, insideNuserIdChannel)
                    }
                }
                //setNuserIdSubChannel
                val insideNuserIdSubChannel = result.subChannel?.toIntOrNull()
                if (insideNuserIdSubChannel != null) {
                    setNUserIdSubChannelId(app, insideNuserIdSubChannel)
                    ThreadUtil.post {
                        postSubChannelExtra(app, insideNuserIdSubChannel)
                    }
                }
                //setNUserIdActivationDate
                val insideActivationDate = result.createTime
                if (insideActivationDate != null) {
                    setNUserIdActivationDate(app, insideActivationDate)
                }
                //setMainChannelId
                val resultLastChannel = result.lastChannel?.toIntOrNull()
                if (resultLastChannel != null) {
                    setMainChannelId(app, resultLastChannel)
                }
                //setLastSubChannelId
                val insideLastSubChannel = result.lastSubChannel?.toIntOrNull()
                if (insideLastSubChannel != null) {
                    setLastSubChannelId(app, insideLastSubChannel)
                }
                //setLastActivationDate
                val insideLastActivationDate = result.lastActivationDate
                if (insideLastActivationDate != null) {
                    setLastActivationDate(app, insideLastActivationDate)
                }
                //setFirstMainChannel
                val resultFirstChannel = result.firstChannel?.toIntOrNull()
                if (resultFirstChannel != null) {
                    setFirstChannelId(app, resultFirstChannel)
                }
                //setFirstSubChannelId
                val resultFirstSubChannel = result.firstSubChannel?.toIntOrNull()
                if (resultFirstSubChannel != null) {
                    setFirstSubChannelId(app, resultFirstSubChannel)
                }
            }
            // Returned even when application is null, so the caller still sees the fetched data.
            result
        }
    }

    private fun postNUserIdExtra(app: Application, nuserId: String) {
        ThreadUtil.execute { putNUserIdCommonInfo(app, nuserId) }
    }

    private fun putNUserIdCommonInfo(app: Application, nuserId: String) {
        // Does nothing when StatisticUploader.getInstance returns null.
        StatisticUploader.getInstance(app)?.putExtra_common_info(SP_KEY_NUSER_ID, nuserId)
    }


    private fun postChannelExtra(app: Application, channelId: Int) {
        ThreadUtil.execute { putChannelCommonInfo(app, channelId) }
    }

    private fun putChannelCommonInfo(app: Application, channelId: Int) {
        StatisticUploader.getInstance(app)?.putExtra_common_info(SP_KEY_CHANNEL, channelId)
    }


    private fun postSubChannelExtra(app: Application, channelId: Int) {
        ThreadUtil.execute { putSubChannelCommonInfo(app, channelId) }
    }

    private fun putSubChannelCommonInfo(app: Application, channelId: Int) {
        StatisticUploader.getInstance(app)?.putExtra_common_info(SP_KEY_SUB_CHANNEL, channelId)
    }

    private suspend fun initRetryHelperAsync(app: Application) {
        // A single helper is kept; each later failure only calls register again on the same
        // instance.
        if (retryOnActiveHelper == null) {
            retryOnActiveHelper = RetryOnActiveHelper(app) {
                // The retry is non-forced, so it is dropped while another check is running, and it
                // uses the last accepted device id.
                checkCachedNUserId()
            }
        }
        retryOnActiveHelper?.register()
    }

    private fun checkCachedNUserId() =
        checkNUser(nuserIdCache, false)

    private suspend fun retryOnActiveAsync() {
        // No-op when no failure has created a helper yet.
        retryOnActiveHelper?.unregister()
    }

    override fun onIdLoaded(did: String, iid: String, ssid: String) {
        val oaid = DualaidApkInfoUser.getOAID(application)
        LogUtil.d(TAG, "onIdLoaded: $did, $iid, $ssid, $oaid")
        //OAID为空时，适当延时再重试
        if (TextUtils.isEmpty(oaid)) {
            // Only one delayed attempt is made; after 50 ms the check runs whether or not the OAID
            // has arrived by then.
            ThreadUtil.postDelayed({ checkNUserIdDelayed(did) }, 50L)
        } else {
            // Non-forced, so repeated id callbacks during a fetch or its delay window are ignored.
            checkNUser(did, false)
        }
    }

    private fun checkNUserIdDelayed(did: String) {
        checkNUser(did, false)
    }

    //当设备id出现变更时，尝试重新获取nuser数据
    override fun onRemoteIdGet(
        changed: Boolean,
        oldDid: String?,
        newDid: String,
        oldIid: String,
        newIid: String,
        oldSsid: String,
        newSsid: String
    ) {
        val oaid = DualaidApkInfoUser.getOAID(application)
        LogUtil.d(
            TAG,
            "onRemoteIdGet: $changed, $oldDid, $newDid, $oldIid, $newIid, $oldSsid, $newSsid, $oaid}"
        )
        //OAID为空时，适当延时再重试
        if (TextUtils.isEmpty(oaid)) {
            // Same OAID handling as onIdLoaded, but it uses the new device id, and it runs whether
            // or not changed is true.
            ThreadUtil.postDelayed({ checkNewNUserIdDelayed(newDid) }, 50L)
        } else {
            checkNUser(newDid, false)
        }
    }

    private fun checkNewNUserIdDelayed(newDid: String) {
        checkNUser(newDid, false)
    }

    override fun onAbVidsChange(vids: String, extVids: String) {
    }

    override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
    }

    override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
    }

    /**
     * Supplies the launch counts that are published as parameters, and is notified when the first
     * id arrives and when a fetch succeeds (initPush).
     */
    interface ChannelStatsCallback {
        fun getLast3DaysAppLaunchCount(appContext: Context): Int
        fun getHistoryAppLaunchCount(appContext: Context): Int
        fun getMMAppLaunchCount(appContext: Context): Int
        fun getOtherAppLaunchCount(appContext: Context): Int
        fun onActivated(id: String)
        fun initPush()
    }

    /**
     * 获取main_channel_id.
     * 用于提高主channel id获取速度.
     */
    @JvmStatic
    fun getMainChannelId(context: Context): Int {
        // Only positive results are cached, so an unset value is read from DualaidApkInfoUser
        // again on each call.
        if (mainChannelCache <= 0) {
            mainChannelCache = DualaidApkInfoUser.getMainChId(context)
        }
        return mainChannelCache
    }

    /**
     * 获取sub channel信息.
     */
    @JvmStatic
    fun getSubChannelId(context: Context): Int {
        if (subChannelCache <= 0) {
            subChannelCache = DualaidApkInfoUser.getSubChId(context)
        }
        return subChannelCache
    }

    @JvmStatic
    fun setMainChannelId(context: Context, channelId: Int) {
        // Zero and unchanged values are ignored, which avoids needless preference writes. A
        // negative value would be stored, but the getter treats it as unset.
        if (lastMainChannel != channelId && channelId != 0) {
            lastMainChannel = channelId
            getChannelPrefs(context).edit().putInt(SP_KEY_LAST_CHANNEL, lastMainChannel).apply()
        }
    }

    @JvmStatic
    fun getLastMainChannelId(context: Context): Int {
        // Fallback order: memory, then "sp_channels", then the "kxqpChannal" preferences, then
        // getMainChannelId. Example: if nothing is stored and the main channel is 7, this returns
        // 7 but lastMainChannel stays 0, so the lookup is repeated next time.
        if (lastMainChannel <= 0) {
            val channelId = getChannelPrefs(context).getInt(SP_KEY_LAST_CHANNEL, 0)
            if (channelId > 0) {
                lastMainChannel = channelId
            }
            if (lastMainChannel <= 0) {
                val mainChannel = readMainChannelFromKxqp(context)
                if (mainChannel > 0) {
                    lastMainChannel = mainChannel
                }
            }
        }
        if (lastMainChannel <= 0) {
            return getMainChannelId(context)
        }
        return lastMainChannel
    }

    @JvmStatic
    fun setLastSubChannelId(context: Context, channelId: Int) {
        if (lastSubChannel != channelId && channelId != 0) {
            lastSubChannel = channelId
            getChannelPrefs(context).edit().putInt(SP_KEY_LAST_SUB_CHANNEL, lastSubChannel).apply()
        }
    }

    @JvmStatic
    fun getLastSubChannelId(context: Context): Int {
        // Same fallback order as getLastMainChannelId, ending at getSubChannelId; only positive
        // values found along the way are cached.
        if (lastSubChannel <= 0) {
            val channelId = getChannelPrefs(context).getInt(SP_KEY_LAST_SUB_CHANNEL, 0)
            if (channelId > 0) {
                lastSubChannel = channelId
            }
            if (lastSubChannel <= 0) {
                val subChannel = readSubChannelFromKxqp(context)
                if (subChannel > 0) {
                    lastSubChannel = subChannel
                }
            }
        }
        if (lastSubChannel <= 0) {
            return getSubChannelId(context)
        }
        return lastSubChannel
    }

    @JvmStatic
    fun setLastActivationDate(context: Context, date: String) {
        // Blank and unchanged dates are ignored.
        if (lastActivationDate != date && date.isNotBlank()) {
            lastActivationDate = date
            getChannelPrefs(context).edit().putString(SP_KEY_LAST_ACTIVATION_TIME, lastActivationDate).apply()
        }
    }

    @JvmStatic
    fun setNUserId(context: Context, id: String) {
        if (nuserIdValue == id) {
            return
        }
        // Evaluated before nuserIdValue is replaced, so it is true only when neither memory nor
        // preferences hold an id. Only then do onActivated and firstNUserIdGet fire, at most once
        // per stored id.
        val firstGetNuserId = TextUtils.isEmpty(getNUserId(context))
        nuserIdValue = id
        //nuser id变化时通知BiManager
        BiManager.onNUserIdChanged()

        getChannelPrefs(context).edit().putString(SP_KEY_NUSER_ID, id).apply()
        LogUtil.d(TAG, "setNUserId: firstGetNuserId=$firstGetNuserId")
        if (firstGetNuserId) {
            channelCallback?.onActivated(id)
            firstIdListener?.firstNUserIdGet(id)
        }
    }

    @JvmStatic
    fun getNUserId(context: Context): String {
        // The id loaded from preferences is cached; a missing or blank stored id leaves an empty
        // string, which is returned.
        if (nuserIdValue.isBlank()) {
            val userId = getChannelPrefs(context).getString(SP_KEY_NUSER_ID, null)
            if (!userId.isNullOrBlank()) {
                nuserIdValue = userId
            }
        }
        return nuserIdValue
    }

    @JvmStatic
    fun setNUserIdChannelId(context: Context, channelId: Int) {
        // Unlike the last and first channel setters there is no zero check, so 0 is stored and the
        // getter then falls back to the main channel.
        if (nuserIdChannel == channelId) {
            return
        }
        nuserIdChannel = channelId
        getChannelPrefs(context).edit().putInt(SP_KEY_CHANNEL, nuserIdChannel).apply()
    }

    /**
     * 未设置时返回主渠道
     */
    @JvmStatic
    fun getNUserIdChannelId(context: Context): Int {
        if (nuserIdChannel <= 0) {
            // This local shadows the field, so the cached value is assigned through this.
            val nuserIdChannel = getChannelPrefs(context).getInt(SP_KEY_CHANNEL, 0)
            if (nuserIdChannel > 0) {
                this.nuserIdChannel = nuserIdChannel
            }
        }
        if (nuserIdChannel <= 0) {
            return getMainChannelId(context)
        }
        return nuserIdChannel
    }

    @JvmStatic
    fun setNUserIdSubChannelId(context: Context, channelId: Int) {
        if (nuserIdSubChannel == channelId) {
            return
        }
        nuserIdSubChannel = channelId
        getChannelPrefs(context).edit().putInt(SP_KEY_SUB_CHANNEL, nuserIdSubChannel).apply()
    }

    /**
     * 未设置时返回子渠道
     */
    @JvmStatic
    fun getNUserIdSubChannelId(context: Context): Int {
        // Same memory-then-preferences lookup as the main variant, falling back to getSubChannelId
        // without caching that value.
        if (nuserIdSubChannel <= 0) {
            val channelId = getChannelPrefs(context).getInt(SP_KEY_SUB_CHANNEL, 0)
            if (channelId > 0) {
                nuserIdSubChannel = channelId
            }
        }
        if (nuserIdSubChannel <= 0) {
            return getSubChannelId(context)
        }
        return nuserIdSubChannel
    }

    /**
     * 设置nuser id创建日期
     */
    @JvmStatic
    fun setNUserIdActivationDate(context: Context, date: String) {
        // Only an unchanged date is skipped; an empty date is stored.
        if (nuserLastCreateDate == date) {
            return
        }
        nuserLastCreateDate = date
        getChannelPrefs(context).edit().putString(SP_KEY_ACTIVATION_DATE, nuserLastCreateDate).apply()
    }

    @JvmStatic
    fun setFirstChannelId(context: Context, channelId: Int) {
        if (firstMainChannel != channelId && channelId != 0) {
            firstMainChannel = channelId
            getChannelPrefs(context).edit().putInt(SP_KEY_FIRST_CHANNEL, firstMainChannel).apply()
        }
    }

    @JvmStatic
    fun getFirstChannelId(context: Context): Int {
        // Falls back to the server-first value in the "sp_config" file. Unlike the last-channel
        // getters there is no further fallback, and anything not positive comes back as 0.
        if (firstMainChannel <= 0) {
            val channelId = getChannelPrefs(context).getInt(SP_KEY_FIRST_CHANNEL, 0)
            if (channelId > 0) {
                firstMainChannel = channelId
            }
            if (firstMainChannel <= 0) {
                val mainChannel = readServerFirstMainChannel(context)
                if (mainChannel > 0) {
                    firstMainChannel = mainChannel
                }
            }
        }
        return if (firstMainChannel > 0) {
            firstMainChannel
        } else 0
    }

    @JvmStatic
    fun setFirstSubChannelId(context: Context, channelId: Int) {
        if (firstSubChannel != channelId && channelId != 0) {
            firstSubChannel = channelId
            getChannelPrefs(context).edit().putInt(SP_KEY_FIRST_SUB_CHANNEL, firstSubChannel).apply()
        }
    }

    @JvmStatic
    fun getFirstSubChannelId(context: Context): Int {
        // Same lookup as getFirstChannelId, using the server-first sub-channel key, and returns 0
        // when nothing positive is found.
        if (firstSubChannel <= 0) {
            val channelId = getChannelPrefs(context).getInt(SP_KEY_FIRST_SUB_CHANNEL, 0)
            if (channelId > 0) {
                firstSubChannel = channelId
            }
            if (firstSubChannel <= 0) {
                val subChannel = readServerFirstSubChannel(context)
                if (subChannel > 0) {
                    firstSubChannel = subChannel
                }
            }
        }
        return if (firstSubChannel > 0) {
            firstSubChannel
        } else 0
    }

    /**
     * Reads the key names exactly as spelled, so stored values are found only under "kxqpChannal",
     * "mainChannalId" and "subChannalId".
     */
    private fun readMainChannelFromKxqp(context: Context): Int {
        val kxqpChannel = (context.applicationContext ?: context).getSharedPreferences(
            "kxqpChannal",
            Context.MODE_PRIVATE
        )
        return kxqpChannel.getInt("mainChannalId", 0)
    }

    private fun readSubChannelFromKxqp(context: Context): Int {
        val kxqpChannel = (context.applicationContext ?: context).getSharedPreferences(
            "kxqpChannal",
            Context.MODE_PRIVATE
        )
        return kxqpChannel.getInt("subChannalId", 0)
    }

    /**
     * The server-first channels are read from "sp_config", a different preferences file from the
     * "sp_channels" one used elsewhere here.
     */
    private fun readServerFirstMainChannel(context: Context): Int {
        val spConfigSp = (context.applicationContext ?: context).getSharedPreferences(
            SP_KEY_FILE_NAME,
            Context.MODE_PRIVATE
        )
        return spConfigSp.getInt(SP_KEY_SERVER_FIRST_MAIN_CHANNEL, 0)
    }

    private fun readServerFirstSubChannel(context: Context): Int {
        val spConfigSp = (context.applicationContext ?: context).getSharedPreferences(
            SP_KEY_FILE_NAME,
            Context.MODE_PRIVATE
        )
        return spConfigSp.getInt(SP_KEY_SERVER_FIRST_SUB_CHANNEL, 0)
    }

    fun getNUserIdIsNew(context: Context): String {
        // Reads preferences on every call without caching. The stored flag comes from the server's
        // flag or from the OLD_USER label set on the failure path.
        val nuserIdIsNew = getChannelPrefs(context).getString(SP_KEY_IS_NEW, "")
        if (nuserIdIsNew?.isNotEmpty() == true) {
            return nuserIdIsNew
        }
        //字节tea获取nuserid_is_new
        val header = AppLog.getHeader()
        if (header != null) {
            try {
                // A missing or unparsable "custom" entry throws, and the exception is caught here,
                // so the code goes on to the NEW_USER default.
                val custom = JSONObject(header["custom"].toString())
                val isNew = custom.optString(SP_KEY_IS_NEW)
                if (!TextUtils.isEmpty(isNew)) {
                    return isNew
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Returned when neither preferences nor the AppLog header give a value, so an unknown user
        // is reported as new.
        return NEW_USER

    }

    fun setChannelCallback(callback: ChannelStatsCallback?) {
        channelCallback = callback
    }

    /**
     * This overload only sets the first-id listener and leaves the ChannelStatsCallback unchanged.
     */
    fun setChannelCallback(listener: FirstNUserIdListener?) = setFirstIdListener(listener)

    fun getChannelCallback(): ChannelStatsCallback? {
        return channelCallback
    }

    fun setFirstIdListener(listener: FirstNUserIdListener?) {
        firstIdListener = listener
    }

    interface FirstNUserIdListener {
        /**
         * Called once, from setNUserId, when the first id is stored on this device.
         */
        fun firstNUserIdGet(nuserId: String)
    }
}
