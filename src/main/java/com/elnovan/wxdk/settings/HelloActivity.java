/*
 * Runs the app's launch screen and decides what the user sees first. It can show a low-storage
 * notice, a pending upgrade offer or the user agreement, or it can go on to a splash or reward ad
 * and then open the main or navigation screen. onCreate reads the shared preferences and the
 * "from" extra. Agreement callbacks, or the startup interceptor, call nextStep, which runs once
 * and hands off to startAdFlow, initStart and startMainActivity. An ad callback finally starts the
 * main screen and schedules this screen's finish. Static fields such as ckServiceExtras,
 * startupDone, displayStyle and receiverRegistered are shared by every instance, including a
 * second launch screen opened with "from" = "hello".
 */
package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.reward.RewardAdHandleUtil;
import com.android.app.content.avds.splash.SplashLoadManager;
import com.android.app.content.avds.splash.SplashManager;
import com.android.config.AdConfigChecker;
import com.android.e.SdkInitializer;
import com.android.nuser.NUserHelper;
import com.android.router.service.ServiceRouter;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.DialogNameProvider;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.util.AgreementDialogHelper;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.DisplayStyleHolder;
import com.galtenor.kxqp.util.GuideManager;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.settings.BaseActivity;
import com.elnovan.wxdk.DownloadSender;
import com.elnovan.wxdk.StaticSdk;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.statistic.StatisticUtil;
import com.elnovan.wxdk.ui.MainActivity;
import com.elnovan.wxdk.util.LogUtil;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Supplies DialogNameProvider through getActivityName, whose fixed name fills "da_activity" in
 * every report this screen sends.
 */
public class HelloActivity extends BaseActivity implements DialogNameProvider {
    protected String tag = "HelloActivity";
    /**
     * 52428800 = 50 × 1024 × 1024 bytes; isLowMemory compares the free bytes on /data against it.
     */
    private final long memoryThreshold = 52428800; //50M
    private boolean userAgree; //是否已同意用户协议
    /**
     * Set only in nextStep, and only when the time check runs; otherwise it stays false, which
     * turns off the splash ad in startAdFlow and startMainActivity.
     */
    private boolean timeIsOk; //时间校验是否通过
    private SharedPreferences helloPrefs;
    private SharedPreferences globalConfigPrefs;
    private SharedPreferences extractInfoPrefs;
    private SharedPreferences platformPrefs;
    private Context context;
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Set by initStart when the proxy intercepts or a direct-main flavor applies; it stops
     * initStart from starting the navigation intent and finishing, so control falls through to
     * startMainActivity.
     */
    private boolean jumpToMain;
    private Dialog dialog;
    public static boolean isDefaultStyle;
    /**
     * Static, so it outlives this instance; -1 until initStart reloads "defDisplayStyle" or
     * recordPrivacyAgree sets it, and it is passed as "defDisplayStyle" to the init service and
     * navigation intent.
     */
    private static int displayStyle = -1;
    /**
     * Static fallback for "defDisplayStyle2"; initStart hands whatever value is stored to
     * DisplayStyleHolder.
     */
    private static int displayStyle2 = 7;
    private ExtraReceiver extraReceiver;
    private boolean gesturePasswordShown;
    private String reasonKey = "reason";
    private String homeKeyValue = "homekey";
    private String recentAppsValue = "recentapps";
    /**
     * Static; message 0 starts the init service only while it is false, and initStart sets it
     * right after starting that service itself.
     */
    private static boolean startupDone;
    /**
     * Static upgrade extras from an "update" launch; they survive into later instances until
     * onClickLeft clears them, and while set they hold back startMainActivity.
     */
    static Bundle ckServiceExtras;
    /**
     * Counter for message 20: each message decrements it and re-posts after 1000 ms until it
     * reaches zero. From 2 that is 2 → 1 (re-post), then 1 → 0, at which point initStart runs
     * about one second after the first message.
     */
    private int countdown = 2;
    private boolean isNav = false;
    /**
     * Forced to true in initStart and in the upgrade "left" path; handleAdResult schedules this
     * screen's finish only when it is true.
     */
    private boolean guided = false;
    private boolean gameCenterFirstStart;
    private AgreementDialogHelper agreementHelper = null;
    private View bottomLaunchView;
    /**
     * Bound to the main looper, so both cases run on the UI thread after the current callback
     * returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!startupDone) {
                        Intent intent = new Intent("com.galtenor.kxqp.action.init");
                        intent.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
                        DownloadSender.startService(context, intent);
                    }
                    break;
                case 20:
                    countdown--;
                    if (countdown <= 0) {
                        handler.removeMessages(20);
                        initStart();
                    } else {
                        handler.sendEmptyMessageDelayed(20, 1000);
                    }
                    break;
            }
        }
    };
    boolean hasNewVersion = false;
    /**
     * -1 means no ad load has started, 1 a load is in flight and 2 its result has arrived. It
     * guards against a second load and decides whether the pause and home-key reports carry splash
     * fields.
     */
    private int splashLoadStatus = -1;
    private StartupProxy startupProxy;
    /**
     * Makes nextStep run only once, since the interceptor, both agreement buttons, the
     * first-user-id callback and the 1200 ms timer can all call it.
     */
    private boolean hasNextStep = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the base class already sees it during its own onCreate.
        baseInitEnabled = false;
        super.onCreate(savedInstanceState);
        context = this;
        // The multi-process preference files are reopened with MODE_MULTI_PROCESS, so each
        // getSharedPreferences call reloads values another process may have written.
        platformPrefs = getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
        extractInfoPrefs = getSharedPreferences("extractInfo", Context.MODE_MULTI_PROCESS);
        globalConfigPrefs = getSharedPreferences("global_config", Context.MODE_PRIVATE);
        helloPrefs = getSharedPreferences("hello", Context.MODE_PRIVATE);
        SharedPreferences processCheckPrefs = getSharedPreferences("process_check_version", Context.MODE_MULTI_PROCESS);
        // Runs before any UI work, because setContentViewHello, showPermissionDialog and initStart
        // each take a different path when startupProxy is non-null.
        initProxy();
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new HomeKeyReceiver();
        }
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which is how HomeKeyReceiver sees home,
        // recent-apps and gesture presses; onDestroy unregisters it.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        String from = null;
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            Log.d(tag, "onCreate: from = " + from);
            if (TextUtils.equals(from, "update")) {
                // Only an "update" launch stores the extras; since the field is static, a later
                // instance still sees them.
                ckServiceExtras = intent.getBundleExtra("fromCkService");
            }
        }
        // The version code is part of the stored key, so a "hasNewVersion_" flag written under
        // another version code is not read.
        int localVersionCode = AddUpgradeManager.getInstance(context).getLocalVersionCode();
        Log.d(tag, "onCreate: localVersionCode = " + localVersionCode); //version code
        // A screen opened with "from" = "hello" (by NavActivity, or by the check) carries on a launch that had its check: it does not wait.
        hasNewVersion = !TextUtils.equals(from, "hello") && processCheckPrefs.getBoolean("hasNewVersion_" + localVersionCode, false);
        // While an offer is pending, a "hello" launch is a second instance behind the offer
        // screen, so it closes at once and leaves the offer in place.
        if (ckServiceExtras != null && TextUtils.equals(from, "hello")) {
            LogUtil.d(tag, "onCreate: from nav finish");
            Log.e(tag, "finish00010");
            finish();
            return;
        }
        LogUtil.d(tag, "onCreate: fromCkService = " + ckServiceExtras + ", " + hasNewVersion);
        //检测升级
        if (ckServiceExtras != null) {
            setContentViewHello();
            // The launcher flag is true only for the duration of showUpgrade.
            AddUpgradeManager.getInstance(context).setInLauncher(true);
            AddUpgradeManager.getInstance(context).showUpgrade(context, ckServiceExtras);
            AddUpgradeManager.getInstance(context).setInLauncher(false);
            AddUpgradeManager.getInstance(context).setUpgradeListener(new AddUpgradeManager.UpgradeListener() {
                @Override
                public void onClickRight() {
                    Log.d(tag, "onClickRight: finish");
                    finish();
                }

                @Override
                public void onClickLeft() {
                    // Clearing both values lifts the hold in startMainActivity; guided is set so a
                    // later ad result can finish this screen.
                    ckServiceExtras = null;
                    hasNewVersion = false;
                    if (RomChecker.isDirectMainAfterUpgrade()) {
                        guided = true;
                        startMainActivity();
                        return;
                    }
                    runInitStart();
                }
            });
        }
        //可用存储空间不足50M
        if (isLowMemory()) {
            String lowMemoryContent = context.getString(R.string.low_memory);
            String lowMemorySure = context.getString(R.string.dialog_i_know);
            //显示提示框
            showTipDialog(lowMemoryContent, lowMemorySure);
            return;
        }
        gameCenterFirstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        LogUtil.d(tag, "onCreate: " + gameCenterFirstStart);
        // Example: on a first start gameCenterFirstStart is true, so the default is false and,
        // unless multi-app applies or "nav" is stored, the agreement path is taken.
        boolean defValue = !gameCenterFirstStart;
        LogUtil.d(tag, "onCreate: defValue=" + defValue);
        boolean multiApp = DualaidApkInfoUser.isMultiApp();
        isNav = helloPrefs.getBoolean("nav", multiApp || defValue);
        userAgree = StaticSdk.isUserAgree(context);
        LogUtil.d(tag, "onCreate: userAgree = " + userAgree + ", mIsNav = " + isNav);
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction(context.getPackageName() + "action.finish.hello");
        // Registered on every path past the storage check, and answers finishSelfWithBroadcast
        // from any instance.
        context.registerReceiver(finishReceiver, finishFilter);
        receiverRegistered = true;
        LogUtil.d(tag, "onCreate: nav = " + isNav + ", userAgree = " + userAgree);
        // When the interceptor accepts, it calls proceedToNext later, so only the content view is
        // set now.
        if (isNav && userAgree) {
            //返回true时等待回调后再进入下一步
            if (!StartupInterceptor.intercept(context, this::proceedToNext)) {
                nextStep();
            } else {
                setContentViewHello();
            }
        } else if (!(userAgree && ckServiceExtras != null)) { // a screen that holds an offer does not ask an agreed user again
            startAgreement();
        }
    }

    private void proceedToNext() {
        nextStep();
    }

    private void nextStep() {
        Log.d(tag, "nextStep: hasNextStep = " + hasNextStep + ", jumpToMain = " + jumpToMain + ", mIsNav = " + isNav);
        // Guard set before any work, so a re-entrant or late caller returns at once.
        if (hasNextStep) {
            return;
        }
        hasNextStep = true;
        String touFangPlatFrom = DualaidApkInfoUser.getTouFangPlatFrom(context);
        Log.d(tag, "nextStep: isNav = " + isNav + ", " + touFangPlatFrom + ", " + (System.currentTimeMillis() - DualaidApkInfoUser.getFirstAgreePrivcyTime(context)));
        // The time check is skipped only when the screen is not in nav mode, the TouFangPlatFrom
        // value is empty and an ad-free flavor or channel applies; in that case timeIsOk stays
        // false and no ad is loaded.
        if (isNav || !TextUtils.isEmpty(touFangPlatFrom) || !skipsAdTimeCheck(context)) {
            SplashManager.prepare();
            timeIsOk = SplashManager.getInstance().checkTimeIsOk(context, 1, getActivityName());
        }
        Log.d(tag, "nextStep: timeIsOk = " + timeIsOk);
        // False for SubHelloActivity, so only the real launch screen sends this report.
        if (isOnlyLauncherUi(this)) {
            String from = getIntent().getStringExtra("from");
            BiReport.builder().putKey("da_activity", getActivityName())
                    .putKey("da_time_ok", timeIsOk ? 1 : 2)
                    .putKey("da_from", from)
                    .putKey("da_ui_event_name", "onCreate")
                    .apply("da_ui_activity_event");
        }
        AdNewConfigUtil.loadAdConfig();
        String from = getIntent().getStringExtra("from");
        // A launch is reported and AppUtil.onAppStart is called only for an ordinary launch, not
        // for a relaunch from this screen ("hello") or from the update path.
        if (!TextUtils.equals(from, "hello") && !TextUtils.equals(from, "update")) {
            StatisticUtil.reportLaunch(context.getApplicationContext());
            AppUtil.onAppStart(context);
        }
        startAdFlow();
    }

    private void startAdFlow() {
        //是否添加开屏广告
        boolean isOptAdStart = userAgree && timeIsOk;
        helloPrefs.edit().putBoolean("optAdStart", isOptAdStart).apply();
        Bundle offer = ckServiceExtras; // the offer this screen holds, read before a tap on 以后再说 clears it
        Runnable runnable = () -> {
            startMainOrService(offer);
        };
        // Without the ad start the version check runs at once; with it the check is posted 1000 ms
        // later, while runInitStart below still runs immediately in both cases.
        if (!isOptAdStart) {
            runnable.run();
        } else {
            //延迟1000ms执行
            ThreadUtil.postDelayed(runnable, 1000L);
        }
        runInitStart();
    }

    private void startMainOrService(Bundle offer) {
        try {
            // The offer's own screen, and the screen that carries on a launch ("from" = "hello"), start the check marked
            // with their "from"; that run only records.
            String from = offer != null ? "update" : getIntent().getStringExtra("from");
            if (!TextUtils.equals(from, "update") && !TextUtils.equals(from, "hello")) {
                startCheckNewVersion();
            } else {
                Intent newVersionIntent = new Intent(context, CheckVersionService.class).putExtra("from", from);
                context.startService(newVersionIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initProxy() {
        try {
            // A missing service or any exception leaves startupProxy null, which selects the
            // built-in layout, dialog and navigation paths.
            StartupService startup = ServiceRouter.getInstance().getService("startup", StartupService.class);
            if (startup == null) {
                return;
            }
            startupProxy = startup.getProxy();
            if (startupProxy != null) {
                startupProxy.attach(this);
            }
        } catch (Exception e) {
            Log.e(tag, "initProxy:" + e.getMessage());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.d(tag, "onRequestPermissionsResult");
        // Only the first result counts; an empty or null result array is treated as a denial.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (PermissionHelper.callback != null) {
                PermissionHelper.callback.onGranted();
                // Cleared after one call, so the callback fires once per request.
                PermissionHelper.callback = null;
            }
            return;
        }
        if (PermissionHelper.callback != null) {
            PermissionHelper.callback.onDenied();
            PermissionHelper.callback = null;
        }
        PermissionHelper.handleDenied(context, permissions, grantResults, requestCode);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back key event, down and up, so the back key cannot leave this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void runInitStart() {
        LogUtil.i(tag, "onCreateMethod: ");
        initStart();
    }

    /**
     * Has two stages. When not in nav mode, it starts the navigation screen and finishes, unless
     * jumpToMain is set. Otherwise it refreshes the platform and display settings and calls
     * startMainActivity. It returns true on both exits, and every caller ignores the result.
     */
    private boolean initStart() {
        LogUtil.d(tag, "mIsNav = " + isNav);
        if (startupProxy != null) {
            startupProxy.onInitStart();
        }
        if (!isNav) {
            if (userAgree) {
                //启动初始化服务
                handler.removeMessages(0);
                Message msg = handler.obtainMessage(0);
                handler.sendMessageDelayed(msg, 100);
            }
            //删除缓存目录
            String cachePath = getCachePath();
            // Files under the cache path are removed on each non-nav start; a missing path is
            // skipped.
            if (cachePath != null && new File(cachePath).exists()) {
                deleteRecursively(new File(cachePath));
            }
            guided = helloPrefs.getBoolean("guide_viewed", false);
            LogUtil.d(tag, "initStart: mGuided = " + guided);
            if (!guided) {
                GuideManager.getInstance().prepareGuide(context);
            }
            // Reads the static displayStyle as left by an earlier initStart or recordPrivacyAgree,
            // before it is reloaded further down.
            isDefaultStyle = (displayStyle == 7);
            Intent intent = new Intent();
            if (startupProxy != null && startupProxy.intercept(intent)) {
                // Storing "nav" true makes later launches take the nav path in onCreate.
                helloPrefs.edit().putBoolean("nav", true).apply();
                isNav = true;
                jumpToMain = true;
                LogUtil.d(tag, "proxy intercept");
            } else if (DualaidApkInfoUser.isMultiApp() || RomChecker.isBrandSplashFlavor() || RomChecker.isDirectMainFlavor() || RomChecker.isDirectMainChannel()) {
                // The intent is built here, but jumpToMain is also set, so it is not started; the
                // code continues to startMainActivity below.
                intent.setClassName(this, MainActivity.class.getName());
                SharedPrefsHelper.prepare(context);
                startCheckNewVersion();
                helloPrefs.edit().putBoolean("nav", true).apply();
                isNav = true;
                jumpToMain = true;
            } else {
                intent.setClassName(this, NavActivity.class.getName());
            }
            intent.setPackage(getPackageName());
            intent.putExtra("defDisplayStyle", displayStyle);
            LogUtil.d(tag, "enter Nav2");
            // Only the navigation path starts this intent, and it then finishes this screen below.
            if (!jumpToMain) {
                startActivity(intent);
            }
            // 删除配置文件。
            deleteAdConfigFile();
            startupDone = true;
            // Started directly with the display style; since startupDone is now true, the delayed
            // message 0 does nothing when it runs.
            if (userAgree) {
                Intent intent3 = new Intent("com.galtenor.kxqp.action.init");
                intent3.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
                intent3.putExtra("defDisplayStyle", displayStyle);
                DownloadSender.startService(context, intent3);
            }
            if (!jumpToMain) {
                Log.e(tag, "finish00011");
                finish();
                return true;
            }
        }
        guided = helloPrefs.getBoolean("guide_viewed", false);
        LogUtil.d(tag, "initStart: mGuided = " + guided);
        int typeLevel = StaticSdk.getPlatformType();
        int ptype = platformPrefs.getInt("ptype", -1);
        boolean firstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        LogUtil.d(tag, "initStart: mFirstStart = " + firstStart);
        // Example: a stored ptype of -1 resets the guide and first-start flags. Stored 3 against
        // current 5 also resets them. Stored 0 against current 5 does not reset them, but the next
        // step still stores 5.
        if (ptype == -1 || (ptype > 0 && typeLevel != ptype)) {
            guided = false;
            helloPrefs.edit().remove("guide_viewed").apply();
            extractInfoPrefs.edit().remove("gameCenterFirstStart").apply();
        }
        if (ptype < 0 || typeLevel != ptype) {
            // commit, not apply, so the new type is on disk before the code goes on.
            platformPrefs.edit().putInt("ptype", typeLevel).commit();
        }
        LogUtil.d(tag, "initStart: mGuided = " + guided);
        // Forced true after the reset above, so handleAdResult can finish this screen.
        guided = true;
        displayStyle = globalConfigPrefs.getInt("defDisplayStyle", -1);
        displayStyle2 = globalConfigPrefs.getInt("defDisplayStyle2", displayStyle2);
        DisplayStyleHolder.setStyle(displayStyle2);
        String abtype = globalConfigPrefs.getString("abTestType", null);
        Log.d(tag, "initStart: abtype = " + abtype);
        // The A/B type is written once and never overwritten when a value is already stored.
        if (abtype == null) {
            globalConfigPrefs.edit().putString("abTestType", AppContextHolder.getAbTestType(displayStyle)).apply();
        }
        int mainversion = platformPrefs.getInt("new_main_version", -1);
        LogUtil.d(tag, "startMain>>>1 : " + mainversion);
        // Not in nav mode, only the jumpToMain cases reach this line; the navigation case has
        // already returned.
        startMainActivity();
        setLaunchState(false);
        return true;
    }

    /**
     * 启动服务，检测新版本
     */
    private void startCheckNewVersion() {
        StaticSdk.startServiceForCheckNewVersion(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        String nUserId = NUserHelper.getNUserId(context);
        LogUtil.d(tag, "onWindowFocusChanged: " + intent + ", timeIsOk = " + timeIsOk + ", " + nUserId);
        // Does nothing until a user id exists; this runs on every gain and loss of focus.
        if (TextUtils.isEmpty(nUserId)) {
            return;
        }
        if (intent == null) {
            // With no intent, the screen closes when the time check has not passed.
            if (!timeIsOk) {
                Log.e(tag, "finish00017");
                finish();
            }
            return;
        }
        finishNavActivity(intent);
    }

    private void finishNavActivity(Intent intent) {
        String hello = null;
        try {
            hello = intent.getStringExtra("from");
            LogUtil.d(tag, "finishNavActivity: hello = " + hello);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(hello)) {
            // The action differs from this screen's own "action.finish.hello", so finishReceiver
            // here ignores it; any receiver listening for "action.finish.self" gets it.
            Intent intent2 = new Intent(context.getPackageName() + "action.finish.self");
            context.sendBroadcast(intent2);
        }
    }

    private void deleteAdConfigFile() {
        String appRootDir = StaticSdk.getAppRootDir(this);
        File f = new File(appRootDir, "game_res/adverinfo.cfg");
        // Only a regular file is removed; the result of delete is ignored.
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String nUserId = NUserHelper.getNUserId(context);
        LogUtil.d(tag, "onNewIntent: " + intent + ", timeIsOk = " + timeIsOk + ", " + nUserId);
        // Restarts initStart for a nav-mode screen whose agreement dialog is still up once a user
        // id exists.
        if (isNav && AgreementDialogHelper.isDialogShowing(this) && !TextUtils.isEmpty(nUserId)) {
            initStart();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(tag, "onBackPressed: ");
        BiReport.builder()
                .putKey("da_activity", getActivityName())
                .putKey("da_ui_event_name", "onBackPressed")
                .apply("da_ui_activity_event");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(tag, "onDestroy: ");
        if (startupProxy != null) {
            startupProxy.onDestroy();
        }
        if (agreementHelper != null) {
            agreementHelper.dismiss();
        }
        // Resets the stored "add_game" value each time this screen is destroyed.
        helloPrefs.edit().putString("add_game", "").apply();
        // Each unregister is wrapped, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        try {
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (extraReceiver != null) {
                unregisterReceiver(extraReceiver);
                extraReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the message 20 countdown so it cannot call initStart after destruction.
        handler.removeMessages(20);
        if (finishReceiver != null && receiverRegistered) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (Exception e) {
            }
            // receiverRegistered is static, so clearing it here also affects any other live
            // instance's check.
            receiverRegistered = false;
        }
    }

    public void finishSelfWithBroadcast(Context context) {
        Log.d(tag, "finishSelfWithBroadCast: ");
        Intent intent = new Intent(context.getPackageName() + "action.finish.hello");
        context.sendBroadcast(intent);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(tag, "onReceive: mContext = " + HelloActivity.this.context);
            //防止在SubHelloActivity期间，HelloActivity结束
            if (!isOnlyLauncherUi(HelloActivity.this)) {
                return;
            }
            if (intent.getAction().equals(context.getPackageName() + "action.finish.hello")) {
                // Skips the call when the screen is already finishing from another path.
                if (!isFinishing()) {
                    Log.e(tag, "finish00018");
                    finish();
                }
            }
        }
    };

    private static boolean receiverRegistered;

    /**
     * 是否为启动界面
     */
    private boolean isOnlyLauncherUi(Activity activity) {
        boolean onlyLauncherUI = (activity instanceof HelloActivity) && !(activity instanceof SubHelloActivity);
        Log.d(tag, "isOnlyLauncherUI: " + onlyLauncherUI);
        return onlyLauncherUI;
    }

    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                return;
            }
            String reason = intent.getStringExtra(reasonKey);
            Log.d(tag, "onReceive: reason = " + reason);
            // Home, recent-apps and "fs_gesture" are the only reasons reported; any other reason
            // is ignored.
            if (TextUtils.equals(reason, homeKeyValue) || TextUtils.equals(reason, recentAppsValue)
                    || TextUtils.equals(reason, "fs_gesture")) {
                BiReport reportBuilder = BiReport.builder()
                        .putKey("da_activity", getActivityName())
                        .putKey("da_splash_load_status", splashLoadStatus)
                        .putKey("da_key_type", reason);
                // Splash fields are added only once an ad load has started.
                if (splashLoadStatus != -1) {
                    reportBuilder
                            .putKey("da_code_launch", SplashManager.isColdLaunch() ? 1 : 2)
                            .putKey("da_tag", AdStatisticUtil.INSTANCE.getSplashTag())
                            .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"));
                }
                reportBuilder.apply("da_ui_home");
                // The same builder is applied a second time with the event name added, so the
                // second report also carries every key of the first.
                reportBuilder
                        .putKey("da_ui_event_name", "HomeClick")
                        .apply("da_ui_activity_event");
            }
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is set on every main-screen intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent current = getIntent();
        if (current != null) {
            String from = current.getStringExtra("from");
            LogUtil.d(tag, "startMainActivity: from = " + from);
            // Always marked "from" = "hello", which tells a relaunched HelloActivity and the
            // version check that this launch already had its check.
            intent.putExtra("from", "hello");
            int uid = current.getIntExtra("uid", -1);
            // The uid is forwarded only when it is non-negative, and the package name only when it
            // is non-empty.
            if (uid >= 0) {
                intent.putExtra("uid", uid);
            }
            String pkg = current.getStringExtra("pkgName");
            LogUtil.d(tag, "startMainActivity: uid = " + uid + ", pkg = " + pkg);
            if (!TextUtils.isEmpty(pkg)) {
                intent.putExtra("pkgName", pkg);
            }
        }
        intent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
        AdAwakeStatisticUtil.INSTANCE.checkCacheClickInfo();
        LogUtil.d(tag, "startMainActivity: mFromCkService = " + ckServiceExtras + ", hasNewVersion = " + hasNewVersion + ", timeIsOk = " + timeIsOk + ", userAgree = " + userAgree);
        // Any pending upgrade, from extras or from the stored new-version flag, suppresses the
        // main-activity launch; the version check's answer takes over (the offer, or a relaunch on to the main screen).
        if (ckServiceExtras == null && !hasNewVersion) {
            gesturePasswordShown = false;
            if (RomChecker.isGesturePasswordEnabled()) {
                GesturePasswordService gestureService = ServiceRouter.getInstance().getService("gesture_password_service", GesturePasswordService.class);
                // When the gesture service shows its page, gesturePasswordShown makes
                // startActivityIfAllowed skip the main launch.
                if (gestureService != null && gestureService.showIfNeeded(this, getIntent(), true, 1)) {
                    LogUtil.d(tag, "startMainActivity: jump gesture password page");
                    gesturePasswordShown = true;
                }
            }
            // The splash is marked in progress exactly when the time check passed; handleAdResult
            // clears it again when no ad comes back.
            SplashManager.getInstance().setSplashInProgress(timeIsOk);
            StaticSdk.initPrivacyForAd(getApplicationContext());
            if (userAgree && timeIsOk) {
                SdkInitializer.init(getApplicationContext());
                Log.d(tag, "startMainActivity: loadSplash in launcher " + splashLoadStatus);
                setContentViewHello();
                // Repeated calls while a load is in flight do not start a second load.
                if (splashLoadStatus != 1) {
                    splashLoadStatus = 1;
                    boolean loadRewardAd = false;
                    if (AdConfigChecker.isMainRewardEnabled()) {
                        long mainRewardShowTime = SpM.getLong(context, "user_phone_info", "main_reward_ad_show_time", 0L);
                        long timeSmorning = DualaidApkInfoUser.getTimeSmorning();
                        long diffTime = timeSmorning - mainRewardShowTime;
                        // The reward ad is chosen only when the last show time is earlier than
                        // getTimeSmorning. Example: 1000 − 900 = 100 > 0 gives a reward ad; a last
                        // show time of 1000 or more gives the splash ad. A never-stored value of 0
                        // gives a reward ad whenever getTimeSmorning is positive.
                        loadRewardAd = diffTime > 0;
                        LogUtil.d(tag, "startMainActivity: loadRewardAd = " + loadRewardAd + ", " + timeSmorning + ", " + mainRewardShowTime + ", diffTime = " + diffTime);
                    }
                    if (loadRewardAd) {
                        RewardAdHandleUtil.loadRewardAd(context.getApplicationContext(), avd -> handleRewardAd(intent, avd));
                    } else {
                        if (startupProxy != null) {
                            // The bottom area is shown only on the splash path; the reward path
                            // leaves it as the layout set it.
                            startupProxy.showBottom();
                        } else {
                            if (bottomLaunchView != null) {
                                bottomLaunchView.setVisibility(View.VISIBLE);
                            }
                        }
                        SplashLoadManager.getInstance().loadSplash(context, 1, avd -> handleSplashAd(intent, avd));
                    }
                }
                //后续在广告回调中进入下一步
                return;
            }
            // Without ads the main screen starts at once, and this screen finishes 500 ms later on
            // a cold launch or 200 ms later otherwise.
            startActivityIfAllowed(intent); //主流程
            Log.e(tag, "finish00012");
            if (SplashManager.isColdLaunch()) {
                scheduleFinish();
            } else {
                delayFinish(200);
            }
        } else {
            Log.d(tag, "startMainActivity: mFromCkService has value");
        }
    }

    private void handleRewardAd(Intent intent, RewardAvd avd) {
        LogUtil.d(tag, "startMainActivity: " + avd);
        if (avd != null) {
            // The show time is stored only when an ad was returned, which moves the next
            // comparison in startMainActivity.
            SpM.putLong(context, "user_phone_info", "main_reward_ad_show_time", System.currentTimeMillis());
        }
        handleAdResult(avd, intent);
    }

    private void handleSplashAd(Intent intent, SplashAvd avd) {
        handleAdResult(avd, intent);
    }

    private void handleAdResult(BaseAvd avd, Intent intent) {
        // Set before anything else, so later pause and home-key reports show that the result has
        // arrived.
        splashLoadStatus = 2;
        Log.d(tag, "handleLoadAdResult call: " + avd + ", " + AdStatisticUtil.INSTANCE.getSplashTag());
        // A null ad clears the splash-in-progress flag and reports action code 5; a returned ad
        // reports code 2. No report is sent when the splash tag is empty.
        if (avd == null) {
            SplashManager.getInstance().setSplashInProgress(false);
            if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
                AdStatisticUtil.uploadSplashAction(context, AdStatisticUtil.AD_POSITION.MAIN, AdStatisticUtil.INSTANCE.getSplashTag(), 5);
            }
        } else {
            if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
                AdStatisticUtil.uploadSplashAction(context, AdStatisticUtil.AD_POSITION.MAIN, AdStatisticUtil.INSTANCE.getSplashTag(), 2);
            }
        }
        startActivityIfAllowed(intent); //主流程
        // The finish is scheduled only when guided and no offer is pending; otherwise the screen
        // stays open behind the main screen.
        if (guided && ckServiceExtras == null) {
            scheduleFinish();
        }
    }

    private void scheduleFinish() {
        delayFinish(500);
    }

    private void delayFinish(int delay) {
        Log.d(tag, "delayFinish: " + delay);
        ThreadUtil.postDelayed(this::finishAfterDelay, delay);
    }

    private void finishAfterDelay() {
        Log.d(tag, "delayFinish run");
        // Skips a screen that some other path has already finished or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    private void startActivityIfAllowed(Intent intent) {
        // The gesture password page replaces the main launch.
        if (gesturePasswordShown) {
            return;
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e(tag, "call: has exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(tag, "onPause: " + splashLoadStatus);
        // The pause is reported only after an ad load has started.
        if (splashLoadStatus == 1 || splashLoadStatus == 2) {
            BiReport.builder()
                    .putKey("da_activity", getActivityName())
                    .putKey("da_splash_load_status", splashLoadStatus)
                    .putKey("da_code_launch", SplashManager.isColdLaunch() ? 1 : 2)
                    .apply("da_ui_pause");

            BiReport.builder()
                    .putKey("da_activity", getActivityName())
                    .putKey("da_splash_load_status", splashLoadStatus)
                    .putKey("da_code_launch", SplashManager.isColdLaunch() ? 1 : 2)
                    .putKey("da_ui_event_name", "onPause")
                    .apply("da_ui_activity_event");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        LogUtil.d(tag, "finish: " + guided);
        super.finish();
    }

    private void showTipDialog(String content, String sure) {
        // Re-entry guard: a tip dialog that is already showing is not replaced.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = CommonDialog.createDialog(context, content, true,
                "", sure, new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            Log.e(tag, "finish00030");
                            finish();
                        }
                    }
                });
        if (dialog != null) {
            // Not cancelable, so the right button, which finishes the screen, is the only way out;
            // the left label is empty and its handler does nothing.
            dialog.setCancelable(false);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private boolean isLowMemory() {
        boolean isLowMemory = false;
        try {
            StatFs dataStatFs = new StatFs("/data");
            dataStatFs.restat("/data");
            long availableBlocks = dataStatFs.getAvailableBlocksLong();
            // Example: 12,000 free blocks × 4096 bytes = 49,152,000 bytes, which is below
            // 52,428,800, so storage counts as low.
            long availableMemory = availableBlocks * dataStatFs.getBlockSizeLong();

            LogUtil.d(tag, "Memory:" + (availableMemory / 1024 / 1024) + "M");

            if (availableMemory < memoryThreshold) {
                isLowMemory = true;
            }

        } catch (Exception e) {
            LogUtil.d(tag, "checkMemory" + e.getMessage());
        }

        return isLowMemory;
    }


    public String getCachePath() {
        String[] stringArray = new String[]{"/.dyga", "meres.ap", "ps/game_", "res/3", "rd/con", "fig/"};
        String cachePath = "";
        // The bound matches the six pieces of the array, which are joined into one relative path.
        for (int i = 0; i < 6; i++) {
            cachePath += stringArray[i];
        }

        String gameResDir = null;
        String storageState = Environment.getExternalStorageState();
        // Uses external storage when it is mounted, and falls back to the app's data directory
        // otherwise.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            gameResDir = Environment.getExternalStorageDirectory().toString() + cachePath;
        }
        if (TextUtils.isEmpty(gameResDir)) {
            gameResDir = getApplicationInfo().dataDir + cachePath;
        }
        return gameResDir;
    }

    public void deleteRecursively(File file) {

        // Files are deleted as they are found; when listFiles returns null (not a directory, or
        // unreadable), that branch ends.
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }

        }
    }

    private void startAgreement() {
        // The layout is set first, so the agreement appears over the launch screen.
        setContentViewHello();
        showPermissionDialog();
    }

    private void showPermissionDialog() {
        if (startupProxy != null) {
            startupProxy.showAgreement();
        } else {
            agreementHelper = new AgreementDialogHelper();
            agreementHelper.show(context, new AgreementDialogHelper.Listener() {
                @Override
                public void onLeftClick() {
                    boolean showAgain = RomChecker.isDirectMainFlavor() || RomChecker.isDirectMainChannel() || RomChecker.isGesturePasswordEnabled();
                    // Some flavors and channels get a retain dialog after a refusal, where
                    // agreeing still continues; every other refusal closes the screen.
                    if (showAgain || RomChecker.isAdFreeRetainFlavor() || RomChecker.isAdFreeRetainChannel() || RomChecker.isBrandSplashFlavor()) {
                        agreementHelper.showRetainDialog(context, new AgreementDialogHelper.Listener() {
                            @Override
                            public void onLeftClick() {
                                Log.d(tag, "onLeftClick: finish");
                                finish();
                            }

                            @Override
                            public void onRightClick() {
                                handleUserAgree();
                            }
                        });
                    } else {
                        Log.d(tag, "onLeftClick: finish");
                        finish();
                    }
                }

                @Override
                public void onRightClick() {
                    handleUserAgree();
                    AgreementDialogHelper.reportEvent(context, "同意并继续按钮的点击次数", 84000, 1);
                }
            }, HelloActivity::onDialogKey);
        }
    }

    /**
     * Returns false, so every key goes to the dialog's default handling.
     */
    private static boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    private void handleUserAgree() {
        String firstNUserId = NUserHelper.getNUserId(context);
        Log.d(tag, "handleUserAgreePrivacy: " + firstNUserId);
        // With a user id already known, the agreement is recorded and nextStep runs at once.
        if (!TextUtils.isEmpty(firstNUserId)) {
            recordPrivacyAgree();
            nextStep();
        } else {
            // With no user id yet, the A/B listener and the channel callback are registered before
            // the agreement is recorded.
            BiManager.INSTANCE.addAbConfigListener(this::onRemoteAbConfigGet);
            NUserHelper.INSTANCE.setChannelCallback(this::onFirstUserIdGet);
            recordPrivacyAgree();
            // A fallback timer: whichever comes first, this call or onFirstUserIdGet, runs
            // nextStep, and the hasNextStep guard turns the later one into a no-op. Example: an id
            // that arrives at 800 ms wins; one that arrives at 1500 ms only updates "nav".
            ThreadUtil.postDelayed(this::onDelayedAgree, 1200L);
        }
    }

    private void onRemoteAbConfigGet() {
        LogUtil.d(tag, "onRemoteAbConfigGet: " + AdConfigChecker.getAbConfig());
        // Both config pulls run off the main thread.
        ThreadUtil.runInBackground(this::initNetwork);
    }

    private void initNetwork() {
        NetRequestUtil.INSTANCE.pullAdAllFrequencyConfig(context);
        NetRequestUtil.INSTANCE.pullAdFrequencyConfig(context);
    }

    private boolean firstUserIdGot;

    private void onFirstUserIdGet(String firstNUserId) {
        String touFangPlatFrom = DualaidApkInfoUser.getTouFangPlatFrom(context);
        LogUtil.d(tag, "firstNUserIdGet: " + AdConfigChecker.getAbConfig() + ", " + touFangPlatFrom);
        firstUserIdGot = true;
        // A non-empty TouFangPlatFrom value stores nav mode; it changes the time check only if
        // nextStep has not run yet.
        if (!TextUtils.isEmpty(touFangPlatFrom)) {
            helloPrefs.edit().putBoolean("nav", true).apply();
            isNav = true;
        }
        // Posted to the main thread, because nextStep touches views and the main-looper handler.
        ThreadUtil.runOnMain(this::onAbConfigReady);
    }

    private void onAbConfigReady() {
        nextStep();
    }

    private void onDelayedAgree() {
        nextStep();
    }

    private boolean skipsAdTimeCheck(Context context) {
        return RomChecker.isAdFreeFlavor() || RomChecker.isAdFreeRetainFlavor() || RomChecker.isAdFreeRetainChannel() || RomChecker.isAdFreeChannel();
    }

    @Override
    public String getActivityName() {
        return "Launcher界面";
    }

    private void setContentViewHello() {
        Log.d(tag, "setContentViewHello: " + startupProxy);
        try {
            applyFullscreen();
        } catch (Exception ignored) {
        }
        // The proxy supplies its own content; otherwise the built-in layout is set and its views
        // are looked up. A fullscreen failure is ignored and the content is still set.
        if (startupProxy != null) {
            startupProxy.showContent();
        } else {
            setLogTag(true);
            setContentView(R.layout.rh3);
            initSplashViews();
        }
    }

    private void applyFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        WindowManager.LayoutParams lp;
        if (Build.VERSION.SDK_INT >= 28) {
            lp = window.getAttributes();
            try {
                // Reflection sets the cutout mode field and writes the attributes back; any
                // failure is printed and leaves the window unchanged.
                Class wmClass = lp.getClass();
                Field cutoutModeField = wmClass.getDeclaredField("layoutInDisplayCutoutMode");
                cutoutModeField.setAccessible(true);
                cutoutModeField.set(lp, 1);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= 16) {
            ((ViewGroup) getWindow().getDecorView()).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    private void initSplashViews() {
        if (RomChecker.isBrandSplashFlavor()) {
            ImageView splashImage = findViewById(R.id.iv_splash_image);
            ImageView splashLogo = findViewById(R.id.iv_splash_logo);
            // The logo is shown when the A/B config is missing or empty or the brand image is off;
            // otherwise the brand drawable is set.
            if (AdConfigChecker.getAbConfig() == null || AdConfigChecker.getAbConfig().isEmpty() || !AdConfigChecker.isBrandImageEnabled()) {
                splashLogo.setVisibility(View.VISIBLE);
            } else {
                splashImage.setImageResource(R.drawable.fp);
            }
        }
        // Looked up on every path; it is null when the layout lacks the view, which
        // startMainActivity checks before showing it.
        bottomLaunchView = findViewById(R.id.rl_bottom_launch);
    }

    private void recordPrivacyAgree() {
        // Set before nextStep runs, so startAdFlow and initStart see an agreed user.
        userAgree = true;
        StaticSdk.agreePrivacy(context.getApplicationContext());
        //记录时是否在超时时间内
        BiReport.builder().putKey("da_activity", getActivityName())
                .putKey("da_time_ok", timeIsOk ? 1 : 2)
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        // Takes the style from AppContextHolder; initStart then passes it in "defDisplayStyle"
        // extras before reloading it from the global config.
        displayStyle = AppContextHolder.getDisplayStyle(context);
    }

}
