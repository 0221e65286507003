package com.android.app.content.avds.view.interstitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Interstitial with a landscape picture, style 1.
 */
public class LBInterstitialRenderViewStyle1 extends BaseBitmapInterstitialRenderView {

    public LBInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public LBInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLayoutName() {
        return "layout_own_render_interstitial_land_bitmap";
    }
}
