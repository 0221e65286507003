package com.elnovan.wxdk.settings;

/** Service ("startup" in ServiceRouter) that can take over the launch screen through a proxy. */
public interface StartupService {
    StartupProxy getProxy();
}
