package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.server.AdDecisionServer;
import com.android.server.AppServer;
import com.bytedance.applog.AppLog;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.AppStart;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The home key seen through the system's close-dialogs broadcast: home-press callbacks and the app's own broadcast,
 * and the home-return ads on the main screen. Each test is a process of its own (its own Robolectric sandbox,
 * through instrumentedPackages): the receiver registers once per class loader, so it meets this test's application.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class HomeKeyReceiverTest {

    @Test
    @Config(instrumentedPackages = "com.elnovan.wxdk.settings.HomeKeyReceiver")
    public void homeKeyRunsTheHomeCallbacksAndTellsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger runs = new AtomicInteger();
        Runnable onHome = runs::incrementAndGet;
        HomeKeyReceiver.addHomeRunnable(onHome);
        String pressed = app.getPackageName() + ".homekey.pressed";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the test clock starts near 0, a device's does not
        for (String reason : new String[]{"globalactions", "homekey", "homekey", "recentapps"}) {
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            shadowOf(Looper.getMainLooper()).idle();
        }
        HomeKeyReceiver.removeHomeRunnable(onHome);
        // The power menu is no home press; a second home press within 500 ms is dropped, recents are not.
        assertEquals(2, runs.get());
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> pressed.equals(i.getAction())).count());
    }

    /** A second on the main screen, home, the app left 30 s, then back: what the main screen opens for the home return. */
    private Intent homeAndBack(ActivityController<MainActivity> main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the test clock starts near 0, a device's does not
        main.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    @Config(instrumentedPackages = {"com.elnovan.wxdk.settings.HomeKeyReceiver", "com.elnovan.wxdk.settings.SplashActivity"})
    @LazyApplication(LazyLoad.ON) // the app's process starts on the disk a first start left (AppStart.laterStart)
    public void homeThenBackShowsTheHomeReturnSplashAndInterstitialOnceInTheirIntervals() throws Exception {
        AppLog.EVENTS.clear();
        AppServer.start();
        AdDecisionServer server = AdDecisionServer.start(AppStart.laterStart());
        try {
            server.add("splash", 31, "", 30000); // Pangle refuses it: no launch splash
            ActivityController<MainActivity> main = AppStart.mainScreen();
            server.add("splash", 17, "h1", 30000).add("insert", 17, "i1", 30000);
            Intent ads = homeAndBack(main);
            assertEquals(4, ads.getIntExtra("position", -1));
            assertEquals(4, ads.getIntExtra("interstitial_position", -1));
            SplashActivity splash = AppStart.follow(ads, SplashActivity.class).get();
            ViewGroup shown = splash.findViewById(R.id.adsRl);
            TestUtil.advancing(() -> shown.getChildCount() > 0);
            assertEquals("Ad h1\nAd of placement h1", ((TextView) shown.getChildAt(0)).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            SplashActivityTest.assertShowsAdSkipAndName(splash);
            // the splash counts down, then the interstitial shows over it
            TestUtil.advancing(() -> ShadowDialog.getLatestDialog() != null);
            Dialog interstitial = ShadowDialog.getLatestDialog();
            assertTrue(interstitial.isShowing());
            TextView ad = (TextView) ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Ad i1\nAd of placement i1", ad.getText().toString());
            interstitial.dismiss();
            shadowOf(Looper.getMainLooper()).idle(); // the user's close leaves to the main screen at once, before the jump time
            assertTrue(splash.isFinishing());

            assertNull("within the intervals of the ad config", homeAndBack(main));
            assertEquals("both returns took the home path", 2, AppLog.EVENTS.stream()
                    .filter(e -> "homeBack".equals(e.optJSONObject("params").optString("da_ui_event_name"))).count());
        } finally {
            AdDecisionServer.stop();
        }
    }

    @Test
    @Config(instrumentedPackages = {"com.elnovan.wxdk.settings.HomeKeyReceiver", "com.elnovan.wxdk.settings.SplashActivity", "com.elnovan.wxdk.ad.banner.InsertAdController"})
    @LazyApplication(LazyLoad.ON) // the app's process starts on the disk a first start left (AppStart.laterStart)
    public void homeReturnInterstitialAloneClosesAtItsJumpTimeToTheMainScreen() throws Exception {
        AppServer.start();
        AdDecisionServer server = AdDecisionServer.start(AppStart.laterStart());
        try {
            server.add("splash", 31, "", 30000).add("insert", 17, "i1", 30000); // Pangle refuses every splash
            SplashActivity splash = AppStart.follow(homeAndBack(AppStart.mainScreen()), SplashActivity.class).get();
            TestUtil.advancing(() -> ShadowDialog.getLatestDialog() != null);
            Dialog interstitial = ShadowDialog.getLatestDialog();
            assertTrue(interstitial.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the ad config's jump time
            assertFalse(interstitial.isShowing());
            assertTrue(splash.isFinishing());
        } finally {
            AdDecisionServer.stop();
        }
    }
}
