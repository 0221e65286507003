/*
 * Builds another set of ad types and, unlike JrttNewFactory, keeps its platform id and initializes
 * TTAdManagerHolder with it. getInstance without an id creates one shared factory for platform 37;
 * the other overload keeps one factory per id in a static map. getAD chooses the native class by
 * platform, with 49 getting the template variant. It passes the extra map to the native and type-4
 * ads and returns null for types other than 1, 4 and 8.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdsFactory;

import java.util.HashMap;
import java.util.Map;

/** 头条过渡 Ad工厂类 */
public class JrttNewFactory37 extends AvdsFactory {

    private final static String TAG = "JrttNewFactory37";
    public static final int ver = 111;
    protected String version = "111";
    /**
     * Platform id fixed at creation; it decides the init call and which native class getAD builds.
     */
    private final int adPlat;

    private JrttNewFactory37(Context context, int adPlat) {
        super(context);
        this.adPlat = adPlat;
        TTAdManagerHolder.init(context, adPlat);
    }

    private static JrttNewFactory37 factory;
    private static Map<Integer, JrttNewFactory37> adsFactoryMap = new HashMap<>();

    public static JrttNewFactory37 getInstance(Context context) {
        if (factory == null) {
            synchronized (JrttNewFactory37.class) {
                if (factory == null) {
                    factory = new JrttNewFactory37(context, 37);
                }
            }
        }
        Log.d(TAG, "getInstance: " + factory.toString());
        return factory;
    }

    /**
     * Each adPlat gets its own factory and its own init call, made only on the first request.
     */
    public static JrttNewFactory37 getInstance(Context context, int adPlat) {
        if (adsFactoryMap.get(adPlat) == null) {
            synchronized (JrttNewFactory37.class) {
                if (adsFactoryMap.get(adPlat) == null) {
                    adsFactoryMap.put(adPlat, new JrttNewFactory37(context, adPlat));
                }
            }
        }
        Log.d(TAG, "getInstance: " + adPlat + ", " + adsFactoryMap.get(adPlat).toString());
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

    @Override
    public <T> T getAD(int type, Map<String, Object> extra) {
        Log.v(TAG, "getAD  type>>>" + type + ", " + extra);
        if (type == 1) {
            if (this.adPlat == 49) {
                return (T) new JrttNewNativeTempletAd(this, extra);
            } else{
                return (T) new JrttNewAvdVariant(this, extra);
            }
        } else if (type == 4) {
            return (T) new JrttNewRewardCallBackAd(this, extra);
        } else if (type == 8) {
            return (T) new JrttNewRewardAd(this);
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
