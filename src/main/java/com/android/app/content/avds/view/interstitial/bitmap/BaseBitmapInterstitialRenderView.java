package com.android.app.content.avds.view.interstitial.bitmap;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.BaseMaterialRenderView;
import com.elnovan.wxdk.GameUtil;

/**
 * Interstitial with a picture; adds the "remove ads" entry, which opens the pay page, under the ad
 * when configured.
 */
public abstract class BaseBitmapInterstitialRenderView extends BaseMaterialRenderView {

    public BaseBitmapInterstitialRenderView(Context context) {
        super(context);
    }

    public BaseBitmapInterstitialRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBitmapInterstitialRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView addNoAdView(Context context, int anchorId, int width, int height) {
        TextView noAd = new TextView(context);
        noAd.setText("免广告");
        noAd.setTextColor(Color.WHITE);
        noAd.setGravity(Gravity.CENTER);
        noAd.setBackgroundColor(Color.parseColor("#99000000"));
        noAd.setOnClickListener(v -> GameUtil.startPayActivity(context));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, anchorId);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = ObtainData.dip2px(context, 12);
        addView(noAd, params);
        return noAd;
    }

    /** The "remove ads" entry as a button under the view with the id. */
    public void dealNoAdBtnStyle(Context context, int anchorId) {
        addNoAdView(context, anchorId, ObtainData.dip2px(context, 120), ObtainData.dip2px(context, 36));
    }

    /** The "remove ads" entry as a banner as wide as the ad under the view with the id. */
    public void dealNoAdBannerStyle(Context context, int anchorId) {
        addNoAdView(context, anchorId, ViewGroup.LayoutParams.MATCH_PARENT, ObtainData.dip2px(context, 44));
    }

    /**
     * The width the image gets: the screen width less the margins and paddings of the image and
     * its parents.
     */
    public int getImageViewWidth(ImageView imageView) {
        int width = getResources().getDisplayMetrics().widthPixels;
        View view = imageView;
        while (view != null && view != this) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                width -= ((ViewGroup.MarginLayoutParams) lp).leftMargin + ((ViewGroup.MarginLayoutParams) lp).rightMargin;
            }
            width -= view.getPaddingLeft() + view.getPaddingRight();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return Math.max(width, 0);
    }
}
