package com.android.downloadmodule;

/**
 * 文件下载
 */
public class Downloader {

    public interface DownloadListener {
        void onStart();

        void onSuccess(String filePath);

        void onProgress(int progress);

        void onFailed(String error);
    }
}
