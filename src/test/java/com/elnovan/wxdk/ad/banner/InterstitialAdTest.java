package com.elnovan.wxdk.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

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

/** Interstitial on the app switch (position 5): frequency check, socket bidding, GDT show over the activity, close, statistics. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> ran = new ArrayList<>();
    private AdDecisionServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppLog.EVENTS.clear();
        BiReport.setAgreePrivcy(true);
        // installed three days ago: past the new-user window without ads
        app.getSharedPreferences("hello", 0).edit().putLong("show_private_time", System.currentTimeMillis() - 3 * 86400_000L).commit();
        server = AdDecisionServer.start(app);
        SdkInitializer.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AdDecisionServer.stop();
    }

    /** Lets the main looper and the ad threads run a second and a half more. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** Each "da_statistic" (code 178) action with its ad id, and each BI pull status, in order. */
    static List<String> reports() {
        List<String> list = new ArrayList<>();
        try {
            synchronized (AppLog.class) {
                for (JSONObject e : AppLog.EVENTS) {
                JSONObject p = e.optJSONObject("params");
                if (p.optInt("code") == 178) {
                    JSONObject tag = new JSONObject(p.optString("tag", "{}"));
                    list.add(tag.optInt("action") + " " + tag.optString("adId"));
                } else if (p.has("da_ad_pull_status")) {
                    list.add(p.optString("da_ad_pull_status"));
                }
                }
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        return list;
    }

    @Test
    public void failedLoadShowsNothingAndLeavesTheIntervalFree() throws Exception {
        server.add("insert", 17, "", 300);
        InterstitialAdManager.showAd(activity, 5, null);
        TestUtil.advancing(() -> reports().contains("1002 "));
        settle();
        assertTrue(reports().contains("1002 "));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0L, app.getSharedPreferences("adSwitcherTime", 0).getLong("shortcut_lasttime", 0));
    }

    @Test
    public void intervalCapHoldsBackTheNextInterstitial() throws Exception {
        server.add("insert", 17, "high", 300);
        // the ad config allows one interstitial on switch every 60 s; one was shown 10 s ago
        app.getSharedPreferences("adSwitcher", 0).edit().putInt("interstitial_5time", 60).commit();
        app.getSharedPreferences("adSwitcherTime", 0).edit().putLong("shortcut_lasttime", System.currentTimeMillis() - 10_000).commit();
        InterstitialAdManager.showAd(activity, 5, () -> ran.add("callback"));
        TestUtil.advancing(() -> reports().contains("频控不满足"));
        settle();
        assertTrue(reports().contains("频控不满足"));
        assertTrue(ran.isEmpty());
        assertTrue(server.sessions.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void highestBidIsShownOverTheActivityAndClosed() throws Exception {
        server.add("insert", 17, "low", 100).add("insert", 17, "high", 300);
        InterstitialAdManager.showAd(activity, 5, () -> ran.add("callback"));
        TestUtil.advancing(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView ad = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad high\nAd of placement high", ad.getText().toString());
        assertEquals(127, InsertAdController.sLastStatus);
        dialog.dismiss();
        TestUtil.advancing(() -> InsertAdController.sLastStatus != 127);
        assertEquals(2, InsertAdController.sLastStatus);
        assertEquals(List.of("callback"), ran);
        assertEquals("insert", server.sessions.get(0).optString("ad_ty"));
        List<String> reports = reports();
        assertTrue(reports.toString(), reports.containsAll(List.of("1000 low", "1000 high", "1001 high", "广告即将展示", "1004 high", "1006 high")));
        assertTrue(!reports.contains("1004 low"));
        // the show starts the interval of the next interstitial
        assertTrue(app.getSharedPreferences("adSwitcherTime", 0).getLong("shortcut_lasttime", 0) > 0);
    }
}
