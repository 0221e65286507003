package com.mibelor.multiaid.support;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.app.cloud.ui.CloudSettingActivity;
import com.android.app.cloud.zmcaplayer.client.SettingsActivity;
import com.android.app.ui.MessageSettingActivity;
import com.android.server.AppServer;
import com.android.tools.DebugMenuActivity;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ad.banner.MemberActivity;
import com.elnovan.wxdk.settings.BoundEmailActivity;
import com.elnovan.wxdk.settings.ChangePhoneNumActivity;
import com.elnovan.wxdk.settings.PrivacySettingActivity;
import com.elnovan.wxdk.testing.UserCenterPath;
import com.elnovan.wxdk.ui.MainActivity;
import com.galtenor.kxqp.customer.CustomerConsultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The main screen's user centre opens each account and settings screen, and back closes it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class UserCenterFragmentTest {

    @Test
    public void eachEntryOpensItsScreenAndBackClosesIt() throws Exception {
        AppServer.start();
        MainActivity main = UserCenterPath.mainScreen();
        Object[][] entries = {
                {R.id.user_center_vip, MemberActivity.class},
                {R.id.user_center_email, BoundEmailActivity.class},
                {R.id.user_center_phone, ChangePhoneNumActivity.class},
                {R.id.user_center_privacy, PrivacySettingActivity.class},
                {R.id.user_center_message, MessageSettingActivity.class},
                {R.id.user_center_customer, CustomerConsultActivity.class},
                {R.id.user_center_cloud, CloudSettingActivity.class},
                {R.id.user_center_player, SettingsActivity.class},
                {R.id.user_center_debug, DebugMenuActivity.class},
        };
        for (Object[] entry : entries) {
            @SuppressWarnings("unchecked")
            Activity screen = UserCenterPath.open(main, (Integer) entry[0], (Class<Activity>) entry[1]);
            screen.onBackPressed();
            assertTrue(screen.getClass().getSimpleName() + " closed by back", screen.isFinishing());
        }
    }
}
