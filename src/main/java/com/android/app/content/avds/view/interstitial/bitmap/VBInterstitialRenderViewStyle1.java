package com.android.app.content.avds.view.interstitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Interstitial with a portrait picture.
 */
public class VBInterstitialRenderViewStyle1 extends BaseBitmapInterstitialRenderView {

    public VBInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public VBInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLayoutName() {
        return "layout_own_render_interstitial_vertical_bitmap";
    }
}
