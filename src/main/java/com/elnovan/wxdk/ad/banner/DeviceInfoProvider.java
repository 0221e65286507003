/*
 * Lazily created singleton that reports a fixed model string and no DeviceConfig for any type; the
 * holder class delays creation until getInstance first runs.
 */
package com.elnovan.wxdk.ad.banner;

public class DeviceInfoProvider extends ProviderBase {
    private DeviceInfoProvider() {
    }

    public static DeviceInfoProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getModel() {
        return "mi 4lte";
    }

    @Override
    public DeviceConfig getConfig(int type) {
        return null;
    }

    private static class InstanceHolder {
        private static final DeviceInfoProvider INSTANCE = new DeviceInfoProvider();
    }
}
