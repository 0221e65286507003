package com.elnovan.wxdk.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.app.content.avds.AdNewConfigUtil;
import com.elnovan.wxdk.StaticSdk;
import com.elnovan.wxdk.settings.HelloActivity;
import com.elnovan.wxdk.ui.MainActivity;
import com.example.bytedancebi.BiReport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The app's start as a user makes it after the first one: the launcher screen, consent given, leads to the main screen. */
public final class AppStart {
    private AppStart() {
    }

    /**
     * What the first start left (consent, the navigation seen, the first start done on this platform type; BI events
     * carry consent, as CP lets them on a start with consent given), then the launcher screen; once its launch ad's
     * load ends it opens the main screen, which is returned. As in a new process, no ad config pull came before
     * (the pulls are kept 3 s apart in a static of the test run's one class loader).
     */
    public static ActivityController<MainActivity> mainScreen() {
        return follow(launch(), MainActivity.class);
    }

    /** As mainScreen, up to the intent the launcher screen opens the main screen with. */
    public static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        AdNewConfigUtil.INSTANCE.setLastLoadTime(0);
        StaticSdk.agreePrivacy(app);
        BiReport.setAgreePrivcy(true);
        app.getSharedPreferences("hello", 0).edit().putBoolean("nav", true).commit();
        app.getSharedPreferences("extractInfo", 0).edit().putBoolean("gameCenterFirstStart", false).commit();
        app.getSharedPreferences("platform", 0).edit().putInt("ptype", StaticSdk.getPlatformType()).commit();
        File disk = new File(".");
        ShadowStatFs.registerStats("/data", (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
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
