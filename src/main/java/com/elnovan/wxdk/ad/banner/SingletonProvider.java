/*
 * Provides a single lazily created ProviderBase with code "mx5" that offers no ad slots, returning
 * null for every slot type. The holder class creates the instance once, on the first call to
 * getInstance.
 */
package com.elnovan.wxdk.ad.banner;

public class SingletonProvider extends ProviderBase {

    private SingletonProvider() {

    }

    public static SingletonProvider getInstance() {
        return SingletonProvider.SingletonHolder.INSTANCE;
    }

    @Override
    public AdSlot getSlot(int slotType) {
        return null;
    }

    @Override
    public String getCode() {
        return "mx5";
    }

    private static class SingletonHolder {
        private static final SingletonProvider INSTANCE  = new SingletonProvider();
    }
}
