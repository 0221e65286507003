package com.elnovan.wxdk.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.alone.StubActivity;
import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.StaticSdk;
import com.elnovan.wxdk.pay.alipay.PU;
import com.elnovan.wxdk.testing.TestUtil;
import com.galtenor.kxqp.pay.ali.CloudPayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** The VIP page, opened from the desktop shortcut's VIP entry: the server's pay state, and its pay button. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class MemberActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    /** A later start (consent given, online): the shortcut's action OPEN_VIP goes through StubActivity to the VIP page. */
    private static MemberActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        StaticSdk.agreePrivacy(app);
        TestUtil.online(app);
        StubActivity stub = Robolectric.buildActivity(StubActivity.class,
                new Intent("android.intent.action.OPEN_VIP").setClass(app, StubActivity.class)).create().get();
        Intent vip = shadowOf(stub).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), vip.getComponent().getClassName());
        MemberActivity page = Robolectric.buildActivity(MemberActivity.class, vip).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void showsTheServersUnpaidStateAndItsPayButtonPaysThroughTheBillingServiceUnpaid() throws Exception {
        MemberActivity page = open();
        SharedPreferences sp = page.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        TestUtil.until(() -> sp.contains("pay_status"));
        assertEquals("the server's answer, unpaid, is kept", 0, sp.getInt("pay_status", -1));
        assertEquals(page.getString(R.string.pay_adv), ((TextView) page.findViewById(R.id.tv_vip_time)).getText().toString());

        page.findViewById(R.id.tv_to_pay).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CloudPayActivity.class.getName(), next.getComponent().getClassName());
        CloudPayActivity pay = Robolectric.buildActivity(CloudPayActivity.class, next).setup().get();
        RecyclerView plans = pay.findViewById(R.id.recycler_order);
        TestUtil.advancing(() -> plans.getAdapter().getItemCount() > 0);
        TestUtil.withText(pay.getWindow().getDecorView(), pay.getString(R.string.cloud_pay_buy)).performClick();
        TestUtil.advancing(() -> "支付未完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberSeesTheEndTimeAndTheLaterNoAdEndTime() {
        Context app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 86400000L, adEnd = end + 30 * 86400000L;
        app.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit()
                .putInt("vip", 2).putLong("end_time", end).putLong("ad_end_time", adEnd).commit();
        MemberActivity page = open();
        TextView time = page.findViewById(R.id.tv_vip_time), noAd = page.findViewById(R.id.tv_no_ad_time);
        assertEquals(app.getString(R.string.vip_pay_close_title) + " " + PU.formatEndTime(String.valueOf(end)),
                time.getText().toString());
        assertEquals(View.VISIBLE, noAd.getVisibility());
        assertEquals(app.getString(R.string.no_ad_vip_end_time) + " " + PU.formatEndTime(String.valueOf(adEnd)),
                noAd.getText().toString());
    }
}
