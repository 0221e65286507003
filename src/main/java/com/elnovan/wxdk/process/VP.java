package com.elnovan.wxdk.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Every lifecycle hook inherited from BP is implemented natively; this class only holds the
 * application and state fields.
 */
public class VP extends BP {

    private String cachePath;
    private boolean enabled;
    private final Application application;

    public VP(Application application){
        this.application = application;
    }

    @Override
    public native void a();

    @Override
    public void onCreate(Context context) {
        a(context);
    }

    @Override
    public void attachBaseContext(Context context, String processName) {
        a(context, processName);
    }

    public native void a(Context context);

    public native void a(Context context, String pkgName);

    @Override
    public native void a(Configuration newConfig);
}
