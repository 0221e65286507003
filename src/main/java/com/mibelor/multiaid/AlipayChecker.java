package com.mibelor.multiaid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Readiness of the app's resource storage, and the file helpers the main screen uses with it. */
public class AlipayChecker {
    private static final AlipayChecker INSTANCE = new AlipayChecker();
    private static volatile boolean ready;
    private Context context;

    public static AlipayChecker getInstance() {
        return INSTANCE;
    }

    public static boolean isReady() {
        return ready;
    }

    /** True when the stored state ("settings"/"alipay_state", 0 when unset) is the given one. */
    public static boolean checkState(Context context, int state) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("alipay_state", 0) == state;
    }

    /** Writes the bitmap as a PNG file. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ignored) {
        }
    }

    /** True when the Alipay SDK (com.alipay.sdk.app.PayTask) can be loaded. */
    public static boolean isAlipayEnabled(Context context) {
        try {
            Class.forName("com.alipay.sdk.app.PayTask", false, context.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
        ready = true;
    }

    public void prepare(Activity activity) {
        initialize(activity);
    }

    public boolean isStorageReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Copies a directory tree; existing files are replaced only when overwrite is set. */
    public void copyResDir(String from, String to, boolean overwrite) {
        File src = new File(from);
        File dst = new File(to);
        if (src.isDirectory()) {
            dst.mkdirs();
            String[] names = src.list();
            for (int i = 0; names != null && i < names.length; i++) {
                copyResDir(new File(src, names[i]).getPath(), new File(dst, names[i]).getPath(), overwrite);
            }
        } else if (src.isFile() && (overwrite || !dst.exists())) {
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** The pid of another running process of this app (its service process), or -1. */
    public int getServicePid() {
        if (context == null) {
            return -1;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid != Process.myPid() && info.processName.startsWith(context.getPackageName())) {
                    return info.pid;
                }
            }
        }
        return -1;
    }
}
