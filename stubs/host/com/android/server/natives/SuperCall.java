// Host helper for the activity shadows: runs an activity's superclass method where its native body would call super.
package com.android.server.natives;

import android.app.Activity;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

final class SuperCall {
    private SuperCall() {
    }

    /** Runs the superclass's no-argument method on the activity, which the platform requires to have run. */
    static void run(Activity activity, String method) {
        Class<?> type = activity.getClass();
        try {
            MethodHandles.privateLookupIn(type, MethodHandles.lookup())
                    .findSpecial(type.getSuperclass(), method, MethodType.methodType(void.class), type)
                    .invoke(activity);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }
}
