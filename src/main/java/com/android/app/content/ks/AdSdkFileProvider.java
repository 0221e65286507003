/*
 * Supplies the base proxy provider with a target provider class name and reports through
 * isProxyEnabled that the proxy is turned off.
 */
package com.android.app.content.ks;

import com.galtenor.kxqp.support.proxy.BaseProxyFileProvider;

public class AdSdkFileProvider extends BaseProxyFileProvider {
    @Override
    public String getProxyProviderName() {
        return "com.kwad.sdk.api.proxy.app.AdSdkFileProvider";
    }

    @Override
    public boolean isProxyEnabled() {
        return false;
    }
}
