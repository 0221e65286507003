package com.android.app.content.avds.view.interstitial.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Interstitial with a landscape video, style 2.
 */
public class LVInterstitialRenderViewStyle2 extends BaseVideoInterstitialRenderView {

    public LVInterstitialRenderViewStyle2(Context context) {
        super(context);
    }

    public LVInterstitialRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LVInterstitialRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLayoutName() {
        return "layout_own_render_interstitial_land_video_2";
    }
}
