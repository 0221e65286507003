/*
 * Runs the app's process startup in two phases: attachBaseContext prepares MMKV, migrates stored
 * settings in the main process and installs providers for PMW and BiReport, then onCreate installs
 * callbacks, network interceptors and the per-process SDKs. Both phases branch on whether this is
 * the main process and on PrivacyUtil's consent flag, so the data-collecting steps run only after
 * consent. In the main process ProcessInitManager sees attach, onCreate and onCreateFinished in
 * that order. attachBaseContext must run first, as it sets isMainProcess and processName. When
 * consent arrives later, initAgreed runs the skipped steps, and the static sdkInitialized flag
 * limits them to once per process.
 */
package com.elnovan.wxdk.process;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.config.AdConfigCache;
import com.android.app.data.CacheFlagStore;
import com.android.app.gkwxdk.WxdkGanker;
import com.android.app.sign.SVS;
import com.android.app.util.AppContextUtil;
import com.android.nuser.NUserHelper;
import com.android.pkg.PackageUtil;
import com.android.router.service.IServiceLoader;
import com.android.zmpush.PushSocketInitHelper;
import com.bytedance.applog.AppLog;
import com.example.bytedancebi.BiConfig;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.network.interceptor.CommonParamsInterceptor;
import com.galtenor.kxqp.network.interceptor.DomainInterceptor;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.PrivacyUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.network.NetworkParams;
import com.elnovan.wxdk.GUB;
import com.android.push.core.ProcessUtils;
import com.elnovan.wxdk.channel.ChannelUtil;
import com.elnovan.wxdk.extra.ChannelInitHelper;
import com.elnovan.wxdk.process.init.ProcessInitManager;
import com.elnovan.wxdk.process.init.task.LaunchChecker;
import com.elnovan.wxdk.process.init.task.SdkTask;
import com.elnovan.wxdk.settings.ActivityLifecycleHub;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.AppStartHelper;
import com.elnovan.wxdk.settings.BroadcastHelper;
import com.elnovan.wxdk.settings.HomeKeyReceiver;
import com.elnovan.wxdk.settings.RomChecker;
import com.elnovan.wxdk.settings.SharedPrefsHelper;
import com.elnovan.wxdk.settings.mirror.PayMirrorHelper;
import com.elnovan.wxdk.util.VMFU;
import com.elnovan.wxdk.util.LogUtil;
import com.elnovan.wxdk.uuu.ATFU;
import com.elnovan.wxdk.wra.PMW;
import com.github.nativehandler.noi95eq22jyys;
import com.tencent.mmkv.MMKV;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import org.json.JSONObject;

public class CP extends BP {

    private static final String TAG = "C" + "P";
    /** Set once initAgreed has run in this process. */
    private static boolean sdkInitialized = false;
    private final Application application;
    /**
     * Both fields are filled in attachBaseContext; onCreate logs processName and initAgreedLaunch
     * passes it on, so they keep their defaults, false and null, if onCreate runs first.
     */
    private boolean isMainProcess;
    private String processName;

    public CP(Application application) {
        this.application = application;
    }

    @Override
    public void attachBaseContext(Context context, String processName) {
        Log.d(TAG, "attachBaseContext : " + processName);
        // Turns LogUtil's flag off before the LogUtil.debug calls below; the android.util.Log
        // calls under TAG do not read it.
        LogUtil.enabled = false;
        // MMKV must be initialized before anything reads or writes it, which includes the two
        // migrations that follow; the returned root directory is only logged.
        String rootDir = MMKV.initialize(context);
        isMainProcess = ProcessUtils.isMainProcess(context);
        this.processName = processName;

        com.elnovan.wxdk.util.LogUtil.debug(TAG, "attachBaseContext: mmkv rootDir = " + rootDir + " , mainProcess = " + isMainProcess);
        if (isMainProcess) {
            com.elnovan.wxdk.util.LogUtil.debug(TAG, "attachBaseContext: sp2mmkv start");
            // Copying stored settings into MMKV runs only in the main process, ahead of every
            // later step in this method.
            AdConfigCache.syncSpToMmkv(context);
            CacheFlagStore.migrateToMmkv(context);
            com.elnovan.wxdk.util.LogUtil.debug(TAG, "attachBaseContext: sp2mmkv end");
        }
        h();

        // PMW gets versions through a provider that reads them each time it is asked; the current
        // version comes from the native CP.b().
        PMW.init(context, new PMW.VersionProvider() {
            @Override
            public int getFirstApkVersion() {
                return DualaidApkInfoUser.getFirstApkVersion(context);
            }

            @Override
            public int getCurrentVersion() {
                return CP.b();
            }
        });
        // The lambda captures this context, so BiReport can build its common parameters on each
        // report instead of once here.
        BiReport.Companion.setCommonParamsProvider(() -> _lambda$Y8MYf68TJiRQJ6H8hoRTO5bruyw(context));

        if (isMainProcess) {
            b(application);
        }


        // Consent is only ever switched on here, never off; a user who has not agreed leaves
        // BiReport's flag as it was.
        boolean userAgreed = PrivacyUtil.isUserAgreed(context);
        if (userAgreed) {
            BiReport.setAgreePrivcy(true);
        }
        if (isMainProcess) {
            AppContextHolder.mainProcess = true;
        }
        new PayMirrorHelper().initFromContext(context);

        boolean getAdConfig = RomChecker.shouldGetAdConfig();

        // 只有主进程才能使用的SDK
        if (isMainProcess) {
            new PayMirrorHelper().initApp(application);
            // ProcessInitManager gets attach here with the consent flag; onCreate later calls its
            // onCreate and onCreateFinished in the same process, so those three calls keep this
            // order.
            ProcessInitManager.getInstance().attach(application, userAgreed);
            if (getAdConfig && userAgreed) {
                // Posted with a 200 ms delay, and only when the ROM check allows ad config and the
                // user has agreed.
                ThreadUtil.postDelayed(() -> _lambda$cgq_72nFMQDCCnJr4QFTARmM6Fk(this, context), 200L);
            }
            boolean shouldInitChannel = false;
            // Channel setup needs the ad-config check plus either a special sub channel or main
            // channel 10019; for example, main channel 10019 on a ROM where shouldGetAdConfig is
            // false still skips ChannelInitHelper.
            if ((getAdConfig && (ChannelUtil.isSpecialSubChannel(GUB.getSubChId(context)) || GUB.getMainChId(context) == 10019))) {
                shouldInitChannel = true;
            }
            if (shouldInitChannel) {
                ChannelInitHelper.init(context);
            }
            AdConfigUtil.initSupportAdPlat(context);
        }
    }


    @Override
    public void onCreate(Context context) {
        boolean userAgreed = PrivacyUtil.isUserAgreed(context);
        Log.d(TAG, "onCreate: " + processName + ", userAgree = " + userAgreed + ", mainProcess = " + isMainProcess);

        AppContextUtil.init(context);
        e(context);

        // PMW asks back through this callback: a signature check passes only when SVS.verify
        // reports passed, while check and release are forwarded to VMFU.
        PMW.setVerifyCallback(new PMW.VerifyCallback() {
            @Override
            public boolean verifySignature(PackageInfo pkgInfo, String reason) {
                return SVS.verify(pkgInfo, reason).passed;
            }

            @Override
            public boolean check(Context context, String split, int version) {
                return VMFU.check(context, split, version);
            }

            @Override
            public void release(Context context, int version, String split) {
                VMFU.getInstance(context).release(version, split);
            }
        });

        if (userAgreed) {
            // Delayed 550 ms; since it is scheduled only inside this branch, the lambda always
            // receives true.
            ThreadUtil.postDelayed(() -> _lambda$zZk1JarE2wMEXupd0RxZmYo9nwg(this, userAgreed), 550L);
        }

        // The counts are forwarded to AdConfigUtil; initPush and onActivated use onCreate's
        // context parameter, not a method argument.
        NUserHelper.INSTANCE.setChannelCallback(new NUserHelper.ChannelStatsCallback() {

            @Override
            public int getOtherAppLaunchCount(Context context) {
                return AdConfigUtil.getOtherAppLaunchCount(context);
            }

            @Override
            public int getMMAppLaunchCount(Context context) {
                return AdConfigUtil.getMMAppLaunchCount(context);
            }

            @Override
            public int getHistoryAppLaunchCount(Context context) {
                return AdConfigUtil.getHistoryAppLaunchCount(context);
            }

            @Override
            public int getLast3DaysAppLaunchCount(Context context) {
                return AdConfigUtil.getLast3DaysAppLaunchCount(context);
            }

            @Override
            public void initPush() {
                // Casts onCreate's context to Application, which throws ClassCastException if
                // onCreate was given any other kind of context.
                PushSocketInitHelper.init((Application) context);
            }

            @Override
            public void onActivated(String channel) {
                // Reports activation with both flags set to true, then syncs the app state.
                NetRequestUtil.INSTANCE.postClientActiveWithFirstFlag(context, true, true);
                AppUtil.syncState(context);
            }
        });

        if (userAgreed) {
            noi95eq22jyys.a().a(context);
        }

        //多开统计安装时间
        if (DualaidApkInfoUser.isMultiApp()) {
            GUB.initNewUserTime(context);
        }

        g(context);
        GUB.checkDebugSever();
        // The domain interceptor is set before RetrofitUtil.init; PayMirrorHelper and RetrofitUtil
        // each get their own CommonParamsInterceptor built from this context.
        RetrofitUtil.INSTANCE.setDomainInterceptor(new DomainInterceptor());
        new PayMirrorHelper().addInterceptor(new CommonParamsInterceptor(context));
        RetrofitUtil.INSTANCE.init(new CommonParamsInterceptor(context));
        // The lambda produces the parameters each time they are requested, from this context.
        NetworkParams.setParamsProvider(() -> _lambda$QI_zrSut87G6NKgVmVe4lYrOZEI(context));

        // 只有主进程才能使用的SDK
        boolean mainProcess = ProcessUtils.isMainProcess(context);

        if (mainProcess) {
            ProcessInitManager.getInstance().onCreate(context);
            AppStartHelper.init(context);
            new PayMirrorHelper().registerCloudListener(application);
            ThreadUtil.execute(() -> _lambda$9Ps4LVOfUtXsMNoHYiJqua8NtaM(context));
            f();
            SharedPrefsHelper.init(context);
            GUB.initPrivacyForAd(context);
            // With consent given before this start, initAgreedLaunch comes before h(context) and
            // BiManager.init and initAgreedSdks after them; initAgreed, used when consent comes
            // later, runs the two back to back.
            if (userAgreed) {
                initAgreedLaunch(context);
            }

            h(context);
            BiConfig biConfig = b(context);
            BiManager.init(application, biConfig);

            if (userAgreed) {
                initAgreedSdks(context);
            }
            // Service providers are loaded last in the main branch, after BiManager and the
            // consent-gated SDKs.
            loadServices();
        } else {
            h(context);
            // A null process name would throw at the endsWith check below.
            String processName = ProcessUtils.getProcessName(context);
            Log.d(TAG, "onCreate: processName=" + processName);
            // Among secondary processes, only the one whose name ends with ":cloudPhone" starts
            // BI reporting, and user tracking after consent. The others only run h(context).
            if (processName.endsWith(":cloudPhone")) {
                if (userAgreed) {
                    NUserHelper.init(AppContextHolder.get());
                }
                BiConfig biConfig = b(context);
                BiManager.init(application, biConfig);
                if (userAgreed) {
                    AppLog.register();
                }
            }
        }

        // Runs in every process, after both branches.
        new PayMirrorHelper().finishInit(context);

        if (mainProcess) {
            // Closes the ProcessInitManager sequence begun by attach in attachBaseContext.
            ProcessInitManager.getInstance().onCreateFinished();
        }
    }

    /**
     * The main process's steps that wait for consent, once per process: onCreate runs them around BiManager's setup
     * when consent was given before this start, else SmtServService's init action in the session in which the user agrees.
     */
    public void initAgreed(Context context) {
        // sdkInitialized is static and is set by initAgreedLaunch, including when onCreate calls
        // it directly, so a second call, or one after a start with consent, runs neither step.
        if (!sdkInitialized) {
            initAgreedLaunch(context);
            initAgreedSdks(context);
        }
    }

    /** The launch report and the receivers, before BiManager is configured on a start with consent. */
    private void initAgreedLaunch(Context context) {
        // Set first, so the flag is already true if a later step throws, and initAgreed will not
        // retry these steps.
        sdkInitialized = true;
        HomeKeyReceiver.logInit(processName);
        BiReport report = BiReport.builder()
                .putKey("da_ad_start_mode", "app");
        // appComponentFactory exists on ApplicationInfo from API 28, hence the version check; the
        // key is added only when the package info and the value are both present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = PackageUtil.getPackageInfo(context, context.getPackageName(), true);
            if (info != null && info.applicationInfo != null && info.applicationInfo.appComponentFactory != null) {
                report.putKey("da_app_component_factory", info.applicationInfo.appComponentFactory);
            }
        }
        // The report goes out as event da_client_launch with da_ad_start_mode always set to "app".
        report.apply("da_client_launch");
        GUB.initPkgList(context);
        GUB.checkNeddPreLoadImg(context);
        BroadcastHelper.registerReceiver(context.getApplicationContext());

        ActivityLifecycleHub.register(application, processName);
        // The deferred step runs only when VL.isEnabled() is true and isMultiApp() is false.
        if (VL.isEnabled() && !DualaidApkInfoUser.isMultiApp()) {
            ThreadUtil.runDeferred(() -> _lambda$xH791yVHfJaoKj_JGEU3Eb9LR54(this));
        }
    }

    private void initAgreedSdks(Context context) {
        // The Android ID is stored in CommonData before the user and SDK setup that follows.
        CommonData.androidId = AppInfoUtil.getAndroidId(context);
        DualaidApkInfoUser.setOAID(context);
        DualaidApkInfoUser.pullUUIdFromServer(context);
        NUserHelper.init(AppContextHolder.get());
        WxdkGanker.init(AppContextHolder.get());

        AppLog.register();

        ThreadUtil.execute(() -> _lambda$ZDYwwCHzIVEdFkVUYCmDC7RZquY(context));
        ThreadUtil.runDeferred(() -> _lambda$hGpkAeXz4QUwkjLqetOt06U4I28(context));
        startSdkTasks();
        // Looper.myQueue() needs the calling thread to have a Looper; an idle handler that returns
        // false is removed after one run, while true keeps it for later idle moments.
        Looper.myQueue().addIdleHandler(() -> _lambda$c_EucPPfe8L7n52Af_7q7EW4XMs(context));
        ThreadUtil.runDeferred(() -> _lambda$NTo1zSm_9k9utwELl_ltMXbrXDo(context));
        ThreadUtil.runDeferred(() -> _lambda$8wAX1bEJz1D8YmdcoFMjFpg_UWY(context));
        ATFU.start(context);
    }

    /**
     * Runs d(context) and, when LaunchChecker allows, posts the launch lambda; the result is
     * always false.
     */
    private static boolean prepareOnLaunch(final Context context) {
        d(context);
        if (LaunchChecker.shouldLaunch(context)) {
            ThreadUtil.post(() -> _lambda$PMa3maGLqPiqiMpnKz8J7Ci2Br0(context));
        }

        return false;
    }

    private void startSdkTasks() {
        new SdkTask(application, 0).start();
    }

    public static void clearDrmId() {
        // Only when RomChecker.needClearDrmId is true is the value removed, both from the AppLog
        // profile and from its header info.
        if (RomChecker.needClearDrmId()) {
            //清空获取后的drmid
            AppLog.profileUnset("da_drmId");
            AppLog.removeHeaderInfo("da_drmId");
        }
    }

    /** Called by InitFactory before an ad jar that needs updating is loaded again. */
    public static void notifyReload(Context context) {
        // Only logs the current process name; no state changes here.
        Log.d(TAG, "notifyReload: " + ProcessUtils.getProcessName(context));
    }

    private void loadServices() {
        try {
            // ServiceLoader creates each IServiceLoader provider lazily as the iterator advances;
            // an Exception from any provider ends the loop, so later providers are not
            // initialized, and ServiceConfigurationError, being an Error, is not caught.
            Iterator<IServiceLoader> iterator = ServiceLoader.load(IServiceLoader.class).iterator();
            while (iterator.hasNext()) {
                iterator.next().init(this.application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runDeferredInit(Context context) {

        // Schedules the native lambda through ThreadUtil.runDeferred with this method's context.
        ThreadUtil.runDeferred(() -> _lambda$nhRwWkNX6jg_mS5G9nlvHotYVkQ(context));

    }

    private static native void a(String value);

    private native void a(String key, String value);

    private native void a(boolean enable);

    public static native int b();

    public static native BiConfig b(Context context);

    private native void b(Application app);

    public static native void c(Context context);

    /**
     * Used by AppPushExtraProvider as its log tag.
     */
    static native String access$5800();

    public static native void d(Context context);

    private static native void e(Context context);

    private static native void f();

    private native void g(Context context);

    private native void h();

    private native void h(Context context);

    private native void i();

    private static native void i(Context context);

    private static native void j(Context context);

    private static native void k(Context context);

    /**
     * Each lambda in this class forwards to one of these static natives, passing its captured
     * values as arguments, so the scheduled work itself runs in native code.
     */
    private static native void _lambda$8wAX1bEJz1D8YmdcoFMjFpg_UWY(Context context);

    private static native void _lambda$9Ps4LVOfUtXsMNoHYiJqua8NtaM(Context context);

    private static native void _lambda$NTo1zSm_9k9utwELl_ltMXbrXDo(Context context);

    private static native void _lambda$PMa3maGLqPiqiMpnKz8J7Ci2Br0(Context context);

    private static native JSONObject _lambda$QI_zrSut87G6NKgVmVe4lYrOZEI(Context context);

    private static native Map _lambda$Y8MYf68TJiRQJ6H8hoRTO5bruyw(Context context);

    private static native void _lambda$ZDYwwCHzIVEdFkVUYCmDC7RZquY(Context context);

    private static native boolean _lambda$c_EucPPfe8L7n52Af_7q7EW4XMs(Context context);

    private static native void _lambda$cgq_72nFMQDCCnJr4QFTARmM6Fk(CP process, Context context);

    private static native void _lambda$hGpkAeXz4QUwkjLqetOt06U4I28(Context context);

    private static native void _lambda$nhRwWkNX6jg_mS5G9nlvHotYVkQ(Context context);

    private static native void _lambda$xH791yVHfJaoKj_JGEU3Eb9LR54(CP process);

    private static native void _lambda$zZk1JarE2wMEXupd0RxZmYo9nwg(CP process, boolean userAgreed);

    private static native void m(Context context);

    private static native void n(Context context);

    private static native void o(Context context);

    private static native void p(Context context);

    private static native JSONObject q(Context context);

    private native void r(Context context);

    private static native Map s(Context context);
}
