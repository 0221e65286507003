package com.elnovan.wxdk.ad.banner;

/** An ad slot offered by a {@link ProviderBase}. */
public class AdSlot {
}
