package com.mibelor.multiaid.support;

import android.content.Context;

import com.galtenor.kxqp.util.ReflectUtil;
import com.mibelor.multiaid.ConfigManager;

/** First set-up of the main screen's helpers: the reflection class loader and the resource paths. */
public class AppInitializer {
    private static final AppInitializer INSTANCE = new AppInitializer();

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (ReflectUtil.classLoader == null) {
            ReflectUtil.classLoader = context.getApplicationContext().getClassLoader();
        }
        ConfigManager.getInstance().init(context);
    }
}
