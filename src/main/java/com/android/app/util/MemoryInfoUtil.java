package com.android.app.util;

import android.app.ActivityManager;
import android.content.Context;

/** Device memory, in bytes. */
public class MemoryInfoUtil {

    private static ActivityManager.MemoryInfo read(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getAvailableMemory(Context context) {
        return read(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return read(context).totalMem;
    }
}
