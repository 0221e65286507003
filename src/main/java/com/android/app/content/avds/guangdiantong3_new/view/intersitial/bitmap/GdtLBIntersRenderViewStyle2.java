/*
 * Wraps a second bitmap interstitial template's content in the ad SDK's NativeAdContainer and
 * exposes it through GdtRenderHost. The inherited layout code asks getContainer for its container.
 * This class builds, attaches and stores that container. adjustView later zeroes the horizontal
 * margins of mRenderLayout. The video view getter always returns null, and hideImage is empty.
 */
package com.android.app.content.avds.guangdiantong3_new.view.intersitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle2;
import com.android.app.util.resource.ResourceUtil;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * 优量汇——模板2
 */

public class GdtLBIntersRenderViewStyle2 extends LBInterstitialRenderViewStyle2 implements GdtRenderHost {

    public GdtLBIntersRenderViewStyle2(Context context) {
        super(context);
    }

    public GdtLBIntersRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtLBIntersRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds the last container built by getContainer; getGdtRootView returns null before the first
     * call.
     */
    private NativeAdContainer gdtContainer;

    /**
     * The container's id is looked up by the resource name "container_root"; it is added centered
     * with MATCH_PARENT width, WRAP_CONTENT height and a 25 dp inset left and right.
     */
    @Override
    protected ViewGroup getContainer() {
        NativeAdContainer container = new NativeAdContainer(getContext());
        container.setId(ObtainData.idOfId("container_root", getContext()));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = params.rightMargin = ResourceUtil.dip2px(getContext(), 25.0F);
        addView(container, params);
        gdtContainer = container;
        return container;
    }

    @Override
    protected void adjustView() {
        // A null render layout is left alone; a non-null one must carry MarginLayoutParams, or the
        // cast throws.
        if (mRenderLayout == null) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRenderLayout.getLayoutParams();
        params.leftMargin = params.rightMargin = 0;
        mRenderLayout.setLayoutParams(params);
    }

    @Override
    public void hideImage() {}

    @Override
    public NativeAdContainer getGdtRootView() {
        return gdtContainer;
    }

    /**
     * This template shows no video, so there is never a MediaView to hand out.
     */
    @Override
    public MediaView getGdtVideoView() {
        return null;
    }

}
