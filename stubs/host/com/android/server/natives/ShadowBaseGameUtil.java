// Stand-in for the natives of com.elnovan.wxdk.BaseGameUtil (library not in the tree): the install's statistics uqid,
// made on first use and kept in prefs "hello" (statistics_uqid, with the time it was made), where the push setup and
// the attestation wait for it.
package com.android.server.natives;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnovan.wxdk.BaseGameUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(BaseGameUtil.class)
public class ShadowBaseGameUtil {
    private static SharedPreferences hello(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_PRIVATE);
    }

    @Implementation
    protected static synchronized String getUqID(Context context) {
        String uqid = hello(context).getString("statistics_uqid", "");
        if (uqid.isEmpty()) {
            uqid = UUID.randomUUID().toString().replace("-", "");
            hello(context).edit().putString("statistics_uqid_created", String.valueOf(System.currentTimeMillis()))
                    .putString("statistics_uqid", uqid).commit();
        }
        return uqid;
    }

    @Implementation
    protected static String getUqIDCreateTime(Context context) {
        getUqID(context);
        return hello(context).getString("statistics_uqid_created", "");
    }
}
