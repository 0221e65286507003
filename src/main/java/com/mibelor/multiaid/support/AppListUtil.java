package com.mibelor.multiaid.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

public class AppListUtil {
    public static List<ApplicationInfo> getInstalledApps(Context context) {
        return context.getPackageManager().getInstalledApplications(0);
    }
}
