/*
 * Collects and reports splash-ad events for one app process, and decides whether a splash ad may
 * be shown at a given position. checkTimeIsOk applies membership and user-age gates and interval
 * gates, and reports each outcome. handleSplashStatistic takes each ad-SDK callback as an action
 * code plus an info map and turns it into BI events and statistic uploads. It keeps per-round
 * state: fill and click dedup, the per-show unique id, and a 2-second timer that watches for the
 * platform show callback. reset() clears that state between rounds. The reportXxx methods reuse
 * the same base report for banner, close and deeplink events.
 */
package com.android.app.content.avds.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AdToPayUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.bean.AdReportBiBaseBean;
import com.android.app.content.avds.config.AdConfigCache;
import com.android.app.content.avds.test.SplashAdTestReport;
import com.android.config.AdConfigChecker;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.ParamBuilder;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.core.info.DAI;
import com.elnovan.wxdk.pay.alipay.PU;
import com.elnovan.wxdk.settings.ActivityCheck;
import com.elnovan.wxdk.settings.HomeKeyReceiver;
import com.elnovan.wxdk.settings.IconAdTimer;
import com.elnovan.wxdk.settings.RomChecker;
import com.elnovan.wxdk.settings.StatisticBeanBuilder;
import com.elnovan.wxdk.ad.banner.Md5Util;
import com.elnovan.wxdk.ad.banner.ShareUtil2;
import com.elnovan.wxdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton. All round state lives in instance fields, and the launch counter is
 * static, so every caller shares one view of the current splash round.
 */
public class SplashManager {
    private static final String TAG = "SplashManager";
    private static SplashManager sInstance;
    /**
     * Launch counter moved only by addLaunchStatus. It goes 0 → 1 → 2 and then stays at 2, so
     * isColdStart is true after the first count and false from the second count on.
     */
    private static int sLaunchStatus = 0;
    protected final int adType = 1;
    /**
     * Number of clicks already counted this round. handleSplashStatistic lets only the first click
     * through until reset() sets this back to 0.
     */
    protected int adClickCount = 0;
    /**
     * Becomes true on the first fill of the round, so the round-level fill report is sent once
     * across all platforms.
     */
    protected boolean hasFilled = false;
    /**
     * Watchdog started after a show action. It is replaced or cancelled whenever a new show or a
     * platform show callback arrives.
     */
    private CountDownTimer showTimer;
    /**
     * Platforms that have already sent their first-request report this round, keyed by ad platform
     * number. The values are only ever true; only key presence is checked.
     */
    private final Map<Integer, Boolean> loadedPlats = new HashMap<>();
    /**
     * Platforms that have already sent their per-platform fill report this round. Cleared only by
     * reset().
     */
    private final Map<Integer, Boolean> filledPlats = new HashMap<>();
    /**
     * Set by the platform show callback (action 1006) and read by the watchdog's onFinish. Only
     * reset() clears it, so once it is set in a round, later watchdogs in that round send no
     * failure report.
     */
    protected boolean showCallbackReceived = false;
    private int loadCount = 0;
    private SplashCallback callBack;
    private boolean splashInProgress = false;
    /**
     * Device id plus the show timestamp, set on each show action (1004). Failure, click, exposure
     * and the bean-based reports attach it, so they link to the latest show. It is null until the
     * first show.
     */
    private String uniqueId;
    public static int sDebugCount;

    private SplashManager() {

    }

    /**
     * Lazily creates the singleton with a check inside a class-level lock. A second thread that
     * arrives during creation waits and then finds the instance already set.
     */
    public static SplashManager getInstance() {
        if (sInstance == null) {
            synchronized (SplashManager.class) {
                if (sInstance == null) {
                    sInstance = new SplashManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Raises the counter only while it is at most 1, so the extra `< 5` bound never decides
     * anything. Trace: starting at 0, calls give 1, then 2, then stay at 2.
     */
    public static void addLaunchStatus() {
        Log.d(TAG, "addLauchStatus: " + sLaunchStatus);
        if (sLaunchStatus <= 1 && sLaunchStatus < 5) {
            sLaunchStatus++;
        }
    }

    /**
     * True before any launch is counted and after the first one. Every BI report in this class
     * uses it to choose the cold-start or warm-start label.
     */
    public static boolean isColdStart() {
        return sLaunchStatus <= 1;
    }

    /** Counts a launch before the splash check. */
    public static void prepare() {
        addLaunchStatus();
    }

    /**
     * Same effect as prepare(). Each call advances the launch counter once, up to its cap.
     */
    public static void refreshLaunchState() {
        addLaunchStatus();
    }

    /**
     * Aliases of isColdStart. isColdLaunch and isCodeLaunch return exactly the same value.
     */
    public static boolean isColdLaunch() {
        return isColdStart();
    }

    public static boolean isCodeLaunch() {
        return isColdStart();
    }

    /**
     * Delegates straight to checkTimeIsOk with unchanged arguments.
     */
    public boolean checkShowTime(Context context, int adPosition, String activity) {
        return checkTimeIsOk(context, adPosition, activity);
    }

    /**
     * Stored and returned only. Nothing in this class reads the flag to change its own behaviour.
     */
    public boolean getSplashInProgress() {
        return splashInProgress;
    }

    public void setSplashInProgress(boolean inProgress) {
        splashInProgress = inProgress;
    }

    public SplashCallback getUserCallback() {
        return callBack;
    }

    public void setUserCallback(SplashCallback callback) {
        callBack = callback;
        Log.d(TAG, "setCallBackForUser: " + callback);
    }

    /**
     * 是否满足广告频控
     */
    public boolean checkTimeIsOk(Context context, int adPosition, String activity) {
        // Every path sends a start report first and then exactly one outcome report, except the
        // membership path, which returns early after its own report.
        LogUtil.d(TAG, "getTimeIsOk: position = " + adPosition);
        // Only position 1 refreshes the payment state before the membership check below.
        if (adPosition == 1) {
            PU.refresh();
        }
        BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                .putKey("da_ad_type_new", "开屏广告")
                .putKey("da_ad_pull_status", "频控判断开始")
                .putKey("da_activity", activity)
                .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                .apply("da_ad_event_show");
        boolean isOk;
        // VIP, paid or ad-free users never get a splash ad. They leave here before any preference
        // or interval is read.
        if (ActivityCheck.isVip(context) || PU.isPaidUser(context)
                || ActivityCheck.isAdFree(context)) {
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                    .putKey("da_ad_type_new", "开屏广告")
                    .putKey("da_ad_pull_status", "频控不满足")
                    .putKey("da_activity", activity)
                    .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_time_not_ok_reason", "VIP用户")
                    .apply("da_ad_event_show");
            return false;
        } else {
            SharedPreferences spAdSwitcher = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
            SharedPreferences spAdSwitcherTime = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
            // The preference key prefix depends on the position. Interval values are stored under
            // the prefix plus "time" and plus "minInterTime", both in seconds, and default to 0
            // when absent.
            String prefKey = InitFactory.getPref("sl", adPosition);
            //ti开屏时间间隔秒，如ti:20，开屏后间隔20秒再开,min广告最小展示时间间隔
            int timeInterval = spAdSwitcher.getInt(prefKey + "time", 0);
            int minInterTime = spAdSwitcher.getInt(prefKey + "minInterTime", 0);
            long currentTime = System.currentTimeMillis();
            // Last show time for this position, in milliseconds. Positions 4 and 5 use their own
            // keys and all others share one. It is 0 if the position was never recorded.
            long lastTime = spAdSwitcherTime.getLong(getLastTimeKey(adPosition), 0);
            LogUtil.d(TAG, "getTimeIsOk: ti = " + timeInterval + "s , diffTime = " + Math.abs(currentTime - lastTime) / 1000 + "s, lastTime = " + lastTime + ", min = " + minInterTime + "s");
            IconAdTimer.refresh(context, adPosition);
            // The primary interval decision is made by IconAdTimer, using both intervals and the
            // stored last time. The code below can only turn a true result into false, never the
            // reverse.
            boolean timeIsOkInternal = IconAdTimer.isTimeOk(context, timeInterval, lastTime, minInterTime, adPosition);
            //判断老用户命中策略功能
            boolean checkOldMan = ShareUtil2.checkOldMan(context, adPosition == 4 ? 8 : adPosition == 5 ? 13 : adPosition);
            Log.d(TAG, "getTimeIsOk: checkOldMan = "+checkOldMan+", timeIsOk = "+timeIsOkInternal);
            if (!checkOldMan) {
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                        .putKey("da_ad_type_new", "开屏广告")
                        .putKey("da_ad_pull_status", "频控不满足")
                        .putKey("da_activity", activity)
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_time_not_ok_reason", "新用户")
                        .apply("da_ad_event_show");
                isOk = false;
            } else {
                //切换应用的时间间隔除外
                if (adPosition == 5 && !DualaidApkInfoUser.isLaunchAppSuccess(context)) {
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                            .putKey("da_ad_type_new", "开屏广告")
                            .putKey("da_ad_pull_status", "频控不满足")
                            .putKey("da_activity", activity)
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_time_not_ok_reason", "未启动过双开应用")
                            .apply("da_ad_event_show");
                    isOk = false;
                } else {
                    long diffTime = 0;
                    boolean minIsOk = false;
                    // Second gate: the time since the last recorded show, taken from
                    // AdControlManager and set by the show action in handleSplashStatistic.
                    // Example: minInterTime 30 and the last show 10 s ago give diffTime 10 < 30,
                    // so the result is false and the minimum-interval reason is reported.
                    if (timeIsOkInternal) {
                        AdControlManager adControlManager = AdControlManager.INSTANCE;
                        //其他广告宝开屏获取开屏时间间隔
                        long last = adControlManager.getLastCheckTime();
                        // The absolute value keeps the difference positive even if the clock moved
                        // backwards.
                        diffTime = Math.abs(System.currentTimeMillis() - last) / 1000;
                        LogUtil.d(TAG, "getTimeIsOk: otherDiffTime = " + diffTime + "s, lastShow = " + last);
                        // Position 8 is exempt from the minimum gap. minIsOk only selects which
                        // failure reason string the report below carries.
                        if (adPosition != 8 && diffTime < minInterTime) {
                            timeIsOkInternal = false;
                            minIsOk = true;
                        }
                    }
                    LogUtil.d(TAG, "getTimeIsOk: diffTime = " + diffTime + "s(" + diffTime + "), timeIsOk = " + timeIsOkInternal
                            + ", miniTime = " + minInterTime + "s");
                    LogUtil.d(TAG, "getTimeIsOk: end timeIsOk = " + timeIsOkInternal);
                    if (timeIsOkInternal) {
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                                .putKey("da_ad_type_new", "开屏广告")
                                .putKey("da_ad_pull_status", "频控满足")
                                .putKey("da_activity", activity)
                                .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                                .apply("da_ad_event_show");
                    } else {
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                                .putKey("da_ad_type_new", "开屏广告")
                                .putKey("da_ad_pull_status", "频控不满足")
                                .putKey("da_activity", activity)
                                .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_time_not_ok_reason", minIsOk ? "最小间隔时间未到" : "频控时间未到")
                                .apply("da_ad_event_show");
                    }

                    // The returned value always matches the outcome report just sent.
                    isOk = timeIsOkInternal;
                }
            }
        }
        return isOk;
    }

    /**
     * Maps a position to the key in the "adSwitcherTime" preferences that holds its last show
     * time.
     */
    private String getLastTimeKey(int adPosition) {
        if (adPosition == 4) {
            return "home_lasttime";
        } else if (adPosition == 5) {
            return "switch_lasttime";
        } else {
            return "lasttime";
        }
    }

    /**
     * 开屏统一处理函数
     */
    public synchronized void handleSplashStatistic(Context context, int action, Map<String, Object> adInfo, int splashPosition, ParallelAdBean bean) {
        // Synchronized, so the per-round counters and maps are changed by one callback at a time.
        // A null map is logged and ignored; bean is read without a check and must be non-null.
        LogUtil.d(TAG, "handleSplashStatistic: " + action + ", " + adInfo + ", " + splashPosition + ", thread-name = " + Thread.currentThread().getName());
        if (adInfo == null) {
            Log.e(TAG, "handleSplashStatistic: map is null");
            return;
        }
        boolean isNow = bean.getIs_now();
        // adPlat must be present and numeric. A missing value becomes the string "null", and
        // parseInt throws on it.
        int adPlat = Integer.parseInt(String.valueOf(adInfo.get("adPlat")));
        String adId = String.valueOf(adInfo.get("adId"));
        String tag = String.valueOf(adInfo.get("tag"));
        Object displaySourceObj = adInfo.get("da_ad_display_source");
        String displaySource = displaySourceObj == null ? "" : String.valueOf(displaySourceObj);
        Object factoryObj = adInfo.get("factory");
        Object installDayObj = adInfo.get("install_day");
        // A missing or non-numeric install day gives -2 from parseIntOrDefault, and the max clamps
        // that to 0.
        int installDay = Math.max(0, parseIntOrDefault(installDayObj));
        Object priceTypeObj = adInfo.get("price_type");
        // price_type, layout and fusionAdPlat are cast directly, so when present they must be
        // Integer values in the map. fusionPlat falls back to adPlat when absent.
        int priceType = priceTypeObj != null ? ((int) priceTypeObj) : -1;
        Object fusionPlatObj = adInfo.get("fusionAdPlat");
        int fusionPlat = fusionPlatObj == null ? adPlat : (int) fusionPlatObj;
        int price = 0;
        // A price is resolved only for the show, fill, exposure, self-render exposure and click
        // actions. Every other action reports price 0.
        if (action == 1004 || action == 1001 ||
                action == 1006 || action == 1008
                || action == 1005) {
            Object priceObj = adInfo.get("price");
            Object pricePObj = adInfo.get("price_param");
            Object wpObj = adInfo.get("win_price");
            LogUtil.d(TAG, "handleSplashResult: action = " + action + ", " + adPlat
                    + ", " + adId + ", tag = " + tag
                    + ", priceObj = " + priceObj + ", winPrice = " + wpObj + ", pricePObj = " + pricePObj);
            // Price sources are tried in order, and a later one overwrites an earlier one:
            // win_price, then price_param (only when price is empty or "null"), then price.
            // Example: win_price 50, price missing, price_param 30 gives 50 and then 30. Because
            // String.valueOf(null) is "null", a missing entry is not empty and also not
            // digits-only.
            if (!TextUtils.isEmpty(String.valueOf(wpObj)) && TextUtils.isDigitsOnly(String.valueOf(wpObj))) {
                price = Integer.parseInt(String.valueOf(wpObj));
            }
            if ((TextUtils.isEmpty(String.valueOf(priceObj)) || String.valueOf(priceObj).equalsIgnoreCase("null"))
                    && pricePObj != null) {
                price = Integer.parseInt(String.valueOf(pricePObj));
            }
            if (!TextUtils.isEmpty(String.valueOf(priceObj)) && TextUtils.isDigitsOnly(String.valueOf(priceObj))) {
                price = Integer.parseInt(String.valueOf(priceObj));
            }
        }
        // The platform's own ads are always reported with price 0.
        if (AvdsFactory.isOwnAdPlat(adPlat) && price > 0) {
            price = 0;
        }
        // A missing factory gives -2, so the `factory >= 0` check below leaves it out of the
        // parameters.
        int factory = parseIntOrDefault(factoryObj);
        Object layoutObj = adInfo.get("layout");
        int layout = layoutObj != null ? ((int) layoutObj) : -1;
        Object daAdFromObj = adInfo.get("da_ad_from");
        String adFrom = daAdFromObj == null ? "" : String.valueOf(daAdFromObj);
        ParamBuilder builder = ParamBuilder.create().init()
                .put("apkVer", DAI.getApkVersion(context))
                .put("adId", adId)
                .put("action", action)
                .put("tag", tag)
                .put("ty", AdControlManager.INSTANCE.getAdStrategyType("splash"));
        ParamBuilder adDeliveryInfo = ParamBuilder.create().init();
        // When layout is absent, the delivery parameters stay empty and builder1 (action 181) is
        // never uploaded by any case.
        if (layout != -1) {
            adDeliveryInfo
                    .put("adId", adId)
                    .put("action", action)
                    .put("layout", layout);
        }
        // Only position 1 carries a cold or warm status, with 1 for cold and 2 for warm.
        if (splashPosition == 1) {
            int status = isColdStart() ? 1 : 2;
            LogUtil.d(TAG, "handleSplashStatistic: status : " + status);
            builder.put("status", status);
        }
        if (factory >= 0) {
            builder.put("factory", factory);
        }
        // plat 28 reports its statistics under the ad id
        int statAdPlat = adPlat;
        // For plat 28 the statistic platform becomes the numeric adId. A non-numeric adId throws
        // here.
        if (adPlat == 28) {
            statAdPlat = Integer.parseInt(adId);
        }
        // sbuilder (action 163) is filled with the common parameters and uploaded at the end of
        // the method for every action that reaches it. builder1 (action 181) is uploaded only
        // inside cases that check layout.
        StatisticBeanBuilder sbuilder = StatisticBeanBuilder.create().init()
                .setAction(163)
                .setAdPlat(statAdPlat)
                .setPosition(splashPosition);
        StatisticBeanBuilder builder1 = StatisticBeanBuilder.create().init()
                .setAction(181)
                .setAdPlat(statAdPlat)
                .setPosition(splashPosition)
                .setParams(adDeliveryInfo.build());

        BiReport report0;
        int code;
        String actionInfo;
        // Each case sets code, which decides whether the test report runs (not when -1), and
        // actionInfo, which is only logged. Some cases also send their own BI events.
        switch (action) {
            case 1007:
                code = -1;
                actionInfo = "广告工厂状态";
                break;
            case 1000:
                code = 0;
                actionInfo = "请求";
                // loadCount only feeds log lines. The platform's first request in a round gets a
                // single report, guarded by loadedPlats.
                loadCount++;
                LogUtil.d(TAG, "handleSplashStatistic: loadCount = " + loadCount + ", " + installDay);
                if (RomChecker.isEnabled()) {
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashPosition))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_id_pull_status", "广告位id请求")
                            .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", adFrom)
                            .putKey("da_id_price_type", priceType == 1 ? "竞价" : "固价")
                            .putKey("da_install_day", installDay)
                            .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                            .apply("da_ad_event_show");
                }
                // A repeated request from the same platform in one round sends no second start
                // report until reset() clears the map.
                if (!loadedPlats.containsKey(adPlat)) {
                    report0 = BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashPosition))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告平台开始拉取")
                            .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", adFrom)
                            .putKey("da_id_price_type", priceType == 1 ? "竞价" : "固价")
                            .putKey("da_install_day", installDay)
                            .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"));
                    report0.apply("da_ad_event_show");
                    loadedPlats.put(adPlat, true);
                }
                break;
            case 1001:
                code = 1;
                actionInfo = "请求成功";
                // Sends two reports with different dedup scopes: the first fill of the whole
                // round, and the first fill of each platform.
                if (!hasFilled) {
                    hasFilled = true;
                    report0 = BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashPosition))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告平台填充")
                            .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", adFrom)
                            .putKey("da_install_day", installDay)
                            .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"));
                    report0.apply("da_ad_event_show");
                }
                if (!filledPlats.containsKey(adPlat)) {
                    filledPlats.put(adPlat, true);
                    report0 = BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashPosition))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "全部广告平台填充")
                            .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", adFrom)
                            .putKey("da_install_day", installDay)
                            .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"));
                    report0.apply("da_ad_event_show");
                }
                // The id-level fill report is sent whenever the ROM check is enabled or the
                // platform is a TopOn ad, with no dedup.
                if (RomChecker.isEnabled() || AvdsFactory.isToponAd(adPlat)) {
                    report0 = BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashPosition))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_id_pull_status", "广告位id填充")
                            .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", adFrom)
                            .putKey("da_ad_price", price)
                            .putKey("da_id_price_type", priceType == 1 ? "竞价" : "固价")
                            .putKey("da_install_day", installDay)
                            .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                            .putKey("da_ad_only_id", bean.getOnlyId());
                    report0.apply("da_ad_event_show");
                }
                Object priceObj1 = adInfo.get("price");
                Object priceParam = adInfo.get("price_param");
                int price1 = parseIntOrDefault(priceObj1);
                int pricePram = parseIntOrDefault(priceParam);
                // parseIntOrDefault returns -2 for a missing price_param, so bidding_price is
                // added only when price_param is literally -1. Example: price_param "-1" and price
                // "120" put bidding_price 120.
                if (pricePram == -1 && price1 >= 0) {
                    builder.put("bidding_price", price1);
                }
                break;
            case 1004:
                code = 4;
                actionInfo = "展示";
                LogUtil.d(TAG, "handleSplashStatistic: 展示 loadCount = " + loadCount);
                // Sets the low-value-order flag once when all three conditions hold. Later shows
                // find it already true and leave it unchanged.
                if (AdConfigChecker.isLowValueCheckEnabled() && AvdsFactory.isOwnAdPlat(adPlat)
                        && AdControlManager.INSTANCE.checkIsSpecificIdForLowValue(context, adId)
                        && !SpM.getBoolean(context, "alipay", "kf_show_low_value_order", false)) {
                    SpM.putBoolean(context, "alipay", "kf_show_low_value_order", true);
                }
                AdStatisticUtil.uploadSplashAction(context, toAdPosition(splashPosition), tag, 3);
                // A new unique id for this show, such as deviceId_1700000000000 (device id plus
                // the current milliseconds). Later failure, click and exposure reports reuse it
                // until the next show.
                uniqueId = AppInfoUtil.getDeviceId(context) + "_" + System.currentTimeMillis();
                AdConfigCache.increaseShowTimes(context, String.valueOf(adPlat), adId);
                report0 = BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashPosition))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告jar展示回调")
                        .putKey("da_ad_display_source", displaySource)
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_plat_sub", fusionPlat)
                        .putKey("da_ad_plat_name_sub", AdControlManager.INSTANCE.getAdChannelName(adPlat, fusionPlat))
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", price)
                        .putKey("da_price_type", bean.getLowPriceAd() ? "未满足价格" : null)
                        .putKey("da_tag", tag)
                        .putKey("da_ad_from", adFrom)
                        .putKey("da_install_day", installDay)
                        .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                        .putKey("da_ad_diff_load_time", AdControlManager.INSTANCE.getAdDiffLoadTime("splash_" + splashPosition))
                        .putKey("da_ad_only_id", bean.getOnlyId());
                // Records the show time that checkTimeIsOk later reads for its minimum-interval
                // gate.
                AdControlManager.INSTANCE.setLastCheckTime();
                // Platforms numbered 1000 and above add material and package fields. A missing
                // pkgName becomes "null", which is not empty, so that key is still added.
                if (adPlat >= 1000) {
                    Object matTypeObj = adInfo.get("material_type");
                    String materialType = String.valueOf(matTypeObj);
                    Object pkgNameObj = adInfo.get("pkgName");
                    String pkgName = String.valueOf(pkgNameObj);
                    report0.putKey("da_ad_material_type", materialType);
                    if (!TextUtils.isEmpty(pkgName)) {
                        report0.putKey("da_ad_pkgname", pkgName);
                    }
                }
                report0.apply("da_ad_event_show");
                //超过2s开屏回调还未收到加个日志告警
                if (adPlat < 1000) {
                    // Below 1000, a 2-second watchdog is started on the UI thread with this same
                    // report object. If no exposure action arrives in time, it resends the report
                    // with a failure status.
                    BiReport finalReport = report0;
                    ThreadUtil.runOnUiThread(() -> startShowFailTimer(finalReport));
                }
                // win_price is cast to Integer here, so it must be stored as an Integer when
                // present.
                if (adInfo.containsKey("win_price")) {
                    builder.put("win_price", (Integer) adInfo.get("win_price"));
                    Log.d(TAG, "handleSplashStatistic: 展示" + builder.build());
                }
                if (layout != -1) {
                    if (isNow) {
                        builder1.uploadNow(context.getApplicationContext());
                    } else {
                        builder1.upload(context.getApplicationContext());
                    }
                }
                // The creative upload needs both the image URL and the creative id to be non-null.
                // It runs in the background with the price resolved above.
                if (adInfo.containsKey("ad_image_url") && adInfo.get("ad_image_url") != null && adInfo.containsKey("ad_creative_id") && adInfo.get("ad_creative_id") != null) {
                    int finalPrice = price;
                    ThreadUtil.runOnBackground(() -> {
                        uploadCreativeImage(adId, adPlat, adInfo, finalPrice, context);
                    });
                }
                break;
            case 1002:
                code = 2;
                actionInfo = "请求失败";
                String errorInfo = String.valueOf(adInfo.get("errorMsg"));
                String errCodeStr = String.valueOf(adInfo.get("errorCode"));
                // errorCode stays -1 unless errorCode is a digit string that fits in an int.
                // isDigitsOnly("") is true and parseInt("") throws, and "99999999999" overflows;
                // both are caught and keep -1.
                int errorCode = -1;
                try {
                    if (TextUtils.isDigitsOnly(errCodeStr)) {
                        errorCode = Integer.parseInt(errCodeStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "has exception = " + e.getMessage());
                }
                LogUtil.d(TAG, "onHandle: error = " + errorInfo + ", " + errorCode);
                // Error reports are sent only when AdControlManager allows it for this platform.
                if (AdControlManager.INSTANCE.checkCanUploadAdError(context, adPlat)) {
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashPosition))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告平台拉取失败")
                            .putKey("da_ad_display_source", displaySource)
                            .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                            .putKey("da_ad_unique_id", uniqueId)
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_ad_price", price)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", adFrom)
                            .putKey("da_install_day", installDay)
                            .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                            .putKey("da_ad_load_error_code", errorCode)
                            .putKey("da_ad_load_error_msg", errorInfo)
                            .apply("da_ad_event_show");
                }
                break;
            case 1003:
                code = 3;
                actionInfo = "请求超时";
                break;
            case 1005:
                code = 6;
                actionInfo = "点击";
                LogUtil.d(TAG, "handleSplashStatistic: 点击 adClickStatisticCount = " + adClickCount);
                // The own-platform click handler runs before the count check, so it runs on every
                // click, repeated ones included.
                if (AvdsFactory.isOwnAdPlat(adPlat)) {
                    AdToPayUtil.INSTANCE.ownPageAdClick(context, adInfo, splashPosition, 4);//开屏点击处理
                }
                // Only the first click per round goes on. A second click returns at once and skips
                // the reports and the action-163 upload at the end of the method.
                if (adClickCount < 1) {
                    adClickCount++;
                } else {
                    return;
                }
                AdStatisticUtil.uploadSplashAction(context, toAdPosition(splashPosition), tag, 4);
                BiReport bi = BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashPosition))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_pull_status", "广告素材点击")
                        .putKey("da_ad_display_source", displaySource)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_plat_sub", fusionPlat)
                        .putKey("da_ad_plat_name_sub", AdControlManager.INSTANCE.getAdChannelName(adPlat, fusionPlat))
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", price)
                        .putKey("da_tag", tag)
                        .putKey("da_ad_from", adFrom)
                        .putKey("da_id_price_type", priceType == 1 ? "竞价" : "固价")
                        .putKey("da_price_type", bean.getLowPriceAd() ? "未满足价格" : null)
                        .putKey("da_install_day", installDay)
                        .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"));
                // Deeplink flags are parsed with parseInt and must be numeric strings when
                // present.
                if (adPlat >= 1000) {
                    Object matTypeObj = adInfo.get("material_type");
                    if (matTypeObj != null) {
                        bi.putKey("da_ad_material_type", String.valueOf(matTypeObj));
                    }
                    Object pkgNameObj = adInfo.get("pkgName");
                    if (pkgNameObj != null) {
                        String pkgName = String.valueOf(pkgNameObj);
                        if (!TextUtils.isEmpty(pkgName)) {
                            bi.putKey("da_ad_pkgname", pkgName);
                        }
                    }
                    Object deeplink = adInfo.get("has_deeplink_click");
                    Object deeplinkLoad = adInfo.get("load_deeplink_click");
                    if (deeplink != null) {
                        bi.putKey("da_is_deeplink", Integer.parseInt(deeplink.toString()));
                    }
                    if (deeplinkLoad != null) {
                        bi.putKey("da_load_deeplink", Integer.parseInt(deeplinkLoad.toString()));
                    }
                    Object deeplinkPre = adInfo.get("deeplink_pre");
                    if(deeplinkPre!=null) {
                        bi.putKey("da_deeplink_pre", deeplinkPre.toString());
                    }
                }
                bi.apply("da_ad_event_click");
                //记录启动前用户所做的行为：点击广告素材
                AdControlManager.INSTANCE.setSplashClickType("splash_" + splashPosition, "点击广告素材");
                AppUtil.onAdClick(context);
                if (layout != -1) {
                    if (isNow) {
                        builder1.uploadNow(context.getApplicationContext());
                    } else {
                        builder1.upload(context.getApplicationContext());
                    }
                }
                break;
            case 1006:
                code = 5;
                actionInfo = "曝光";
                // The platform show callback stops the watchdog and sets the flag its onFinish
                // checks.
                if (showTimer != null) {
                    showTimer.cancel();
                }
                showCallbackReceived = true;
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashPosition))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告平台展示回调")
                        .putKey("da_ad_display_source", displaySource)
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_plat_sub", fusionPlat)
                        .putKey("da_ad_plat_name_sub", AdControlManager.INSTANCE.getAdChannelName(adPlat, fusionPlat))
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", price)
                        .putKey("da_price_type", bean.getLowPriceAd() ? "未满足价格" : null)
                        .putKey("da_tag", tag)
                        .putKey("da_ad_from", adFrom)
                        .putKey("da_id_price_type", priceType == 1 ? "竞价" : "固价")
                        .putKey("da_install_day", installDay)
                        .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                        .putKey("da_ad_only_id", bean.getOnlyId())
                        .apply("da_ad_event_show");
                break;
            case 1008:
                code = -1;
                // Code -1 keeps the self-render exposure out of the test report, but the common
                // upload below still runs.
                BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashPosition))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告自渲染曝光")
                        .putKey("da_ad_display_source", displaySource)
                        .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", price)
                        .putKey("da_tag", tag)
                        .putKey("da_ad_from", adFrom)
                        .putKey("da_install_day", installDay)
                        .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                        .apply("da_ad_event_show");
                actionInfo = "自渲染曝光";
                if (layout != -1) {
                    if (isNow) {
                        builder1.uploadNow(context.getApplicationContext());
                    } else {
                        builder1.upload(context.getApplicationContext());
                    }
                }
                break;
            // Unknown actions still reach the common action-163 upload, with a null actionInfo in
            // the log.
            default:
                code = -1;
                actionInfo = null;
                break;
        }
        // The position label is used only in the log line below. Positions other than 1–5 log an
        // empty string.
        String position = "";
        switch (splashPosition) {
            case 1:
                position = "主界面";
                break;
            case 2:
                position = "应用开屏";
                break;
            case 3:
                position = "快捷方式";
                break;
            case 4:
                position = "HOME";
                break;
            case 5:
                position = "切换应用";
                break;
        }
        // Actions whose code is -1 (1007, 1008 and unknown ones) send nothing to the test report.
        if (code != -1) {
            SplashAdTestReport.getInstance().withParams(String.valueOf(adPlat), adId, code, price);
        }
        String s = builder.build();
        LogUtil.d(TAG, "handleSplashStatistic: \ttag: " + tag + ", ty = " + AdControlManager.INSTANCE.getAdStrategyType("splash") + ", adPlat: " + adPlat + ", \t"
                + adId + ", \t\t" + action + ":" + actionInfo + ", \t\t" + splashPosition + ":" + position
                + ", \t\t" + (isNow ? "实时" : "非实时") + ", \t\t" + s);
        // sbuilder is always non-null here. isNow decides between an immediate upload and a queued
        // upload.
        if (sbuilder != null) {
            sbuilder.setParams(s);
            if (isNow) {
                sbuilder.uploadNow(context.getApplicationContext());
            } else {
                sbuilder.upload(context.getApplicationContext());
            }
        }
    }

    /**
     * Cancels any watchdog that is still running, so only the latest show is watched.
     */
    private void startShowFailTimer(BiReport report) {
        if (showTimer != null) {
            showTimer.cancel();
        }
        // Runs once after 2000 ms. CountDownTimer posts to the looper of the thread that creates
        // it, which is why the show case posts this call to the UI thread.
        showTimer = new CountDownTimer(2000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish: AD_PLAT_SHOW_FAIL：" + showCallbackReceived);
                // Reuses the report from the show action, so the failure event keeps the same ad
                // id, price and unique id, with a new status and a new foreground flag.
                if (!showCallbackReceived) {
                    report.putKey("da_ad_pull_status", "广告平台展示回调失败")
                            .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                            .apply("da_ad_event_show");
                }
            }
        };
        showTimer.start();
    }

    /**
     * 当位置满足创意曝光的时候，进行上报
     */
    private static void uploadCreativeImage(String adId, int adPlat, Map info, int price, Context context) {
        // Builds the creative payload with the MD5 of the image URL string. Any exception from the
        // JSON building or the network call is printed and dropped.
        JSONObject json = new JSONObject();
        try {
            json.put("adId", adId)
                    .put("adPlat", adPlat)
                    .put("img_id", info.get("ad_creative_id"))
                    .put("img_url", info.get("ad_image_url"))
                    .put("price", price)
                    .put("img_md5",
                            Md5Util.md5(String.valueOf(info.get("ad_image_url"))));
            NetRequestUtil.INSTANCE.reportAdMediaInfo(context,
                    AdControlManager.INSTANCE.getAdTypeName(4), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // returns -2 when the value is missing or not a number
    private int parseIntOrDefault(Object obj) {
        // Callers use the -2 sentinel to tell a missing value apart from a real -1. Examples are
        // the price_param check and the factory check.
        if (obj != null) {
            try {
                return Integer.parseInt(String.valueOf(obj));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * Positions not listed here, such as 6, fall back to MAIN.
     */
    private AdStatisticUtil.AD_POSITION toAdPosition(int splashPosition) {
        AdStatisticUtil.AD_POSITION pos = AdStatisticUtil.AD_POSITION.MAIN;
        switch (splashPosition) {
            case 1:
                pos = AdStatisticUtil.AD_POSITION.MAIN;
                break;
            case 2:
                pos = AdStatisticUtil.AD_POSITION.APP;
                break;
            case 3:
                pos = AdStatisticUtil.AD_POSITION.SHORT;
                break;
            case 4:
                pos = AdStatisticUtil.AD_POSITION.HOME;
                break;
            case 5:
                pos = AdStatisticUtil.AD_POSITION.SWITCH;
                break;
            case 7:
                pos = AdStatisticUtil.AD_POSITION.POOL;
                break;
        }

        return pos;
    }

    /**
     * Starts a new round by clearing dedup state and counters. uniqueId and a running showTimer
     * are left as they are.
     */
    public void reset() {
        adClickCount = 0;
        hasFilled = false;
        showCallbackReceived = false;
        loadCount = 0;
        loadedPlats.clear();
        filledPlats.clear();
    }

    /**
     * Only the keys "da_ad_event_show" and "da_ad_event_click" produce a report. Any other key
     * returns before apply.
     */
    public void reportAdEvent(AdReportBiBaseBean bean, String key) {
        if(bean==null) {
            return;
        }
        String pos = AdControlManager.INSTANCE.getPositionName(bean.getSplashPosition());
        String statusName;
        String viewPosition;
        String curPos;
        // Report status 2 selects the banner labels. Every other status selects the button labels.
        if (bean.getReportStatus() == 2) {
            statusName = "-去广告横幅";
            viewPosition = "去广告横幅曝光";
            curPos = "会员去广告横幅点击";
        } else {
            statusName = "-去广告按钮";
            viewPosition = "去广告按钮曝光";
            curPos = "会员去广告按钮点击";
        }
        String currentView = pos + AdControlManager.INSTANCE.getAdTypeName(4) + statusName;
        BiReport report = buildReport(bean);
        // The show and click branches also send a separate exposure or click view event on a fresh
        // builder before the main report is applied.
        switch (key) {
            case "da_ad_event_show":
                BiReport.builder().exposureView(pos, currentView);
                report.putKey("da_ad_pull_status", viewPosition)
                        .putKey("da_ad_diff_load_time", AdControlManager.INSTANCE.getAdDiffLoadTime("splash_" + bean.getSplashPosition()));
                break;
            case "da_ad_event_click":
                report.putKey("da_pull_status", curPos);
                //记录启动前用户所做的行为：去广告点击
                AdControlManager.INSTANCE.setSplashClickType("splash_" + bean.getSplashPosition(), "点击去广告");
                BiReport.builder().clickView(pos, currentView);
                break;
            default:
                return;
        }
        report.apply(key);
    }

    /**
     * 记录开屏点击行为
     */
    public void reportClickAction(AdReportBiBaseBean bean, String action) {
        if(bean==null) {
            return;
        }
        // Only the exact close action string also records the pre-launch click type. Every action
        // is then reported as a click.
        if(TextUtils.equals(action,"关闭广告")) {
            //记录启动前用户所做的行为：点击关闭
            AdControlManager.INSTANCE.setSplashClickType("splash_" + bean.getSplashPosition(), "点击关闭");
        }
        BiReport report = buildReport(bean);
        report.putKey("da_pull_status", action);
        report.apply("da_ad_event_click");
    }


    /**
     * 记录开屏deepLink
     */
    public void reportDeeplinkAction(AdReportBiBaseBean bean, Map<String,Object> adInfo,boolean kill) {
        if(bean==null) {
            return;
        }
        // kill selects the label for a fully covered exit. adInfo is read without a check and must
        // be non-null.
        String action = kill?"deeplink离开app完全遮盖":"deeplink离开app";
        BiReport report = buildReport(bean);
        report.putKey("da_pull_status",action);
        Object matTypeObj = adInfo.get("material_type");
        if(matTypeObj!=null) {
            report.putKey("da_ad_material_type", String.valueOf(matTypeObj));
        }
        Object pkgNameObj = adInfo.get("pkgName");
        if(pkgNameObj!=null) {
            String pkgName = String.valueOf(pkgNameObj);
            if (!TextUtils.isEmpty(pkgName)) {
                report.putKey("da_ad_pkgname", pkgName);
            }
        }
        Object hasDeeplink = adInfo.get("has_deeplink_click");
        Object loadDeeplink = adInfo.get("load_deeplink_click");
        Object deeplinkPre = adInfo.get("deeplink_pre");
        if(hasDeeplink!=null) {
            report.putKey("da_is_deeplink", Integer.parseInt(hasDeeplink.toString()));
        }
        if(loadDeeplink!=null) {
            report.putKey("da_load_deeplink", Integer.parseInt(loadDeeplink.toString()));
        }
        if(deeplinkPre!=null) {
            report.putKey("da_deeplink_pre", deeplinkPre.toString());
        }
        report.apply("da_ad_event_click");
    }

    /**
     * Base report shared by the bean-based methods. Its price comes from the bean's price string
     * only when that string is non-empty and all digits, and own-platform ads always get 0.
     */
    private BiReport buildReport(AdReportBiBaseBean bean) {
        int price = 0;
        if (!TextUtils.isEmpty(bean.getPriceObj()) && TextUtils.isDigitsOnly(bean.getPriceObj())) {
            price = Integer.parseInt(bean.getPriceObj());
        }
        if (AvdsFactory.isOwnAdPlat(bean.getAdPlat()) && price > 0) {
            price = 0;
        }
        BiReport report = BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(bean.getSplashPosition()))
                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_app_is_foreground", HomeKeyReceiver.isAnyAdActivityResumed())
                .putKey("da_ad_plat", bean.getAdPlat())
                .putKey("da_ad_id", bean.getAdId())
                .putKey("da_ad_price", price)
                .putKey("da_ad_unique_id", uniqueId)
                .putKey("da_install_day", bean.getInstallDay())
                .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                .putKey("da_tag", bean.getAdTag());
        return report;
    }

    /**
     * Stored by setUserCallback and returned by getUserCallback. Nothing in this class calls it.
     */
    public interface SplashCallback {
        void handleNex();
    }

}
