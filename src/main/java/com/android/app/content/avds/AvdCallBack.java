package com.android.app.content.avds;

import android.view.View;

/**
 * Plain result callback of a native ad.
 */
public interface AvdCallBack {

    void onAdLoaded(View adView, Avds_TongjiData tongjiData);

    void onAdclick(Avds_TongjiData tongjiData);

    void onError(String error, int code);
}
