package com.galtenor.kxqp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.app.content.avds.InitFactory;
import com.android.date.DateUtil;
import com.android.server.AppServer;
import com.bytedance.applog.AppLog;
import com.elnovan.wxdk.common.SpM;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.Callable;

/**
 * Each request job of NetRequestUtil against the local server stand-in (AppServer): the app's own
 * call reaches it, and the app stores or uses what came back. Native methods of the app's classes
 * return defaults here (instrumented), except the few the jobs store into (shadows below).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.galtenor.kxqp.info", "com.elnovan.wxdk.BaseGameUtil", "com.example.bytedancebi.BiReport"},
        shadows = {NetRequestUtilTest.ShadowBiReport.class, NetRequestUtilTest.ShadowDualaidApkInfoUser.class})
public class NetRequestUtilTest {
    private Application app;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start();
        BiReport.setAgreePrivcy2(true);
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void adConfigPullStoresFrequencies() throws Exception {
        NetRequestUtil.INSTANCE.pullAdFrequencyConfig(app);
        await(() -> !SpM.get(app, "adConfig", "ad_user_type", "").isEmpty());
        assertTrue(server.calls.contains("POST bus.appdomain.example/ad/adPubConfig.php"));
        assertEquals("new_user", SpM.get(app, "adConfig", "ad_user_type", ""));
        assertEquals(120, app.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
                .getInt(InitFactory.getPref("interstitial", 1) + "time", 0));
    }

    @Test
    public void clientActiveReportIsCountedAndDated() throws Exception {
        app.getSharedPreferences("sp_channels", Context.MODE_PRIVATE).edit().putString("nuser_id", "N7").commit();
        NetRequestUtil.postClientActive(app, true);
        await(() -> server.activeReports("N7") == 1 && SpM.get(app, "app_info", "client_report_time", 0L) > 0);
        assertEquals(DateUtil.formatDate(System.currentTimeMillis()), SpM.get(app, "app_info", "client_report_date", ""));
        assertTrue(System.currentTimeMillis() - SpM.get(app, "app_info", "client_report_time", 0L) < 60_000);
    }

    @Test
    public void failedClientActiveReportTakesErrorPath() throws Exception {
        app.getSharedPreferences("sp_channels", Context.MODE_PRIVATE).edit().putString("nuser_id", "N8").commit();
        server.failNext("/acqservice/report/act");
        long before = System.currentTimeMillis();
        NetRequestUtil.postClientActive(app, true);
        await(() -> SpM.get(app, "app_info", "client_report_time", 0L) > 0);
        // The error path stores the time two hours back, so a retry comes about an hour later.
        long stored = SpM.get(app, "app_info", "client_report_time", 0L);
        assertTrue(stored <= before - 2 * 60 * 60 * 1000 + 60_000 && stored >= before - 2 * 60 * 60 * 1000 - 1000);
        assertEquals(0, server.activeReports("N8"));
        assertTrue(AppLog.EVENTS.toString().contains("da_ui_app_activie_fail"));
    }

    @Test
    public void vipStatusGoesToBiParams() throws Exception {
        NetRequestUtil.INSTANCE.getVipStatusFromServer(app);
        await(() -> AppLog.getHeader().has("da_membership_order"));
        assertTrue(server.calls.contains("GET bus.appdomain.example/apiservice/user/vipStatus"));
        assertEquals("0", AppLog.getHeader().optString("da_purchased_vip"));
    }

    @Test
    public void cityIpIsStored() throws Exception {
        NetRequestUtil.INSTANCE.pullServerCityIp(app);
        await(() -> DualaidApkInfoUser.getCityipv4(app) != null);
        assertTrue(server.calls.contains("GET ad.appdomain.example/get_ip.php"));
        assertEquals("127.0.0.1", DualaidApkInfoUser.getCityipv4(app));
    }

    /** BiReport's native putKey, as the event builder it is: the value goes into the event JSON. */
    @Implements(BiReport.class)
    public static class ShadowBiReport {
        @RealObject BiReport real;

        @Implementation
        protected BiReport putKey(String key, String value) throws JSONException {
            real.getJsonObject().put(key, value);
            return real;
        }

        @Implementation
        protected BiReport putKey(String key, boolean value) throws JSONException {
            real.getJsonObject().put(key, value);
            return real;
        }
    }

    /** The native city-IP store of DualaidApkInfoUser: keeps what was set. */
    @Implements(DualaidApkInfoUser.class)
    public static class ShadowDualaidApkInfoUser {
        private static String cityIp;

        @Implementation
        protected static void setCityIpv4(Context context, String ip) {
            cityIp = ip;
        }

        @Implementation
        protected static String getCityipv4(Context context) {
            return cityIp;
        }
    }
}
