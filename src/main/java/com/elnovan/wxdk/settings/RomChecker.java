package com.elnovan.wxdk.settings;

import android.os.Build;

/**
 * Device ROM brand and build-flavour checks. This build is the main app (no flavour).
 */
public class RomChecker {
    /** Build flavour of this package; empty for the main app. */
    private static final String FLAVOR = "";

    private static boolean brand(String... names) {
        for (String n : names) {
            if (n.equalsIgnoreCase(Build.MANUFACTURER) || n.equalsIgnoreCase(Build.BRAND)) return true;
        }
        return false;
    }

    private static boolean flavor(String name) {
        return FLAVOR.equals(name);
    }

    public static boolean isMiui() { return brand("xiaomi", "redmi"); }
    public static boolean isFlyme() { return brand("meizu"); }
    public static boolean isEmui() { return brand("huawei", "honor"); }
    public static boolean isOppo() { return brand("oppo", "realme", "oneplus"); }
    public static boolean isVivo() { return brand("vivo", "iqoo"); }

    public static String getRomType() {
        return isMiui() ? "miui" : isEmui() ? "emui" : isOppo() ? "oppo" : isVivo() ? "vivo" : isFlyme() ? "flyme" : "other";
    }

    public static boolean isTargetRom() { return isOppo() || isVivo(); }
    public static boolean isPrimaryRom() { return isMiui() || isEmui(); }
    public static boolean isSecondaryRom() { return isOppo() || isVivo(); }
    public static boolean isSpecialRom() { return isVivo(); }
    public static boolean isOtherSpecialRom() { return isOppo(); }
    public static boolean isDarkIconRom() { return isMiui(); }
    public static boolean isDarkTitleRom() { return isFlyme(); }
    public static boolean isLightStatusBarRom() { return Build.VERSION.SDK_INT >= 23; }
    public static boolean isRootLayoutRom() { return isMiui(); }
    public static boolean isEmbeddedLayoutRom() { return isEmui(); }
    public static boolean isInlineLayoutRom() { return isOppo(); }
    public static boolean isBottomButtonRom() { return isVivo(); }
    public static boolean needClearDrmId() { return isEmui(); }

    public static boolean isMainApp() { return flavor(""); }
    public static boolean isEnabled() { return !isMainApp(); }
    public static boolean isLightTheme() { return flavor("light"); }
    public static boolean isLightStatusBar() { return flavor("light_status"); }
    public static boolean isWhiteTitleBar() { return flavor("white_title"); }
    public static boolean isLogoTheme() { return flavor("logo"); }
    public static boolean isBlueTheme() { return flavor("blue"); }
    public static boolean isResultMode() { return flavor("result"); }
    public static boolean isDirectMainAfterUpgrade() { return flavor("direct_main_upgrade"); }
    public static boolean isBrandSplashFlavor() { return flavor("brand_splash"); }
    public static boolean isDirectMainFlavor() { return flavor("direct_main"); }
    public static boolean isDirectMainChannel() { return flavor("direct_main_channel"); }
    public static boolean isAdFreeFlavor() { return flavor("ad_free"); }
    public static boolean isAdFreeChannel() { return flavor("ad_free_channel"); }
    public static boolean isAdFreeRetainFlavor() { return flavor("ad_free_retain"); }
    public static boolean isAdFreeRetainChannel() { return flavor("ad_free_retain_channel"); }
    public static boolean isGesturePasswordEnabled() { return flavor("gesture"); }
    public static boolean isStrictExposureMode() { return flavor("strict_exposure"); }
    public static boolean isCloseHiddenMode() { return flavor("close_hidden"); }
    public static boolean isPayEntryMode() { return flavor("pay_entry"); }
    public static boolean isDetailReportMode() { return flavor("detail_report"); }
    public static boolean isPollingMode() { return flavor("polling"); }
    public static boolean isPollingModeNew() { return flavor("polling_new"); }
    public static boolean isCompactMode() { return flavor("compact"); }
    public static boolean allowsBanner() { return isMainApp(); }
    public static boolean allowsSplash() { return isMainApp(); }
    public static boolean shouldGetAdConfig() { return !isAdFreeFlavor() && !isAdFreeChannel(); }
}
