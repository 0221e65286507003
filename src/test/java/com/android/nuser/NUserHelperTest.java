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
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;

/**
 * The identity jobs against the local server stand-in (AppServer): the nuser id check and the
 * UUID fetch.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
// NUserHelper is process-wide state: a sandbox apart from the other tests (shared only with NetRequestUtilTest) starts it fresh, as a new app process does.
@Config(instrumentedPackages = "com.android.nuser")
public class NUserHelperTest {
    private Application app;
    private AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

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
        await(() -> server.nuserId("did-42") != null && server.nuserId("did-42").equals(NUserHelper.getNUserId(app)));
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
