// Stand-in for the device's logcat command, which this host lacks: a LogcatHelper capture takes the process's log as
// Robolectric keeps it (ShadowLog), from its start to its stop, into the capture's file.
package com.android.server.natives;

import com.android.app.logcat.LogcatHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(LogcatHelper.class)
public class ShadowLogcatHelper {
    private static final AtomicInteger captures = new AtomicInteger();
    private final Map<String, Integer> starts = new ConcurrentHashMap<>();
    private final Map<String, LogcatHelper.Callback> callbacks = new ConcurrentHashMap<>();
    @RealObject LogcatHelper helper;

    @Implementation
    protected String start(String filter, LogcatHelper.Callback callback) {
        String key = System.currentTimeMillis() + "-" + captures.incrementAndGet(); // two captures in one millisecond stay apart
        starts.put(key, ShadowLog.getLogs().size());
        callbacks.put(key, callback);
        return key;
    }

    /** Writes the lines logged since the capture's start, then hands the file to its callback on another thread. */
    @Implementation
    protected void stop(String key) throws Exception {
        Integer from = starts.remove(key);
        if (from == null) {
            return;
        }
        File logDir = ReflectionHelpers.getField(helper, "logDir");
        logDir.mkdirs();
        File file = new File(logDir, key + ".log");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        try (Writer writer = new FileWriter(file)) {
            for (ShadowLog.LogItem item : logs.subList(from, logs.size())) {
                writer.write(item.timeString + " " + item.tag + ": " + item.msg + "\n");
            }
        }
        LogcatHelper.Callback callback = callbacks.remove(key);
        new Thread(() -> callback.onLogComplete(key, file.getPath()), "LogcatHelper").start();
    }
}
