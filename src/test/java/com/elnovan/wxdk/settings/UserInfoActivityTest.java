package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.TestUtil;
import com.galtenor.kxqp.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Issue 13: the signed-in user's info is asked for and shown; without a user the screen says so and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void theSignedInUserIsShownAsTheServerKeepsIt() throws Exception {
        AppServer server = AppServer.start();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences user = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        SpAesStore.getInstance().putString(user, CommonData.USER_ID, "4242");
        SpAesStore.getInstance().putString(user, CommonData.USER_NAME, "Ann");
        SpAesStore.getInstance().putString(user, CommonData.USER_PHONENUMBER, "13800001111");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView phone = screen.findViewById(R.id.tv_user_phone_value);
        TestUtil.advancing(() -> phone.getText().length() > 0);
        assertTrue(server.calls.stream().anyMatch(c -> c.endsWith("/userduplicate.php")));
        assertEquals("13800001111", phone.getText().toString());
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.tv_user_name_value)).getText().toString());
        assertFalse(screen.isFinishing());
    }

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
