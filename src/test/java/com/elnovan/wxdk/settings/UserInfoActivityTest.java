package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.server.AppServer;
import com.elnovan.wxdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Without a signed-in user the screen says so and sends nothing. (The signed-in user's info, reached
 * from the privacy screen after a sign-in, is in PrivacySettingActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void withNoSignedInUserItSaysSoAndStaysEmpty() throws Exception {
        AppServer server = AppServer.start();
        int before = server.calls.size();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.server_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(server.calls.subList(before, server.calls.size()).stream().anyMatch(c -> c.endsWith("/userduplicate.php")));
    }
}
