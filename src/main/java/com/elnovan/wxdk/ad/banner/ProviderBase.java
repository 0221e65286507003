package com.elnovan.wxdk.ad.banner;

/**
 * Base of the device/ad-slot providers; a subclass overrides what it offers, the rest answer null.
 */
public abstract class ProviderBase {
    public AdSlot getSlot(int slotType) {
        return null;
    }

    public String getCode() {
        return null;
    }

    public String getModel() {
        return null;
    }

    public DeviceConfig getConfig(int type) {
        return null;
    }
}
