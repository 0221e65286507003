package com.elnovan.wxdk.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.pay.alipay.PU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VIP page shows the pay state kept in prefs "alipay" through VipTimeDisplay. */
@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    private TextView[] open() {
        MemberActivity page = Robolectric.buildActivity(MemberActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return new TextView[]{page.findViewById(R.id.tv_vip_time), page.findViewById(R.id.tv_no_ad_time)};
    }

    @Test
    public void anUnpaidUserIsOfferedMembership() {
        TextView[] views = open();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pay_adv), views[0].getText().toString());
        assertEquals(View.GONE, views[1].getVisibility());
    }

    @Test
    public void aMemberSeesTheEndTimeAndTheLaterNoAdEndTime() {
        Context app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 86400000L, adEnd = end + 30 * 86400000L;
        app.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit()
                .putInt("vip", 2).putLong("end_time", end).putLong("ad_end_time", adEnd).commit();
        TextView[] views = open();
        assertEquals(app.getString(R.string.vip_pay_close_title) + " " + PU.formatEndTime(String.valueOf(end)),
                views[0].getText().toString());
        assertEquals(View.VISIBLE, views[1].getVisibility());
        assertEquals(app.getString(R.string.no_ad_vip_end_time) + " " + PU.formatEndTime(String.valueOf(adEnd)),
                views[1].getText().toString());
    }
}
