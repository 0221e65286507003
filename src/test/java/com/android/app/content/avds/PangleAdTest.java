package com.android.app.content.avds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Pangle (jrttnew) ads: InitFactory's platform factory -> adapter -> Pangle stand-in -> the app's callback. */
@RunWith(RobolectricTestRunner.class)
public class PangleAdTest extends AdPaths {

    private AvdsFactory jrtt31() {
        return factory(31);
    }

    @Test
    public void templetNativeAdIsShownInItsLayout() {
        // as BannerStrategyPlus calls it: the ad from getAD(1), the three-argument apply
        factory(49).<NativeAvd>getAD(1).applyNativeAd(activity, nativeCallBack, adId("n1"));
        idle();
        android.view.ViewGroup slot = container.findViewById(ObtainData.idOfId("fl_native", activity));
        assertEquals("Ad n1\nAd of slot n1", ((TextView) slot.getChildAt(0)).getText().toString());
        slot.getChildAt(0).performClick();
        assertEquals(Arrays.asList(100, 106, 104, 101, 109, 102, 107, 103), events);
    }

    @Test
    public void nativeAdShowsItsPicture() {
        shownNative(31, "n2");
        assertEquals(Arrays.asList(100, 106, 109, 101, 104, 102), events.subList(0, 6));
        assertPicture(container, "img.adsdk.example/pangle/n2.png");
    }

    @Test
    public void renderedInterstitialOf71ShowsItsPicture() {
        shownInterstitial(71, "i2");
        assertEquals(Arrays.asList(1000, 1001, 1004), events.subList(0, 3));
        assertPicture(dialogView(), "img.adsdk.example/pangle/i2.png");
    }

    @Test
    public void renderedSplashOf71ShowsItsPicture() {
        shownSplash(71, "s2");
        assertEquals(Arrays.asList(1000, 1001, 1004), events.subList(0, 3));
        assertPicture(container, "img.adsdk.example/pangle/s2.png");
    }

    @Test
    public void interstitialShowsClicksAndCloses() {
        InterstitialAvd ad = jrtt31().getAD(2);
        ad.applyInterstitialAvd(activity, callBack, container, adId("i1"));
        idle();
        ad.renderAd(activity);
        ad.showAd2(activity);
        TextView view = (TextView) dialogView();
        assertEquals("Ad i1\nAd of slot i1", view.getText().toString());
        view.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList(1000, 1001, 1006, 1004, 1005, "dismissed"), events);
    }

    @Test
    public void interstitialWithoutSlotIdReportsError() {
        InterstitialAvd ad = jrtt31().getAD(2);
        ad.applyInterstitialAvd(activity, callBack, container, Collections.singletonMap("adId", ""));
        idle();
        assertEquals(Collections.singletonList(1002), events);
    }

    @Test
    public void splashShowsInContainerAndTimesOut() {
        SplashAvd ad = jrtt31().getAD(4);
        ad.applySplashAd(activity, callBack, container, adId("s1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ad.showAd(container);
        assertEquals("Ad s1\nAd of slot s1", ((TextView) container.getChildAt(0)).getText().toString());
        container.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList(1000, 1001, 1006, 1004, 1005, "dismissed 2"), events);
    }

    @Test
    public void rewardVideoRewardsAndCloses() {
        RewardAvd ad = jrtt31().getAD(9);
        ad.applyReward(activity, callBack, adId("r1"));
        idle();
        ad.showAd(activity);
        assertEquals("Ad r1\nAd of slot r1", ((TextView) dialogView()).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList(1000, 1001, 1004, 1006, 1010, 1011, "dismissed 0"), events);
    }
}
