package com.android.app.content.avds.view.interstitial.video;

import android.content.Context;
import android.util.AttributeSet;

import com.android.app.content.avds.view.BaseMaterialRenderView;

/**
 * Interstitial with a video from the ad SDK's VideoViewProvider.
 */
public abstract class BaseVideoInterstitialRenderView extends BaseMaterialRenderView {

    public BaseVideoInterstitialRenderView(Context context) {
        super(context);
    }

    public BaseVideoInterstitialRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoInterstitialRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
