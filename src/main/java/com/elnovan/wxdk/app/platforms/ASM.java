package com.elnovan.wxdk.app.platforms;

import android.content.Context;

import com.elnovan.wxdk.settings.AppInfo;
import com.mibelor.multiaid.MultiManager;

/** Starts an added app in the clone engine. */
public class ASM {
    private final Context context;
    private boolean isPrivate;

    public ASM(Context context) {
        this.context = context;
    }

    /** Whether the next starts come from the private space. */
    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void startApp(Context context, AppInfo info) {
        startApp(context, info, false);
    }

    public void startGame(AppInfo info, boolean is64) {
        startApp(context, info, false);
    }

    /** Runs next once the app may be started; the engine needs no preparation before a start. */
    public void startWithCheck(Context context, AppInfo info, Runnable next) {
        next.run();
    }

    public static void startApp(Context context, AppInfo info, boolean withPlugin) {
        MultiManager.getInstance().startApp(context, info.getPath(), info.getAppPackageName(), info.getUid(), withPlugin, false);
    }

    public static void launch(Context context, AppInfo info, boolean withPlugin) {
        startApp(context, info, withPlugin);
    }

    /** Records when the app was last opened from the grid. */
    public static void markOpened(Context context, AppInfo info) {
        context.getSharedPreferences("asm", Context.MODE_PRIVATE).edit()
                .putLong("opened_" + info.getAppPackageName() + ":" + info.getUid(), System.currentTimeMillis()).apply();
    }
}
