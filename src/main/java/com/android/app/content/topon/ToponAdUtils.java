/*
 * Picks and builds the view for a native interstitial ad, converts dp to pixels, and copies an
 * ad's price and network id into an event map. createInterstitialView reads the ad material's size
 * to choose a landscape or a portrait view. putAdPrice fills the maps that ToponSplashAd passes to
 * its callback.
 */
package com.android.app.content.topon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.topon.view.intersitial.ToponLBInsertView;
import com.android.app.content.topon.view.intersitial.ToponVBInsertView;
import com.android.app.content.topon.view.splash.ToponRandomSplashView;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.NativeAd;

import java.util.Map;

public class ToponAdUtils {

    private static final String TAG = "g";

    /**
     * The render callback is attached before the view is returned, so the caller never gets a view
     * without one.
     */
    public static ToponRandomSplashView createRandomSplashView(Context context, RenderViewCallback callback) {
        ToponRandomSplashView splashView = new ToponRandomSplashView(context);
        splashView.setRenderCallback(callback);
        return splashView;
    }

    /**
     * Returns null when nativeAd or its material is null. Ad type "1" is sized by its video and
     * any other type by its main image. Only width strictly greater than height picks
     * ToponLBInsertView; a square ad, for example 720x720, goes to ToponVBInsertView. The two
     * views are rendered through differently named methods.
     */
    public static View createInterstitialView(Context context, NativeAd nativeAd, Map<String, Object> extraAdsMap) {
        if (nativeAd == null) {
            return null;
        }
        IATThirdPartyMaterial adMaterial = nativeAd.getAdMaterial();
        if (adMaterial != null) {
            int width;
            int height;
            if (TextUtils.equals("1", adMaterial.getAdType())) {
                width = adMaterial.getVideoWidth();
                height = adMaterial.getVideoHeight();
            } else {
                width = adMaterial.getMainImageWidth();
                height = adMaterial.getMainImageHeight();
            }
            Log.d(TAG, "getInterstitialView: width: " + width + ", height: " + height + ", adType: " + adMaterial.getAdType());
            if (width > height) {
                //横版
                ToponLBInsertView lbInsertView = new ToponLBInsertView(context);
                lbInsertView.renderNativeAd(nativeAd, extraAdsMap);
                return lbInsertView;
            } else {
                ToponVBInsertView vbInsertView = new ToponVBInsertView(context);
                vbInsertView.renderAd(nativeAd, extraAdsMap);
                return vbInsertView;
            }
        }
        return null;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int)(dp * density + 0.5F);
    }

    /**
     * 将广告收益(单位:分)和平台id写入map
     * @param tag 日志标签
     * @param hashMap 目标map
     * @param atAdInfo 广告信息
     */
    public static void putAdPrice(String tag, Map<String, Object> hashMap, ATAdInfo atAdInfo) {
        // If either argument is null, the map is left untouched.
        if (hashMap != null && atAdInfo != null) {
            double aDouble = atAdInfo.getEcpm(ATAdConst.CURRENCY.RMB_CENT);
            int price = (int) Math.round(aDouble);
            Log.d(tag, "checkAdPrice: " + aDouble + ", " + price);
            // The eCPM in cents is rounded first, so 0.4 becomes 0 and no "price" key is written,
            // while 12.6 is stored as 13; "fusionAdPlat" is written either way.
            if (price > 0) {
                hashMap.put("price", price);
            }
            hashMap.put("fusionAdPlat", atAdInfo.getNetworkFirmId());
        }
    }
}
