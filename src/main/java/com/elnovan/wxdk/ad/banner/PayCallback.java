package com.elnovan.wxdk.ad.banner;

/** Told how a pay dialog ended, e.g. "freeTrial". */
public interface PayCallback {
    void onPayResult(String result);
}
