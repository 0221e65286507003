package com.elnovan.wxdk.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.Collections;

/**
 * Registers the app-wide receiver for package changes on the device: a changed package becomes
 * the subject of the next upgrade query.
 */
public class BroadcastHelper {
    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                if (data != null) {
                    AddUpgradeManager.getInstance(c).refreshPackages(Collections.singletonList(data.getSchemeSpecificPart()));
                }
            }
        }, filter);
    }
}
