package com.android.app.content.avds;

import java.util.Map;

/**
 * AvdSplashCallBack with empty defaults; the ads send their event codes through onAdHandle.
 */
public class AvdSplashCallBackImp implements AvdSplashCallBack {

    public void onAdDismissed() {
    }

    @Override
    public void onAdDismissed(int type) {
    }

    @Override
    public void onAdHandle(int type, Map<String, Object> map) {
    }
}
