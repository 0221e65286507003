/*
 * Creates ad objects for one ad network and initializes its SDK. getAD picks the class from the
 * factory's platform id and the requested type: 112 has four classes, while 113 and 125 share
 * three render-based ones. initSDK reads an "appId,appKey" pair stored for platform 112 and starts
 * ATSDK only when both parts are present. Every getInstance call builds a new factory.
 */
package com.android.app.content.topon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.anythink.core.api.ATSDK;
import com.galtenor.kxqp.util.CommonData;

import java.util.Map;

public class ToponFactory extends AvdsFactory {
    private static final String TAG = "ToponFactory";
    /**
     * Sets the factory's version string to "21" on construction.
     */
    private ToponFactory(Context context) {
        super(context);
        version = "21";
    }

    public static ToponFactory getInstance(Context context) {
        return new ToponFactory(context);
    }

    @Override
    public void initSdk(Context context) {
        initSDK(context);
    }

    @Override
    public <T> T getAD(int type) {
        return getAD(type, null);
    }

    @Override
    public <T> T getAD(int type, Map<String, Object> paramsMap) {
        int adPlatId = getAdPlatId();
        if (adPlatId == 112) {
            if (type == 1) {
                return (T) new ToponNativeAd(this);
            } else if (type == 2) {
                return (T) new ToponInterstitialAvd(this);
            } else if (type == 4) {
                return (T) new ToponSplashAd(this);
            } else if (type == 9) {
                return (T) new ToponRewardAvd(this);
            }
        } else if (adPlatId == 113 || adPlatId == 125) {
            if (type == 1) {
                return (T) new ToponNativeAd(this);
            } else if (type == 2) {
                return (T) new ToponRenderInterstitial(this);
            } else if (type == 4) {
                return (T) new ToponRenderSplashAvd(this);
            }
        }

        return null;
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void resumAd() {
        super.resumAd();
    }

    /**
     * Static, so it can run without a factory. It reads the app id stored for platform 112 with an
     * empty default and returns early, logging, when no pair can be formed.
     */
    public static void initSDK(Context context) {
        String consumer = AvdIdManager.getAppId(context, 112, "");
        String appId1 = null;
        String appKey = null;
        if (!TextUtils.isEmpty(consumer)) {
            // consumer = "xxx,yyy";
            String[] split = consumer.split(",", -1);
            if (split.length >= 2) {
                appId1 = split[0];
                appKey = split[1];
            }
        }
        if (appId1 == null || appKey == null) {
            Log.d(TAG, "initSDK: appId empty");
            return;
        }
        Log.d(TAG, "initSDK: appId=" + appId1 + ", " + ATSDK.getSDKVersionName() + ", " + CommonData.DEBUG_AD_INIT);
        ATSDK.setNetworkLogDebug(CommonData.DEBUG_AD_INIT);
        ATSDK.setPersonalizedAdStatus(1);
        ATSDK.init(context, appId1, appKey);
        ATSDK.start();
    }

    @Override
    public boolean setPersonalStatus(boolean allow) {
        return true;
    }
}
