package com.galtenor.kxqp.sdk;

/** Tells whether the Pangle (jrtt new) ad SDK is on the class path. */
public class JrttNewSdkLoader {
    private static final JrttNewSdkLoader INSTANCE = new JrttNewSdkLoader();

    public static JrttNewSdkLoader getInstance() {
        return INSTANCE;
    }

    public boolean isJrttNewAdCanUse() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
