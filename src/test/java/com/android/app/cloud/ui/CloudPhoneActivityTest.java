package com.android.app.cloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.account.CloudStatusManager;
import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.data.CloudDataManager;
import com.android.app.cloud.data.RequestEngineInfo;
import com.android.app.cloud.folder.FileFolderActivity;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.zmcaplayer.client.CloudConnectManager;
import com.android.app.cloud.zmcaplayer.client.CloudPreStartService;
import com.android.app.cloud.zmcaplayer.client.VideoActivity;
import com.android.server.natives.ShadowZMCAPlayerController;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.AppShortcutGridAdapter;
import com.elnovan.wxdk.settings.SpAesStore;
import com.elnovan.wxdk.settings.LoginActivity;
import com.android.app.cloudPhone.client.R;
import com.android.server.AppServer;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.testing.UserCenterPath;
import com.elnovan.wxdk.ui.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** The cloud phone screen, opened from the user centre of the app's first start, with its slots from the server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class CloudPhoneActivityTest {

    /** Before the Application builds the app's OkHttp client, so its TLS trusts the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    /** Pre-launch is a process's switch, set by a pull: a new process starts with it off. */
    @After
    public void preLaunchOff() {
        RequestEngineInfo.preLaunchEnabled = false;
    }

    /** The cloud phone of a new start's main screen. */
    private static CloudPhoneActivity open() {
        return open(UserCenterPath.mainScreen());
    }

    /** The cloud phone as the user opens it: this main screen's user centre, its cloud entry, then the way into the cloud phone. */
    public static CloudPhoneActivity open(MainActivity main) {
        CloudSettingActivity settings = UserCenterPath.open(main, com.elnovan.wxdk.R.id.user_center_cloud, CloudSettingActivity.class);
        settings.findViewById(R.id.rl_enter_cloud_phone).performClick();
        return UserCenterPath.next(settings, CloudPhoneActivity.class);
    }

    /** The player that a tap on slot 0's WeChat opens, once the list shows it, with its surface up. */
    public static ActivityController<VideoActivity> player(CloudPhoneActivity phone) {
        TestUtil.advancing(() -> item(phone, "com.tencent.mm", 0) != null);
        item(phone, "com.tencent.mm", 0).performClick();
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, shadowOf(phone).getNextStartedActivity()).setup();
        SurfaceView surface = player.get().findViewById(com.android.app.cloudPhone.server.R.id.surface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 720, 1280);
        }
        return player;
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
        MainActivity main = UserCenterPath.mainScreen();
        CloudPhoneActivity activity = open(main);
        TestUtil.advancing(() -> CloudDataManager.INSTANCE.getCachedServerConfig(activity) != null);
        int[] deleted = {-1};
        Thread t = new Thread(() -> deleted[0] = CloudStatusManager.getInstance().deleteCloudApp(0));
        t.start();
        TestUtil.advancing(() -> !t.isAlive());
        assertEquals(1, deleted[0]);
        open(main);
        TestUtil.advancing(() -> "使用云微信请先登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("使用云微信请先登录", ShadowToast.getTextOfLatestToast());
    }

    /** The list item of the order entry for uid, scrolled into view as the adapter shows it, or null. */
    private static View orderItem(CloudPhoneActivity activity, int uid) {
        return item(activity, "com.phone.order", uid);
    }

    /** The list item of package pkg in slot uid, scrolled into view as the adapter shows it, or null. */
    public static View item(CloudPhoneActivity activity, String pkg, int uid) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<AppInfoBean> apps = fragment(activity).getAppInfoList();
        for (int i = 0; i < apps.size(); i++) {
            if (pkg.equals(apps.get(i).getPkgName()) && apps.get(i).getUid() == uid) {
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

    /** The test's own call: the server keeps this user's slot paid for days (a gold plan). */
    public static JSONObject paid(int spaceId, int days) throws Exception {
        String uqid = SpAesStore.getInstance().userUniqueID(RuntimeEnvironment.getApplication());
        return AppServer.start().slot(uqid, spaceId).put("endTime", System.currentTimeMillis() / 1000 + days * 86400L).put("vipFlag", 4);
    }

    private static AppInfoBean bean(CloudPhoneActivity activity, String pkg, int uid) {
        for (AppInfoBean app : fragment(activity).getAppInfoList()) {
            if (pkg.equals(app.getPkgName()) && app.getUid() == uid) return app;
        }
        return null;
    }

    /** Lays the folder screen's list out and taps its entry at position. */
    private static void click(RecyclerView files, int position) {
        files.measure(1000, 2000);
        files.layout(0, 0, 1000, 2000);
        files.getChildAt(position).performClick();
    }

    /**
     * Two paid slots: each shows its own end and its own folder; the second slot's folder item lists that slot's files,
     * enters a folder and deletes the file selected there on the delete button's second press.
     */
    @Test
    public void eachPaidSlotShowsItsOwnEndAndFolderWhoseItemOpensItsFilesToBrowseAndDelete() throws Exception {
        JSONObject first = paid(1, 30), second = paid(2, 10);
        CloudPhoneActivity activity = open();
        TestUtil.advancing(() -> item(activity, "com.phopne.folder", 1) != null);
        assertEquals(first.getInt("endTime"), bean(activity, "com.tencent.mm", 0).getEndTime());
        assertEquals(second.getInt("endTime"), bean(activity, "com.tencent.mm", 1).getEndTime());
        assertEquals(second.getInt("dirId"), CloudUserInfoManager.getInstance().getDirId(1));

        item(activity, "com.phopne.folder", 1).performClick();
        FileFolderActivity folder = Robolectric.buildActivity(FileFolderActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String key = CloudUserInfoManager.getInstance().getCRid() + "/" + second.getInt("dirId");
        RecyclerView files = (RecyclerView) ((ViewGroup) ((ViewGroup) folder.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        TestUtil.advancing(() -> files.getAdapter().getItemCount() == 2);
        assertEquals(2, files.getAdapter().getItemCount());
        assertTrue(AppServer.start().folders.containsKey(key));
        assertNotEquals(first.getInt("dirId"), second.getInt("dirId"));

        click(files, 0); // DCIM
        TestUtil.advancing(() -> files.getAdapter().getItemCount() == 1);
        assertEquals(1, files.getAdapter().getItemCount());
        ViewGroup bar = (ViewGroup) ((ViewGroup) files.getParent()).getChildAt(0);
        bar.getChildAt(1).performClick(); // arms delete
        shadowOf(Looper.getMainLooper()).idle();
        click(files, 0); // selects the DCIM folder's one file
        bar.getChildAt(1).performClick(); // deletes
        TestUtil.advancing(() -> files.getAdapter().getItemCount() == 0);
        assertEquals(0, files.getAdapter().getItemCount());
        assertTrue(AppServer.start().folders.get(key).get("/DCIM/").isEmpty());
    }

    /**
     * The unblock page's login (opened as the grid opens it for its unblock tile, which only the natives create) opens the
     * cloud phone with its first WeChat: the first pull asks the server to unblock, once, and the paid first WeChat starts.
     */
    @Test
    public void theUnblockLoginAsksTheServerAndStartsTheFirstWeChat() throws Exception {
        paid(1, 30);
        MainActivity main = UserCenterPath.mainScreen();
        View login = unblockLogin(main);
        assertNotNull("the button has its word", TestUtil.withText(login, "登录账号，进行解封"));
        login.performClick();
        CloudPhoneActivity activity = UserCenterPath.next(main, CloudPhoneActivity.class);
        TestUtil.advancing(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("com.tencent.mm", player.getStringExtra(CloudConnectManager.EXTRA_HOME_PACKAGE));
        assertEquals(0, player.getIntExtra(CloudConnectManager.EXTRA_UID, -1));
        assertTrue(AppServer.start().unblocked.contains(SpAesStore.getInstance().userUniqueID(activity)));
        assertTrue(SpM.get(activity, "cloud_phone", "unblock_account_time", 0L) > 0);
        assertFalse(SpM.getBoolean(activity, "cloud_phone", "unblock_account_click", true));

        // a second login soon after offers to go on with this unblock or to unblock a new account
        unblockLogin(main).performClick();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("继续解封", String.valueOf(choices.getItemAtPosition(0)));
        assertEquals("新账号解封", String.valueOf(choices.getItemAtPosition(1)));
    }

    /** The unblock page's login button, the page opened as the grid opens it for its unblock tile. */
    private static View unblockLogin(MainActivity main) {
        ReflectionHelpers.callInstanceMethod(AppShortcutGridAdapter.class, grid(main), "showAccountUnblockDialog",
                ReflectionHelpers.ClassParameter.from(Context.class, main));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment unblock = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("accountUnblockDialog");
        return unblock.requireView().findViewById(com.elnovan.wxdk.R.id.rl_login_cloud);
    }

    /** The main screen's grid adapter. */
    private static AppShortcutGridAdapter grid(MainActivity main) {
        return (AppShortcutGridAdapter) ((GridView) main.getMainFragment().requireView().findViewById(com.elnovan.wxdk.R.id.main_grid)).getAdapter();
    }

    /** A slot whose video comes over WebRTC: its session's log is captured and, once it connects, uploaded to the token's storage and told to the server. */
    @Test
    public void aWebRtcSessionUploadsItsLog() throws Exception {
        paid(1, 30).put("webRtc", 1);
        player(open());
        AppServer server = AppServer.start();
        String prefix = "logs/ET-" + CloudUserInfoManager.getInstance().getCRid() + "-0/";
        TestUtil.advancing(() -> !server.events.isEmpty() && server.events.get(server.events.size() - 1).optString("key").startsWith(prefix));
        String key = server.events.get(server.events.size() - 1).optString("key");
        assertTrue(key.startsWith(prefix));
        assertTrue(server.logs.get(key).contains("createSession"));
    }

    /** With the first slot paid the server turns pre-launch on: the next visit starts the pre-start service, whose session ends once it connects. */
    @Test
    public void theNextVisitPreStartsTheFirstWeChatUntilItsSessionConnects() throws Exception {
        paid(1, 30);
        MainActivity main = UserCenterPath.mainScreen();
        open(main);
        TestUtil.advancing(() -> RequestEngineInfo.preLaunchEnabled);
        open(main);
        TestUtil.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Robolectric.buildService(CloudPreStartService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        TestUtil.advancing(() -> !ShadowZMCAPlayerController.devices.isEmpty() && ShadowZMCAPlayerController.devices.get(0).closed);
        assertEquals(1, ShadowZMCAPlayerController.devices.size());
        assertEquals("ET-" + CloudUserInfoManager.getInstance().getCRid() + "-0", ShadowZMCAPlayerController.devices.get(0).token);
        assertNull(CloudPreStartService.cloudConnectManager);
    }
}
