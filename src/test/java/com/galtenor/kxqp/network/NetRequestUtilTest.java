package com.galtenor.kxqp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.app.content.avds.InitFactory;
import com.android.app.gkwxdk.WxdkGanker;
import com.android.date.DateUtil;
import com.android.nuser.NUserHelper;
import com.android.server.AppServer;
import com.bytedance.applog.AppLog;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.NavActivity;
import com.elnovan.wxdk.uuid.UUIDHelper;
import com.elnovan.wxdk.uuid.interfaces.IUUIDRequestBuilder;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.RetrofitUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;

/**
 * Each request job of NetRequestUtil, and the identity jobs (the nuser id check, the UUID fetch),
 * against the local server stand-in (AppServer): the app's own call reaches it, and the app stores
 * or uses what came back.
 */
@RunWith(RobolectricTestRunner.class)
// RetrofitUtil builds its client once per process, trusting what is trusted then, and NUserHelper is process-wide
// state: a sandbox of its own, with the stand-in started before the Application, gives them a fresh process that
// trusts the stand-in's certificate.
@Config(instrumentedPackages = "com.android.nuser")
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class NetRequestUtilTest {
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
        com.example.bytedancebi.BiReport.setAgreePrivcy2(true);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void adConfigPullStoresFrequencies() throws Exception {
        NetRequestUtil.INSTANCE.pullAdFrequencyConfig(app);
        await(() -> !SpM.get(app, "adConfig", "ad_black_pkg_list", "").isEmpty()); // its last write
        assertTrue(server.calls.contains("POST bus.appdomain.example/ad/adPubConfig.php"));
        assertEquals("new_user", SpM.get(app, "adConfig", "ad_user_type", ""));
        assertEquals(120, app.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
                .getInt(InitFactory.getPref("interstitial", 1) + "time", 0));
    }

    /** The nuser id the report goes out under (NUserHelper keeps the first one it read). */
    private String nuserId() {
        app.getSharedPreferences("sp_channels", Context.MODE_PRIVATE).edit().putString("nuser_id", "N7").commit();
        return NUserHelper.getNUserId(app);
    }

    @Test
    public void clientActiveReportIsCountedAndDated() throws Exception {
        String id = nuserId();
        int before = server.activeReports(id);
        NetRequestUtil.postClientActive(app, true);
        await(() -> server.activeReports(id) == before + 1 && SpM.get(app, "app_info", "client_report_time", 0L) > 0);
        assertEquals(DateUtil.formatDate(System.currentTimeMillis()), SpM.get(app, "app_info", "client_report_date", ""));
        assertTrue(System.currentTimeMillis() - SpM.get(app, "app_info", "client_report_time", 0L) < 60_000);
    }

    @Test
    public void failedClientActiveReportTakesErrorPath() throws Exception {
        String id = nuserId();
        int reports = server.activeReports(id), events = AppLog.EVENTS.size();
        server.failNext("/acqservice/report/act");
        long before = System.currentTimeMillis();
        NetRequestUtil.postClientActive(app, true);
        await(() -> SpM.get(app, "app_info", "client_report_time", 0L) != 0);
        // The error path stores the time two hours back, so a retry comes about an hour later.
        long stored = SpM.get(app, "app_info", "client_report_time", 0L);
        assertTrue(stored <= before - 2 * 60 * 60 * 1000 + 60_000 && stored >= before - 2 * 60 * 60 * 1000 - 1000);
        assertEquals(reports, server.activeReports(id));
        assertTrue(AppLog.EVENTS.subList(events, AppLog.EVENTS.size()).toString().contains("da_ui_app_activie_fail"));
    }

    @Test
    public void vipStatusGoesToBiParams() throws Exception {
        NetRequestUtil.INSTANCE.getVipStatusFromServer(app);
        await(() -> AppLog.getHeader().getJSONObject("custom").has("da_membership_order"));
        assertTrue(server.calls.contains("GET bus.appdomain.example/apiservice/user/vipStatus"));
        assertEquals("0", AppLog.getHeader().getJSONObject("custom").optString("da_purchased_vip"));
    }

    @Test
    public void cityIpIsStored() throws Exception {
        NetRequestUtil.INSTANCE.pullServerCityIp(app);
        await(() -> DualaidApkInfoUser.getCityipv4(app) != null);
        assertTrue(server.calls.contains("GET ad.appdomain.example/get_ip.php"));
        assertEquals("127.0.0.1", DualaidApkInfoUser.getCityipv4(app));
    }

    /** A failed fetch is retried when the app comes to the foreground (RetryOnActiveHelper). */
    @Test
    public void deviceIdGetsNUserIdFromServerOnceActiveAfterAFailure() throws Exception {
        RetrofitUtil.INSTANCE.init(null);
        server.failNext("/apiservice/nuser/get");
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = process.getObserverCount(), events = AppLog.EVENTS.size();
        NUserHelper.init(app);
        NUserHelper.INSTANCE.onIdLoaded("did-42", "iid", "ssid");
        // The failed check's last step is its cache report, sent once its flag is cleared (a retry before that is dropped).
        await(() -> AppLog.EVENTS.subList(events, AppLog.EVENTS.size()).toString().contains("use_nuser_cache"));
        assertTrue(process.getObserverCount() > observers); // the failure registered the retry
        assertNull(server.nuserId("did-42"));
        Robolectric.buildActivity(NavActivity.class).setup(); // the user comes back to the app
        await(() -> server.nuserId("did-42") != null && server.nuserId("did-42").equals(NUserHelper.getNUserId(app)));
        assertEquals("新用户", app.getSharedPreferences("sp_channels", Context.MODE_PRIVATE).getString("nuserid_is_new", ""));
        // the first id's activation report (CP's callback) ends before the next test reports
        await(() -> SpM.get(app, "app_info", "client_report_time", 0L) > 0);
    }

    @Test
    public void deviceIdGoesOutInTheAttestationReport() throws Exception {
        RetrofitUtil.INSTANCE.init(null);
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putString("statistics_uqid", "S1").commit();
        WxdkGanker.init(app);
        WxdkGanker.INSTANCE.onIdLoaded("did-77", "iid", "ssid");
        await(() -> server.gankerReports.contains("did-77"));
    }

    @Test
    public void uuidFetchIsCached() throws Exception {
        Constructor<?> impl = Class.forName("com.galtenor.kxqp.info.UuidRequestBuilderImpl").getDeclaredConstructor(Context.class);
        impl.setAccessible(true);
        String uuid = UUIDHelper.getUUID2(app, (IUUIDRequestBuilder) impl.newInstance(app)).uuid;
        assertNotNull(uuid);
        assertTrue(server.calls.contains("POST bus.appdomain.example/gw/user/getUUID"));
        assertEquals(uuid, app.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE).getString("uuid_cache_key", ""));
        // a later pull keeps the cached uuid and sends the server the fields it lacks
        assertEquals(uuid, UUIDHelper.getUUID2(app, (IUUIDRequestBuilder) impl.newInstance(app)).uuid);
        await(() -> server.calls.contains("POST bus.appdomain.example/gw/user/updateUUIDInfo"));
        // once the server has it, only the sent field's mark is cleared: the device's blank imei and oaid stay marked
        await(() -> app.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE).getInt("uuid_cache_flag", 7) == 3);
    }
}
