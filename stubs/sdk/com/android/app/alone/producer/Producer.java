// Stand-in for the clone engine's APK producer (a host-program part, not rebuilt): "produces" the
// independent clone of a package by copying the source APK to the target file.
package com.android.app.alone.producer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Producer {
    public final String sourcePackageName;
    public final String targetPackageName;
    public final File targetFile;
    private final Context context;

    Producer(Context context, String sourcePackageName) {
        this.context = context;
        this.sourcePackageName = sourcePackageName;
        this.targetPackageName = getAlonePkgName(sourcePackageName, 0);
        this.targetFile = new File(context.getCacheDir(), targetPackageName + ".apk");
    }

    /** The package name the independent clone of pkg for the uid carries. */
    public static String getAlonePkgName(String pkg, int uid) {
        return pkg + ".alone" + uid;
    }

    public static String buildValue(String key, int i) {
        return key + "_" + i;
    }

    public static String buildSignedValue(String inputValue, String key) {
        return Integer.toHexString((key + inputValue).hashCode());
    }

    public void produce(File icon, int iconResId, int cornerRes, String title, String label, int order, String abi, boolean hasObb)
            throws IOException, PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(sourcePackageName, 0);
        try (InputStream in = new FileInputStream(info.sourceDir); OutputStream out = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
