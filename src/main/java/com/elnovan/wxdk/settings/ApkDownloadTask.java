package com.elnovan.wxdk.settings;

import com.elnovan.wxdk.GameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads an APK to a file on its own thread and checks it against the expected MD5. */
public class ApkDownloadTask extends Thread {
    public interface DownloadListener {
        void onComplete();

        void onFailed(String error);
    }

    private final String url;
    private final String path;
    private final String md5;
    private final DownloadListener listener;

    public ApkDownloadTask(String url, String path, String md5, DownloadListener listener) {
        this.url = url;
        this.path = path;
        this.md5 = md5;
        this.listener = listener;
    }

    @Override
    public void run() {
        File file = new File(path);
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            file.delete();
            listener.onFailed(e.toString());
            return;
        }
        String fileMd5 = GameUtil.getInstance().getFileMd5(path);
        if (fileMd5 != null && fileMd5.equalsIgnoreCase(md5)) {
            listener.onComplete();
        } else {
            file.delete();
            listener.onFailed("md5 mismatch: " + fileMd5);
        }
    }
}
