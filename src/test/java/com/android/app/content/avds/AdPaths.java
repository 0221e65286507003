package com.android.app.content.avds;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.server.AppServer;
import com.elnovan.wxdk.testing.TestUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared parts of the ad path tests: an activity showing a container, the app's callbacks that
 * record the event codes, the platform's factory as InitFactory gives it, and the ad's picture.
 */
public abstract class AdPaths {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    protected final FrameLayout container = new FrameLayout(activity);
    protected final List<Object> events = new ArrayList<>();
    protected Map<String, Object> last;
    private static AppServer server;
    protected final AvdParallelCallBack callBack = new AvdParallelCallBack() {
        @Override
        public void onAdHandle(int type, Map<String, Object> map) {
            events.add(type);
            last = map;
        }

        @Override
        public void onAdDismissed(int type) {
            events.add("dismissed " + type);
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }
    };
    protected final AvdCallBackImp nativeCallBack = new AvdCallBackImp() {
        @Override
        public void onHandle(int type, Map<String, Object> map) {
            events.add(type);
            last = map;
            if (type == 102) {
                container.addView((View) map.get("ad_view"));
            }
        }
    };

    /** Before the app's first HTTP client is built, so the client trusts the server's certificate. */
    @BeforeClass
    public static void server() throws Exception {
        server = AppServer.start();
    }

    /** Each test is a fresh start of the app: InitFactory's factory cache (one per process) starts empty. */
    @Before
    public void freshFactories() throws Exception {
        Field cache = InitFactory.class.getDeclaredField("avdsFactoryMap");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The platform's factory as the app's loaders get it, with the activity showing the container. */
    protected AvdsFactory factory(int plat) {
        activity.setContentView(container);
        AvdsFactory factory = InitFactory.initAdFactory(activity, plat);
        idle();
        return factory;
    }

    /** A native ad loaded, rendered and shown the way the banner strategy does it; its view lands in the container. */
    protected void shownNative(int plat, String id) {
        NativeAvd ad = factory(plat).getAD(1);
        ad.applyNativeAd(activity, nativeCallBack, adId(id));
        TestUtil.until(() -> events.contains(101));
        if (ad.supportPreRender) {
            ad.renderAd(activity);
        } else {
            ad.renderAd();
        }
        ad.showAd();
        TestUtil.until(() -> events.contains(102));
    }

    /** An interstitial loaded and shown the way InterstitialParallelStrategy does it. */
    protected void shownInterstitial(int plat, String id) {
        InterstitialAvd ad = factory(plat).getAD(2);
        ad.applyInterstitialAvd(activity, callBack, container, adId(id));
        TestUtil.until(() -> events.contains(1001));
        if (ad.supportPreRender) {
            ad.renderAd(activity);
            ad.showAd2(activity);
        } else {
            ad.showAd(null);
        }
        TestUtil.until(() -> events.contains(1004));
    }

    /** A splash loaded and shown in the container the way SplashParallelAd does it. */
    protected void shownSplash(int plat, String id) {
        SplashAvd ad = factory(plat).getAD(4);
        ad.applySplashAd(activity, callBack, container, adId(id));
        TestUtil.until(() -> events.contains(1001));
        ad.showAd(container);
        TestUtil.until(() -> events.contains(1004));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Map<String, Object> adId(String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("adId", id);
        return map;
    }

    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits for an ImageView under root to show the picture AppServer served at the address (host/path). */
    public static void assertPicture(View root, String address) {
        TestUtil.until(() -> served(root) != null);
        assertNotNull("no served picture under " + root, served(root));
        assertTrue(server.calls.contains("GET " + address));
    }

    private static ImageView served(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            if (bitmap != null && bitmap.getWidth() == 4 && bitmap.getHeight() == 3) return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = served(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    protected String text(String idName) {
        return ((android.widget.TextView) container.findViewById(ObtainData.idOfId(idName, activity))).getText().toString();
    }
}
