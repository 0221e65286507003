/*
 * Interstitial subclass that only changes the log tag. When a factory is given, its ad platform id
 * is appended after a dash.
 */
package com.android.app.content.avds.guangdiantong3_new.shake;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.guangdiantong2_new.GdtNewRenderInterstitialAvd;

public class ShakeInterstitial extends GdtNewRenderInterstitialAvd {

    public ShakeInterstitial(AvdsFactory factory) {
        super(factory);
        logTag = "GdtNewShakeInterstitial";
        if(factory != null) {
            logTag = logTag + "-" + factory.getAdPlatId();
        }
    }
}
