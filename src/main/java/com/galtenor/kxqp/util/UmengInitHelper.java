package com.galtenor.kxqp.util;

import android.content.Context;

/**
 * Starts the Umeng SDK (loaded from the ad jar, so reached by reflection) once per process. The app
 * key and channel come from the manifest meta-data UMENG_APPKEY / UMENG_CHANNEL, as Umeng reads
 * them when none is passed.
 */
public class UmengInitHelper {
    private static final String UM_CONFIGURE = "com.umeng.commonsdk.UMConfigure";
    private static boolean preInitDone;
    private static boolean initDone;

    public static synchronized void preInit(Context context) {
        Class<?> cls = ReflectUtil.loadClass(UM_CONFIGURE);
        if (preInitDone || cls == null) {
            return;
        }
        ReflectUtil.invokeStaticMethod(new Class<?>[]{Context.class, String.class, String.class},
                new Object[]{context.getApplicationContext(), null, null}, "preInit", cls);
        preInitDone = true;
    }

    public static synchronized void init(Context context) {
        Class<?> cls = ReflectUtil.loadClass(UM_CONFIGURE);
        if (initDone || cls == null) {
            return;
        }
        // device type 1 = phone
        ReflectUtil.invokeStaticMethod(new Class<?>[]{Context.class, String.class, String.class, int.class, String.class},
                new Object[]{context.getApplicationContext(), null, null, 1, null}, "init", cls);
        initDone = true;
    }
}
