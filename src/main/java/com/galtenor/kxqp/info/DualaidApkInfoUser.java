/*
 * Gathers static helpers for app, channel, version and device-identifier data. Only
 * pullUUIdFromServer, setOAID and initOaidSdk have Java bodies, and they hand their deferred work
 * to the private _lambda$ methods. setOAID picks how the OAID is obtained: from AppContextHolder
 * in multi-app mode, from the stored value, or through the OAID SDK when none is stored. Every
 * path ends by calling AppUtil.onOaidReady, either directly or after initOaidSdk fails. In the SDK
 * path that call is left to the callback's handler. The static fields at the bottom form
 * process-wide shared state.
 */
package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.helper.OAIDHelper;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.uuu.info.DAI;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class DualaidApkInfoUser  extends DAI {

    /**
     * The public constants give string names; several values differ from the constant names.
     */
    public static final String KEY_FIRST_LAUNCH_TIME = "firstLaunchTime";
    public static final String KEY_IS_CURRENT_NEUSER = "is_current_new_user";
    public static final String KEY_ADD_MM_TIME = "add_mm_time";
    private static final String TAG = "DualaidApkInfoUser";
    public static final String LAST_APK_VERSION = "lastApkVersion";
    public static final String CURRENT_APK_VERSION = "currentApkVersion";
    public static final String FIRST_MAIN_VERSION = "firstMainVersion";
    public static final String FIRST_COMP_VERSION = "firstCompVersion";
    /**
     * The stored name is "new_user_version", not one matching the constant name, so any lookup by
     * literal string must use this value.
     */
    public static final String FIRST_APK_VERSION = "new_user_version";
    public static final String KEY_TOUFANG_PLATFORM = "toufang_platform";
    public static final String KEY_INSTALLER_PKG = "installer_pkg";
    /**
     * The value keeps the spelling "privcy", so it must be matched exactly.
     */
    public static final String KEY_FIRST_AGREE_PRIVCY_TIME = "first_agree_privcy_time";//首次接受隐私入
	public static final String KEY_HAS_POST_DIFF_TIME = "has_post_diff_time";//保存是否已经上报了差异

    public DualaidApkInfoUser() {
        super();
    }

    /**
     * Holds the body of the OAID SDK callback: it receives the previously stored OAID, the
     * context, the support flag and the new value.
     */
    private static native void _lambda$initOaidSdk$1(String p0, Context p1, boolean p2, String p3);

    /**
     * Runs the UUID pull, always on the background thread scheduled by pullUUIdFromServer.
     */
    private static native void _lambda$pullUUIdFromServer$2(Context p0);

    /**
     * Holds the delayed step that setOAID schedules when an OAID is already stored.
     */
    private static native void _lambda$setOAID$0(Context p0, String p1);

    public static native String getWhiteAppList(Context context);


    public static native String getUUId(Context context);

    /**
     * Returns at once; the pull itself runs on a background thread, so callers must not expect the
     * result on return.
     */
    public static void pullUUIdFromServer(final Context context) {
        Log.d(TAG, "pullUUIdFromServer: " + context);
        ThreadUtil.runOnBackground(() -> _lambda$pullUUIdFromServer$2(context));
    }

    public static native String getSign(Context context, Long timestamp);

    public static native void setFirstLaunchSuccessAppType(Context context, int type);

    public static native void setWhiteAppList(Context context, String whiteAppList);

    public static native int getMainChId(Context context);

    public static native int getSubChId(Context context);

    public static native int getTargetSdkVersion(Context context);

    public static void setOAID(Context context) {
        Log.d(TAG, "setOAID: context=" + context);
        // In multi-app mode, the OAID held in AppContextHolder is stored and readiness is
        // signalled right away, with no SDK call.
        if (isMultiApp()) {
            updateOaid(context, AppContextHolder.getOaid());
            AppUtil.onOaidReady(context);
        } else {
            boolean readBool = isReadBooleanAvailable();
            Log.d(TAG, "setOAID readBooleanAvailable : " + readBool);
            // When isReadBooleanAvailable returns false, readiness is signalled without reading or
            // fetching any OAID.
            if (!readBool) {
                AppUtil.onOaidReady(context);
            } else {
                String oaid = getOAID(context);
                String finalOaid = oaid;
                boolean empty = TextUtils.isEmpty(oaid);
                // A stored OAID means readiness can be signalled now; the follow-up step runs
                // later.
                if (!empty) {
                    AppUtil.onOaidReady(context);
                }
                // The follow-up for a stored OAID is delayed 5 * 1000 = 5000 ms.
                long delayMs = empty ? 0 : 5 * 1000;
                if (!empty) {
                    //对于已经有oaid的
                    ThreadUtil.postDelayed(() -> _lambda$setOAID$0(context, finalOaid), delayMs);
                } else {
                    //对于没有oaid，先加载so,获取新的oaid
                    initOaidSdk(context, oaid);
                }
            }
        }
    }

    /**
     * Loads the msaoaidsec library and asks OAIDHelper, built with the certificate URL, for the
     * OAID. The callback passes the old value, the support flag and the new value to the native
     * handler.
     */
    private static void initOaidSdk(Context context, String oaid) {
        try {
            System.loadLibrary("msaoaidsec");
            OAIDHelper MiitHelper = new OAIDHelper(CommonData.OAID_CERT_URL);
            MiitHelper.getOAID(context, (supported, s) -> _lambda$initOaidSdk$1(oaid, context, supported, s));
        } catch (Throwable e) {
            Log.d(TAG, "failed in initOaidSdk : " + e.getMessage());
            // When called from setOAID the oaid is always empty, so a failure still signals
            // readiness and the readiness path is not left waiting.
            if (TextUtils.isEmpty(oaid)) {
                AppUtil.onOaidReady(context);
            }
        }
    }

    public static native void jumpToAppStoreDetailUpdate(Context context, String pkgname);

    public static native String getDrmId();

    public static native long getFirstAgreePrivcyTime(Context context);

    public static native void setFirstAgreePrivcyTime(Context context);


    public static native ApplicationInfo getMetaDataAppInfo(Context context);

    public static native long getOldManStartTime(Context context);

    public static native long getNewUserTime(Context context);

    public static native void setAddMmTime(Context context);

    public static native long getAddMmTime(Context context);

    private static native void debugLog(String paramString);

    public static native String getUrlParamsFromMap(Map<String, Object> params);

    public static native boolean hasChangeChannel(Context context);

    public static native String HmacSHA256(String data, String key);

    private static native String byteArr2HexStr(byte[] bytes);

    public static native String getAvailableStorage();

    public static native float getAvailableStorageSize();

    public static native int getThreadCount();

    /**
     * 检查是否有更新的版本
     */
    public static native boolean checkHasUpgradeApk(Context context);


    public static native boolean isLaunchAppSuccess(Context context);

    public static native int getCurrentUseCompVersion(Context context);

    public static native void getAllInfos(Context context);

    public static native void printThreadInfo();

    public static native long getTimeSmorning();

    public static native boolean isFirstDayUser(Context context);

    public static native void setCurrentApkVersion(Context context);

    public static native void setCurrentUseCompVersion(Context context, int i);

    public static native void setCurrentUseMainVersion(Context context, int i);

    public static native void setHasChangeChannel(Context context, boolean hasChange);

    public static native int getSeverMainVersion(Context context);

    public static native int getSeverCompVersion(Context context);

    public static native void setSeverMainVersion(Context context, int i);

    public static native void setSeverCompVersion(Context context, int i);

    public static native String getMirrorPackageName();

    public static native void setMirrorPackageName(String pkgName);

    public static native int getLastApkVersion(Context context);

    public static native void setLastApkVersion(Context context, int i);

    public static native void setMainChId(Context context, int chid);

    public static native void setSubChId(Context context, int chid);

    public static native String getUqID(Context context);

    public static native String getToufangChannel(Context context);

    public static native void setToufangChannel(Context context, String channelid);

    public static native String getOAID(Context context);

    public static native void updateOaid(Context context, String s);

    public static native boolean isInteger(String str);

    public static native long getFirstInstallTime(Context context);

    public static native int getFirstLaunchSuccessAppType(Context context);

    public static native boolean checkIsNewUser(Context context);

    public static native boolean checkIsOldMan(Context context);

    public static native boolean checkIsZhuoyitongEnv(Context context);

    public static native String getDeviceUuid(Context context);

    public static native String getAppName(Context context);

    public static native int getFirstApkVersion(Context context);

    public static native int getFirstMainVersion(Context context);

    public static native int getFirstCompVersion(Context context);

    public static native void enableLauncherAlias(Context context);

    public static native void setIsMultiApp(boolean isMultiApp);

    public static native boolean isMultiApp();

    public static native int getLastMainChId(Context context);

    public static native int getLastSubChId(Context context);

    public static native void setLastMainChId(Context context, int chid);

    public static native void setLastSubChId(Context context, int chid);

    public static native boolean checkAidIsEffect(String appSecret);

    public static native void checkAndStartStub(Context context, boolean oldUser, PackageInfo info);

    /**
     * The three xOrExtractAsset overloads differ by source (asset name or File) and by whether a
     * key int is given. All may throw IOException.
     */
    public static native void xOrExtractAsset(Context context, String asset, File out, int key) throws IOException;

    public static native void xOrExtractAsset(File asset, File out) throws IOException;

    public static native void xOrExtractAsset(Context context, String asset, File out) throws IOException;

    public static native int getIntMetaData(Context context, String intMetaDataName);

    public static native int getApkMainVersion(Context context);

    public static native int getApkCompVersion();

    public static native int getCurrentApkVersion(Context context);

    public static native int getApkVersion(Context context);

    public static native String getApkVersionName(Context context);

    public static native String getChannelInstallerPkg(Context context);

    public static native boolean checkApkHadModify(Context context);

    public static native void setTouFangPlatForm(Context context, String platform);

    public static native String getTouFangPlatFrom(Context context);

    public static native int getCurrentUseMainVersion(Context context);

    public static native boolean supportZhuoyitong(Context context);


    public static native void setCityIpv4(Context context, String b);

    public static native String getCityipv4(Context context);

    public static native String getPackageInstallerPacakgeName(Context context);

    private static native String getAppSecret(Context context);

    public static native JSONObject getBizParam(Context appContext);

    private static native String getDevelopAcount(Context appContext);

    private static native SharedPreferences getMainSP(Context context);

    private static native SharedPreferences getHelloSP(Context context);

    private static native boolean isReadBooleanAvailable();

    /**
     * None of these static fields is read or written by the Java-bodied methods here; the
     * isMultiApp field is separate from the isMultiApp() method despite the shared name.
     */
    private static String APP_NAME;
    private static boolean hasApkModifyResult;
    private static boolean isMultiApp;
    private static SharedPreferences mSpVmUpdate;
    private static String mirrorPackageName;
    private static boolean sApkModify;
    private static int sCurrentApkVersion;
    private static int sCurrentUseCompVersion;
    private static int sFirstApkVersion;
    private static SharedPreferences sHelloSP;
    private static String sInstallerPkg;
    private static int sLastMainChid;
    private static int sLastSubChid;
    private static int sMainChid;
    private static SharedPreferences sMainSp;
    private static String sOAID;
    private static int sSubChid;

}
