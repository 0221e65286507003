package com.mibelor.multiaid.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help page lists its items once, however often it loads, and the notification item's link opens the settings. */
@RunWith(RobolectricTestRunner.class)
public class HelpDataTest {

    @Test
    public void notificationHelpIsListedOnceAndItsLinkOpensTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        HelpData data = HelpData.getInstance(app);
        data.loadItems(app);
        int listed = data.items.size();
        data.loadItems(app);
        assertEquals(listed, data.items.size());
        Spanned content = (Spanned) data.items.get(0).getContent();
        content.getSpans(0, content.length(), ClickableSpan.class)[0].onClick(new View(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        assertEquals(app.getPackageName(), next.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
