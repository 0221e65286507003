package com.android.app.content.avds.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.app.content.avds.RewardAvd;
import com.android.e.SdkInitializer;
import com.android.server.AdDecisionServer;
import com.bytedance.applog.AppLog;
import com.elnovan.wxdk.testing.TestUtil;
import com.example.bytedancebi.BiReport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Main-screen reward video: RewardAdHandleUtil -> RewardAdManager -> socket bidding -> GDT reward -> statistics. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdDecisionServer server;
    private final List<RewardAvd> loaded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppLog.EVENTS.clear();
        BiReport.setAgreePrivcy(true);
        server = AdDecisionServer.start(app);
        SdkInitializer.init(app);
    }

    @After
    public void tearDown() throws Exception {
        AdDecisionServer.stop();
    }

    private static List<String> rewardStatuses() {
        List<String> list = new ArrayList<>();
        synchronized (AppLog.class) {
            for (JSONObject e : AppLog.EVENTS) {
                JSONObject p = e.optJSONObject("params");
                if ("激励视频广告".equals(p.optString("da_ad_type_new"))) list.add(p.optString("da_ad_pull_status"));
            }
        }
        return list;
    }

    @Test
    public void rewardVideoLoadsShowsAndGrantsItsReward() throws Exception {
        server.add("video", 17, "r1", 500);
        RewardAdHandleUtil.loadRewardAd(app, loaded::add);
        TestUtil.advancing(() -> !loaded.isEmpty());
        assertEquals(1, loaded.size());
        assertTrue(RewardAdHandleUtil.INSTANCE.isRewardAdValid());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardAdHandleUtil.INSTANCE.showRewardAd(activity);
        TextView ad = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad r1\nAd of placement r1", ad.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        TestUtil.advancing(() -> rewardStatuses().contains("广告播放完成"));
        assertEquals("video", server.sessions.get(0).optString("ad_ty"));
        assertTrue(rewardStatuses().toString(), rewardStatuses().containsAll(List.of("激励视频起点", "广告平台填充", "广告即将展示", "广告平台展示回调", "广告奖励发放", "广告播放完成")));
        // shown once per load
        assertFalse(RewardAdHandleUtil.INSTANCE.isRewardAdValid());
    }

    @Test
    public void failedLoadHandsOnNoAdAndShowsNothing() throws Exception {
        server.add("video", 17, "", 500);
        RewardAdHandleUtil.loadRewardAd(app, loaded::add);
        TestUtil.advancing(() -> !server.sessions.isEmpty());
        for (int i = 0; i < 40 && loaded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // the platform answered no ad: no reward ad is handed on
        assertFalse(server.sessions.isEmpty());
        assertEquals(List.of("激励视频起点"), rewardStatuses()); // started, never filled
        assertTrue(loaded.isEmpty());
        assertFalse(RewardAdHandleUtil.INSTANCE.isRewardAdValid());
        RewardAdHandleUtil.INSTANCE.showRewardAd(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
