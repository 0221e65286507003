// Stand-in for the native DualaidApkInfoUser.getUqID (library not in the tree): the install's statistics uqid, as stored in prefs "hello".
package com.android.server.natives;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DualaidApkInfoUser.class)
public class ShadowPushUqid {
    @Implementation
    protected static String getUqID(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_PRIVATE).getString("statistics_uqid", "");
    }
}
