package com.android.app.content.avds.view;

/**
 * Events of a self-rendered ad view.
 */
public interface RenderViewCallback {

    void onRenderSuccess();

    void onAdError(String error);

    void onAdClose();

    void onAdClick(boolean fromPreLoad);
}
