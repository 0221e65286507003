/*
 * Chooses the BaseRenderView subclass for a RenderBean's type code in each ad format: splash,
 * interstitial and native. Splash pairs codes 1 and 3 against 2 and 4. Interstitial gives each
 * code its own view, with a random style for codes 1 and 3, and native uses one view for all four.
 * Unknown codes, including 0, return null, so callers must check. renderLiveTicketLayout
 * separately fills a coupon block inside an already rendered view from a JSON string.
 */
package com.android.app.content.avds.jrttnew.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle2;
import com.android.app.content.avds.view.interstitial.bitmap.VBInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.interstitial.video.LVInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.interstitial.video.LVInterstitialRenderViewStyle2;
import com.android.app.content.avds.view.interstitial.video.VVInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.android.app.content.avds.view.splalsh.VBSplashRenderView;

import java.util.Random;

import org.json.JSONObject;

public class RenderViewFactory {
    /**
     * 智能分发渲染view
     */
    public static BaseRenderView createSplashView(Context context, RenderBean renderBean){
        BaseRenderView renderView = null;
        // Image code 1 and horizontal video code 3 share the random bitmap splash; image code 2
        // and vertical video code 4 share VBSplashRenderView.
        int type = renderBean.getType();
        switch (type) {
            case 1:
            case 3:
                renderView = new RandomBitmapSplashRenderView(context);
                break;
            case 2:
            case 4:
                renderView = new VBSplashRenderView(context);
                break;
        }
        return renderView;
    }

    public static BaseRenderView createInterstitialView(Context context, RenderBean renderBean){
        BaseRenderView renderView = null;
        int type = renderBean.getType();
        switch (type) {
            case 1:
                // Code 1 picks one of two LB styles at random, and code 3 does the same between
                // two LV styles.
                renderView = createBitmapInterstitialView(context);
                break;
            case 2:
                renderView = new VBInterstitialRenderViewStyle1(context);
                break;
            case 3:
                renderView = createVideoInterstitialView(context);
                break;
            case 4:
                renderView = new VVInterstitialRenderViewStyle1(context);
                break;
        }
        return renderView;
    }

    private static BaseRenderView createBitmapInterstitialView(Context context){
        BaseRenderView renderView;
        Random random = new Random();
        // nextInt(2) returns 0 or 1 with equal odds, so each style appears about half the time.
        if(random.nextInt(2) == 0){
            renderView = new LBInterstitialRenderViewStyle1(context);
        }else{
            renderView = new LBInterstitialRenderViewStyle2(context);
        }
        return renderView;
    }


    private static BaseRenderView createVideoInterstitialView(Context context){
        BaseRenderView renderView;
        Random random = new Random();
        // Same even split as the bitmap case, here between the two LV styles.
        if(random.nextInt(2) == 0){
            renderView = new LVInterstitialRenderViewStyle1(context);
        }else{
            renderView = new LVInterstitialRenderViewStyle2(context);
        }
        return renderView;
    }

    public static BaseRenderView createNativeView(Context context, RenderBean renderBean){
        BaseRenderView renderView = null;
        int type = renderBean.getType();
        // All four codes share JrttNewNativeOriginView, which branches on the type itself when
        // rendering.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                renderView = new JrttNewNativeOriginView(context);
                break;
        }
        return renderView;
    }

    /**
     * Shows or hides ll_csj_ticket_layout from the coupon JSON and does nothing when the parent
     * has no such layout.
     */
    public static void renderLiveTicketLayout(View parentView, String couponInfo) {
        Context context = parentView.getContext();
        View ticketLayout = parentView.findViewById(ObtainData.idOfId("ll_csj_ticket_layout", context));
        if (ticketLayout == null) return;
        try {
            Log.d("RenderViewFactory", "renderLiveTicketLayout: " + "couponInfo=" + couponInfo);
            // Malformed or null JSON, and any other exception below, is caught and printed, and
            // the remaining steps are skipped.
            JSONObject jsonObject = new JSONObject(couponInfo);
            // A missing has_coupon reads as false and hides the block.
            boolean hasCoupon = jsonObject.optBoolean("has_coupon");
            if (!hasCoupon) {
                ticketLayout.setVisibility(View.GONE);
            } else {
                int amount = jsonObject.optInt("amount");
                // Threshold defaults to -1, so a missing key is treated as no threshold. For
                // example, 100 shows threshold_count formatted with 100, while 0 or a missing key
                // shows no_threshold.
                int threshold = jsonObject.optInt("threshold", -1);
                String expireTime = jsonObject.optString("expire_time");
                String startTime = jsonObject.optString("start_time");

                ticketLayout.setVisibility(View.VISIBLE);
                TextView amountTv = (TextView) ticketLayout.findViewById(ObtainData.idOfId("tv_amount", context));
                TextView thresholdTv = (TextView) ticketLayout.findViewById(ObtainData.idOfId("tv_threshold", context));
                TextView ticketTimeTv = (TextView) ticketLayout.findViewById(ObtainData.idOfId("tv_ticket_time", context));

                // Amount is shown as a plain integer, 0 when the key is absent.
                amountTv.setText(String.valueOf(amount));
                // ticket_valid_time is a format string that takes the start time first, then the
                // expire time.
                ticketTimeTv.setText(String.format(context.getString(ObtainData.idOfString("ticket_valid_time", context)), startTime, expireTime));
                if (threshold > 0) {
                    thresholdTv.setText(String.format(context.getString(ObtainData.idOfString("threshold_count", context)), threshold));
                } else {
                    // This setText overload treats the int as a string resource id.
                    thresholdTv.setText(ObtainData.idOfString("no_threshold", context));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
