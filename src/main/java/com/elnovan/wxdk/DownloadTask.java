package com.elnovan.wxdk;

/** One apk download: its url and status (2 = downloading). */
public class DownloadTask {
    public String url;
    public int downloadStatus;
}
