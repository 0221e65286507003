package com.elnovan.wxdk.settings;

import android.os.Build;

/**
 * Numbered environment checks the AB config asks about (BiManager.AbConfigProvider.checkFeature).
 * Checks for markers this build never places (judge/config files, the wifi-for-wap helper, the
 * other states) answer false.
 */
public class RomAdapterUtil {
    public static boolean isJudgeFileExist() { return false; }

    public static boolean isWmr() { return false; }

    public static boolean isRom() { return RomChecker.isTargetRom(); }

    public static boolean isHonor() { return "honor".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.MANUFACTURER); }

    public static boolean isOtherState() { return false; }

    public static boolean isWifiForWapExist() { return false; }

    /** This build always reports statistics. */
    public static boolean isNoSwitchStat() { return false; }

    /** This build always asks for privacy consent on the launch screen. */
    public static boolean isNoPrivacyDialog() { return false; }

    public static boolean isDefinedConfigFile() { return false; }
}
