package com.android.app.cloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.account.CloudStatusManager;
import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.data.CloudDataManager;
import com.elnovan.wxdk.settings.LoginActivity;
import com.android.app.cloudPhone.client.R;
import com.android.server.AppServer;
import com.elnovan.wxdk.testing.TestUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The cloud phone screen, opened as the main screen's enterCloudPhone does, with its slots from the server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class CloudPhoneActivityTest {

    /** Before the Application builds the app's OkHttp client, so its TLS trusts the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    private static CloudPhoneActivity open() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        CloudPhoneActivity.startCloudPhone(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CloudPhoneActivity.class, intent).setup().get();
    }

    private static CloudMultiOpenFragment fragment(CloudPhoneActivity activity) {
        return (CloudMultiOpenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The server's slot 1 is unpaid (no end time), so uid 0 shows the code's order item. */
    private static boolean hasOrderItemForSlot1(CloudMultiOpenFragment fragment) {
        for (AppInfoBean app : fragment.getAppInfoList()) {
            if ("com.phone.order".equals(app.getPkgName()) && app.getUid() == 0 && app.isOverdue()) return true;
        }
        return false;
    }

    @Test
    public void listsTheUnpaidSlotOfTheServerAsToOrder() {
        CloudPhoneActivity activity = open();
        CloudMultiOpenFragment fragment = fragment(activity);
        TestUtil.advancing(() -> hasOrderItemForSlot1(fragment));
        assertTrue(hasOrderItemForSlot1(fragment));
        assertEquals(1, CloudDataManager.INSTANCE.getCachedServerConfig(activity).list.size());
    }

    @Test
    public void aDeletedSlotLeavesAnEmptyListThatAsksForLogin() {
        CloudPhoneActivity activity = open();
        TestUtil.advancing(() -> CloudDataManager.INSTANCE.getCachedServerConfig(activity) != null);
        int[] deleted = {-1};
        Thread t = new Thread(() -> deleted[0] = CloudStatusManager.getInstance().deleteCloudApp(0));
        t.start();
        TestUtil.advancing(() -> !t.isAlive());
        assertEquals(1, deleted[0]);
        open();
        TestUtil.advancing(() -> "使用云微信请先登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("使用云微信请先登录", ShadowToast.getTextOfLatestToast());
    }

    /** The list item of the order entry for uid, scrolled into view as the adapter shows it, or null. */
    private static View orderItem(CloudPhoneActivity activity, int uid) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<AppInfoBean> apps = fragment(activity).getAppInfoList();
        for (int i = 0; i < apps.size(); i++) {
            if ("com.phone.order".equals(apps.get(i).getPkgName()) && apps.get(i).getUid() == uid) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView.findViewById(R.id.item_app_layout);
            }
        }
        return null;
    }

    /** Long-press, the menu's delete and the dialog's confirm take an added (local, unpaid) slot off the list. */
    @Test
    public void longPressDeletesAnAddedSlot() {
        CloudPhoneActivity activity = open();
        TestUtil.online(activity);
        CloudMultiOpenFragment fragment = fragment(activity);
        TestUtil.advancing(() -> orderItem(activity, 0) != null);
        fragment.addWeChatApp(activity, false, false);
        TestUtil.advancing(() -> orderItem(activity, 1) != null);
        assertTrue(orderItem(activity, 1).performLongClick());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TestUtil.withText(confirm.getWindow().getDecorView(), "删除").performClick();
        TestUtil.advancing(() -> orderItem(activity, 1) == null && orderItem(activity, 0) != null);
        assertNull(orderItem(activity, 1));
        assertNotNull(orderItem(activity, 0));
    }

    /** A tap on the unpaid slot's order item takes the pay route, which without a user (no device uuid, no login) asks for login first. */
    @Test
    public void tapOnTheUnpaidSlotAsksForLoginBeforePay() {
        CloudPhoneActivity activity = open();
        TestUtil.online(activity);
        TestUtil.advancing(() -> orderItem(activity, 0) != null);
        orderItem(activity, 0).performClick();
        assertEquals("请先登录,再购买", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
