package com.android.app.cloud.config;

import com.galtenor.kxqp.util.CommonData;

/**
 * 云手机服务端地址
 */
public class CloudConfig {
    public static String getBaseUrl() {
        return CommonData.HTTPS + "cloud." + CommonData.domainName;
    }
}
