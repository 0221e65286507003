package com.galtenor.kxqp;

import android.content.Context;
import android.content.Intent;

public class ServiceStarter {
    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }
}
