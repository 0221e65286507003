package com.android.app.content.topon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.app.content.avds.AdPaths;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.avds.SplashAvd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** TopOn ads: InitFactory's platform factory -> adapter -> TopOn stand-in -> the app's callback. */
@RunWith(RobolectricTestRunner.class)
public class ToponAdTest extends AdPaths {

    private AvdsFactory topon() {
        return factory(112);
    }

    @Test
    public void nativeAdShowsItsPicture() {
        shownNative(112, "t1");
        assertEquals("Ad t1", text("adv_title_bottom"));
        assertEquals(Arrays.asList(100, 101, 109, 102), events.subList(0, 4));
        assertPicture(container, "img.adsdk.example/topon/t1.png");
    }

    @Test
    public void renderedInterstitialOf113ShowsItsPicture() {
        shownInterstitial(113, "i2");
        assertEquals(Arrays.asList(1000, 1001, 1004), events.subList(0, 3));
        assertPicture(dialogView(), "img.adsdk.example/topon/i2.png");
    }

    @Test
    public void renderedSplashOf125ShowsItsPicture() {
        shownSplash(125, "s2");
        assertEquals(Arrays.asList(1000, 1001, 1004), events.subList(0, 3));
        assertPicture(container, "img.adsdk.example/topon/s2.png");
    }

    @Test
    public void interstitialShowsClicksAndCloses() {
        InterstitialAvd ad = topon().getAD(2);
        ad.applyInterstitialAvd(activity, callBack, container, adId("i1"));
        idle();
        ad.renderAd(activity);
        ad.showAd2(activity);
        TextView view = (TextView) dialogView();
        assertEquals("Ad i1\nAd of placement i1", view.getText().toString());
        view.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList(1000, 1001, 1006, 1004, 1005, "dismissed"), events);
    }

    @Test
    public void splashShowsInContainerAndTimesOut() {
        SplashAvd ad = topon().getAD(4);
        ad.applySplashAd(activity, callBack, container, adId("s1"));
        idle();
        ad.showAd(container);
        assertEquals("Ad s1\nAd of placement s1", ((TextView) container.getChildAt(0)).getText().toString());
        container.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList(1000, 1001, 1006, 1004, 1005, "dismissed 2"), events);
    }

    @Test
    public void splashWithoutPlacementIdReportsError() {
        SplashAvd ad = topon().getAD(4);
        ad.applySplashAd(activity, callBack, container, Collections.singletonMap("adId", ""));
        idle();
        assertEquals(Arrays.asList(1000, 1002), events);
    }

    @Test
    public void rewardVideoRewardsAndCloses() {
        RewardAvd ad = topon().getAD(9);
        ad.applyReward(activity, callBack, adId("123"));
        idle();
        ad.showAd(activity);
        assertEquals(Arrays.asList(1000, 1001, 1004, 1006, 1010, 1011), events);
        assertEquals("Ad 123\nAd of placement 123", ((TextView) dialogView()).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals("dismissed 0", events.get(6));
    }
}
