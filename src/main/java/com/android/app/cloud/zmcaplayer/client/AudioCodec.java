package com.android.app.cloud.zmcaplayer.client;

/** Plays the session's audio stream. */
public class AudioCodec {
    private boolean running = true;

    public void stop() {
        running = false;
    }
}
