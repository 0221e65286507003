package com.android.nuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.server.AppServer;
import com.elnovan.wxdk.uuid.UUIDHelper;
import com.elnovan.wxdk.uuid.interfaces.IUUIDRequestBuilder;
import com.galtenor.kxqp.util.RetrofitUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;

/**
 * The identity jobs against the local server stand-in (AppServer): the nuser id check and the
 * UUID fetch. Native methods of the app's classes return defaults here (instrumented).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.galtenor.kxqp.info", "com.elnovan.wxdk.BaseGameUtil", "com.example.bytedancebi.BiReport"})
public class NUserHelperTest {
    private Application app;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start();
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void deviceIdGetsNUserIdFromServer() throws Exception {
        RetrofitUtil.INSTANCE.init(null);
        NUserHelper.init(app);
        NUserHelper.INSTANCE.onIdLoaded("did-42", "iid", "ssid");
        await(() -> !NUserHelper.getNUserId(app).isEmpty());
        assertEquals(server.nuserId("did-42"), NUserHelper.getNUserId(app));
        assertEquals("新用户", app.getSharedPreferences("sp_channels", Context.MODE_PRIVATE).getString("nuserid_is_new", ""));
    }

    @Test
    public void uuidFetchIsCached() throws Exception {
        Constructor<?> impl = Class.forName("com.galtenor.kxqp.info.UuidRequestBuilderImpl").getDeclaredConstructor(Context.class);
        impl.setAccessible(true);
        String uuid = UUIDHelper.getUUID2(app, (IUUIDRequestBuilder) impl.newInstance(app)).uuid;
        assertNotNull(uuid);
        assertTrue(server.calls.contains("POST bus.appdomain.example/gw/user/getUUID"));
        assertEquals(uuid, app.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE).getString("uuid_cache_key", ""));
    }
}
