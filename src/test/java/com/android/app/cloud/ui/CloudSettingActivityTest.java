package com.android.app.cloud.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.app.cloud.manager.CloudTabManager;
import com.android.app.cloud.widget.CustomToggleButton;
import com.android.app.cloudPhone.client.R;
import com.elnovan.wxdk.testing.UserCenterPath;
import com.elnovan.wxdk.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud tab switch, opened from the user centre: a change is stored and the screen shows it when opened again. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingActivityTest {

    @Test
    public void turningTheCloudTabOnStays() {
        MainActivity main = UserCenterPath.mainScreen();
        CloudSettingActivity settings = UserCenterPath.open(main, com.elnovan.wxdk.R.id.user_center_cloud, CloudSettingActivity.class);
        CustomToggleButton toggle = settings.findViewById(R.id.cloud_toggle);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(CloudTabManager.isCloudTabEnabled(settings));
        CloudSettingActivity again = UserCenterPath.open(main, com.elnovan.wxdk.R.id.user_center_cloud, CloudSettingActivity.class);
        assertTrue(((CustomToggleButton) again.findViewById(R.id.cloud_toggle)).isChecked());
    }
}
