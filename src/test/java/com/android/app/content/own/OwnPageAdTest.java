package com.android.app.content.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.android.app.content.avds.AdPaths;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.SplashAvd;
import com.android.server.AppServer;
import com.elnovan.wxdk.testing.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** In-house ads: InitFactory's OwnPageFactory (plat 131/132) -> adapter -> the app's ad server -> the app's callback. */
@RunWith(RobolectricTestRunner.class)
public class OwnPageAdTest extends AdPaths {
    private static final String AD_PATH = "/adService/ad/materialCnt";

    private AvdsFactory own() throws Exception {
        return factory(131);
    }

    private int id(String name) {
        return ObtainData.idOfId(name, activity);
    }

    @Test
    public void interstitialFromServerShowsClicksAndCloses() throws Exception {
        InterstitialAvd ad = own().getAD(2);
        ad.applyInterstitialAvd(activity, callBack, container, adId("o1"));
        TestUtil.until(() -> events.size() > 1);
        assertEquals("ad detail from " + AD_PATH + ": " + last, Arrays.asList(1000, 1001), events);
        ad.renderAd(activity);
        ad.showAd2(activity);
        TestUtil.until(() -> events.size() > 2);
        View dialog = dialogView();
        dialog.findViewById(id("dialog_own_render_layout")).performClick();
        String config = (String) last.get("own_page_ad_config");
        idle();
        dialog.findViewById(id("close_render_ad")).performClick();
        assertEquals(Arrays.asList(1000, 1001, 1004, 1006, 1005, "dismissed"), events);
        assertFalse(new JSONObject(config).optString("img_url").isEmpty());
        assertEquals(1, app.getSharedPreferences(OwnPageFactory.SP_AD_CONFIG, 0).getInt("ad_show_times_o1", 0));
        assertTrue(AppServer.start().calls.contains("GET bus.appdomain.example" + AD_PATH));
    }

    @Test
    public void interstitialDailyCapHoldsUntilMidnight() {
        SharedPreferences prefs = app.getSharedPreferences(OwnPageFactory.SP_AD_CONFIG, 0);
        long now = System.currentTimeMillis();
        prefs.edit().putLong("ad_pull_time_c1", now).putInt("ad_show_times_c1", 1)
                .putString("ad_detail_c1", "{\"img_url\":\"http://cdn.appdomain.example/c1.png\",\"show_times\":1}")
                .putLong("tomorrow_zero_timec1", now + 3_600_000).commit();
        AvdsFactory factory = factory(132);
        factory.<InterstitialAvd>getAD(2).applyInterstitialAvd(activity, callBack, container, adId("c1"));
        prefs.edit().putLong("tomorrow_zero_timec1", now - 1).commit();
        factory.<InterstitialAvd>getAD(2).applyInterstitialAvd(activity, callBack, container, adId("c1"));
        // the cached detail (under two minutes old) answers both without the server
        assertEquals(Arrays.asList(1000, 1002, 1000, 1001), events);
    }

    @Test
    public void splashFromServerShowsCountsDownAndTimesOut() throws Exception {
        SplashAvd ad = own().getAD(4);
        ad.applySplashAd(activity, callBack, container, adId("s1"));
        TestUtil.until(() -> events.size() > 1);
        assertEquals("ad detail from " + AD_PATH + ": " + last, Arrays.asList(1000, 1001), events);
        ad.showAd(container);
        TestUtil.until(() -> events.size() > 2);
        container.findViewById(id("render_content_layout")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(Arrays.asList(1000, 1001, 1004, 1006, 1005, "dismissed 2"), events);
        assertEquals(1, app.getSharedPreferences(OwnPageFactory.SP_AD_CONFIG, 0).getInt("ad_show_times_s1", 0));
    }

    @Test
    public void splashReportsServerFailure() throws Exception {
        AvdsFactory factory = own();
        AppServer.start().failNext(AD_PATH);
        factory.<SplashAvd>getAD(4).applySplashAd(activity, callBack, container, adId("s2"));
        TestUtil.until(() -> events.size() > 1);
        assertEquals(Arrays.asList(1000, 1002), events);
    }
}
