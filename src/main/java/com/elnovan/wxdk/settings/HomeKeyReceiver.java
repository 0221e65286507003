/*
 * Follows every activity in the app through static lists and flags and listens for the
 * system-dialog-close broadcast to catch home, recent-apps and gesture-home presses. When the user
 * comes back from such a press to a qualifying activity (a video-ad activity, a BaseActivity or a
 * BasePageActivity), a splash or insert ad is requested and the flags are reset. A home press sets
 * homePressed and a qualifying onStop sets stopped. Whichever of the two comes second sets
 * homePressedPending, so the press and the stop may arrive in either order. The static initializer
 * runs when the class is first loaded and wires up BiReport, the lifecycle callbacks and one
 * receiver instance, but only if AppContextHolder has an Application. The same callbacks detect
 * moving to the foreground and report cold or hot launches, locally and to the server.
 */
package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdConfigUtil;
import com.android.date.DateUtil;
import com.android.pkg.PackageUtil;
import com.android.nuser.NUserHelper;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.DialogNameProvider;
import com.example.bytedancebi.ad.AdConfigChecker;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.util.AppUtil;
import com.elnovan.wxdk.AppState;
import com.elnovan.wxdk.ProcessInfo;
import com.elnovan.wxdk.StaticSdk;
import com.elnovan.wxdk.ad.banner.InterstitialAdManager;
import com.elnovan.wxdk.settings.ad.AdActivityChecker;
import com.elnovan.wxdk.settings.ad.AdViewManager;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.ui.MainActivity;
import com.elnovan.wxdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.LogFactory;

public class HomeKeyReceiver extends BroadcastReceiver {
    private static final String TAG = "HomeKeyEventReceiver";
    private static final org.apache.commons.logging.Log LOGGER = LogFactory.getLog(HomeKeyReceiver.class);
    /**
     * Set when a SplashActivity is created. Cleared when it is destroyed or when
     * finishSplashActivity finishes it.
     */
    private static Activity splashActivity;
    //最近一次resume的开屏页
    private static Activity lastSplashOrMainActivity;
    /**
     * Date string of the last launch report. A different date on the next return to the foreground
     * forces a hot-launch report.
     */
    private static String lastDate;
    /**
     * Instance field, so duplicate filtering applies per receiver. The static block registers one
     * instance.
     */
    private long lastReceiveTime;

    /**
     * 是否本次可以广告
     */
    public static boolean homePressedPending = false;
    /**
     * 是否点击了home键
     */
    public static boolean homeClicked = false;
    /**
     * 内部标记，点击了home键
     */
    private static boolean homePressed = false;
    /**
     * 内部标记，onStop
     */
    private static boolean stopped = false;
    /**
     * 是否跳转主页成功
     */
    private static boolean launchAppSuccess = false;

    /**
     * Handed to pullSplashOrInsertAd only when the returning activity is the app's MainActivity,
     * and cleared after each home ad.
     */
    private static Runnable closeAdRunnable;

    //当前前台的支持home广告的activity
    private static List<String> resumedActivities = new ArrayList<>();
    //当前前台的activity
    private static List<String> resumedAdActivities = new ArrayList<>();
    //已暂停的支持home广告的activity
    private static List<String> pausedActivities = new ArrayList<>();
    //已启动的activity
    private static List<String> startedActivities = new ArrayList<>();
    /**
     * Used to run postResumeCheck after the current onActivityResumed callback has returned.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    //home执行回调
    private static List<Runnable> homeRunnables = new ArrayList<>();

    /**
     * -1 means no activity has started yet in this process. After the first start it holds the
     * persisted or last recorded time the app went to the background.
     */
    private static long backgroundTime = -1;

    /**
     * Seconds, multiplied by 1000 where used. For example, after 26 s in the background a launch
     * is reported with the 25 s threshold but not with the 30 s one, unless the date changed.
     */
    private static int mBackgroundThreshold = RomChecker.isTargetRom() ? 30 : 25;

    public static void setLaunchAppSuccess(boolean launchAppSuccess) {
        Log.d(TAG, "setLaunchAppSuccess: " + launchAppSuccess);
        HomeKeyReceiver.launchAppSuccess = launchAppSuccess;
    }

    public static void logInit(String mProcessName) {
        Log.d(TAG, "init: mProcessName=" + mProcessName);
    }

    /**
     * Backed by resumedAdActivities, which holds every resumed activity regardless of ad support.
     */
    public static boolean isAnyAdActivityResumed() {
        return !resumedAdActivities.isEmpty();
    }

    /**
     * True only while MainActivity is in resumedActivities, which happens only when MainActivity
     * passes the qualifying check in onActivityResumed.
     */
    public static boolean isMainActivityResumed() {
        if (!resumedActivities.isEmpty()) {
            return resumedActivities.contains(MainActivity.class.getName());
        }
        return false;
    }

    /**
     * Runnables run in insertion order on each accepted home press. Adding the same one twice
     * makes it run twice.
     */
    public static void addHomeRunnable(Runnable runnable) {
        if (runnable != null) {
            homeRunnables.add(runnable);
        }
    }

    /**
     * List.remove drops only the first matching occurrence.
     */
    public static void removeHomeRunnable(Runnable runnable) {
        if (runnable != null && homeRunnables.contains(runnable)) {
            homeRunnables.remove(runnable);
        }
    }

    private static String lastResumedName = "unknown";

    /**
     * Returns true within 500 ms of the last accepted broadcast and does not move lastReceiveTime,
     * so the window is measured from the last accepted one. Example: accepted at 0 ms, a broadcast
     * at 300 ms is a duplicate, and one at 600 ms is accepted and recorded. Math.abs also treats a
     * clock moved back by under 500 ms as a duplicate.
     */
    private boolean isFastDoubleReceive() {
        long time = System.currentTimeMillis();
        long timeD = time - lastReceiveTime;
        if (Math.abs(timeD) < 500) {
          return true;
        }
        lastReceiveTime = time;
        return false;
    }

    /**
     * Does nothing when there is no reference or the splash is already finishing. In that case the
     * reference stays until onActivityDestroyed clears it.
     */
    public static void finishSplashActivity() {
        if (splashActivity != null && !splashActivity.isFinishing()) {
            Log.d(TAG, "finishSplashActivity: " + splashActivity + ", " + ProcessInfo.getProcessName());
            splashActivity.finish();
            splashActivity = null;
        }
    }

    /**
     * Linear search by class name. It has the same result as contains on the list but also logs
     * the outcome and the list size.
     */
    private static boolean hasPause(String className) {
        boolean result = false;
        if (!pausedActivities.isEmpty()) {
            for (String item : pausedActivities) {
                if (TextUtils.equals(item, className)) {
                    result = true;
                    break;
                }
            }
        }
        Log.d(TAG, "checkHasPause: result = " + result
                        + ", className=" + className
                        + ", size = " + pausedActivities.size()
        );
        return result;
    }

    public static void setCloseAdRunnable(Runnable closeAdRunnable) {
        Log.d(TAG, "setCloseAdRunnable: " + closeAdRunnable);
        HomeKeyReceiver.closeAdRunnable = closeAdRunnable;
    }

    static {
        // Without an Application nothing below is registered, so no lifecycle tracking, home
        // detection or BiReport init takes place.
        Application application = AppContextHolder.getApplication();
        if (application != null) {
            //初始化BiReport sdk
            BiReport.Companion.init(new AdConfigChecker() {

                @Override
                public boolean isEnabled() {
                    return HomeKeyReceiver.isMainActivityResumed();
                }

                @Override
                public boolean isReady() {
                    return HomeKeyReceiver.isAnyAdActivityResumed();
                }

                @Override
                public String getPlatformName(Context context) {
                    return NUserHelper.getNUserId(context);
                }

                @Override
                public boolean isAvailable(Context context) {
                    return AdConfigUtil.checkWxHasLoginSuccess(context);
                }
            });

            Log.d(TAG, "static initializer: registerActivityLifecycleCallbacks");
            //添加一个activity生命周期的监听
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // These timestamps live in the single callbacks object. lastPauseTime is set on
                // every pause and cleared after every posted resume check.
                private long mainStartTime = 0;
                private long lastPauseTime = 0;
                private long mainPauseTime = 0;

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    // All lists are keyed by component class name, so two instances of one
                    // activity class share entries and each removal drops only one occurrence.
                    final String className = activity.getComponentName().getClassName();
                    LogUtil.debug(TAG, "onActivityCreated: " + activity);
                    // A newly created activity must not count as returning from a pause, so any
                    // stale paused entry for its class is dropped.
                    if (pausedActivities.contains(className)) {
                        pausedActivities.remove(className);
                    }
                    if (TextUtils.equals(className, MainActivity.class.getName())) {
                        launchAppSuccess = false;
                    }

                    if (resumedAdActivities.contains(className)) {
                        resumedAdActivities.remove(className);
                    }

                    // Only the SplashActivity class is kept as a live reference, for
                    // finishSplashActivity and onReceive's page-name lookup.
                    if (TextUtils.equals(className, SplashActivity.class.getName())) {
                        LogUtil.debug(TAG, "onActivityCreated: splashActivity set value before, " + splashActivity + ", " + ProcessInfo.getProcessName());
                        splashActivity = activity;
                        LogUtil.debug(TAG, "onActivityCreated: splashActivity set value after, " + splashActivity + ", " + ProcessInfo.getProcessName());
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    final String className = activity.getComponentName().getClassName();
                    LogUtil.debug(TAG, "onActivityStarted: " + activity + ", startActivity size = " + startedActivities.size());

                    if (TextUtils.equals(className, MainActivity.class.getName())) {
                        mainStartTime = System.currentTimeMillis();
                    }

                    // An empty started list means the app is coming to the foreground. The first
                    // time in the process reports a cold launch and loads the stored background
                    // time (0 if none was stored). Later times may report a hot launch.
                    if (startedActivities.isEmpty()) {
                        if (backgroundTime == -1) {
                            //上报app启动信息
                            trackAppLaunch(activity.getApplicationContext(), true);
                            backgroundTime = SpM.getLong(activity.getApplicationContext(), "app_info", "client_background_time", 0L);
                        } else {
                            // Resetting these makes the first resume after returning report
                            // "unknown" as its source page.
                            lastResumedName = "unknown";
                            lastSplashOrMainActivity = null;
                            LogUtil.debug(TAG, "onActivityStarted: enterBackgroundTime = " + backgroundTime + ", " + lastDate);
                            // Example with a 25 s threshold: backgrounded at 10:00:00 and started
                            // at 10:00:30 gives 30000 > 25000 ms, so a hot launch is reported.
                            // Coming back after 10 s on the same date reports nothing.
                            if (Math.abs(System.currentTimeMillis() - backgroundTime) > mBackgroundThreshold * 1000
                                    || !TextUtils.equals(lastDate, DateUtil.formatDate(System.currentTimeMillis()))) {
                                //上报app切换前台信息
                                trackAppLaunch(activity.getApplicationContext(), false);
                            }
                        }
                    }

                    // Added after the emptiness check so the first started activity is the one
                    // that triggers the foreground logic.
                    startedActivities.add(className);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    final String className = activity.getComponentName().getClassName();
                    final boolean supportHomeAd = new AdActivityChecker().isVideoActivity(activity);
                    LogUtil.debug(TAG, "onActivityResumed: " + activity + ", supportHomeAd = " + supportHomeAd);
                    // Every resumed activity is recorded once here. The onPaused callback removes
                    // it again.
                    if (!resumedAdActivities.contains(className)) {
                        resumedAdActivities.add(className);
                    }

                    final String name;
                    // Falls back to the class name when a DialogNameProvider returns an empty page
                    // name.
                    if (activity instanceof DialogNameProvider) {
                        String pageName = ((DialogNameProvider) activity).getPageName();
                        name = TextUtils.isEmpty(pageName) ? activity.getClass().getName(): pageName;
                    } else {
                        name = activity.getClass().getName();
                    }

                    //记录当前activity loaded
                    BiReport.builder()
                            .putKey("da_activity", name)
                            .putKey("da_ui_event_name", "onResume")
                            .putKey("da_from", lastResumedName)
                            .apply("da_ui_activity_event");
                    // Becomes the "da_from" of the next resume event and the "da_activity" of the
                    // next home-press event.
                    lastResumedName = name;
                    if (activity instanceof SplashActivity) {
                        lastSplashOrMainActivity = activity;
                    }

                    // Only qualifying activities enter the resumed and paused tracking. Another
                    // activity that AppContextHolder counts as the app's own clears any pending
                    // home ad instead. Activities it does not count leave the flags unchanged.
                    if (supportHomeAd || activity instanceof BaseActivity || activity instanceof BasePageActivity) {
                        // Added without a duplicate check. Each pause removes one occurrence.
                        resumedActivities.add(className);

                        final boolean hasPause = hasPause(className);
                        LogUtil.debug(TAG, "onActivityResumed: " + className + ", hasPause = " + hasPause);
                        // Only an activity resuming after a tracked pause gets the posted check. A
                        // first resume after creation does not, because creation removed any
                        // paused entry.
                        if (hasPause) {
                            if (pausedActivities.contains(className)) {
                                pausedActivities.remove(className);
                            }
                            mainHandler.post(() -> postResumeCheck(className, activity));
                        }
                    } else if (AppContextHolder.isAppActivity(activity)) {
                        resetHomeAd();
                    }
                }

                // Decides, once the resume callbacks have finished, whether this resume is a
                // return from a home press (show an ad), a MainActivity return from another app
                // (interstitial), or a return to MainActivity from inside the app (event only).
                private void postResumeCheck(String className, Activity activity) {
                    final String resumeActivity;
                    // The last element is the most recently resumed qualifying activity that has
                    // not paused since.
                    if (resumedActivities.size() > 0) {
                        resumeActivity = resumedActivities.get(resumedActivities.size() - 1);
                    } else {
                        resumeActivity = null;
                    }
                    LogUtil.debug(TAG, "onActivityResumed: post: " + className
                        + ", resumeActivity = " + resumeActivity
                        + ", mHomePressed =" + homePressedPending
                        + ", mCloseAdRunnable = " + closeAdRunnable
                    );

                    // The ad is requested only if this activity is still the latest resumed one
                    // when the posted check runs and a home press plus stop has been recorded.
                    if (TextUtils.equals(resumeActivity, className) && homePressedPending) {
                        LogUtil.debug(TAG, "onActivityResumed: realHome > " + className);
                        SplashActivity.pullSplashOrInsertAd(activity, 4,
                            AppContextHolder.isAppActivity(activity) && TextUtils.equals(className, MainActivity.class.getName())
                                ? closeAdRunnable : null
                        );
                        // Clears the flags so the next ad needs a new home press and stop.
                        resetHomeAd();
                        ActiveDateTracker.checkAppActiveDateCount(activity);
                        launchAppSuccess = false;
                        closeAdRunnable = null;
                    } else if (TextUtils.equals(className, MainActivity.class.getName())) {
                        // Zero means no activity paused since the previous check, so neither kind
                        // of return is reported.
                        if (lastPauseTime > 0) {
                            final long diffTime = Math.abs(System.currentTimeMillis() - lastPauseTime);
                            final long diffStart = Math.abs(System.currentTimeMillis() - mainStartTime);
                            LogUtil.debug(TAG, "onActivityResumed: diffTime = " + diffTime
                                + ", diffStart = " + diffStart
                                + ", launchAppSuccess = " + launchAppSuccess
                            );
                            // Example: the last pause was 1500 ms ago and MainActivity started 200
                            // ms ago, so 1500 > 1000 and 200 < 500, and this counts as a return
                            // from another app. The event and the interstitial fire only for a
                            // DialogNameProvider.
                            if (diffTime > 1000 && (diffStart < 500 || launchAppSuccess)) {
                                launchAppSuccess = false;
                                LogUtil.debug(TAG, "onActivityResumed: otherUI back to mainUI");
                                if (activity instanceof DialogNameProvider) {
                                    BiReport.builder()
                                            .putKey("da_activity", ((DialogNameProvider) activity).getPageName())
                                            .putKey("da_ui_event_name", "resumeWOtherApp")
                                            .apply("da_ui_activity_event");
                                    InterstitialAdManager.showAd(activity, 5, null);
                                }
                            } else {
                                // mainPauseTime of 0 yields a very large difference here. Example:
                                // MainActivity paused 800 ms ago and started 300 ms ago gives 800
                                // > 500 and 300 < 500, so the inner-UI event is reported.
                                long mainUiDiffTime = Math.abs(System.currentTimeMillis() - mainPauseTime);
                                LogUtil.debug(TAG, "onActivityResumed: mainUiDiffTime = " + mainUiDiffTime);
                                if (mainUiDiffTime > 500 && diffStart < 500) { //由app内其它非主界面回到主界面
                                    android.util.Log.d(TAG, "onActivityResumed: app inner UI back to mainUI");
                                    if (activity instanceof DialogNameProvider) {
                                        BiReport.builder()
                                                .putKey("da_activity", ((DialogNameProvider) activity).getPageName())
                                                .putKey("da_ui_event_name", "resumeInnerUI")
                                                .apply("da_ui_activity_event");
                                    }
                                }
                            }
                        }
                        // Both timestamps are cleared so a later resume is judged only against
                        // pauses that happen after it.
                        mainPauseTime = 0;
                    }
                    lastPauseTime = 0;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    boolean supportHomeAd = new AdActivityChecker().isVideoActivity(activity);
                    final String className = activity.getComponentName().getClassName();
                    LogUtil.debug(TAG, "onActivityPaused: supportHomeAd = " + supportHomeAd + ", " + activity);

                    if (resumedAdActivities.contains(className)) {
                        resumedAdActivities.remove(className);
                    }

                    // Moving the class from resumed to paused is what lets its next resume pass
                    // hasPause and get the posted check.
                    if (supportHomeAd || activity instanceof BaseActivity || activity instanceof BasePageActivity) {
                        resumedActivities.remove(className);
                        pausedActivities.add(className);
                    }
                    // Recorded for every activity, not just qualifying ones, so postResumeCheck
                    // sees any pause.
                    lastPauseTime = System.currentTimeMillis();

                    if (TextUtils.equals(className, MainActivity.class.getName())) {
                        mainPauseTime = System.currentTimeMillis();
                    }
                    LogUtil.debug(TAG, "onActivityPaused: pauseActivityList size =" + pausedActivities.size());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    final String className = activity.getComponentName().getClassName();
                    LogUtil.debug(TAG, "onActivityStopped: " + activity + ", startActivity size = " + startedActivities.size());
                    boolean supportHomeAd = new AdActivityChecker().isVideoActivity(activity);
                    if (supportHomeAd || activity instanceof BaseActivity || activity instanceof BasePageActivity) {
                        // The stop half of the home-ad handshake. It sets homePressedPending if
                        // the home press came first.
                        onHomeStop();
                    }

                    if (startedActivities.contains(className)) {
                        startedActivities.remove(className);
                    }
                    // The last started activity stopping means the app went to the background. The
                    // time is persisted so a cold start in a new process can still compare against
                    // it.
                    if (startedActivities.isEmpty()) {
                        backgroundTime = System.currentTimeMillis();
                        LogUtil.debug(TAG, "onActivityStopped: enter background.");
                        SpM.putLong(activity.getApplicationContext(), "app_info", "client_background_time", backgroundTime);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    final String className = activity.getComponentName().getClassName();
                    LogUtil.debug(TAG, "onActivityDestroyed: " + className);
                    // A destroyed activity leaves the paused list so a later instance of its class
                    // is not treated as resuming from a pause.
                    if (pausedActivities.contains(className)) {
                        pausedActivities.remove(className);
                    }
                    if (TextUtils.equals(className, SplashActivity.class.getName())) {
                        Log.d(TAG, "onActivityDestroyed: splashActivity set null, " + splashActivity + ", " + ProcessInfo.getProcessName());
                        splashActivity = null;
                    }
                }
            });
        }


        // Registered only when the application is available.
        if (application != null) {
            final HomeKeyReceiver receiver = new HomeKeyReceiver();
            Log.d(TAG, "static initializer: registerHomeKey");
            // One receiver instance, registered on the Application for system-dialog-close
            // broadcasts.
            application.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action, or with a null context, are ignored.
        if (TextUtils.isEmpty(action) || context == null) {
            return;
        }

        LogUtil.debug(TAG, "onReceive: " + action);
        if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            LogUtil.debug(TAG, "onReceive: reason=" + reason);
            boolean isRecent = TextUtils.equals(reason, "recentapps");
            // Reasons other than these three, and any other action, skip straight to the final
            // log.
            if (TextUtils.equals(reason, "homekey") || isRecent || TextUtils.equals(reason, "fs_gesture")) {
                // Duplicate filtering applies only to home and gesture reasons. Recent-apps
                // presses are always processed.
                if (!isRecent && isFastDoubleReceive()) {
                    Log.d(TAG, "onReceive: isFastDoubleReceive");
                    return;
                }
                LogUtil.debug(TAG, "onReceive: reason=" + reason + ", onStop=" + stopped);
                AppState.homeKeyPressed = true;
                // If a qualifying stop already happened the ad is pending now. Otherwise
                // onHomeStop sets it when the stop arrives, because homePressed is set below.
                if (stopped) {
                    homePressedPending = true;
                }
                String fromName = lastResumedName;
                // When the last resumed page was recorded as "开屏页面" and the latest splash or main
                // activity is a SplashActivity, that splash supplies a more specific page name.
                if (lastSplashOrMainActivity != null
                        && lastSplashOrMainActivity instanceof SplashActivity
                        && TextUtils.equals(fromName, "开屏页面")
                ) {
                    fromName = ((SplashActivity) lastSplashOrMainActivity).getPageName();
                }
                BiReport.builder()
                        .putKey("da_activity", fromName)
                        .putKey("da_current_ui", isAnyAdActivityResumed() ? fromName : "unknown")
                        .putKey("da_key_type", reason)
                        .putKey("da_ui_event_name", "HomeClick-N")
                        .apply("da_ui_activity_event"); //只是某个界面点击home
                homePressed = true;
                homeClicked = true;

                // The stream-refresh broadcast goes out only while a stream is showing. The
                // home-pressed broadcast goes out on every accepted press. Both actions are
                // prefixed with the package name.
                if (AppState.streamShowing){
                    context.sendBroadcast(new Intent(context.getPackageName() + ".homekey.stream.refresh"));
                }
                context.sendBroadcast(new Intent(context.getPackageName() + ".homekey.pressed"));
                AdAwakeStatisticUtil.INSTANCE.onResume();

                // An exception from one runnable stops the remaining ones, but it is caught so ad
                // dismissal and the preference write still happen.
                try {
                    for (Runnable runnable : homeRunnables) {
                        if (runnable != null) {
                            LogUtil.debug(TAG, "onReceive: runnable = " + runnable);
                            runnable.run();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /**
                 * 捕捉到home键，移除所有可见广告
                 */
                AdViewManager.getInstance().requestDismiss();
                SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
                // Records in the "permissionSp" preferences that home was pressed. apply() writes
                // asynchronously.
                sp.edit().putBoolean("isHome", true).apply();
            }
        }

        Log.d(TAG, "onReceive: checkHomeAd = " + homePressedPending + ", mHomePressed = " + homePressed);
    }

    /**
     * Called after a home ad is requested and when a non-qualifying app activity resumes, so a
     * pending home ad is dropped in both cases.
     */
    public static void resetHomeAd() {
        LogUtil.debug(TAG, "resetHomeAd: ");
        homePressedPending = false;
        homePressed = false;
        stopped = false;
    }

    /**
     * Called on each qualifying activity stop. It sets stopped, and sets homePressedPending only
     * if a home press was already recorded.
     */
    public static void onHomeStop() {
        LogUtil.debug(TAG, "onStop: mHomePressed = " + homePressed);
        stopped = true;
        if (homePressed) {
            homePressedPending = true;
        }
    }

    /**
     * 上报app启动（冷启动/热启动）信息
     */
    private static void trackAppLaunch(Context context, boolean firstLaunch) {
        // Storing today's date here is what lets the next foreground return detect a day change.
        lastDate = DateUtil.formatDate(System.currentTimeMillis());
        LogUtil.debug(TAG, "trackAppLaunch: " + firstLaunch + ", " + lastDate);
        final BiReport report = BiReport.builder()
                .putKey("da_ad_start_mode", firstLaunch ? "冷启动" : "热启动");
        // ApplicationInfo.appComponentFactory exists only from Android 9 (API 28), hence the
        // version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            PackageInfo packageInfo = PackageUtil.getPackageInfo(context, context.getPackageName(), true);
            if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.appComponentFactory != null) {
                report.putKey("da_app_component_factory", packageInfo.applicationInfo.appComponentFactory);
            }
        }
        report.apply("da_client_launch");
        com.elnovan.wxdk.common.stat.LaunchStat.report(context);
        // The server post is sent only after the user has agreed, but the local BiReport and
        // LaunchStat reports are sent either way.
        if (StaticSdk.isUserAgree(context)) {
            postClientLaunch2Server(context, firstLaunch);
        }
    }

    /**
     * 上报服务端
     */
    public static void postClientLaunch2Server(Context context, boolean firstLaunch) {
        String NUserId = NUserHelper.getNUserId(context);
        // Without an NUser id nothing is sent to the server and an error is logged.
        if (!TextUtils.isEmpty(NUserId)) {
            NetRequestUtil.postClientActive(context, firstLaunch);
            AppUtil.onClientLaunch(context);
        } else {
            LogUtil.error(TAG, "postClientLaunch2Server: NuserId is empty");
        }
    }

}
