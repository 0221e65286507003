/*
 * Splash ad subclass that only sets its log tag to GdtNewShakeSplash. When a factory is passed, a
 * dash and the factory's ad platform id are added.
 */
package com.android.app.content.avds.guangdiantong3_new.shake;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.guangdiantong3_new.GdtNewSplashAd;

public class ShakeSplash extends GdtNewSplashAd {

    public ShakeSplash(AvdsFactory factory) {
        super(factory);
        logTag = "GdtNewShakeSplash";
        if(factory != null) {
            logTag = logTag + "-" + factory.getAdPlatId();
        }
    }
}
