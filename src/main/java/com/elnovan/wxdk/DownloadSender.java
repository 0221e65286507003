package com.elnovan.wxdk;

import android.content.Context;
import android.content.Intent;

/**
 * Hands work to the app's own download/init components: service starts, broadcasts to the
 * download receiver, and the A/B config pull request.
 */
public class DownloadSender {

    public static class Builder {
        boolean enable;
        String rom;
        boolean flag;

        public Builder enable(boolean enable) { this.enable = enable; return this; }
        public Builder setRom(Object rom) { this.rom = String.valueOf(rom); return this; }
        public Builder setFlag(boolean flag) { this.flag = flag; return this; }
    }

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    public static void send(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    private static Intent action(Context context, String action) {
        return new Intent(context.getPackageName() + action).setPackage(context.getPackageName());
    }

    public static void send(Context context, Builder builder) {
        send(context, action(context, ".action.abconfig").putExtra("enable", builder.enable)
                .putExtra("rom", builder.rom).putExtra("flag", builder.flag));
    }

    public static void downloadApp(Context context, String pkg) {
        send(context, action(context, ".action.downloadcomp").putExtra("pkg", pkg).putExtra("type", "apk"));
    }

    public static void sendAddGame(Context context, String pkg) {
        send(context, action(context, ".action.addgame").putExtra("pkg", pkg));
    }

    public static void syncUpdateInfo(Context context) {
        send(context, action(context, ".action.syncupdate"));
    }
}
