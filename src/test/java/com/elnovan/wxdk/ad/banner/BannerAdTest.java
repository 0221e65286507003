package com.elnovan.wxdk.ad.banner;

import static com.elnovan.wxdk.ad.banner.InterstitialAdTest.reports;
import static com.elnovan.wxdk.ad.banner.InterstitialAdTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.android.e.SdkInitializer;
import com.android.server.AdDecisionServer;
import com.bytedance.applog.AppLog;
import com.elnovan.wxdk.testing.TestUtil;
import com.example.bytedancebi.BiReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home banner: socket bidding of GDT template native ads into the banner pager. Shown: waits for
 * GdtTempletNativeAd.showAd to set mNeedShowAd before render ends, and for close_ad in
 * layout/bd_nativead_templet.xml (BannerCallBack.setAdCloseListener).
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdDecisionServer server;
    private Activity activity;
    private NativeBannerParallelManager manager;
    private BannerPager pager;

    @Before
    public void setUp() throws Exception {
        AppLog.EVENTS.clear();
        BiReport.setAgreePrivcy(true);
        server = AdDecisionServer.start(app);
        SdkInitializer.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        pager = new BannerPager(activity, null);
        root.addView(pager);
        activity.setContentView(root);
        manager = new NativeBannerParallelManager(activity);
        manager.setContainer(pager);
    }

    @After
    public void tearDown() throws Exception {
        AdDecisionServer.stop();
        // the banner pages go to the pager the shared banner manager took first: a fresh one for the next test
        ShareBannerManager.getInstance().releaseInstance();
    }

    @Test
    public void failedLoadShowsNoBanner() throws Exception {
        server.add("banner", 33, "", 3000);
        manager.getParallelNativeAd(activity, 1, 1);
        TestUtil.advancing(() -> reports().contains("广告拉取失败"));
        settle();
        assertEquals(0, pager.getCount());
        assertTrue(reports().contains("广告拉取失败"));
    }

    @Test
    public void bannerLoadsIntoThePagerAndReportsItsEvents() throws Exception {
        server.add("banner", 33, "b1", 3000);
        manager.getParallelNativeAd(activity, 1, 1);
        TestUtil.advancing(() -> pager.getCount() > 0);
        assertEquals(1, pager.getCount());
        assertEquals("banner", server.sessions.get(0).optString("ad_ty"));
        assertTrue(reports().containsAll(java.util.List.of("广告拉取成功", "广告即将展示")));
        assertTrue(app.getSharedPreferences("adSwitcherTime", 0).getLong("BannerLastTime", 0) > 0);
    }
}
