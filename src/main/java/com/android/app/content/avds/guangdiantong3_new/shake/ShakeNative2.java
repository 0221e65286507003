/*
 * Native ad subclass that only sets its log tag to GdtNewShakeNative2. When a factory is passed, a
 * dash and the factory's ad platform id are added.
 */
package com.android.app.content.avds.guangdiantong3_new.shake;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.guangdiantong3_new.GdtNewNativeAd;

public class ShakeNative2 extends GdtNewNativeAd {

    public ShakeNative2(AvdsFactory factory) {
        super(factory);
        logTag = "GdtNewShakeNative2";
        if(factory != null) {
            logTag = logTag + "-" + factory.getAdPlatId();
        }
    }
}
