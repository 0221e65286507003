// Stand-in for the Honor Push SDK client (init and push token).
package com.hihonor.push.sdk;

import android.content.Context;
import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    public static HonorPushClient getInstance() { return INSTANCE; }

    public void init(Context context, boolean autoInit) { this.context = context.getApplicationContext(); }

    public String getPushToken() {
        if (context == null) return null;
        android.content.SharedPreferences sp = context.getSharedPreferences("honor_push", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sp.edit().putString("token", token).apply();
        }
        return token;
    }
}
