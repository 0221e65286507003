// Stand-in for the native library behind com.elnovan.wxdk.process.CP (not in the tree): the methods the start calls.
package com.android.server.natives;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elnovan.wxdk.process.CP;
import com.example.bytedancebi.BiConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CP.class)
public class ShadowCP {
    /** The analytics config of this app, keyed by its package. */
    @Implementation
    protected static BiConfig b(Context context) {
        return new BiConfig(context.getPackageName());
    }

    /** The version code of the running build. */
    @Implementation
    protected static int b() {
        Context context = com.elnovan.wxdk.settings.AppContextHolder.getContext();
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return 0;
        }
    }
}
