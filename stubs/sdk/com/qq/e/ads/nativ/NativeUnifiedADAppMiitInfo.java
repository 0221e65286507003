// Stand-in for the GDT SDK app compliance info com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADAppMiitInfo {
    String getAppName();

    String getVersionName();

    String getPrivacyAgreement();

    String getAuthorName();

    String getPermissionsUrl();

    String getDescriptionUrl();
}
