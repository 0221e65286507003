/*
 * Puts the content of a second video interstitial template inside the ad SDK's NativeAdContainer
 * and exposes both the container and the player through GdtRenderHost. getContainer is called by
 * the inherited template; it builds the container, adds it to this view and records it. adjustView
 * clears mRenderLayout's horizontal margins. mVideoView is returned only if it is a MediaView, and
 * hideImage is empty.
 */
package com.android.app.content.avds.guangdiantong3_new.view.intersitial.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.interstitial.video.LVInterstitialRenderViewStyle2;
import com.android.app.util.resource.ResourceUtil;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * 优量汇布局：模板2
 */

public class GDTLVInterstitialRenderViewStyle2 extends LVInterstitialRenderViewStyle2 implements GdtRenderHost {


    public GDTLVInterstitialRenderViewStyle2(Context context) {
        super(context);
    }

    public GDTLVInterstitialRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GDTLVInterstitialRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until getContainer runs, then the most recently created container.
     */
    private NativeAdContainer gdtContainer;

    /**
     * Each call adds a fresh centered container to this view, matching its width, wrapping its
     * content height, with a 25 dp inset on both sides.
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
        // Does nothing without a render layout; with one, its params must be MarginLayoutParams or
        // the cast throws.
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
     * mVideoView is cast only after the instanceof check, so a null or non-MediaView player yields
     * null rather than an exception.
     */
    @Override
    public MediaView getGdtVideoView() {
        return mVideoView instanceof MediaView ? (MediaView) mVideoView : null;
    }

}
