/*
 * A JrttNewSplashAd built the same way, with isSupportNewCallBack switched on after the parent
 * constructor runs.
 */
package com.android.app.content.avds.jrttnew;

import java.util.Map;

public class JrttNewRewardCallBackAd extends JrttNewSplashAd{
    public JrttNewRewardCallBackAd(JrttNewFactory37 factory, Map<String, Object> extras) {
        super(factory, extras);
        isSupportNewCallBack = true;
    }
}
