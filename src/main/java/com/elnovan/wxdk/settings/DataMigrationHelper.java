package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.Intent;

/** Hands an added app's data over to the assistant package, which takes it in ("迁移数据"). */
public class DataMigrationHelper {

    public static void migrate(Context context, AppInfo appInfo) {
        if (appInfo == null || !AbiChecker.checkAssistantPkgInstalled(context)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(AbiChecker.getAssistantPkg(context));
        if (intent == null) {
            return;
        }
        intent.putExtra("action", "migrate").putExtra("pkg", appInfo.getAppPackageName())
                .putExtra("uid", appInfo.getUid()).putExtra("from", context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
