// Stand-in for the native DualaidApkInfoUser.getDeviceUuid (library not in the tree): the device uuid the app's UUID helper gets from the server and caches.
package com.android.server.natives;

import android.content.Context;

import com.elnovan.wxdk.uuid.UUIDHelper;
import com.elnovan.wxdk.uuid.interfaces.IUUIDRequestBuilder;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

@Implements(DualaidApkInfoUser.class)
public class ShadowDeviceUuid {
    @Implementation
    protected static String getDeviceUuid(Context context) {
        try {
            Constructor<?> c = Class.forName("com.galtenor.kxqp.info.UuidRequestBuilderImpl").getDeclaredConstructor(Context.class);
            c.setAccessible(true);
            return UUIDHelper.getUUID2(context, (IUUIDRequestBuilder) c.newInstance(context)).uuid;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
