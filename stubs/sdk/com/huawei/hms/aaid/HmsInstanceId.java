// Stand-in for the Huawei HMS Push Kit token API.
package com.huawei.hms.aaid;

import android.content.Context;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) { this.context = context; }

    public static HmsInstanceId getInstance(Context context) { return new HmsInstanceId(context); }

    public String getToken(String appId, String scope) {
        android.content.SharedPreferences sp = context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
        String token = sp.getString(scope, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sp.edit().putString(scope, token).apply();
        }
        return token;
    }
}
