package com.android.app.cloud.zmcaplayer.client;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

/** Runs a task on a handler's thread and waits for it to finish. */
public class HandlerUtils {
    public static void runOnHandler(Handler handler, Runnable task) {
        if (handler == null || Looper.myLooper() == handler.getLooper()) {
            task.run();
            return;
        }
        ConditionVariable done = new ConditionVariable();
        if (handler.post(() -> {
            try {
                task.run();
            } finally {
                done.open();
            }
        })) {
            done.block();
        }
    }
}
