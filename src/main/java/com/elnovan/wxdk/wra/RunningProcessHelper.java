package com.elnovan.wxdk.wra;

import android.app.ActivityManager;
import android.content.Context;

import com.elnovan.wxdk.settings.AppContextHolder;

import java.util.Arrays;
import java.util.List;

/** Finds the running process that hosts an added app. */
public class RunningProcessHelper {
    private static final RunningProcessHelper INSTANCE = new RunningProcessHelper();

    public static RunningProcessHelper getInstance() {
        return INSTANCE;
    }

    /** The name of a running process that holds the package, or null when none runs it. */
    public String getProcessName(int uid, String pkg, int index) {
        Context context = AppContextHolder.getContext();
        if (context == null || pkg == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        for (int i = 0; list != null && i < list.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = list.get(i);
            if (info.pkgList != null && Arrays.asList(info.pkgList).contains(pkg)) {
                return info.processName;
            }
        }
        return null;
    }
}
