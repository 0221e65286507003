package com.android.app.content.avds;

import android.view.View;

import java.util.Map;

/**
 * AvdCallBack that takes every event as an event code with its data (100 request, 101 filled,
 * 102 loaded, 103 click, 105 error ...).
 */
public class AvdCallBackImp implements AvdCallBack {

    public void onHandle(int type, Map<String, Object> map) {
    }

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
