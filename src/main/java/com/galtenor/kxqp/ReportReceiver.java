package com.galtenor.kxqp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elnovan.wxdk.DownloadTask;

/**
 * Receives package added/replaced/removed broadcasts while an Activity holds it registered and
 * hands them to the package-change listener; also announces download state changes.
 */
public class ReportReceiver extends BroadcastReceiver {
    private static final ReportReceiver INSTANCE = new ReportReceiver();
    private static PackageChangeListener packageChangeListener;

    public interface PackageChangeListener {
        void onPackageChanged(Context context, String action, String packageName);
    }

    public static ReportReceiver getInstance() {
        return INSTANCE;
    }

    public static void setPackageChangeListener(PackageChangeListener listener) {
        packageChangeListener = listener;
    }

    public boolean register(Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        activity.registerReceiver(this, filter);
        return true;
    }

    public void unregister(Activity activity) {
        activity.unregisterReceiver(this);
    }

    /** Broadcasts "<pkg>.action.download.state" with the task's download status. */
    public void onDownloadStateChanged(Context context, DownloadTask task) {
        Intent intent = new Intent(context.getPackageName() + ".action.download.state");
        intent.setPackage(context.getPackageName());
        intent.putExtra("status", task.downloadStatus);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PackageChangeListener listener = packageChangeListener;
        if (listener != null && intent.getData() != null) {
            listener.onPackageChanged(context, intent.getAction(), intent.getData().getSchemeSpecificPart());
        }
    }
}
