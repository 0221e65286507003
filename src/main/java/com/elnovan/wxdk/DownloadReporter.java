package com.elnovan.wxdk;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Reports a download's state change. */
public class DownloadReporter {
    public static void report(Context context, int status, DownloadTask task) {
        BiReport.builder().putKey("da_download_url", task.url).putKey("da_download_status", status)
                .apply("da_download_state");
    }
}
