package com.android.app.content.avds.view.interstitial.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Interstitial with a portrait video.
 */
public class VVInterstitialRenderViewStyle1 extends BaseVideoInterstitialRenderView {

    public VVInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public VVInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VVInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLayoutName() {
        return "layout_own_render_interstitial_vertical_video";
    }
}
