package com.android.app.cloud.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

import com.android.app.cloud.manager.CloudUserInfoManager;
import com.elnovan.wxdk.util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service the cloud session starts once WeChat runs in a slot: it marks the slot and asks the list to refresh. */
@RunWith(RobolectricTestRunner.class)
public class CloudClientServiceTest {

    private static void start(Intent intent) {
        Robolectric.buildService(CloudClientService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aWeChatLaunchMarksTheSlotAndRefreshesTheList() {
        Application app = RuntimeEnvironment.getApplication();
        start(new Intent(app, CloudClientService.class).setAction("com.android.app.cloud.service.launch.wx").putExtra("uid", 1));
        assertTrue(CloudUserInfoManager.getInstance().hasLaunchedWx(1));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName() + ".action.cloud.refresh.data", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void withoutAUidNothingChanges() {
        Application app = RuntimeEnvironment.getApplication();
        start(new Intent(app, CloudClientService.class).setAction("com.android.app.cloud.service.launch.wx"));
        assertFalse(CloudUserInfoManager.getInstance().hasLaunchedWx(0));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /** CloudPhoneService, the cloud phone's command service: its logEnable extra turns logging on and off, a start without it keeps it. */
    @Test
    public void theCloudPhoneServiceSwitchesLoggingByItsExtra() {
        Robolectric.buildService(CloudPhoneService.class, new Intent().putExtra("logEnable", true)).create().startCommand(0, 1);
        Robolectric.buildService(CloudPhoneService.class, new Intent()).create().startCommand(0, 2);
        assertTrue(LogUtil.INSTANCE.getLogEnable());
        Robolectric.buildService(CloudPhoneService.class, new Intent().putExtra("logEnable", false)).create().startCommand(0, 3);
        assertFalse(LogUtil.INSTANCE.getLogEnable());
        LogUtil.enabled = true; // the app's default, for the tests after this one
    }
}
