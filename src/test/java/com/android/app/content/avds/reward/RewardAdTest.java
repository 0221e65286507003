package com.android.app.content.avds.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.app.content.avds.splash.SplashManager;
import com.android.server.AdDecisionServer;
import com.android.server.AppServer;
import com.bytedance.applog.AppLog;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.testing.AppStart;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.ui.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The launch reward video: with the A/B switch main_reward on (from the AppLog server), the launcher screen loads it
 * from the ad decision server instead of a splash, and the main screen shows it; the GDT stand-in serves it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the app's process starts on the disk a first start left (AppStart.laterStart)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class RewardAdTest {
    private AdDecisionServer server;

    @BeforeClass
    public static void appServer() throws Exception {
        AppServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppLog.EVENTS.clear();
        AppLog.setAbConfig(new JSONObject().put("main_reward", "1"));
        server = AdDecisionServer.start(AppStart.laterStart());
    }

    @After
    public void tearDown() throws Exception {
        AppLog.setAbConfig(new JSONObject());
        AdDecisionServer.stop();
    }

    private static List<String> rewardStatuses() {
        List<String> list = new ArrayList<>();
        for (JSONObject e : new ArrayList<>(AppLog.EVENTS)) {
            JSONObject p = e.optJSONObject("params");
            if ("激励视频广告".equals(p.optString("da_ad_type_new"))) list.add(p.optString("da_ad_pull_status"));
        }
        return list;
    }

    /** The data of each reward statistic upload (bean 180), in order. */
    private static List<JSONObject> rewardUploads() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : new ArrayList<>(AppLog.EVENTS)) {
            JSONObject p = e.optJSONObject("params");
            if (p.optInt("action") == 180) list.add(new JSONObject(p.optString("data")));
        }
        return list;
    }

    private static long lastShown(MainActivity main) {
        return SpM.getLong(main, "user_phone_info", "main_reward_ad_show_time", 0L);
    }

    @Test
    public void rewardVideoOfTheLaunchShowsOverTheMainScreenAndGrantsItsReward() throws Exception {
        server.add("video", 17, "r1", 500);
        MainActivity main = AppStart.mainScreen().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the reward video shows over the main screen", dialog != null && dialog.isShowing());
        TextView ad = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad r1\nAd of placement r1", ad.getText().toString());
        assertNull("no splash besides it", shadowOf(main).getNextStartedActivity());
        assertTrue(lastShown(main) > 0);
        dialog.dismiss();
        TestUtil.advancing(() -> rewardStatuses().contains("广告播放完成") && !SplashManager.getInstance().getSplashInProgress());
        assertEquals("video", server.sessions.get(0).optString("ad_ty"));
        assertTrue(rewardStatuses().toString(), rewardStatuses().containsAll(List.of("激励视频起点", "广告平台填充",
                "广告即将展示", "广告平台展示回调", "广告奖励发放", "广告播放完成")));
        // its dismissal ends the launch ad
        assertFalse(SplashManager.getInstance().getSplashInProgress());
        // the show's statistic upload (bean 180) carries the platform, tag, strategy and price its report gathered
        JSONObject shown = rewardUploads().stream().filter(d -> d.optInt("action") == 1004).findFirst().get();
        assertEquals("17 video_main parallel 500", shown.optInt("adPlat") + " " + shown.optString("tag") + " "
                + shown.optString("ty") + " " + shown.optInt("win_price"));
    }

    @Test
    public void failedRewardLoadGoesOnToTheMainScreenWithNothingShown() throws Exception {
        server.add("video", 17, "", 500);
        MainActivity main = AppStart.mainScreen().get();
        assertEquals(List.of("激励视频起点"), rewardStatuses()); // started, never filled
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(SplashManager.getInstance().getSplashInProgress());
        assertEquals("a failed load is tried again on the next start", 0L, lastShown(main));
    }
}
