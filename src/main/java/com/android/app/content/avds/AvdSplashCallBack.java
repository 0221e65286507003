package com.android.app.content.avds;

import java.util.Map;

/**
 * Callback of a splash ad.
 */
public interface AvdSplashCallBack {

    void onAdDismissed(int type);

    void onAdHandle(int type, Map<String, Object> map);
}
