package com.android.app.cloud.zmcaplayer.tracker;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** Keeps the latest player activity of each uid. */
public class ActivityTracker {
    private static final Map<Integer, WeakReference<Activity>> ACTIVITIES = new HashMap<>();

    public static synchronized void track(int uid, Activity activity) {
        ACTIVITIES.put(uid, new WeakReference<>(activity));
    }
}
