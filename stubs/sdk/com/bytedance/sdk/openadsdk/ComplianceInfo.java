// Stand-in for the Pangle SDK download-app compliance info com.bytedance.sdk.openadsdk.ComplianceInfo.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface ComplianceInfo {
    String getAppName();

    String getAppVersion();

    String getDeveloperName();

    String getPrivacyUrl();

    String getPermissionUrl();

    String getFunctionDescUrl();

    Map<String, String> getPermissionsMap();
}
