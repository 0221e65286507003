package com.android.app.content.avds;

/**
 * Callback of a hybrid (web page) ad.
 */
public interface WebCallback {

    void onPageShow(Avds_TongjiData tongjiData);

    void onLoadFinished(Avds_TongjiData tongjiData);

    void onClose(Avds_TongjiData tongjiData);

    void onError(Avds_TongjiData tongjiData, int code, String msg);
}
