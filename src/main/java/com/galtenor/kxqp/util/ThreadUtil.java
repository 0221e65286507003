package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on the shared background pool or on the main thread. */
public class ThreadUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable r) {
        POOL.execute(r);
    }

    public static void runInBackground(Runnable r) { execute(r); }
    public static void runOnBackground(Runnable r) { execute(r); }
    public static void runOnWorker(Runnable r) { execute(r); }
    public static void runOnWorkerThread(Runnable r) { execute(r); }
    public static void runOnSubThread(Runnable r) { execute(r); }
    public static void runOnNetwork(Runnable r) { execute(r); }
    public static void runTask(Runnable r) { execute(r); }
    public static void runDeferred(Runnable r) { execute(r); }

    /** Runs at once when already on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void runOnMainThread(Runnable r) { runOnUiThread(r); }
    public static void runOnMain(Runnable r) { runOnUiThread(r); }
    public static void runOnUi(Runnable r) { runOnUiThread(r); }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    public static void runDelayed(Runnable r, long delayMillis) { postDelayed(r, delayMillis); }
    public static void runOnUiThreadDelayed(Runnable r, long delayMillis) { postDelayed(r, delayMillis); }
}
