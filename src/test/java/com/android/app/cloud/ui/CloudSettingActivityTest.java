package com.android.app.cloud.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.app.cloud.manager.CloudTabManager;
import com.android.app.cloud.widget.CustomToggleButton;
import com.android.app.cloudPhone.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cloud tab switch: a change is stored and the screen shows it when opened again. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingActivityTest {

    @Test
    public void turningTheCloudTabOnStays() {
        CloudSettingActivity settings = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
        CustomToggleButton toggle = settings.findViewById(R.id.cloud_toggle);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(CloudTabManager.isCloudTabEnabled(settings));
        CloudSettingActivity again = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
        assertTrue(((CustomToggleButton) again.findViewById(R.id.cloud_toggle)).isChecked());
    }
}
