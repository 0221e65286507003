/*
 * Builds the render-based interstitial (type 2) and splash (type 4) ads; every other type returns
 * null. Only one instance exists, created lazily by getInstance with platform id 71. Its
 * constructor logs the SDK version and initializes TTAdManagerHolder with platform 31.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdsFactory;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.Map;

/** 头条Ad工厂类 */
public class JrttNewRenderFactory extends AvdsFactory {
    private final static String TAG = "JrttNewRenderFactory";
    public static final int ver = 111;
    protected String version = "111";

    /**
     * Set at creation, 71 from getInstance; getAD does not read it.
     */
    private final int adPlat;

    private JrttNewRenderFactory(Context context, int adPlat) {
        super(context);
        this.adPlat = adPlat;
        Log.d(TAG, "JrttNewRenderFactory: getSDKVersion = " + TTAdSdk.getAdManager().getSDKVersion());
        TTAdManagerHolder.init(context, 31);
    }

    private static JrttNewRenderFactory factory;

    /**
     * Lazily creates the single factory under a class lock; the context is used only on the call
     * that creates it.
     */
    public static JrttNewRenderFactory getInstance(Context context) {
        if (factory == null) {
            synchronized (JrttNewRenderFactory.class) {
                if (factory == null) {
                    factory = new JrttNewRenderFactory(context, 71);
                }
            }
        }
        Log.d(TAG, "getInstance: " + factory.toString());
        return factory;
    }

    @Override
    public String getJarVersion() {
        return version;
    }

    @Override
    public <T> T getAD(int type) {
        return getAD(type, null);
    }

    @Override
    public <T> T getAD(int type, Map<String, Object> extra) {
        Log.v(TAG, "getAD  type>>>" + type + ", " + extra);
        if (type == 2) {
            return (T) new JrttNewInterstitialAvd2(this);
        } else if (type == 4) {
            return (T) new JrttNewRenderSplashAd(this);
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
