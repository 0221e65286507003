package com.elnovan.wxdk.settings;

import android.content.Context;

import java.io.File;

/** Clears what an added app keeps in its clone slot (repair and update paths). */
public class CleanManager {

    /** The slot's data folder: app_clone/<uid>/<pkg> in this app's private storage. */
    private static File getDataDir(Context context, AppInfo appInfo) {
        return new File(context.getDir("clone", Context.MODE_PRIVATE),
                appInfo.getUid() + File.separator + appInfo.getAppPackageName());
    }

    /** Deletes the slot's data; onDone (may be null) runs afterwards on the same thread. */
    public static void clean(Context context, Runnable onDone, AppInfo appInfo) {
        if (appInfo != null) {
            delete(getDataDir(context, appInfo));
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
