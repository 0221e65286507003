package com.galtenor.kxqp.pay.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.ui.CloudPhoneActivity;
import com.android.app.cloud.ui.CloudPhoneActivityTest;
import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.testing.UserCenterPath;
import com.elnovan.wxdk.ui.MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The cloud-phone pay screen, opened by the cloud phone's unpaid slot: plans from the server, a purchase through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class CloudPayActivityTest {

    /** Before the Application builds the app's OkHttp client, so its TLS trusts the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    /**
     * From the app's first start, on a device online: a sign-in (this device is outside CN, where a purchase needs one),
     * the user centre's cloud entry, its way into the cloud phone, then the order item of the server's unpaid first slot
     * (uid 0), which opens the pay screen through the cloud pay event.
     */
    private CloudPayActivity open() throws Exception {
        TestUtil.online(RuntimeEnvironment.getApplication());
        MainActivity main = UserCenterPath.mainScreen();
        UserCenterPath.signIn(main, "13800138000", "secret1");
        CloudPhoneActivity phone = CloudPhoneActivityTest.open(main);
        TestUtil.advancing(() -> CloudPhoneActivityTest.item(phone, "com.phone.order", 0) != null);
        CloudPhoneActivityTest.item(phone, "com.phone.order", 0).performClick();
        return UserCenterPath.next(phone, CloudPayActivity.class);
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
