// Stand-in for the clone engine's mirror helper (a host-program part, not rebuilt): holds the launch
// callback and answers binder and info requests with plain local objects.
package com.android.app.alone.producer.util;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class MirrorHelper {
    private static Runnable launchCallback;

    public static void setLaunchCallback(Runnable callback) {
        launchCallback = callback;
    }

    /** A binder that runs the producer's runnable on each call. */
    public static IBinder createBinder(int input, int length, Runnable producerRunnable) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                producerRunnable.run();
                if (launchCallback != null) {
                    launchCallback.run();
                }
                return true;
            }
        };
    }

    public static JSONObject fetchInfo(Context context, String key) {
        try {
            return new JSONObject().put("key", key).put("pkg", context.getPackageName());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
