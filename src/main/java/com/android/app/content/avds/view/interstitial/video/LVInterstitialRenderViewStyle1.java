package com.android.app.content.avds.view.interstitial.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Interstitial with a landscape video, style 1.
 */
public class LVInterstitialRenderViewStyle1 extends BaseVideoInterstitialRenderView {

    public LVInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public LVInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LVInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLayoutName() {
        return "layout_own_render_interstitial_land_video";
    }
}
