/*
 * Fills a UUIDRequest.Builder for the UUID service and builds the request. It sets a fixed
 * platform and source type, OS and device fields from AppInfoUtil, and app version and channel ids
 * from DualaidApkInfoUser. It adds device identifiers, including the OAID, and a server URL formed
 * from the common host plus "gw/user/". Each call reads current values, so a build after the OAID
 * is stored picks it up.
 */
package com.galtenor.kxqp.info;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.CommonData;
import com.elnovan.wxdk.settings.SettingsPrefs;
import com.elnovan.wxdk.uuid.http.request.UUIDRequest;
import com.elnovan.wxdk.uuid.interfaces.IUUIDRequestBuilder;

class UuidRequestBuilderImpl implements IUUIDRequestBuilder {

    /**
     * Kept for the builder's lifetime and used for every value read during build.
     */
    final Context context;

    UuidRequestBuilderImpl(Context context) {
        this.context = context;
    }

    @Override
    public UUIDRequest build(UUIDRequest.Builder builder) {
        // An empty stored platform string becomes 0; any other value must be a decimal integer, or
        // parseInt throws.
        String toufangStr = SettingsPrefs.getInstance().getString(context);
        int toufang = !TextUtils.isEmpty(toufangStr) ? Integer.parseInt(toufangStr) : 0;

        // Example: a stored platform string "3" gives toufangPlatform(3), beside the fixed
        // sourceType 6 and platform "Android".
        return builder.platform("Android")
                .osVersion(AppInfoUtil.getOsVersion())
                .sdkVersion(AppInfoUtil.getSdkVersion())
                .model(AppInfoUtil.getModel())
                .brand(AppInfoUtil.getBrand())
                .manufacturer(AppInfoUtil.getManufacturer())
                .apkVersion(DualaidApkInfoUser.getApkVersion(context))
                .versionName(DualaidApkInfoUser.getApkVersionName(context))
                .mainChId(DualaidApkInfoUser.getMainChId(context))
                .subChId(DualaidApkInfoUser.getSubChId(context))
                .packageName(context.getPackageName())
                .sourceType(6)
                .toufangPlatform(toufang)
                .deviceId(AppUtil.getDeviceId(context))
                .androidId(AppInfoUtil.getAndroidId(context))
                .oaid(DualaidApkInfoUser.getOAID(context))
                .imei(AppInfoUtil.getImei(context))
                .serverUrl(CommonData.userIconServerHostUrlSsl + "gw/user/")
                .build();
    }
}
