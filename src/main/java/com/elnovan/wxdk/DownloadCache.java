package com.elnovan.wxdk;

import com.elnovan.wxdk.settings.AppInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The running apk downloads by url, and the app whose download the grid shows. */
public class DownloadCache {
    private static final Map<String, DownloadTask> TASKS = new ConcurrentHashMap<>();
    private static volatile AppInfo downloadingInfo;

    public static AppInfo getDownloadingInfo() {
        return downloadingInfo;
    }

    public static void setDownloadingInfo(AppInfo info) {
        downloadingInfo = info;
    }

    public static DownloadTask getTask(String url) {
        return url == null ? null : TASKS.get(url);
    }

    public static void removeTask(DownloadTask task) {
        if (task != null && task.url != null) {
            TASKS.remove(task.url);
        }
    }
}
