package com.elnovan.wxdk.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Holds the app's Application and reads the global launch config ("global_config" prefs).
 */
public class AppContextHolder {
    public static boolean mainProcess;
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Application getGlobalApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Context getGlobalApplicationContext() {
        return application;
    }

    public static boolean isInitialized(Context context) {
        return application != null;
    }

    private static SharedPreferences config(Context context) {
        return context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    }

    public static int getDisplayStyle(Context context) {
        return config(context).getInt("defDisplayStyle", -1);
    }

    public static String getAbTestType(int displayStyle) {
        return String.valueOf(displayStyle);
    }

    public static String getAbTestType(Context context) {
        return config(context).getString("abTestType", getAbTestType(getDisplayStyle(context)));
    }

    public static String getGroup(Context context) {
        return getAbTestType(context);
    }

    public static String getAbInfo(Context context) {
        return getAbTestType(context);
    }

    public static String getBiServerAb(Context context) {
        return config(context).getString("bi_server_ab", "");
    }

    public static int getConfigFlags(Context context) {
        return config(context).getInt("config_flags", 0);
    }

    public static int getFlags(Context context) {
        return config(context).getInt("flags", 0);
    }

    public static long getAdLimitTime(Context context) {
        return config(context).getLong("ad_limit_time", 0L);
    }

    /** First install time of this app. */
    public static long getFirstTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    public static long getFirstAppTime(Context context) {
        return getFirstTime(context);
    }

    public static String getOaid() {
        return application == null ? "" : config(application).getString("oaid", "");
    }

    public static boolean isLocalAppDefendEnabled() {
        return application != null && config(application).getBoolean("local_app_defend", false);
    }

    public static boolean isNewUiStyle(Context context) {
        return getDisplayStyle(context) > 0;
    }

    public static boolean isGuideEnabled(Context context) {
        return config(context).getBoolean("guide_enabled", true);
    }

    public static boolean isIndependentEnabled(Context context) {
        return config(context).getBoolean("independent_enabled", false);
    }

    public static boolean showIndependentSuffix(Context context) {
        return isIndependentEnabled(context);
    }

    public static boolean isFreeTrialEnabled(Context context) {
        return config(context).getBoolean("free_trial_enabled", false);
    }

    public static boolean isUpdateCheckEnabled(Context context) {
        return config(context).getBoolean("update_check_enabled", true);
    }

    public static boolean isMainStarted(Context context) {
        return config(context).getBoolean("main_started", false);
    }

    /** Marks that the main UI is being left for another own screen. */
    public static void prepareLaunch(Context context) {
        config(context).edit().putBoolean("main_started", true).apply();
    }

    /** Whether the activity is one of this app's own screens (not a hosted one). */
    public static boolean isAppActivity(Activity activity) {
        return activity.getClass().getName().startsWith(activity.getPackageName());
    }

    public static boolean checkPermission(Context context, boolean write) {
        String p = write ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;
        return context.checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
    }
}
