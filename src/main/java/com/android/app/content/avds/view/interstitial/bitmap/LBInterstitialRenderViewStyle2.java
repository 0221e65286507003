package com.android.app.content.avds.view.interstitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Interstitial with a landscape picture, style 2.
 */
public class LBInterstitialRenderViewStyle2 extends BaseBitmapInterstitialRenderView {

    public LBInterstitialRenderViewStyle2(Context context) {
        super(context);
    }

    public LBInterstitialRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBInterstitialRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLayoutName() {
        return "layout_own_render_interstitial_land_bitmap_2";
    }
}
