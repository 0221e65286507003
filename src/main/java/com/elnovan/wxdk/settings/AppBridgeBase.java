package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import okhttp3.Interceptor;

/**
 * The hooks the pay/mirror side needs from the host app; the app's bridge implements them.
 */
public abstract class AppBridgeBase {

    public interface PayCallback {
        void onPayResult(String result);
    }

    /** Prepares the intent of the main screen; the subclass then sets its target and starts it. */
    public void startMainUI(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /** Hook for the cloud-event handlers; the subclass installs them. */
    public void registerCloudListener(Application application) {
    }

    public abstract Fragment createPayFragment();

    public abstract boolean isVideoActivity(Activity activity);

    public abstract void addInterceptor(Interceptor interceptor);

    public void initApp(Application application) {
    }

    public abstract String buildValue(String key, int i);

    public abstract String buildSignedValue(String inputValue, String key);

    public abstract IBinder createMirrorBinder(int input, int length, Runnable producerRunnable);

    public abstract void startMirrorProducer(Activity activity, String input, int i, boolean b);

    public abstract JSONObject fetchMirrorInfo(Context context, String key);

    public abstract void sendIpcMessage(Context context, String dataId, String msg);

    public abstract Dialog createPayDialog(Context context, PayCallback payCallback);
}
