package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.app.content.avds.splash.SplashManager;
import com.android.server.AdDecisionServer;
import com.android.server.AppServer;
import com.bytedance.applog.AppLog;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.AppStart;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.ui.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The launch splash: on a later start the launcher screen loads it from the ad decision server and opens the main
 * screen, which shows it over itself (SplashActivity.startSplash); the GDT stand-in serves it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the app's process starts on the disk a first start left (AppStart.laterStart)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class SplashActivityTest {
    private AdDecisionServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<SplashActivity> controller;
    private SplashActivity splash;
    private ViewGroup ads;

    @BeforeClass
    public static void appServer() throws Exception {
        AppServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppLog.EVENTS.clear();
        server = AdDecisionServer.start(AppStart.laterStart());
    }

    @After
    public void tearDown() throws Exception {
        AdDecisionServer.stop();
    }

    /** A later start with the ad decision server offering this splash (above the default price floor); the main screen is opened. */
    private void launch(int plat, String adId) throws Exception {
        server.add("splash", plat, adId, 30000);
        main = AppStart.mainScreen();
    }

    private void start(int plat, String adId) throws Exception {
        launch(plat, adId);
        controller = AppStart.follow(shadowOf(main.get()).getNextStartedActivity(), SplashActivity.class);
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

    /** The page shows the ad, the skip button's text and the app's name, each with room on the screen. */
    static void assertShowsAdSkipAndName(SplashActivity splash) {
        for (int id : new int[]{R.id.adsRl, R.id.tv_jump, R.id.tv_app_name}) {
            assertTrue(splash.findViewById(id).isShown() && splash.findViewById(id).getHeight() > 0);
        }
        assertEquals("跳过", ((TextView) splash.findViewById(R.id.tv_jump)).getText().toString());
        assertEquals(splash.getString(R.string.app_name), ((TextView) splash.findViewById(R.id.tv_app_name)).getText().toString());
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

    /** The splash closes back to the main screen under it (the ad config's jump type 1 brings it to the top). */
    private void assertOpensMainScreen() throws InterruptedException {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null); // the close may end on the app's threads
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(SplashManager.getInstance().getSplashInProgress());
    }

    @Test
    public void launchSplashShowsOverTheMainScreenCountsDownAndCloses() throws Exception {
        start(17, "s1");
        waitForAd();
        idleFor(3);
        assertFalse(splash.isFinishing());
        assertShowsAdSkipAndName(splash);
        idleFor(4);
        assertOpensMainScreen();
        assertTrue(splash.getSharedPreferences("adSwitcherTime", 0).getLong("main_splash_lasttime", 0) > 0);
        assertFalse(main.get().isFinishing());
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
    public void failedLaunchLoadOpensTheMainScreenWithoutASplash() throws Exception {
        // Pangle refuses a splash without a slot id.
        launch(31, "");
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertFalse(SplashManager.getInstance().getSplashInProgress());
        assertEquals(Collections.emptyList(), clickEvents());
    }
}
