package com.elnovan.wxdk.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.elnovan.wxdk.ReportSender;
import com.elnovan.wxdk.StaticSdk;
import com.elnovan.wxdk.process.CP;
import com.elnovan.wxdk.settings.HelloActivity;
import com.elnovan.wxdk.ui.MainActivity;
import com.galtenor.kxqp.ui.InitialData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The app's start as a user makes it after the first one: the launcher screen, consent given, leads to the main screen. */
public final class AppStart {
    private AppStart() {
    }

    /**
     * The disk as the first start left it, written before this test's process starts (its test runs with a lazy
     * application): consent given, the navigation seen, the first start done on this platform type. Returns the
     * Application, which then starts on it as on a device.
     */
    public static Application laterStart() throws IOException {
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.elnovan.wxdk-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        write(prefs.resolve("privacy_config.xml"), "<boolean name=\"user_agree\" value=\"true\" />");
        write(prefs.resolve("hello.xml"), "<boolean name=\"nav\" value=\"true\" />");
        write(prefs.resolve("extractInfo.xml"), "<boolean name=\"gameCenterFirstStart\" value=\"false\" />");
        write(prefs.resolve("platform.xml"), "<int name=\"ptype\" value=\"" + StaticSdk.getPlatformType() + "\" />");
        // A new process: the record of added apps and the grid's tiles read this start's disk, not an earlier test's Application,
        // and CP's consent-gated setup has not run.
        ReflectionHelpers.setField(ReportSender.getInstance(), "context", null);
        ReflectionHelpers.setStaticField(InitialData.class, "instance", null);
        ReflectionHelpers.setStaticField(CP.class, "sdkInitialized", false);
        return RuntimeEnvironment.getApplication();
    }

    private static void write(Path file, String entry) throws IOException {
        Files.write(file, ("<map>" + entry + "</map>").getBytes());
    }

    /** After laterStart: the launcher screen; once its launch ad's load ends it opens the main screen, which is returned. */
    public static ActivityController<MainActivity> mainScreen() {
        return follow(launch(), MainActivity.class);
    }

    /**
     * As mainScreen, up to the intent the launcher screen opens the main screen with. As in a new process, no ad config
     * pull and no ad show came before (both kept in statics of the test run's one class loader, where a test's clock
     * starts where the last one's did: the pulls are kept 3 s apart, a splash waits its minimum interval after any
     * show); the host's disk stands in for the device's /data.
     */
    public static Intent launch() {
        AdNewConfigUtil.INSTANCE.setLastLoadTime(0);
        ReflectionHelpers.setField(AdControlManager.INSTANCE, "lastCheckTime", 0L);
        TestUtil.hostDisk();
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        TestUtil.advancing(() -> shadowOf(hello).peekNextStartedActivity() != null);
        return shadowOf(hello).getNextStartedActivity();
    }

    /** The screen an intent of the app opens, created and resumed; the intent must be for that screen. */
    public static <T extends Activity> ActivityController<T> follow(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
