// Stand-in for natives of com.galtenor.kxqp.info.DualaidApkInfoUser (library not in the tree) that the running app
// calls: the install's uqid (BaseGameUtil's), the city-IP store (prefs "hello"), the free storage of /data, the
// device uuid, which the start's pull fetches from the server through the app's UUID helper and caches, and the start of today.
package com.android.server.natives;

import android.content.Context;
import android.os.StatFs;

import com.elnovan.wxdk.BaseGameUtil;
import com.elnovan.wxdk.uuid.UUIDHelper;
import com.elnovan.wxdk.uuid.interfaces.IUUIDRequestBuilder;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

@Implements(DualaidApkInfoUser.class)
public class ShadowDualaidApkInfoUser {

    @Implementation
    protected static String getUqID(Context context) {
        return BaseGameUtil.getUqID(context);
    }

    @Implementation
    protected static void setCityIpv4(Context context, String ip) {
        context.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putString("city_ipv4", ip).apply();
    }

    @Implementation
    protected static String getCityipv4(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_PRIVATE).getString("city_ipv4", null);
    }

    @Implementation
    protected static String getAvailableStorage() {
        StatFs data = new StatFs("/data");
        return data.getAvailableBytes() / (1024 * 1024) + "MB";
    }

    /** The pull of the start (pullUUIdFromServer's background body): fetches the uuid, or updates the server's record. */
    @Implementation
    protected static void _lambda$pullUUIdFromServer$2(Context context) {
        fetch(context);
    }

    /** The cached uuid; fetched first when there is none yet. */
    @Implementation
    protected static String getDeviceUuid(Context context) {
        String uuid = context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE).getString("uuid_cache_key", "");
        return uuid.isEmpty() ? fetch(context) : uuid;
    }

    @Implementation
    protected static String getUUId(Context context) {
        return getDeviceUuid(context);
    }

    private static String fetch(Context context) {
        try {
            Constructor<?> c = Class.forName("com.galtenor.kxqp.info.UuidRequestBuilderImpl").getDeclaredConstructor(Context.class);
            c.setAccessible(true);
            return UUIDHelper.getUUID2(context, (IUUIDRequestBuilder) c.newInstance(context)).uuid;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Today's local midnight in ms: the launch reward ad loads once a day, when its last show was before it. */
    @Implementation
    protected static long getTimeSmorning() {
        return java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
