/*
 * Creates ad objects for the SDK-based platforms, choosing the class from the platform id and the
 * requested type. Instances come from getInstance, either one shared factory or one per platform
 * id kept in a static map. Each construction logs the SDK version and calls TTAdManagerHolder.init
 * with platform 31. getAD for platform 31 covers types 1, 2, 4, 8, 9, 10 and 11, and platforms 85
 * and 124 offer three feed-based types; anything else yields null.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.jrttnew.feed.FeedInterstitialAd;
import com.android.app.content.avds.jrttnew.feed.FeedNativeAd;
import com.android.app.content.avds.jrttnew.feed.FeedSplashAd;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.HashMap;
import java.util.Map;

/** 头条Ad工厂类 */
public class JrttNewFactory extends AvdsFactory {
    private final static String TAG = "JrttNewFactory";
    public static final int ver = 111;
    protected String version = "111";

    private JrttNewFactory(Context context) {
        super(context);
        Log.d(TAG, "JrttNewFactory: getSDKVersion = " + TTAdSdk.getAdManager().getSDKVersion());
        TTAdManagerHolder.init(context, 31);
    }

    private static JrttNewFactory factory;
    private static final Map<Integer, JrttNewFactory> adsFactoryMap = new HashMap<>();

    /**
     * Lazily creates the shared factory under a class lock; the context is used only on the call
     * that creates it.
     */
    public static JrttNewFactory getInstance(Context context) {
        if (factory == null) {
            synchronized (JrttNewFactory.class) {
                if (factory == null) {
                    factory = new JrttNewFactory(context);
                }
            }
        }
        return factory;
    }

    /**
     * One factory per adPlat, created on first request; later calls return the stored one whatever
     * context they pass.
     */
    public static JrttNewFactory getInstance(Context context, int adPlat) {
        if (adsFactoryMap.get(adPlat) == null) {
            synchronized (JrttNewFactory.class) {
                if (adsFactoryMap.get(adPlat) == null) {
                    adsFactoryMap.put(adPlat, new JrttNewFactory(context));
                }
            }
        }
        Log.d(TAG, "getInstance: " + adPlat + ", " + adsFactoryMap.get(adPlat));
        return adsFactoryMap.get(adPlat);
    }

    @Override
    public String getJarVersion() {
        return version;
    }

    @Override
    public <T> T getAD(int type) {
        return getAD(type, null);
    }

    /**
     * Returns null for any unlisted type or platform; the cast to T is unchecked, so a caller
     * expecting the wrong class fails where it uses the result.
     */
    @Override
    public <T> T getAD(int type, Map<String, Object> extra) {
        Log.v(TAG, "getAD  type>>>" + type + ", " + extra);
        int adPlatId = getAdPlatId();
        if (adPlatId == 31) {
            if (type == 1) {
                return (T) new JrttNewNativeAvd(this);
            } else if (type == 2) {
                return (T) new JrttNewInterstitialAvd(this);
            } else if (type == 4) {
                return (T) new JrttNewSplashAd(this);
            } else if (type == 8) {
                return (T) new JrttNewRewardAd(this);
            } else if (type == 9) {
                return (T) new JrttNewRewardParallelAd(this);
            } else if (type == 10) {
                return (T) new JrttNewNativeIconAd(this);
            } else if (type == 11) {
                return (T) new CenterNativeAvd(this);
            }
        } else if (adPlatId == 85 || adPlatId == 124) {
            if (type == 1) {
                return (T) new FeedNativeAd(this);
            } else if (type == 2) {
                return (T) new FeedInterstitialAd(this);
            } else if (type == 4) {
                return (T) new FeedSplashAd(this);
            }
        }
        return null;
    }

    @Override
    public boolean setPersonalStatus(boolean status) {
        super.setPersonalStatus(status);
        TTAdManagerHolder.setPersonalStatus(status);
        return true;
    }

    @Override
    public void destory() {
        super.destory();
    }
}
