package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.server.AppServer;
import com.elnovan.wxdk.StaticSdk;
import com.elnovan.wxdk.testing.TestUtil;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The first start: the Application runs CP, HelloActivity asks for consent, and each answer leads where the code says;
 * a later start checks for a newer version.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class HelloActivityTest {

    private static HelloActivity start() {
        java.io.File disk = new java.io.File(".");
        org.robolectric.shadows.ShadowStatFs.registerStats("/data", (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        return Robolectric.buildActivity(HelloActivity.class).setup().get();
    }

    private HelloActivity answer(int button) {
        HelloActivity hello = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("consent dialog shown", dialog != null && dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return hello;
    }

    @Test
    public void agreeingStoresConsentAndOpensTheNavigationScreen() {
        HelloActivity hello = answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(StaticSdk.isUserAgree(hello));
        Intent next = shadowOf(hello).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(hello.isFinishing());
    }

    @Test
    public void decliningClosesWithoutConsent() {
        HelloActivity hello = answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(StaticSdk.isUserAgree(hello));
        assertNull(shadowOf(hello).getNextStartedActivity());
        assertTrue(hello.isFinishing());
    }

    @Test
    public void laterStartChecksTheVersionAndOffersTheNewerReleaseOfTheUpdateServer() throws Exception {
        AppServer server = AppServer.start();
        // a start after the first: consent given, the navigation seen
        StaticSdk.agreePrivacy(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("hello", 0).edit().putBoolean("nav", true).commit();
        HelloActivity hello = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent check = shadowOf(hello.getApplication()).getNextStartedService();
        while (check != null && !CheckVersionService.class.getName().equals(check.getComponent().getClassName())) {
            check = shadowOf(hello.getApplication()).getNextStartedService();
        }
        assertNotNull("the version check is started", check);
        while (shadowOf(hello.getApplication()).getNextStartedActivity() != null) {
            // the main screen the start opened
        }
        int vc = AddUpgradeManager.getInstance(hello).getLocalVersionCode();
        JSONObject release = new JSONObject().put("pkg", hello.getPackageName()).put("versionCode", String.valueOf(vc + 1))
                .put("versionName", "next").put("url", "https://cdn.appdomain.example/wxdk.apk").put("md5", "0123456789abcdef0123456789abcdef");
        server.releases.add(release);
        try {
            Robolectric.buildService(CheckVersionService.class, check).create().startCommand(0, 1);
            TestUtil.until(() -> shadowOf(hello.getApplication()).peekNextStartedActivity() != null);
            Intent offer = shadowOf(hello.getApplication()).getNextStartedActivity();
            assertEquals(HelloActivity.class.getName(), offer.getComponent().getClassName());
            assertEquals("update", offer.getStringExtra("from"));
            assertTrue(hello.getSharedPreferences("process_check_version", 0).getBoolean("hasNewVersion_" + vc, false));
        } finally {
            server.releases.remove(release);
        }
    }
}
