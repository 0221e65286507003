package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONArray;

import java.util.List;

/** The apps of this device that can be run more than once, as the update request lists them. */
public class MultiAppManager {
    private static MultiAppManager instance;
    private final Context context;

    private MultiAppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MultiAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new MultiAppManager(context);
        }
        return instance;
    }

    /**
     * A JSON array of the installed package names; only those of {@code packages} when it is given.
     * System apps are left out when {@code userAppsOnly}.
     */
    public String getMultiAppList(List<String> packages, boolean userAppsOnly) {
        JSONArray array = new JSONArray();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (packages != null && !packages.contains(info.packageName)) {
                continue;
            }
            if (PackageHelper.isExcludedPackage(info.applicationInfo, !userAppsOnly)) {
                continue;
            }
            array.put(info.packageName);
        }
        return array.toString();
    }
}
