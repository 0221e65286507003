package com.android.app.content.avds;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * "Shake to open" for ads: listens to the accelerometer while ad views are registered and runs a
 * view's action when the phone is shaken. A range is {acceleration threshold in m/s², readings
 * over it needed, time window in 100 ms}.
 */
public class AdShakeManager implements SensorEventListener {

    private static volatile AdShakeManager sInstance;

    private final SensorManager mSensorManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<View, Entry> mEntries = new LinkedHashMap<>();
    private boolean mPaused;
    private boolean mListening;

    private static class Entry {
        final int[] range;
        final Runnable action;
        int hits;
        long firstHitTime;

        Entry(int[] range, Runnable action) {
            this.range = range;
            this.action = action;
        }
    }

    private AdShakeManager(Context context) {
        mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static AdShakeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdShakeManager.class) {
                if (sInstance == null) {
                    sInstance = new AdShakeManager(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void register(int[] range, View key, Runnable action) {
        if (range == null || range.length < 3 || key == null || action == null) {
            return;
        }
        mEntries.put(key, new Entry(range, action));
        updateListening();
    }

    public synchronized void unRegister(View key) {
        mEntries.remove(key);
        updateListening();
    }

    public synchronized void resume() {
        mPaused = false;
        updateListening();
    }

    public synchronized void pause() {
        mPaused = true;
        updateListening();
    }

    public synchronized void destroy() {
        mEntries.clear();
        updateListening();
    }

    /**
     * Rocks the shake icon to hint at the shake.
     */
    public void shakeAnim(View view) {
        if (view == null) {
            return;
        }
        RotateAnimation animation = new RotateAnimation(-20, 20,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    private void updateListening() {
        if (mSensorManager == null) {
            return;
        }
        boolean listen = !mPaused && !mEntries.isEmpty();
        if (listen && !mListening) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mListening = sensor != null
                    && mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else if (!listen && mListening) {
            mSensorManager.unregisterListener(this);
            mListening = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double acceleration = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = System.currentTimeMillis();
        final List<Runnable> fired = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<View, Entry> item : mEntries.entrySet()) {
                Entry entry = item.getValue();
                if (acceleration < entry.range[0] || !item.getKey().isShown()) {
                    continue;
                }
                if (entry.hits == 0 || now - entry.firstHitTime > entry.range[2] * 100L) {
                    entry.hits = 0;
                    entry.firstHitTime = now;
                }
                entry.hits++;
                if (entry.hits >= Math.max(1, entry.range[1])) {
                    entry.hits = 0;
                    fired.add(entry.action);
                }
            }
        }
        for (Runnable action : fired) {
            mHandler.post(action);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
