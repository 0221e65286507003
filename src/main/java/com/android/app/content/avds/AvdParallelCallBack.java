package com.android.app.content.avds;

import android.view.View;

/**
 * Callback of an ad loaded by a parallel strategy; serves splash, interstitial, native and reward
 * ads alike.
 */
public class AvdParallelCallBack extends AvdSplashCallBackImp implements AvdCallBack {

    @Override
    public void onAdLoaded(View adView, Avds_TongjiData tongjiData) {
    }

    @Override
    public void onAdclick(Avds_TongjiData tongjiData) {
    }

    @Override
    public void onError(String error, int code) {
    }
}
