// Stand-in for the TopOn SDK download-app info com.anythink.core.api.ATAdAppInfo.
package com.anythink.core.api;

public interface ATAdAppInfo {
    String getAppName();

    String getAppVersion();

    String getAppPrivacyUrl();

    String getPublisher();

    String getAppPermissonUrl();

    String getFunctionUrl();
}
