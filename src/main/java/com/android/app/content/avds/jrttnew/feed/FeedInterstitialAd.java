/*
 * Interstitial ad variant of JrttNewInterstitialAvd2 whose constructor only sets its log tag,
 * adding the factory's ad platform id when a factory is given.
 */
package com.android.app.content.avds.jrttnew.feed;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.jrttnew.JrttNewInterstitialAvd2;

public class FeedInterstitialAd extends JrttNewInterstitialAvd2 {
    public FeedInterstitialAd(AvdsFactory factory) {
        super(factory);
        logTag = "JrttnewFeedInterstitial";
        if(factory != null){
            logTag = logTag+"-"+factory.getAdPlatId();
        }
    }
}
