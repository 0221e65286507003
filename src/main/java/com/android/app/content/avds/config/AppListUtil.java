package com.android.app.content.avds.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.elnovan.wxdk.settings.AppContextHolder;

import org.json.JSONArray;

import java.util.List;

/**
 * Installed apps sent with an ad request.
 */
public class AppListUtil {

    /** The user-installed apps. */
    public static JSONArray getAppList(Context context) {
        return list(context, true);
    }

    /** Every installed package. */
    public static JSONArray getPkgList() {
        return list(AppContextHolder.getContext(), false);
    }

    private static JSONArray list(Context context, boolean userOnly) {
        JSONArray array = new JSONArray();
        if (context == null) {
            return array;
        }
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packages) {
                boolean system = info.applicationInfo != null
                        && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!userOnly || !system) {
                    array.put(info.packageName);
                }
            }
        } catch (Exception ignored) {
        }
        return array;
    }
}
