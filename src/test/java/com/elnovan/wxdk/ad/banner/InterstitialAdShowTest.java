package com.elnovan.wxdk.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elnovan.wxdk.ad.banner.InterstitialAdTest.await;
import static com.elnovan.wxdk.ad.banner.InterstitialAdTest.reports;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.e.SdkInitializer;
import com.bytedance.applog.AppLog;
import com.example.bytedancebi.BiReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Interstitial on the app switch shown and closed: waits for strategy.parallel.ParallelAdManager.loadAd to
 * hand the activity (not getApplicationContext()) to prepareHandler, as GDT interstitials need an Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdShowTest {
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
        server = new AdDecisionServer(app);
        SdkInitializer.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void highestBidIsShownOverTheActivityAndClosed() throws Exception {
        server.add("insert", 17, "low", 100).add("insert", 17, "high", 300);
        InterstitialAdManager.showAd(activity, 5, () -> ran.add("callback"));
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView ad = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad high\nAd of placement high", ad.getText().toString());
        assertEquals(127, InsertAdController.sLastStatus);
        dialog.dismiss();
        await(() -> InsertAdController.sLastStatus != 127);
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
