/*
 * Declares the static native entry points of the class; their bodies live in native code. All but
 * the private `a(String)` are public; they take a `Context` or nothing and return a boolean, a
 * String or a Float.
 */
package com.elnovan.wxdk.dtu;

import android.content.Context;

import java.io.IOException;

public class DTU {
    private static final String TAG = "DTU";

    private static native void a(String serverAddress);

    public static native boolean a();

    public static native boolean a(Context context);

    public static native boolean b(Context context);

    public static native boolean c(Context context);

    public static native boolean d(Context context);

    /**
     * `IOException` is checked, so each Java caller must catch or declare it.
     */
    public static native boolean e(Context context) throws IOException;

    public static native String f(Context context);

    public static native String g(Context context);

    public static native String h(Context context);

    public static native String i(Context context);

    public static native Float j(Context context);

    public static native String k(Context context);
}
