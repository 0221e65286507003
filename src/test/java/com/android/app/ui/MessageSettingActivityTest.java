package com.android.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.testing.UserCenterPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message settings screen opens from the user centre, marks itself seen and leads to the notice centre and the system settings. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {

    @Test
    public void opensAndLeadsToNoticesAndSystemSettings() {
        MessageSettingActivity screen = UserCenterPath.open(R.id.user_center_message, MessageSettingActivity.class);
        assertTrue(SpM.getBoolean(screen, "app_info", "message_setting_once", false));
        screen.findViewById(R.id.rl_notice_center).performClick();
        assertEquals(com.elnovan.wxdk.settings.NoticeCenterActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.rl_system_message_setting).performClick();
        assertNotNull("system notification settings opened", shadowOf(screen).getNextStartedActivity());
    }
}
