/*
 * Native ad variant of JrttNewNativeAvd whose constructor only sets a log tag, suffixed with the
 * factory's ad platform id when non-null.
 */
package com.android.app.content.avds.jrttnew.feed;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.jrttnew.JrttNewNativeAvd;

public class FeedNativeAd extends JrttNewNativeAvd {
    public FeedNativeAd(AvdsFactory factory) {
        super(factory);
        logTag = "JrttnewFeedNative";
        if(factory != null){
            logTag = logTag+"-"+factory.getAdPlatId();
        }
    }
}
