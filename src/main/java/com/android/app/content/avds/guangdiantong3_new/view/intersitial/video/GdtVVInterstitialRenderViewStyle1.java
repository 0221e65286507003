/*
 * Hosts a video interstitial template's content in the ad SDK's NativeAdContainer and exposes the
 * container and player through GdtRenderHost. The inherited template obtains its parent view from
 * getContainer, which creates, attaches and stores the container. adjustView then resets the left
 * and right margins of mRenderLayout to zero. The player is returned only when mVideoView is a
 * MediaView, and hideImage does nothing.
 */
package com.android.app.content.avds.guangdiantong3_new.view.intersitial.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.interstitial.video.VVInterstitialRenderViewStyle1;
import com.android.app.util.resource.ResourceUtil;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * 优量汇 视频插页：模板1
 */

public class GdtVVInterstitialRenderViewStyle1 extends VVInterstitialRenderViewStyle1 implements GdtRenderHost {

    public GdtVVInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public GdtVVInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtVVInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Written only by getContainer, so getGdtRootView returns null until the template has
     * requested its container.
     */
    private NativeAdContainer gdtContainer;

    /**
     * Builds a centered, full-width, content-height container with a 25 dp side inset converted to
     * pixels; a second call adds another container.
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
        // Skipped when there is no render layout; otherwise its params are assumed to be
        // MarginLayoutParams and the cast fails if they are not.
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
     * Returns null when mVideoView is absent or is not a MediaView.
     */
    @Override
    public MediaView getGdtVideoView() {
        return mVideoView instanceof MediaView ? (MediaView) mVideoView : null;
    }

}
