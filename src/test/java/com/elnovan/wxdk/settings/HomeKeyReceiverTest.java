package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The home key seen through the system's close-dialogs broadcast: home-press callbacks and the app's own broadcast. */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox: the receiver registers once per class loader, so it meets this test's application, as in a process.
@Config(instrumentedPackages = "com.elnovan.wxdk.settings.HomeKeyReceiver")
public class HomeKeyReceiverTest {
    @Test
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
}
