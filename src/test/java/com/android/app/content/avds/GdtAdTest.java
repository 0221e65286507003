package com.android.app.content.avds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** GDT ads: InitFactory's platform factory -> adapter -> GDT stand-in -> the app's callback. */
@RunWith(RobolectricTestRunner.class)
public class GdtAdTest extends AdPaths {

    private AvdsFactory gdt17() {
        return factory(17);
    }

    @Test
    public void templetNativeAdIsShownInItsLayout() {
        NativeAvd ad = factory(33).getAD(1);
        ad.applyNativeAd(activity, nativeCallBack, adId("n1"));
        idle();
        ad.renderAd();
        idle();
        ad.showAd();
        idle();
        assertEquals(Arrays.asList(100, 106, 101, 109, 104, 102), events.subList(0, 6));
        assertEquals("Ad n1", text("adv_title_bottom"));
    }

    @Test
    public void nativeAdOf36ShowsItsPicture() {
        shownNative(36, "n2");
        assertEquals(Arrays.asList(100, 106, 101, 109, 104, 102), events.subList(0, 6));
        assertEquals("Ad n2", text("adv_title_bottom"));
        assertPicture(container, "img.adsdk.example/gdt/n2.png");
    }

    @Test
    public void renderedNativeAdOf80ShowsItsPicture() {
        shownNative(80, "n3");
        assertEquals(Arrays.asList(100, 106, 101, 109, 104, 102), events.subList(0, 6));
        assertPicture(container, "img.adsdk.example/gdt/n3.png");
    }

    @Test
    public void renderedInterstitialOf36ShowsItsPicture() {
        shownInterstitial(36, "i2");
        assertEquals(Arrays.asList(1000, 1001, 1004, 1008), events.subList(0, 4));
        assertPicture(dialogView(), "img.adsdk.example/gdt/i2.png");
    }

    @Test
    public void renderedSplashOf36ShowsItsPicture() {
        shownSplash(36, "s2");
        assertEquals(Arrays.asList(1000, 1001, 1004), events.subList(0, 3));
        assertPicture(container, "img.adsdk.example/gdt/s2.png");
    }

    @Test
    public void shakeSplashOf86ShowsItsPicture() {
        shownSplash(86, "s3");
        assertEquals(Arrays.asList(1000, 1001, 1004), events.subList(0, 3));
        assertPicture(container, "img.adsdk.example/gdt/s3.png");
    }

    @Test
    public void interstitialShowsClicksAndCloses() {
        InterstitialAvd ad = gdt17().getAD(2);
        ad.applyInterstitialAvd(activity, callBack, container, adId("i1"));
        idle();
        ad.renderAd(activity);
        ad.showAd2(activity);
        TextView view = (TextView) dialogView();
        assertEquals("Ad i1\nAd of placement i1", view.getText().toString());
        view.performClick();
        ad.closeAd();
        idle();
        assertEquals(Arrays.asList(1000, 1001, 1006, 1004, 1005, "dismissed"), events);
    }

    @Test
    public void interstitialWithoutPlacementIdReportsError() {
        InterstitialAvd ad = gdt17().getAD(2);
        ad.applyInterstitialAvd(activity, callBack, container, null);
        idle();
        assertEquals(Collections.singletonList(1002), events);
        assertEquals("gdtNewInteractionId is empty", last.get("errorMsg"));
    }

    @Test
    public void splashShowsInContainerAndCountsDown() {
        SplashAvd ad = gdt17().getAD(4);
        ad.applySplashAd(activity, callBack, container, adId("s1"));
        idle();
        ad.showAd(container);
        assertEquals("Ad s1\nAd of placement s1", ((TextView) container.getChildAt(0)).getText().toString());
        container.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList(1000, 1001, 1006, 1004, 1005, "dismissed 2"), events);
    }

    @Test
    public void rewardVideoRewardsAndCloses() {
        RewardAvd ad = gdt17().getAD(9);
        ad.applyReward(activity, callBack, adId("r1"));
        idle();
        assertTrue(ad.isValid());
        ad.showAd(activity);
        assertEquals("Ad r1\nAd of placement r1", ((TextView) dialogView()).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList(1000, 1001, 1004, 1006, 1011, 1010, "dismissed 0"), events);
    }

    @Test
    public void hybridAdShowsPageAndCloses() {
        AbstractHybridAvd ad = gdt17().getAD(7);
        List<String> pages = new ArrayList<>();
        ad.load(activity, "http://127.0.0.1/page", new WebCallback() {
            public void onPageShow(Avds_TongjiData d) { pages.add("show"); }
            public void onLoadFinished(Avds_TongjiData d) { pages.add("finished"); }
            public void onClose(Avds_TongjiData d) { pages.add("close"); }
            public void onError(Avds_TongjiData d, int code, String msg) { pages.add("error " + msg); }
        }, container);
        assertTrue(dialogView() instanceof WebView);
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("show", "close"), pages);
    }
}
