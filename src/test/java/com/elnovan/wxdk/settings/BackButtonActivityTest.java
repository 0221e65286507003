package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertTrue;

import com.elnovan.wxdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page with a back button opens (nothing in the app starts it) and its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class BackButtonActivityTest {

    @Test
    public void opensAndItsBackButtonClosesIt() {
        BackButtonActivity page = Robolectric.buildActivity(BackButtonActivity.class).setup().get();
        page.findViewById(R.id.ib_back).performClick();
        assertTrue(page.isFinishing());
    }
}
