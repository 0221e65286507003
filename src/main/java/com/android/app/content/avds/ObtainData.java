package com.android.app.content.avds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.bean.AdPubConfig;
import com.elnovan.wxdk.settings.AppContextHolder;

import java.util.Map;

/**
 * Looks resources up by name, and a few layout helpers of the self-rendered ads.
 */
public class ObtainData {

    public static int idOfLayout(String name, Context context) {
        return idOf(name, "layout", context);
    }

    public static int idOfId(String name, Context context) {
        return idOf(name, "id", context);
    }

    public static int idOfDrawable(String name, Context context) {
        return idOf(name, "drawable", context);
    }

    public static int idOfString(String name, Context context) {
        return idOf(name, "string", context);
    }

    private static int idOf(String name, String type, Context context) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sizes the close button to the click area (dp) that AdConfigUtil put into the ad params
     * under "close_click_area"; nothing changes when it is absent.
     */
    public static void dealCloseClickArea(Map<String, Object> params, View closeView) {
        if (params == null || closeView == null) {
            return;
        }
        Object area = params.get("close_click_area");
        if (!(area instanceof Integer) || (int) area <= 0) {
            return;
        }
        int size = dip2px(closeView.getContext(), (int) area);
        ViewGroup.LayoutParams lp = closeView.getLayoutParams();
        if (lp != null) {
            lp.width = size;
            lp.height = size;
            closeView.setLayoutParams(lp);
        }
    }

    /**
     * Style of the "remove ads" entry of an interstitial: 1 a button, 2 a banner, 0 none.
     */
    public static int getNoAdStyle() {
        AdPubConfig config = AdConfigUtil.getAdPubConfig(AppContextHolder.getContext());
        return config == null ? 0 : config.getInsertNoAdStyle();
    }
}
