package com.elnovan.wxdk.settings;

import java.io.File;

/** How long the launch animation waits for an app: big apps start slowly in the clone. */
public class WaitRuleUtil {
    private static final long SLOW_APK_SIZE = 300L * 1024 * 1024;

    /** True when the installed APK of pkg is bigger than 300 MB. */
    public static boolean isSlowLaunch(String pkg) {
        try {
            String apk = AppContextHolder.getContext().getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
            return new File(apk).length() > SLOW_APK_SIZE;
        } catch (Exception e) {
            return false;
        }
    }
}
