/*
 * Builds ad objects for one ad SDK, with instances shared either as one global singleton or as one
 * per platform id. initSdk resolves an app id through AvdIdManager and hands it to GdtManager.
 * getAD picks a concrete ad class from the factory's platform id and the requested type. Each ad
 * object it makes gets this factory passed in. Personal-status changes go to both the base factory
 * and GdtManager.
 */
package com.android.app.content.avds.guangdiantong3_new;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.guangdiantong2_new.GdtNewRenderInterstitialAvd;
import com.android.app.content.avds.guangdiantong3_new.shake.ShakeInterstitial;
import com.android.app.content.avds.guangdiantong3_new.shake.ShakeNative;
import com.android.app.content.avds.guangdiantong3_new.shake.ShakeNative2;
import com.android.app.content.avds.guangdiantong3_new.shake.ShakeSplash;

import java.util.HashMap;
import java.util.Map;

public class GdtnewFactory extends AvdsFactory {


    private static final String TAG = "GdtnewFactory3";

    /**
     * Starts as "0" but the constructor overwrites it with String.valueOf(ver), so getJarVersion
     * returns "134".
     */
    protected String version = "0";

    public final static int ver = 134;

    private GdtnewFactory(Context context) {
        super(context);
        version = String.valueOf(ver);

    }

    @Override
    public void initSdk(Context context) {
        // Key 17 and the fallback literal both go to AvdIdManager, and whatever it returns is what
        // GdtManager.initSdk receives.
        String appId = AvdIdManager.getAppId(context, 17, "1106138006");//腾讯广点通
        Log.d(TAG, "GdtnewFactory: appId = "+ appId);
        GdtManager.initSdk(context, appId);
    }

    private static GdtnewFactory factory = null;

    /**
     * Lazy double-checked singleton: only the first call's context builds the instance, and later
     * contexts are ignored. This instance is separate from every entry in adsFactoryMap.
     */
    public static GdtnewFactory getInstance(Context context) {
        Log.v(TAG, "GdtnewFactory  getInstance");
        if (factory == null) {
            synchronized (GdtnewFactory.class) {
                if (factory == null) {
                    factory = new GdtnewFactory(context);
                }
            }
        }
        return factory;
    }

    private final static Map<Integer, GdtnewFactory> adsFactoryMap = new HashMap<>();

    /**
     * Keeps one factory per platId: calling with 86 and then 123 creates two factories, while a
     * second call with 86 returns the first one.
     */
    public static GdtnewFactory getInstance(Context context, int platId) {
        if (adsFactoryMap.get(platId) == null) {
            synchronized (GdtnewFactory.class) {
                if (adsFactoryMap.get(platId) == null) {
                    adsFactoryMap.put(platId, new GdtnewFactory(context));
                }
            }
        }
        Log.d(TAG, "getInstance: " + platId+", "+adsFactoryMap.get(platId));
        return adsFactoryMap.get(platId);
    }

    @Override
    public String getJarVersion() {
        return version;
    }

    @Override
    public <T> T getAD(int type) {
        Log.v(TAG, "getAD  type>>>" + type);
        // The null map is harmless because the two-argument overload only logs it.
        return getAD(type, null);
    }

    @Override
    public <T> T getAD(int type, Map<String, Object> map) {
        Log.v(TAG, "getAD  type>>>" + type + ", "+map);
        // A platform id and type pair with no match falls through to null; for example, platform
        // 91 with type 2 returns null. The cast to T is unchecked, so the caller must expect the
        // matching class.
        int adPlatId = getAdPlatId();
        if (adPlatId == 80) {
            if (type == 1) {
                return (T) new GdtNewNativeAd(this);
            } else if (type == 2) {
                return (T) new GdtNewRenderInterstitialAvd(this);
            } else if (type == 4) {
                return (T) new GdtNewSplashAd(this);
            }
        } else if (adPlatId == 86 || adPlatId == 123) {
            if (type == 1) {
                return (T) new ShakeNative(this);
            }else if (type == 2) {
                return (T) new ShakeInterstitial(this);
            }else if (type == 4) {
                return (T) new ShakeSplash(this);
            }
        } else if (adPlatId == 91) {
            if (type == 1) {
                return  (T) new ShakeNative2(this);
            }
        }
        return null;
    }

    @Override
    public boolean setPersonalStatus(boolean personalStatus) {
        // Updates the base factory's state before forwarding to GdtManager, and reports true
        // unconditionally.
        super.setPersonalStatus(personalStatus);
        GdtManager.setPersonalStatus(personalStatus);
        return true;
    }


    @Override
    public void destory() {
        super.destory();
    }
}
