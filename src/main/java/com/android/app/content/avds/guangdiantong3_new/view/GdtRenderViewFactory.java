/*
 * Maps a RenderBean's numeric type to a concrete render view for interstitial, splash and banner
 * slots. Interstitial types 1 and 3 choose at random between two styles on each call, while types
 * 2 and 4 always get one fixed style. Splash handles only types 1 and 2, and banner ignores the
 * bean entirely. Any unhandled type yields null, so callers must check the result before using it.
 */
package com.android.app.content.avds.guangdiantong3_new.view;

import android.content.Context;

import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.guangdiantong3_new.view.banner.GdtNormalBannerRenderView;
import com.android.app.content.avds.guangdiantong3_new.view.intersitial.bitmap.GdtLBIntersRenderViewStyle1;
import com.android.app.content.avds.guangdiantong3_new.view.intersitial.bitmap.GdtLBIntersRenderViewStyle2;
import com.android.app.content.avds.guangdiantong3_new.view.intersitial.bitmap.GdtVBInterstitialRenderViewStyle1;
import com.android.app.content.avds.guangdiantong3_new.view.intersitial.video.GDTLVInterstitialRenderViewStyle1;
import com.android.app.content.avds.guangdiantong3_new.view.intersitial.video.GDTLVInterstitialRenderViewStyle2;
import com.android.app.content.avds.guangdiantong3_new.view.intersitial.video.GdtVVInterstitialRenderViewStyle1;
import com.android.app.content.avds.guangdiantong3_new.view.splash.GdtRandomBitmapSplashRenderView;
import com.android.app.content.avds.guangdiantong3_new.view.splash.GdtVBSplashRenderView;
import com.android.app.content.avds.view.BaseRenderView;

import java.util.Random;

public class GdtRenderViewFactory {

    public static BaseRenderView createRenderView(Context context, RenderBean bean) {
        // Types are the ones set by NativeAdConverter: 1 and 2 come from patterns other than 2,
        // and 3 and 4 come from pattern 2.
        switch (bean.getType()) {
            case 1:
                return createInterstitialBitmap(context);
            case 2:
                return new GdtVBInterstitialRenderViewStyle1(context);
            case 3:
                return createInterstitialVideo(context);
            case 4:
                return new GdtVVInterstitialRenderViewStyle1(context);
            // Any type outside 1 to 4 returns null.
            default:
                return null;
        }
    }

    private static BaseRenderView createInterstitialBitmap(Context context) {
        // nextInt(2) returns 0 or 1, so each style is picked about half the time, with a new
        // Random built on each call.
        boolean randomBool = new Random().nextInt(2) == 0;
        if (randomBool) {
            return new GdtLBIntersRenderViewStyle1(context);
        } else {
            return new GdtLBIntersRenderViewStyle2(context);
        }
    }

    private static BaseRenderView createInterstitialVideo(Context context) {
        // Same coin flip as the bitmap case, here choosing between the two video interstitial
        // styles.
        boolean randomBool = new Random().nextInt(2) == 0;
        if (randomBool) {
            return new GDTLVInterstitialRenderViewStyle1(context);
        } else {
            return new GDTLVInterstitialRenderViewStyle2(context);
        }
    }

    public static BaseRenderView createSplashView(Context context, RenderBean bean) {
        switch (bean.getType()) {
            case 1:
                return createSplashBitmap(context);
            case 2:
                return new GdtVBSplashRenderView(context);
        }
        // Types 3 and 4 fall through to here, so beans built from pattern 2 get no splash view.
        return null;
    }

    private static BaseRenderView createSplashBitmap(Context context) {
        GdtRandomBitmapSplashRenderView view = new GdtRandomBitmapSplashRenderView(context);
        // The splash view is handed three layout resource names; choosing among them is left to
        // the view itself.
        view.setLayout(
                "layout_gdt_render_splash",
                "layout_gdt_render_splash_2",
                "layout_gdt_render_splash_3"
        );
        return view;
    }

    /**
     * The bean is not consulted: every banner is a GdtNormalBannerRenderView, which reads the
     * bean's type itself while binding.
     */
    public static BaseRenderView createBannerView(Context context, RenderBean bean) {
        return new GdtNormalBannerRenderView(context);
    }

    /**
     * 非0
     */
    public static boolean isNonZero(int num) {
        // Returns true for every int except 0, including negative values.
        return num != 0;
    }
}
