package com.elnovan.wxdk.ad.banner;

import static com.elnovan.wxdk.ad.banner.InterstitialAdTest.reports;
import static com.elnovan.wxdk.ad.banner.InterstitialAdTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.app.content.avds.AdPaths;
import com.android.server.AdDecisionServer;
import com.android.server.AppServer;
import com.bytedance.applog.AppLog;
import com.elnovan.wxdk.R;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's banner: the carousel holds the share page, and the ad decision server's banner (a GDT template
 * native ad, socket bidding) joins it; then the pages turn. Shown: waits for GdtTempletNativeAd.showAd to set
 * mNeedShowAd before render ends, and for close_ad in layout/bd_nativead_templet.xml (BannerCallBack.setAdCloseListener).
 * GDT 36, TopOn 112 and Pangle 49 pages show the same way; a bid under the server's floor (price_list) is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the app's process starts on the disk a first start left (AppStart.laterStart)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class BannerAdTest {
    private static AppServer app;
    private AdDecisionServer server;

    @BeforeClass
    public static void appServer() throws Exception {
        AdPaths.server(); // the SDK stand-ins' pictures, as AdPaths.assertPicture reads them
        app = AppServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppLog.EVENTS.clear();
        server = AdDecisionServer.start(AppStart.laterStart());
    }

    @After
    public void tearDown() throws Exception {
        AdDecisionServer.stop();
        app.priceList.remove("banner_main");
    }

    private static boolean bannerSession(JSONObject session) {
        return "banner".equals(session.optString("ad_ty"));
    }

    @Test
    public void mainScreenShowsTheBannerBesideTheSharePageAndTurnsThem() throws Exception {
        app.priceList.put("banner_main", 2999); // the server's floor for the main banner, under the bid
        server.add("banner", 33, "b1", 3000);
        MainActivity main = AppStart.mainScreen().get();
        BannerPager pager = main.findViewById(R.id.cb);
        TestUtil.advancing(() -> pager.getCount() > 1);
        assertEquals(2, pager.getCount());
        assertTrue(pager.getElement(0, false).isAd != pager.getElement(1, false).isAd);
        int shown = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals("the carousel turns", shown, pager.getCurrentItem());
        assertTrue(server.sessions.stream().anyMatch(BannerAdTest::bannerSession));
        assertTrue(reports().containsAll(List.of("广告拉取成功", "广告即将展示")));
        assertTrue(main.getSharedPreferences("adSwitcherTime", 0).getLong("BannerLastTime", 0) > 0);
    }

    /** The ad page the main screen's banner shows for the decision server's one banner ad. */
    private View adPage(int plat, String adId) throws Exception {
        server.add("banner", plat, adId, 3000);
        BannerPager pager = AppStart.mainScreen().get().findViewById(R.id.cb);
        TestUtil.advancing(() -> pager.getCount() > 1);
        assertEquals(2, pager.getCount());
        return pager.getElement(pager.getElement(0, false).isAd ? 0 : 1, false).adView;
    }

    @Test
    public void gdtImageNativeOf36ShowsItsPicture() throws Exception {
        AdPaths.assertPicture(adPage(36, "b36"), "img.adsdk.example/gdt/b36.png");
    }

    @Test
    public void toponNativeOf112ShowsItsPicture() throws Exception {
        AdPaths.assertPicture(adPage(112, "b112"), "img.adsdk.example/topon/b112.png");
    }

    @Test
    public void pangleTempletOf49ShowsTheServersSlot() throws Exception {
        assertNotNull(TestUtil.withText(adPage(49, "b49"), "Ad b49\nAd of slot b49"));
    }

    @Test
    public void bannerUnderTheServersFloorIsDropped() throws Exception {
        app.priceList.put("banner_main", 3001);
        server.add("banner", 33, "b1", 3000);
        BannerPager pager = AppStart.mainScreen().get().findViewById(R.id.cb);
        TestUtil.advancing(() -> bannerReported("广告不展示"));
        settle();
        assertTrue(bannerReported("广告不展示"));
        assertEquals(1, pager.getCount());
    }

    /** Whether a BI event of the banner carries the pull status. */
    private static boolean bannerReported(String status) {
        return new ArrayList<>(AppLog.EVENTS).stream().map(e -> e.optJSONObject("params")).anyMatch(p ->
                "Banner广告".equals(p.optString("da_ad_type_new")) && status.equals(p.optString("da_ad_pull_status")));
    }

    @Test
    public void failedBannerLoadLeavesTheSharePageAlone() throws Exception {
        server.add("banner", 33, "", 3000);
        MainActivity main = AppStart.mainScreen().get();
        BannerPager pager = main.findViewById(R.id.cb);
        TestUtil.advancing(() -> reports().contains("广告拉取失败"));
        settle();
        assertTrue(reports().contains("广告拉取失败"));
        assertEquals(1, pager.getCount());
        assertFalse(pager.getElement(0, false).isAd);
    }
}
