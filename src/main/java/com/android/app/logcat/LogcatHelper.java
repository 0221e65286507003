package com.android.app.logcat;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 抓取本进程的 logcat 到文件。start 返回一个 key，stop(key) 结束抓取后回调日志文件路径。
 */
public class LogcatHelper {
    private static volatile LogcatHelper instance;
    private final File logDir;
    private final ConcurrentHashMap<String, Process> running = new ConcurrentHashMap<>();

    public interface Callback {
        void onLogComplete(String key, String logFilePath);
    }

    private LogcatHelper(Context context) {
        logDir = new File(context.getCacheDir(), "logcat");
    }

    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LogcatHelper.class) {
                if (instance == null) {
                    instance = new LogcatHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * @param filter logcat filter spec such as "TAG:D *:S"; null captures everything
     * @return the key of this capture, null if logcat could not be started
     */
    public String start(String filter, Callback callback) {
        String key = String.valueOf(System.currentTimeMillis());
        File file = new File(logDir, key + ".log");
        logDir.mkdirs();
        String command = "logcat -v time --pid=" + android.os.Process.myPid() + (filter == null ? "" : " " + filter);
        Process process;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            Log.e("LogcatHelper", "start: " + e);
            return null;
        }
        running.put(key, process);
        new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                 Writer writer = new FileWriter(file)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    writer.write(line);
                    writer.write('\n');
                }
            } catch (Exception e) {
                Log.e("LogcatHelper", "capture: " + e);
            }
            running.remove(key);
            callback.onLogComplete(key, file.getPath());
        }, "LogcatHelper").start();
        return key;
    }

    /** Ends the capture of the key; its callback then runs. */
    public void stop(String key) {
        Process process = running.get(key);
        if (process != null) {
            process.destroy();
        }
    }
}
