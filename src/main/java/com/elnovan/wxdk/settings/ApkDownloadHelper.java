package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.elnovan.wxdk.DownloadSender;

import java.io.File;

/** Downloads through the app's download component (broadcast "<pkg>.action.download"). */
public class ApkDownloadHelper {

    /** The folder downloads are kept under: files/download. */
    public static String getBasePath(Context context) {
        return new File(context.getFilesDir(), "download").getAbsolutePath();
    }

    public static void startDownload(String fileName, String filePath, String url, String name, FragmentActivity activity,
                                     int downloadType, boolean showUpdatePrompt, Bitmap icon, String tag) {
        Intent intent = new Intent(activity.getPackageName() + ".action.download").setPackage(activity.getPackageName())
                .putExtra("filename", fileName).putExtra("filepath", filePath).putExtra("urlpath", url)
                .putExtra("name", name).putExtra("gameid", tag).putExtra("downloadType", downloadType)
                .putExtra("isShowUpatePrompt", showUpdatePrompt).putExtra("icon", icon).putExtra("type", "apk");
        DownloadSender.send(activity, intent);
    }
}
