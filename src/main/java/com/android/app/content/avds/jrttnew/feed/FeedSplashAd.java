/*
 * Splash ad variant of JrttNewRenderSplashAd whose constructor only changes logging, adding the ad
 * platform id to the tag when a factory exists.
 */
package com.android.app.content.avds.jrttnew.feed;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.jrttnew.JrttNewRenderSplashAd;

public class FeedSplashAd extends JrttNewRenderSplashAd {

    public FeedSplashAd(AvdsFactory factory) {
        super(factory);
        logTag = "JrttnewFeedSplash";
        if (factory != null) {
            logTag = logTag + "-" + factory.getAdPlatId();
        }
    }
}
