/*
 * Native ad subclass that only sets its log tag to GdtNewShakeNative. When a factory is passed, a
 * dash and the factory's ad platform id are added.
 */
package com.android.app.content.avds.guangdiantong3_new.shake;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.guangdiantong3_new.GdtNewNativeAd;

public class ShakeNative extends GdtNewNativeAd {

    public ShakeNative(AvdsFactory factory) {
        super(factory);
        logTag = "GdtNewShakeNative";
        if(factory != null) {
            logTag = logTag + "-" + factory.getAdPlatId();
        }
    }
}
