/*
 * Places a video interstitial template's content inside the ad SDK's NativeAdContainer and offers
 * the container and player through GdtRenderHost. The inherited template calls getContainer, which
 * creates the container, attaches it to this view and stores it. adjustView then clears the side
 * margins of mRenderLayout. getGdtVideoView hands out mVideoView only when it is the SDK's
 * MediaView, and hideImage does nothing.
 */
package com.android.app.content.avds.guangdiantong3_new.view.intersitial.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.interstitial.video.LVInterstitialRenderViewStyle1;
import com.android.app.util.resource.ResourceUtil;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * 优量汇布局：模板1
 */

public class GDTLVInterstitialRenderViewStyle1 extends LVInterstitialRenderViewStyle1 implements GdtRenderHost {


    public GDTLVInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public GDTLVInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GDTLVInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Filled in by getContainer; null before then, and replaced on every later call.
     */
    private NativeAdContainer gdtContainer;

    /**
     * The new container is centered, full width and content height, with 25 dp converted to pixels
     * as its left and right margin.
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
        // Returns when there is no render layout; otherwise the cast assumes its params are
        // MarginLayoutParams.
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
     * Gives null when mVideoView is null or any other view type, so callers must check before
     * binding video to it.
     */
    @Override
    public MediaView getGdtVideoView() {
        return mVideoView instanceof MediaView ? (MediaView) mVideoView : null;
    }

}
