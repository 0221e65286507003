/*
 * A singleton factory for one ad platform. It starts the SDK with an app id looked up by
 * AvdIdManager and turns a numeric ad type into a new ad object. Each ad object receives the
 * factory as its root, and through it reports the platform id in its callbacks. The
 * personalization setting is passed both to the base factory and to GdtManager.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;

import java.util.Map;

public class GdtnewFactory extends AvdsFactory {

    // 优量汇新版本接入
    private static final String TAG = "GdtnewFactory";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GdtnewFactory factory = null;
    /**
     * The constant and the string set in the constructor carry the same number, but getJarVersion
     * reads only the string field.
     */
    public static final int ver = 134;
    protected String version = "0";

    private GdtnewFactory(Context context) {
        super(context);
        version = "134";
    }

    @Override
    public void initSdk(Context context) {
        // Looks up the app id under the key 17, with the literal as the fallback that AvdIdManager
        // receives.
        String appId = AvdIdManager.getAppId(context, 17, "1106138006");
        Log.d(TAG, "GdtnewFactory: appId = " + appId);
        GdtManager.initSdk(context, appId);
    }

    public static GdtnewFactory getInstance(Context context) {
        Log.v(TAG, TAG + "  getInstance");
        // Double-checked locking: the outer test avoids taking the lock once the instance exists.
        // Only the Context from the very first call is used.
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
    public String getJarVersion() {
        return version;
    }

    @Override
    public <T> T getAD(int type, Map<String, Object> adMap) {
        Log.v(TAG, "getAD  type>>>" + type + ", " + adMap);
        // Each call returns a new, unloaded ad object. Any type other than 2, 4, 7, 8 or 9 returns
        // null. The adMap is only logged here and is not passed on.
        switch (type) {
            case 8:// 激励视频模板
                return (T) new GdtnewRewardAvd(this);
            case 9://激励视频
                return (T) new GdtNewRewardVideoAvd(this);
            case 4:// 开屏 cpd
                return (T) new GdtNewSplashAvd(this);
            case 7://信息流
                return (T) new GdtNewHybridAvd(this);
            case 2://插屏
                return (T) new GdtnewInterstitialAvd(this);
            default:
                break;
        }

        return null;
    }

    @Override
    public <T> T getAD(int type) {
        // Delegates with a null map, which the two-argument form only logs.
        return getAD(type, null);
    }

    @Override
    public boolean setPersonalStatus(boolean personalized) {
        super.setPersonalStatus(personalized);
        GdtManager.setPersonalStatus(personalized);
        // Always reports success, whatever the SDK does with the flag.
        return true;
    }

    @Override
    public void destory() {
        super.destory();
    }

}
