package com.elnovan.wxdk.wra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * Package manager wrapper: holds the version provider and the verify callback set at start,
 * and sends package broadcasts to a list of packages.
 */
public class PMW {

    public interface VersionProvider {
        int getFirstApkVersion();

        int getCurrentVersion();
    }

    public interface VerifyCallback {
        boolean verifySignature(PackageInfo pkgInfo, String reason);

        boolean check(Context context, String split, int version);

        void release(Context context, int version, String split);
    }

    private static final PMW INSTANCE = new PMW();
    private static Context appContext;
    private static VersionProvider versionProvider;
    private static VerifyCallback verifyCallback;

    public static PMW getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, VersionProvider provider) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        versionProvider = provider;
    }

    public static void setVerifyCallback(VerifyCallback callback) {
        verifyCallback = callback;
    }

    /** Sends the intent once to each package. */
    public void sendPackageBroadcast(Intent intent, List<String> packages) {
        if (appContext == null || packages == null) {
            return;
        }
        for (String pkg : packages) {
            Intent one = new Intent(intent);
            one.setPackage(pkg);
            appContext.sendBroadcast(one);
        }
    }
}
