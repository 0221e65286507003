/*
 * Abstract base for per-process application hooks: subclasses such as CP implement
 * attachBaseContext and onCreate.
 */
package com.elnovan.wxdk.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public abstract class BP {
    /**
     * Uses the runtime class, so in a CP instance this holds "CP".
     */
    protected final String className = this.getClass().getSimpleName();

    public abstract void onCreate(Context applicationContext);

    public abstract void attachBaseContext(Context context, String processName);

    public native void a();

    public native void a(Application app);

    public native void a(Configuration newConfig);
}
