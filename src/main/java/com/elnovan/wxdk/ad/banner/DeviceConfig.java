package com.elnovan.wxdk.ad.banner;

/** A device config offered by a {@link ProviderBase}. */
public class DeviceConfig {
}
