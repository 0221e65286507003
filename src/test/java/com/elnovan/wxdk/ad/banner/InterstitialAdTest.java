package com.elnovan.wxdk.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.server.AdDecisionServer;
import com.android.server.AppServer;
import com.bytedance.applog.AppLog;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The interstitial on the app switch (position 5): back on the main screen from another app, without the home key,
 * HomeKeyReceiver's lifecycle wiring asks for it: frequency check, socket bidding, GDT show over the main screen,
 * close, statistics. Each test is a process of its own (its own Robolectric sandbox, through instrumentedPackages):
 * HomeKeyReceiver registers its lifecycle callbacks once per class loader, on the Application of that time.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the app's process starts on the disk a first start left (AppStart.laterStart)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class InterstitialAdTest {
    private AdDecisionServer server;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void appServer() throws Exception {
        AppServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppLog.EVENTS.clear();
        server = AdDecisionServer.start(AppStart.laterStart());
        server.add("splash", 31, "", 30000); // Pangle refuses it: no launch splash
    }

    @After
    public void tearDown() throws Exception {
        AdDecisionServer.stop();
    }

    /** Lets the main looper and the ad threads run a second and a half more. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** Each "da_statistic" (code 178) action with its ad id, and each BI pull status, in order. */
    static List<String> reports() {
        List<String> list = new ArrayList<>();
        try {
            for (JSONObject e : new ArrayList<>(AppLog.EVENTS)) {
                JSONObject p = e.optJSONObject("params");
                if (p.optInt("code") == 178) {
                    JSONObject tag = new JSONObject(p.optString("tag", "{}"));
                    list.add(tag.optInt("action") + " " + tag.optString("adId"));
                } else if (p.has("da_ad_pull_status")) {
                    list.add(p.optString("da_ad_pull_status"));
                }
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        return list;
    }

    /** The user opens another app from the main screen and comes back two seconds later. */
    private void toAnotherAppAndBack() {
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(instrumentedPackages = {"com.elnovan.wxdk.settings.HomeKeyReceiver", "com.elnovan.wxdk.ad.banner.InterstitialAdManager"})
    public void dearestBidShowsOverTheMainScreenAndItsIntervalHoldsBackTheNext() throws Exception {
        server.add("insert", 17, "low", 14000).add("insert", 17, "high", 15000);
        main = AppStart.mainScreen();
        toAnotherAppAndBack();
        TestUtil.advancing(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView ad = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad high\nAd of placement high", ad.getText().toString());
        assertEquals(127, InsertAdController.sLastStatus);
        dialog.dismiss();
        TestUtil.advancing(() -> InsertAdController.sLastStatus != 127);
        assertEquals(2, InsertAdController.sLastStatus);
        List<String> reports = reports();
        assertTrue(reports.toString(), reports.containsAll(List.of("1000 low", "1000 high", "1001 high", "广告即将展示", "1004 high", "1006 high")));
        assertTrue(!reports.contains("1004 low"));
        // the show starts the interval of the next interstitial (the ad config's)
        assertTrue(main.get().getSharedPreferences("adSwitcherTime", 0).getLong("shortcut_lasttime", 0) > 0);

        int sessions = server.sessions.size();
        toAnotherAppAndBack();
        TestUtil.advancing(() -> reports().contains("频控不满足"));
        settle();
        assertTrue(reports().contains("频控不满足"));
        assertEquals(sessions, server.sessions.size());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(instrumentedPackages = {"com.elnovan.wxdk.settings.HomeKeyReceiver", "com.elnovan.wxdk.ad.banner.InsertAdController"})
    public void failedLoadShowsNothingAndLeavesTheIntervalFree() throws Exception {
        server.add("insert", 17, "", 15000);
        main = AppStart.mainScreen();
        toAnotherAppAndBack();
        TestUtil.advancing(() -> reports().contains("1002 "));
        settle();
        assertTrue(reports().contains("1002 "));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0L, main.get().getSharedPreferences("adSwitcherTime", 0).getLong("shortcut_lasttime", 0));
    }

    @Test
    @Config(instrumentedPackages = {"com.elnovan.wxdk.settings.HomeKeyReceiver", "com.android.app.content.topon.ToponRenderInterstitial"})
    public void removeAdsEntryUnderATopOnInterstitialOpensThePayPage() throws Exception {
        AppServer.start().insertNoAdStyle = 1;
        try {
            server.add("insert", 113, "i2", 15000);
            main = AppStart.mainScreen();
            toAnotherAppAndBack();
            TestUtil.advancing(() -> ShadowDialog.getLatestDialog() != null);
            View entry = TestUtil.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "免广告");
            assertTrue("the interstitial shows the entry", entry != null && entry.isShown());
            entry.performClick();
            assertEquals(MemberActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppServer.start().insertNoAdStyle = 0;
        }
    }
}
