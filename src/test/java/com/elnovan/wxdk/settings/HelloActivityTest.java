package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.elnovan.wxdk.StaticSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The first start: the Application runs CP, HelloActivity asks for consent, and each answer leads where the code says. */
@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {

    private HelloActivity answer(int button) {
        java.io.File disk = new java.io.File(".");
        org.robolectric.shadows.ShadowStatFs.registerStats("/data", (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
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
}
