// Stand-in for the Xiaomi MiPush SDK client (registration and reg id only).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import java.util.UUID;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        if (getRegId(context) == null) {
            context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("regId", UUID.randomUUID().toString()).apply();
        }
    }

    public static String getRegId(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("regId", null);
    }
}
