// Stand-in for the OPPO (HeyTap) push SDK manager (registration only).
package com.heytap.msp.push;

import android.content.Context;
import com.heytap.msp.push.callback.ICallBackResultService;
import java.util.UUID;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        android.content.SharedPreferences sp = context.getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
        String id = sp.getString("registerID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("registerID", id).apply();
        }
        callback.onRegister(0, id);
    }
}
