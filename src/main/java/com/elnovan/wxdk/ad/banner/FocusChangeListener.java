package com.elnovan.wxdk.ad.banner;

import android.view.View;

/**
 * Click listener that hands each tap on as a focus change; a tap within 500 ms of the last one
 * comes with hasFocus true (the view still holds the earlier tap).
 */
public abstract class FocusChangeListener implements View.OnClickListener {
    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        boolean hasFocus = now - lastClick < 500;
        lastClick = now;
        onFocusChange(v, hasFocus);
    }

    public abstract void onFocusChange(View v, boolean hasFocus);
}
