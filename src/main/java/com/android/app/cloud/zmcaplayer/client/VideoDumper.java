package com.android.app.cloud.zmcaplayer.client;

import android.util.Log;

/** Debug dump of the received video stream (width, height, mime). */
public class VideoDumper {
    private final String desc;

    public VideoDumper(int width, int height, String mime) {
        desc = width + "x" + height + " " + mime;
    }

    public void close() {
        Log.d("VideoDumper", "close " + desc);
    }
}
