package com.android.app.cloud.data;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.SpAesStore;
import com.android.server.AppServer;
import com.elnovan.wxdk.testing.TestUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Unblocking the account: the pull asks the server to unblock and stamps the time once the slots are cached. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudDataManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    @Test
    public void anUnblockPullTellsTheServerAndStampsTheTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        boolean[] done = {false};
        CloudDataManager.INSTANCE.pullCloudAppConfig(context, true, new CloudDataManager.ConfigCallback() {
            @Override
            public void onSuccess(VipStatusInfo info) {
                done[0] = true;
            }

            @Override
            public void onFailed(String msg) {
                done[0] = true;
            }
        });
        TestUtil.advancing(() -> done[0]);
        assertTrue(SpM.get(context, "cloud_phone", "unblock_account_time", 0L) >= before);
        assertTrue(AppServer.start().unblocked.contains(SpAesStore.getInstance().userUniqueID(context)));
    }
}
