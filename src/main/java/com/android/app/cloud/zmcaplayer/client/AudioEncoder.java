package com.android.app.cloud.zmcaplayer.client;

import android.content.Context;
import android.media.AudioRecord;

import java.util.Arrays;

/**
 * Reads microphone frames from an AudioRecord on its own thread and hands each one to the
 * listener. stop(true) ends with an empty frame flagged 2 (flush).
 */
public class AudioEncoder {
    public interface FrameListener {
        void onFrame(byte[] data, int flags);
    }

    private final AudioRecord record;
    private final FrameListener listener;
    private volatile boolean running;
    private Thread thread;

    public AudioEncoder(Context context, AudioRecord record, FrameListener listener) {
        this.record = record;
        this.listener = listener;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        record.startRecording();
        thread = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (running) {
                int n = record.read(buf, 0, buf.length);
                if (n > 0) {
                    listener.onFrame(Arrays.copyOf(buf, n), 0);
                } else if (n < 0) {
                    break;
                }
            }
        }, "AudioEncoder");
        thread.start();
    }

    public synchronized void stop(boolean flush) {
        running = false;
        if (thread != null) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
            }
            thread = null;
        }
        try {
            record.stop();
        } catch (IllegalStateException e) {
        }
        record.release();
        if (flush) {
            listener.onFrame(new byte[0], 2);
        }
    }
}
