package com.galtenor.kxqp.pay.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.TestUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The cloud-phone pay screen: plans from the server, a purchase through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class CloudPayActivityTest {

    /** Before the Application builds the app's OkHttp client, so its TLS trusts the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    /** Opens the screen the way AppBridge does, for the first cloud phone (uid 0), on a device online. */
    private CloudPayActivity open() throws Exception {
        TestUtil.online(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CloudPayActivity.launch(host, new JSONObject().put("uid", 0).put("spaceId", 1).put("vipFlag", 0));
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CloudPayActivity.class, intent).setup().get();
    }

    @Test
    public void listsThePlansOfTheServerWithTheFirstChosen() throws Exception {
        CloudPayActivity pay = open();
        RecyclerView list = pay.findViewById(R.id.recycler_order);
        TestUtil.advancing(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(AppServer.start().plans.size(), list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_order_title);
        assertEquals(pay.getString(R.string.cloud_phone_gold_vip), first.getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.item_content).isSelected());
    }

    @Test
    public void buyingCreatesAnOrderAndComesBackUnpaid() throws Exception {
        CloudPayActivity pay = open();
        RecyclerView list = pay.findViewById(R.id.recycler_order);
        TestUtil.advancing(() -> list.getAdapter().getItemCount() > 0);
        int orders = AppServer.start().orders.size();
        TestUtil.withText(pay.findViewById(R.id.tv_cloud_to_pay), pay.getString(R.string.cloud_pay_buy)).performClick(); // the button reads as one
        TestUtil.advancing(() -> "支付未完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(orders + 1, AppServer.start().orders.size());
        assertTrue(AppServer.start().calls.stream().anyMatch(c -> c.endsWith("/apiservice/pay/order/create")));
    }

    @Test
    public void anEmptyPlanListClosesTheScreen() throws Exception {
        AppServer server = AppServer.start();
        List<JSONObject> plans = new ArrayList<>(server.plans);
        server.plans.clear();
        try {
            CloudPayActivity pay = open();
            TestUtil.advancing(pay::isFinishing);
            assertTrue(pay.isFinishing());
            assertEquals("data is empty", ShadowToast.getTextOfLatestToast());
        } finally {
            server.plans.addAll(plans);
        }
    }
}
