/*
 * Decides whether a splash ad may show at a position and sends an analytics event for each
 * outcome. Checks run in order: a null context, VIP, paid or ad-free users, the checkOldMan gate,
 * an optional package blacklist and the global ad switch. Only after these come the frequency
 * limits: the stored interval and last-show time checked through IconAdTimer, a forced refusal for
 * position 2 under one config, and a minimum gap since AdControlManager's last check. Last-show
 * times live in the "adSwitcherTime" preferences and are copied over from "adSwitcher" the first
 * time they are read.
 */
package com.elnovan.wxdk.ad.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.splash.SplashManager;
import com.android.config.AdConfigChecker;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.FeatureSwitch;
import com.elnovan.wxdk.settings.IconAdTimer;
import com.elnovan.wxdk.settings.ActivityCheck;
import com.elnovan.wxdk.pay.alipay.PU;
import com.elnovan.wxdk.util.LogUtil;

public class SplashAdTimer {
    public static int maxAdCount = 6;

    /**
     * Same as the four-argument form with needContinue set to true.
     */
    public static boolean canShowAd(int pos, String pref, Context context) {
        return canShowAd(pos, pref, context, true);
    }

    /**
     * Passes a null package list, so the blacklist step is skipped.
     */
    public static boolean canShowAd(int pos, String pref, Context context, boolean needContinue) {
        return canShowAdWithBlacklist(pos, pref, context, needContinue, null);
    }

    public static boolean canShowAdWithBlacklist(int pos, String pref, Context context, boolean needContinue, String homeOrInstalledPkgs) {
        if (context == null) {
            return false;
        }
        LogUtil.b("AdManagerOfApp", "getTimeIsOk: position = " + pos + ", pref = " + pref);
        BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(pos)).putKey("da_ad_type_new", "开屏广告").putKey("da_ad_pull_status", "频控判断开始").putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动").apply("da_ad_event_show");

        // Any one of the three user checks ends the method before a frequency value is read.
        if (ActivityCheck.isVip(context) || PU.isPaidUser(context) || ActivityCheck.isAdFree(context)) {
            BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(pos)).putKey("da_ad_type_new", "开屏广告").putKey("da_ad_pull_status", "频控不满足").putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动").putKey("da_ad_time_not_ok_reason", "VIP用户").apply("da_ad_event_show");
            return false;
        } else if (ShareUtil2.checkOldMan(context, pos)) {
            // The blacklist is consulted only when a non-empty package string is given.
            if (!TextUtils.isEmpty(homeOrInstalledPkgs)) {
                boolean inBlackList = AdConfigUtil.inBlackList(context, homeOrInstalledPkgs, pos, 1001);
                Log.d("AdManagerOfApp", "getTimeIsOk: inBlackList = " + inBlackList);
                if (inBlackList) {
                    BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(pos)).putKey("da_ad_type_new", "开屏广告").putKey("da_ad_pull_status", "频控不满足").putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动").putKey("da_ad_time_not_ok_reason", "广告黑名单应用").putKey("da_pkg", homeOrInstalledPkgs).apply("da_ad_event_show");
                    return false;
                }
            }
            // This rejection sends no analytics event, unlike the others.
            if (!AppInfoUtil.isAdEnabled(context)) {
                return false;
            }

            SharedPreferences sp = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
            SharedPreferences sp2 = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
            // Keys are built from pref; for example, pref "splash" reads "splashtime",
            // "splashminInterTime" and "splashlasttime". A missing interval reads as -1, and a
            // missing minimum as 0, which the gap check below can never fail.
            int ti = sp.getInt(pref + "time", -1);
            int miniTime = sp.getInt(pref + "minInterTime", 0);
            LogUtil.b("AdManagerOfApp", "getTimeIsOk: position = "+ pos + ", minInterTime = "+ miniTime+"s");
            long lasttime = sp.getLong(pref + "lasttime", 0);
            // Position 2 uses "icon_lasttime"; every other position shares "shortcut_lasttime", so
            // their timings are linked.
            long lasttime2 = sp2.getLong((pos == 2 ? "icon_" : "shortcut_" )+ "lasttime", 0);
            // 旧的上次展示时间迁移到 adSwitcherTime
            if (lasttime2 == 0 && lasttime != 0) {
                sp2.edit().putLong((pos == 2 ? "icon_" : "shortcut_" )+ "lasttime", lasttime).apply();
                lasttime2 = lasttime;
            }
            LogUtil.b("AdManagerOfApp", "getTimeIsOk: ti = "+ti+"s, pref = "+pref+"lasttime"+"="+lasttime2);
            // The absolute value keeps the gap positive if the clock moved backwards; this value
            // is only logged.
            long difftime = Math.abs(System.currentTimeMillis() - lasttime2);
            LogUtil.b("AdManagerOfApp", "getTimeIsOk: lasttime2 = "+lasttime2 + ", difftime2 = "+difftime/1000 + "s, isInitial = "+needContinue);
            boolean timeIsOk;
            // Position 2 uses the position-aware IconAdTimer overloads; all other positions update
            // with 0 and use the overload without a position.
            if (pos == 2) {
                IconAdTimer.update(context, pos);
                timeIsOk = IconAdTimer.isTimeOk(context, ti, lasttime2, miniTime, pos);
            } else {
                IconAdTimer.update(context, 0);
                LogUtil.b("AdManagerOfApp", "getTimeIsOk: shortcut time = " + ti + ", lasttime2 = " + lasttime2 + ", minInterTime = " + miniTime);
                timeIsOk = IconAdTimer.isTimeOk(context, ti, lasttime2, miniTime);
            }

            // Even when the timing passes, position 2 is refused while Kj1 is enabled and feature
            // 1 is off in the context's flags.
            if (AdConfigChecker.isKj1Enabled() && !FeatureSwitch.isEnabled(AppContextHolder.getFlags(context), 1) && pos == 2) {
                Log.d("AdManagerOfApp", "getTimeIsOk: KJ1 timeIsOK no...");
                timeIsOk = false;
            }

            boolean miniNotTime = false;
            if (timeIsOk) {
                // 最小频控
                long diffMainTime = Math.abs(System.currentTimeMillis() - AdControlManager.INSTANCE.getLastCheckTime()) / 1000;
                if (diffMainTime < miniTime) {
                    timeIsOk = false;
                    miniNotTime = true;
                }
                LogUtil.b("AdManagerOfApp", "getTimeIsOk: diffMainTime = " + diffMainTime+"s("+diffMainTime+")" + ", timeIsOk = "+timeIsOk + ", miniTime = "+miniTime + "s");
            }
            LogUtil.d("AdManagerOfApp", "getTimeIsOk: curr-last:" + difftime);
            LogUtil.d("AdManagerOfApp", "getTimeIsOk: pref:" + pref + " timeIsOk:" + timeIsOk);
            // The failure event names the minimum-interval reason only when the gap check caused
            // the refusal, and the general frequency reason otherwise.
            if (timeIsOk) {
                BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(pos)).putKey("da_ad_type_new", "开屏广告").putKey("da_ad_pull_status", "频控满足").putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动").apply("da_ad_event_show");
            } else {
                BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(pos)).putKey("da_ad_type_new", "开屏广告").putKey("da_ad_pull_status", "频控不满足").putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动").putKey("da_ad_time_not_ok_reason", miniNotTime ? "最小间隔时间未到" : "频控时间未到").apply("da_ad_event_show");
            }
            return timeIsOk;
        } else {
            BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(pos)).putKey("da_ad_type_new", "开屏广告").putKey("da_ad_pull_status", "频控不满足").putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动").putKey("da_ad_time_not_ok_reason", "新用户").apply("da_ad_event_show");

            return false;
        }
    }
}
