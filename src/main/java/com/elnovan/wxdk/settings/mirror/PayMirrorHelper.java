package com.elnovan.wxdk.settings.mirror;

import android.app.Application;
import android.content.Context;

import com.elnovan.wxdk.settings.AppBridgeBase;
import com.elnovan.wxdk.settings.AppContextHolder;

import okhttp3.Interceptor;

/**
 * Process setup of the pay/mirror side: forwards to the app's bridge
 * (com.elnovan.wxdk.ad.banner.AppBridge, looked up by name).
 */
public class PayMirrorHelper {
    private static AppBridgeBase bridge;

    private static synchronized AppBridgeBase bridge() {
        if (bridge == null) {
            try {
                bridge = (AppBridgeBase) Class.forName("com.elnovan.wxdk.ad.banner.AppBridge").newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no app bridge", e);
            }
        }
        return bridge;
    }

    /** Makes the Application available before the rest of the setup. */
    public void initFromContext(Context context) {
        if (AppContextHolder.getApplication() == null && context.getApplicationContext() instanceof Application) {
            AppContextHolder.init((Application) context.getApplicationContext());
        }
    }

    public void initApp(Application application) {
        bridge().initApp(application);
    }

    public void addInterceptor(Interceptor interceptor) {
        bridge().addInterceptor(interceptor);
    }

    public void registerCloudListener(Application application) {
        bridge().registerCloudListener(application);
    }

    /** Called last in every process; processes without initApp still get the Application. */
    public void finishInit(Context context) {
        initFromContext(context);
    }
}
