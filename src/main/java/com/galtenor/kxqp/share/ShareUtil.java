package com.galtenor.kxqp.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ShareUtil {
    /** The Open SDK API level the installed WeChat supports, read from its manifest; 0 without WeChat. */
    public static int getWXAppSupportAPI(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
