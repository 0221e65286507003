package com.elnovan.wxdk.check.update;

import android.content.Context;
import android.os.Handler;

import com.elnovan.wxdk.settings.UpdateInfo2;

/** Answer of an app update check; subclasses act on the newer version or the failure. */
public abstract class UpdateCheckCallback {
    protected final Context context;
    protected final Handler handler;

    public UpdateCheckCallback(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public abstract void onSuccess(UpdateInfo2 updateInfo, UpdateInfo2.VersionInfo versionInfo);

    public abstract void onFailed(String failedInfo);
}
