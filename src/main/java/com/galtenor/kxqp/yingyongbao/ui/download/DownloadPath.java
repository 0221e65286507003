package com.galtenor.kxqp.yingyongbao.ui.download;

import android.os.Environment;

/** Where downloaded APKs of an app package are kept. */
public class DownloadPath {
    public static String getDir(String packageName) {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName + "/download/";
    }
}
