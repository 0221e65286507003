// Stand-in for the vivo push SDK client (initialize, turn on push, reg id).
package com.vivo.push;

import android.content.Context;
import java.util.UUID;

public class PushClient {
    private final Context context;

    private PushClient(Context context) { this.context = context; }

    public static PushClient getInstance(Context context) { return new PushClient(context.getApplicationContext()); }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        android.content.SharedPreferences sp = context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
        if (sp.getString("regId", null) == null) {
            sp.edit().putString("regId", UUID.randomUUID().toString()).apply();
        }
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).getString("regId", null);
    }
}
