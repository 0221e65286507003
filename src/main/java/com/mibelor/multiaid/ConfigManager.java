package com.mibelor.multiaid;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Where the app keeps its game resources ("." + dygameres.<last part of the package> on the SD card). */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private Context context;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getResDirName() {
        String pkg = context.getPackageName();
        return "dygameres." + pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    public String getSdResDir() {
        return Environment.getExternalStorageDirectory() + "/." + getResDirName() + "/";
    }

    /** The SD-card directory when storage is mounted, else the app's own data directory. */
    public String getResPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return getSdResDir();
        }
        return context.getFilesDir().getParent() + "/";
    }

    public String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public void writeFile(String path, String content) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        } catch (Exception ignored) {
        }
    }
}
