package com.android.app.cloud.zmcaplayer.support;

import android.content.Context;

import java.io.File;

/** Where the remote-render GL data cache is kept. */
public class GlDataCache {
    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "gl_data");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
