package com.android.app.alone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;

import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.StaticSdk;
import com.elnovan.wxdk.settings.AppInfo;
import com.elnovan.wxdk.settings.HelloActivity;
import com.mibelor.multiaid.MultiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** An added app's desktop shortcut opens StubActivity, which starts the app in the clone engine. */
@RunWith(RobolectricTestRunner.class)
public class StubActivityTest {
    private static final String PKG = "com.example.notes";

    /** Pins the shortcut the app makes for PKG in space 2 and opens it as the launcher does. */
    private static ActivityController<StubActivity> openShortcut() {
        Context app = RuntimeEnvironment.getApplication();
        GameUtil.getInstance().addShortcut(app, new AppInfo(app, PKG, "Notes", null, "", null, "0", "5", PKG, 2));
        Intent intent = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().stream()
                .filter(s -> s.getId().equals(PKG + "_2")).findFirst().get().getIntent();
        assertEquals(StubActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StubActivity.class, intent).setup();
    }

    @Test
    public void shortcutStartsTheAppInTheCloneEngineAndCloses() {
        StaticSdk.agreePrivacy(RuntimeEnvironment.getApplication());
        ActivityController<StubActivity> stub = openShortcut();
        List<String> started = MultiManager.getInstance().started;
        assertEquals(PKG + ":2", started.get(started.size() - 1));
        assertTrue(stub.get().isFinishing());
    }

    @Test
    public void withoutConsentTheShortcutOpensTheAppInstead() {
        int before = MultiManager.getInstance().started.size();
        StubActivity stub = openShortcut().get();
        Intent next = shadowOf(stub).getNextStartedActivity();
        assertEquals(HelloActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("stub", next.getStringExtra("from"));
        assertEquals(before, MultiManager.getInstance().started.size());
        assertTrue(stub.isFinishing());
    }
}
