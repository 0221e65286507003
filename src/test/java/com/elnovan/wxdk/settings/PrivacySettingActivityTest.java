package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.elnovan.wxdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 13: the personal-recommendation switch keeps what the user set when the screen is opened again. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {

    private static Switch recommendSwitch() {
        return Robolectric.buildActivity(PrivacySettingActivity.class).setup().get().findViewById(R.id.personal_recommend_switch);
    }

    @Test
    public void switchKeepsItsStateAcrossOpens() {
        Switch first = recommendSwitch();
        assertTrue("on by default", first.isChecked());
        first.performClick();
        assertFalse(recommendSwitch().isChecked());
    }
}
