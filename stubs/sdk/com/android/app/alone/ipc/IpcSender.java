// Stand-in for the clone engine's IPC channel to independent clones (a host-program part, not rebuilt):
// delivers the message as a broadcast inside this app.
package com.android.app.alone.ipc;

import android.content.Context;
import android.content.Intent;

public class IpcSender {
    public static final String ACTION = "com.android.app.alone.ipc.MESSAGE";

    public static void send(Context context, String dataId, String msg) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("dataId", dataId).putExtra("msg", msg));
    }
}
