/*
 * Lazily creates a single factory that reports its version as the text of the constant 134,
 * initialises the SDK through GdtManager with an app id from AvdIdManager, and hands out a
 * GdtTempletNativeAd for request type 1 only. Personal-status changes go to both the base factory
 * and GdtManager.
 */
package com.android.app.content.avds.gdttempletnativead_new;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;

import java.util.Map;

public class GdtnewFactory extends AvdsFactory {
    private static final String TAG = "GdtnewFactory";
    private static GdtnewFactory factory;

    /**
     * 版本号
     */
    public static final int ver = 134;
    protected String version = "0";


    private GdtnewFactory(Context context) {
        super(context);
        this.version = ver + "";
    }


    /**
     * The context given on the first call builds the instance; every later call returns that same
     * instance and ignores its argument.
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

    @Override
    public void initSdk(Context context) {
        // Asks AvdIdManager for the id stored under 17, passing the placeholder string as the
        // third argument.
        String appId = AvdIdManager.getAppId(context, 17, "YOUR_GDT_APP_ID");
        Log.d(TAG, "GdtnewFactory: appId = " + appId);
        GdtManager.initSdk(context, appId);

    }

    @Override
    public String getJarVersion() {
        return version;
    }


    @Override
    public <T> T getAD(int type) {
        Log.v(TAG, "getAD  type>>>" + type);
        // Delegates with a null map, so an ad created this way receives null as its options.
        return getAD(type, null);
    }

    @Override
    public <T> T getAD(int type, Map<String, Object> adMap) {
        Log.v(TAG, "getAD  type>>>" + type + ", " + adMap);
        // Only type 1 yields an ad and any other type returns null, so callers must check the
        // result. The unchecked cast means a caller expecting another class fails with
        // ClassCastException at its assignment.
        switch (type) {
            case 1:
                return (T) new GdtTempletNativeAd(this, adMap);
            default:
                return null;
        }

    }

    @Override
    public boolean setPersonalStatus(boolean personalStatus) {
        super.setPersonalStatus(personalStatus);
        GdtManager.setPersonalStatus(personalStatus);
        // Always reports success, whatever GdtManager does with the flag.
        return true;
    }


    @Override
    public void destory() {
        super.destory();
    }
}
