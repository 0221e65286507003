package com.elnovan.wxdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elnovan.wxdk.settings.CheckVersionService;
import com.example.bytedancebi.BiReport;

/**
 * Entry points the launch screen uses: the privacy consent flag, the platform level, the
 * version check service and the app's root directory.
 */
public class StaticSdk {

    private static final String SP = "privacy_config";
    private static final String KEY_AGREE = "user_agree";

    public static boolean isUserAgree(Context context) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getBoolean(KEY_AGREE, false);
    }

    public static void agreePrivacy(Context context) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREE, true).commit();
        BiReport.setAgreePrivcy(true);
    }

    public static int getPlatformType() {
        return Build.VERSION.SDK_INT;
    }

    public static void startServiceForCheckNewVersion(Context context) {
        try {
            context.startService(new Intent(context, CheckVersionService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAppRootDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static void initPrivacyForAd(Context context) {
        GUB.initPrivacyForAd(context);
    }
}
