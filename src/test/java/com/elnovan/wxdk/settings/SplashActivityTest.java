package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.app.content.avds.config.AdConfigCache;
import com.android.e.SdkInitializer;
import com.bytedance.applog.AppLog;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.ui.MainActivity;
import com.example.bytedancebi.BiReport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The splash screen the main screen opens (SplashActivity.startSplash): the ad decision socket is
 * not reachable, so the load falls back to the session the app cached from its last socket pull,
 * and the GDT stand-in serves the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SplashActivity> controller;
    private SplashActivity splash;
    private ViewGroup ads;

    @Before
    public void consent() {
        BiReport.setAgreePrivcy(true);
        AppLog.EVENTS.clear();
    }

    /**
     * The device is online but the ad decision socket named in the client config does not answer;
     * the app has the session AdSocketClient kept from its last socket pull, and what the ad config
     * pulls store.
     */
    private void cacheSplashConfig(int plat, String adId) throws Exception {
        TestUtil.online(app);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        SpM.putString(app, "ad_client_config", "ad_client_config", new JSONObject().put("strConf",
                new JSONObject().put("tcp_server_v2", "sdk.adserver.example:" + closedPort)).toString());
        AdConfigCache cache = new AdConfigCache(app);
        cache.setNewSession(new JSONObject().put("session_id", "s1").put("tag", "t1").put("pull_type", "parallel").put("ty", "v1")
                .put("install_day", 3));
        cache.addAdRecord(new JSONObject().put("ty", "sdk").put("id", 1).put("ad_plat", plat).put("ad_id", adId)
                .put("price", 30000).put("out_time", 3000).put("sid", 0).put("ok_per", 100));
        cache.saveSdkCache("splash", "main");
        SpM.put(app, "adConfig", "cache_filter_ad_plat", "[17,31]");
        SpM.put(app, "adConfig", "ad_pub_config", "{\"jump_type\":1}");
        // What HelloActivity does once the user has agreed: set up the supported platforms' factories.
        SdkInitializer.init(app);
    }

    private void start(int plat, String adId) throws Exception {
        cacheSplashConfig(plat, adId);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        SplashActivity.startSplash(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        splash = controller.get();
        ads = splash.findViewById(R.id.adsRl);
    }

    private void waitForAd() throws InterruptedException {
        waitFor(() -> ads.getChildCount() > 0 || splash.isFinishing());
        assertEquals("Ad s1\nAd of placement s1", ((TextView) ads.getChildAt(0)).getText().toString());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestUtil.advancing(done);
        assertTrue(done.getAsBoolean());
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The splash click events sent (their params). */
    private static List<JSONObject> clicks() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : new ArrayList<>(AppLog.EVENTS)) {
            if ("da_ad_event_click".equals(e.optString("event"))) {
                list.add(e.optJSONObject("params"));
            }
        }
        return list;
    }

    /** The da_pull_status of each splash click event sent. */
    private static List<String> clickEvents() {
        List<String> list = new ArrayList<>();
        for (JSONObject params : clicks()) {
            list.add(params.optString("da_pull_status"));
        }
        return list;
    }

    private void assertOpensMainScreen() {
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashAdShowsCountsDownAndOpensTheMainScreen() throws Exception {
        start(17, "s1");
        waitForAd();
        idleFor(3);
        assertFalse(splash.isFinishing());
        idleFor(4);
        assertOpensMainScreen();
        assertTrue(app.getSharedPreferences("adSwitcherTime", 0).getLong("main_splash_lasttime", 0) > 0);
        assertEquals(Arrays.asList("关闭广告", "倒计时结束"), clickEvents());
    }

    @Test
    public void skipClosesAtOnce() throws Exception {
        start(17, "s1");
        waitForAd();
        splash.findViewById(R.id.tv_jump).performClick();
        idleFor(1);
        assertOpensMainScreen();
        assertEquals(Collections.singletonList("关闭广告"), clickEvents());
        assertEquals(3, clicks().get(0).optInt("da_install_day"));
    }

    @Test
    public void clickedAdClosesWhenTheUserComesBack() throws Exception {
        start(17, "s1");
        waitForAd();
        ads.getChildAt(0).performClick();
        controller.pause();
        idleFor(8);
        assertFalse(splash.isFinishing());
        controller.resume();
        idleFor(1);
        assertOpensMainScreen();
        assertEquals(Arrays.asList("广告素材点击", "关闭广告", "倒计时结束"), clickEvents());
    }

    @Test
    public void failedLoadClosesWithoutAnAd() throws Exception {
        // Pangle refuses a splash without a slot id.
        start(31, "");
        waitFor(() -> splash.isFinishing());
        assertEquals(0, ads.getChildCount());
        assertOpensMainScreen();
        assertEquals(Collections.emptyList(), clickEvents());
    }
}
