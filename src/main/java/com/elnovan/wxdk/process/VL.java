package com.elnovan.wxdk.process;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.process.VmConfigBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.ProcessInfo;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.RequestUtil;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.HttpClient;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.CommonDialog;
import com.elnovan.wxdk.settings.MultiAppManager;
import com.elnovan.wxdk.settings.ProcessKiller;
import com.elnovan.wxdk.util.LogUtil;
import com.elnovan.wxdk.settings.SpAesStore;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VL {

    public static String vmJarName = "wxdk17nxkq.jar";

    public static String cacheDirName = "platformcache";

    private SharedPreferences vmPrefs;

    private SharedPreferences platformPrefs;

    private static boolean vmLoading = false;
    private static boolean needDownloadNewJar;
    private static VL instance;

    private static VmConfigBean vmConfigBean;
    private Application application;

    private static final String TAG = "VL";

    /** True once the loader has been created for this process. */
    public static boolean isEnabled() {
        return instance != null;
    }

    private VL(Application application) {
        this.application = application;
        j(application);
    }

    /**
     * Does nothing inside a multi-app instance. A forced call marks a check as running before the
     * request is built, so non-forced callers and the dialog path back off until the flag is
     * cleared.
     */
    public static void pullUpdateInfoFromServer(Context context, boolean force, NextCallback callback) {
        if (DualaidApkInfoUser.isMultiApp()) {
            return;
        }
        String multiAppListStr = null;
        if (force) {
            processChecking = true;
            a((NextCallback) null);
        } else if (processChecking) {
            LogUtil.d(TAG, "pullUpdataInfoFromServer: processChecking...");
            return;
        }
        // Math.abs keeps a backwards clock jump from giving a negative interval, which would
        // always look like "within 5 s".
        long interval = Math.abs(System.currentTimeMillis() - lastPullTime);
        try {
            // A forced pull asks only about the single listed package; a non-forced one passes
            // null. If this throws, the list stays null and the request goes out without
            // multiPkgList.
            multiAppListStr = MultiAppManager.getInstance(context)
                    .getMultiAppList(force ? Collections.singletonList("com.tencent.mm") : null, true);
            a("pullUpdataInfoFromServer: allMultiAppListStr = " + multiAppListStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Skip repeated requests within 5 seconds when the multi-app list is unchanged
        if (!force && interval < 5000L) {
            a("pullUpdataInfoFromServer: in 5s , current = " + multiAppListStr + ", last = " + lastMultiAppList);
            // TextUtils.equals treats two nulls as equal, so two failed list reads within 5 s also
            // count as "unchanged" and skip the request.
            if (TextUtils.equals(multiAppListStr, lastMultiAppList)) {
                Log.e(TAG, "pullUpdataInfoFromServer: appList same");
                return;
            }
        }
        // The time and list are recorded only once a request is actually going out, so skipped
        // calls never extend the throttle window.
        lastMultiAppList = multiAppListStr;
        lastPullTime = System.currentTimeMillis();
        String url = HttpClient.getUrl(CommonData.URL_VM_JAR_CONFIG);
        Map<String, Object> params = RequestUtil.getBaseParams(context);
        // Reset on every pull, so the flag only reflects the request built here.
        needDownloadNewJar = false;
        int apkCompVersion = DualaidApkInfoUser.getApkCompVersion();
        int currentUseCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        int severCompVersion = DualaidApkInfoUser.getSeverCompVersion(context);
        LogUtil.d(TAG,
                "pullUpdataInfoFromServer: apkCompVersion = " + apkCompVersion + ", currentCompVersion = "
                + currentUseCompVersion + ", serverCompVersion = " + severCompVersion);
        // The version in use is newer than the one bundled in the APK, but the cached jar is gone.
        // The request then names the bundled compver so the server can send a jar that matches it.
        if (currentUseCompVersion > apkCompVersion) {
            String cacheDir = context.getApplicationInfo().dataDir + File.separator + cacheDirName;
            File vmFile = new File(cacheDir + File.separator + vmJarName);
            boolean exists = vmFile.exists();
            LogUtil.d(TAG, "pullUpdataInfoFromServer: vmFile = " + vmFile.getAbsolutePath() + ", exists = " + exists);
            if (!exists) {
                params.put("compver", String.valueOf(apkCompVersion));
                needDownloadNewJar = true;
            }
        }
        params.put("vmJarName", vmJarName);
        JSONObject object = RequestUtil.toJson(params);
        try {
            if (!TextUtils.isEmpty(multiAppListStr)) {
                object.put("multiPkgList", new JSONArray(multiAppListStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        a(TAG, "pullUpdataInfoFromServer: url = " + url + ", needDownloadNewJar = " + needDownloadNewJar + ", " + object);
        // Line breaks are removed so the Base64 payload is one continuous string, even if the
        // encoder wraps its output.
        String encrypted = SpAesStore.encryptToBase64(object.toString()).replaceAll("\r|\n", "");
        a(TAG, "pullUpdataInfoFromServer: encryptToBase64 = " + encrypted);
        // The request runs on the network thread. url, encrypted and context are captured here, so
        // later calls cannot change this request.
        ThreadUtil.runOnNetwork(() -> _lambda$g4QN4q8Ei5V6gPajn6c_MJAphT0(url, encrypted, context, callback, force));
    }

    private static String lastMultiAppList;

    public static String vmDownloadDir = cacheDirName + File.separator + "download" + File.separator + "vm";

    private static boolean gameLoaded;

    public static void pullConfigAndShowVmUpdateDialog(Activity activity) {
        a("pullConfigAndShowVmUpdateDialog: ");
        if (activity != null && !activity.isFinishing()) {
            VmConfigBean bean = d((Context) activity);
            a("pullConfigAndShowVmUpdateDialog: vmConfigBean = " + bean);
            // A config whose VM version is 0 is handled the same as no config: the config is
            // fetched first, then this activity is handled again in the callback.
            if (bean != null && bean.getVmInfo() != null && bean.getVmInfo().getVersion() != 0) {
                // No dialog is shown while a check is still running.
                if (processChecking) {
                    LogUtil.d(TAG, "pullConfigAndShowVmUpdateDialog: processChecking...");
                    return;
                }
                b(activity);
            } else {
                LogUtil.d(TAG, "pullConfigAndShowVmUpdateDialog: vmConfigBean is null");
                a((Context) activity, () -> _lambda$nyFjjJFT4Pj_yY7M49WI8BAWSuw(activity));
            }
            return;
        }
        LogUtil.d(TAG, "pullConfigAndShowVmUpdateDialog: activity is null or has finished");
    }

    private static void showDialogForVmUpdate(Activity activity, String content, int compulsive,
                                              int serverUpdateCompNoticeV, NextCallback next) {
        a("showDialogForVmUpdata: " + compulsive + ", " + serverUpdateCompNoticeV);
        boolean hideLeftButton;
        boolean showNeverRemind;
        // A compulsive update (1) hides the decline button and the "never remind" box, so the user
        // can only accept.
        if (compulsive == 1) {
            hideLeftButton = true;
            showNeverRemind = false;
        } else {
            // The stored value defaults to 0. A notice version of 0 therefore counts as already
            // dismissed and skips the dialog.
            int notRemindVersion = SpM.getInt(activity, "platform", "vm_ver_not_remind", 0);
            LogUtil.d(TAG, "showDialogForVmUpdata: " + notRemindVersion + ", " + serverUpdateCompNoticeV);
            // The user chose not to be reminded about this version again
            if (notRemindVersion == serverUpdateCompNoticeV) {
                if (next != null) {
                    next.next();
                }
                return;
            }
            hideLeftButton = false;
            showNeverRemind = true;
        }
        Dialog dialog = new CommonDialog.Builder().setShowContent(true).setContent(content).setHideLeftButton(hideLeftButton)
                .setLeftText(activity.getResources().getString(R.string.no_check))
                .setRightText(activity.getResources().getString(R.string.yes_check))
                .setShowCheckBox(showNeverRemind).setCheckBoxText(activity.getResources().getString(R.string.remind_never))
                .setOnCheckedListener(checked -> _lambda$daeHqSgTk1NZrzoUL4ywGmYlv98(serverUpdateCompNoticeV, activity, checked))
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onClickLeft(Dialog clickedDialog) {
                // next runs only if the dialog was still showing, so a second click cannot run it
                // twice.
                if (clickedDialog != null && clickedDialog.isShowing()) {
                    clickedDialog.dismiss();
                    if (next != null) {
                        next.next();
                    }
                }
            }

            @Override
            public void onClickRight(Dialog clickedDialog) {
                boolean vmJarHasExists = VL.access$8500(activity);
                LogUtil.d(TAG, "onClickRight: vmJarHasExists = " + vmJarHasExists);
                VL.access$6600(true);
                if (vmJarHasExists) {
                    VL.access$8600(activity);
                }
                if (clickedDialog != null && clickedDialog.isShowing()) {
                    clickedDialog.dismiss();
                }
            }
        }).create(activity);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Made non-cancellable after show(), so back or outside taps cannot dismiss it without
            // a button.
            dialog.setCancelable(false);
        }
    }

    private static void scheduleOnActivity(Activity activity) {
        ThreadUtil.runOnUiThread(() -> _lambda$y_LWk3LKlr017GO9i602PTbh5OM(activity));
    }

    /**
     * 0 means no pull has happened yet; the first interval is then huge and never throttled.
     */
    private static long lastPullTime = 0;

    public static boolean processChecking = false;

    private static boolean vmCheckDone = false;

    /**
     * A shared, unsynchronized map; access it from one thread.
     */
    public static Map<Integer, Boolean> versionFlags = new HashMap<>();

    private static NextCallback nextCallback;

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Polls every 300 ms until processChecking clears. Then it drops the pending
                // timeout and runs nextCallback once.
                case MSG_CHECK_VM_LOAD_FINISH:
                    removeMessages(MSG_CHECK_VM_LOAD_FINISH);
                    LogUtil.d(TAG, "handleMessage: processChecking = " + processChecking + ", " + nextCallback);
                    // Poll until the current check has finished, then continue with the callback
                    if (processChecking) {
                        sendEmptyMessageDelayed(MSG_CHECK_VM_LOAD_FINISH, 300);
                    } else {
                        removeMessages(MSG_CHECK_VM_LOAD_FINISH_OUTTIME);
                        if (nextCallback != null) {
                            nextCallback.next();
                        }
                    }
                    break;
                // The timeout path stops the polling and loads immediately, without waiting for
                // the check to finish.
                case MSG_CHECK_VM_LOAD_FINISH_OUTTIME:
                    LogUtil.d(TAG, "handleMessage: MSG_CHECK_VM_LOAD_FINISH_OUTTIME processChecking = " + processChecking + ", " + nextCallback);
                    removeMessages(MSG_CHECK_VM_LOAD_FINISH_OUTTIME);
                    removeMessages(MSG_CHECK_VM_LOAD_FINISH);
                    loadVmInSerial(true, AppContextHolder.getContext());
                    break;
            }
        }
    };

    /**
     * Does nothing unless a check is in progress. It also loads only when loadNow is set and the
     * target is not already loaded; the load runs in the background.
     */
    private static void loadVmInSerial(boolean loadNow, Context context) {
        LogUtil.d(TAG, "loadVmInSerial: " + loadNow + ", isPtLoaded = " + GameUtil.isPtLoaded() + ", processChecking = " + processChecking);
        if (!processChecking) {
            return;
        }

        if (loadNow && !GameUtil.isPtLoaded()) {
            ThreadUtil.runOnBackground(() -> _lambda$moy_xgXAzV4RjtaVueOYQ4OrSnI(context));
        }
    }

    private static void killAllProcess(Context context) {
        LogUtil.d(TAG, "killAllProcess: " + ProcessInfo.getProcessName());
        ProcessKiller.killAll(context);
    }

    private static String vmPath = "";

    // Implemented in native code
    public static native VL a(Application application);

    public static native String a();

    private static native void a(int compVersion, Activity activity, boolean choice);

    public static native void a(int compVersion, String multiAppListStr, boolean choice);

    private static native void a(Activity activity, VmConfigBean vmConfigBean, NextCallback next);

    public static native void a(Activity activity, NextCallback next);

    public static native void a(Context context, int serverVersion, String multiAppListStr);

    private static native void a(Context context, VmConfigBean vmConfigBean, boolean compulsive);

    public static native void a(Context context, NextCallback callback);

    private native void a(Context context, File targetFile, boolean loadImmediately);

    private native void a(Context context, File targetFile, boolean loadImmediately, String md5);

    public static native void a(NextCallback callback);

    public static native void a(File file);

    private static native void a(File source, File target) throws IOException;

    private static native void a(String msg);

    private static native void a(String tag, String msg);

    private static native void a(String url, String encrypted, Context context, NextCallback callback, boolean force);

    static native void access$5800(boolean loadNow, Context context);

    public static native boolean a(int compVersion, String multiAppListStr);

    private native boolean a(Context context, String md5);

    static native boolean access$6600(boolean value);

    public static native void b(Activity activity);

    public static native void b(Context context);

    public static native void b(File file);

    public static native boolean b();

    private static native boolean b(Context context, String md5);

    static native boolean access$7600(boolean value);

    static native String access$7700(File file);

    public static native boolean c();

    public static native boolean c(Context context);

    public static native VmConfigBean d(Context context);

    static native String access$8200();

    private static native void d(Activity activity);

    private native void d(File file);

    static native NextCallback access$8300();

    public static native void e(Context context);

    private static native boolean e(File file);

    private static native String f(File file);

    public static native void f(Context context);

    static native boolean access$8400();

    public static native boolean g(Context context);

    static native boolean access$8500(Context context);

    static native void access$8600(Context context);

    private native void j(Context context);

    private static native boolean k(Context context);

    private static native void _lambda$daeHqSgTk1NZrzoUL4ywGmYlv98(int compVersion, Activity activity, boolean checked);

    private static native void _lambda$g4QN4q8Ei5V6gPajn6c_MJAphT0(String url, String encrypted, Context context, NextCallback callback, boolean force);

    private static native void _lambda$moy_xgXAzV4RjtaVueOYQ4OrSnI(Context context);

    private static native void _lambda$nyFjjJFT4Pj_yY7M49WI8BAWSuw(Activity activity);

    private static native void _lambda$y_LWk3LKlr017GO9i602PTbh5OM(Activity activity);

    private static native void m(Context context);

    private static native void n(Context context);

    public native boolean a(Context context);

    public native boolean a(Context context, boolean loadNow);

    public interface NextCallback {
        void next();
    }

    private static final int MSG_CHECK_VM_LOAD_FINISH = 1000;
    private static final int MSG_CHECK_VM_LOAD_FINISH_OUTTIME = 1001;
}
