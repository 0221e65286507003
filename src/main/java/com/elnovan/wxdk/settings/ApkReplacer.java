package com.elnovan.wxdk.settings;

import android.content.Context;

import com.elnovan.wxdk.GameUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Puts a downloaded APK (GameUtil.getDownloadApkPath) in place of the app's inner APK. */
public class ApkReplacer {

    /** False when there is no download, or an inner APK exists and overwrite is false. */
    public static boolean replace(Context context, String pkg, boolean overwrite) {
        File src = new File(GameUtil.getDownloadApkPath(context, pkg));
        File dst = new File(ApkUpdateHelper.getInnerApkPath(context, pkg));
        if (!src.exists() || (dst.exists() && !overwrite)) {
            return false;
        }
        dst.getParentFile().mkdirs();
        File tmp = new File(dst.getPath() + ".tmp");
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(dst);
    }
}
