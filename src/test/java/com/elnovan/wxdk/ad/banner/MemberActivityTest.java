package com.elnovan.wxdk.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.app.alone.StubActivity;
import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.AppStart;
import com.elnovan.wxdk.testing.TestUtil;
import com.galtenor.kxqp.pay.ali.CloudPayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The VIP page, opened from the desktop shortcut's VIP entry on a later start: the server's pay state, and its pay button. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the app's process starts on the disk a first start left (AppStart.laterStart)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class MemberActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    /** The shortcut's action OPEN_VIP goes through StubActivity to the VIP page, which asks the server for the pay state. */
    private static MemberActivity open(Context app) {
        StubActivity stub = Robolectric.buildActivity(StubActivity.class,
                new Intent("android.intent.action.OPEN_VIP").setClass(app, StubActivity.class)).create().get();
        return AppStart.follow(shadowOf(stub).getNextStartedActivity(), MemberActivity.class).get();
    }

    @Test
    public void showsTheServersUnpaidStateAndItsPayButtonOpensThePayPageWithNoSlot() throws Exception {
        Context app = AppStart.laterStart();
        TestUtil.online(app);
        MemberActivity page = open(app);
        TestUtil.until(() -> page.getSharedPreferences("alipay", 0).contains("vip"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.pay_adv), ((TextView) page.findViewById(R.id.tv_vip_time)).getText().toString());

        page.findViewById(R.id.tv_to_pay).performClick();
        CloudPayActivity pay = AppStart.follow(shadowOf(page).getNextStartedActivity(), CloudPayActivity.class).get();
        // no sign-in asked, and no cloud slot handed on: a first subscription
        assertEquals("未开通", ((TextView) pay.findViewById(R.id.tv_cloud_phone_desc)).getText().toString());
    }

    @Test
    public void aDeviceWhoseVipOrderTheServerHasSeesNoOfferAndNoDateTheServerDidNotGive() throws Exception {
        Context app = AppStart.laterStart();
        TestUtil.online(app);
        AppServer server = AppServer.start();
        String aid = "5f0c2a9e7b1d3c48"; // the device's id, as a device has one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, aid);
        server.vipPaid.put(aid, 2);
        try {
            MemberActivity page = open(app);
            TextView time = page.findViewById(R.id.tv_vip_time);
            // the server's state shows once the query's post to the main thread has run, a moment after its prefs write
            TestUtil.until(() -> time.getText().length() == 0);
            assertEquals("", time.getText().toString());
            assertEquals(View.GONE, page.findViewById(R.id.tv_no_ad_time).getVisibility());
        } finally {
            server.vipPaid.remove(aid);
        }
    }
}
