package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Forwards the lifecycle of an activity class to the listener registered for its class name.
 */
public class ActivityLifecycleHub {

    public interface ActivityLifecycleListener {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    /** Listeners by activity class name. */
    public static final Map<Object, ActivityLifecycleListener> registerActivityMap = new ConcurrentHashMap<>();
    public static final Collection<ActivityLifecycleListener> listeners = registerActivityMap.values();

    public static void addListener(String className, ActivityLifecycleListener listener) {
        registerActivityMap.put(className, listener);
    }

    public static void register(Application application, String processName) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private ActivityLifecycleListener of(Activity a) {
                return registerActivityMap.get(a.getClass().getName());
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
                ActivityLifecycleListener l = of(a);
                if (l != null) l.onActivityCreated(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
                ActivityLifecycleListener l = of(a);
                if (l != null) l.onActivityStarted(a);
            }

            @Override
            public void onActivityResumed(Activity a) {
                ActivityLifecycleListener l = of(a);
                if (l != null) l.onActivityResumed(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
                ActivityLifecycleListener l = of(a);
                if (l != null) l.onActivityPaused(a);
            }

            @Override
            public void onActivityStopped(Activity a) {
                ActivityLifecycleListener l = of(a);
                if (l != null) l.onActivityStopped(a);
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                ActivityLifecycleListener l = of(a);
                if (l != null) l.onActivityDestroyed(a);
            }
        });
    }
}
