package com.android.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.json.JSONArray;

/** The package names of the user apps installed on the device. */
public class InstalledPackages {

    public static JSONArray getPackageList(Context context) {
        if (context == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        try {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                if (info.applicationInfo != null
                        && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    result.put(info.packageName);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }
}
