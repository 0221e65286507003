/*
 * Wraps a bitmap interstitial template's content in the ad SDK's NativeAdContainer, then exposes
 * it through GdtRenderHost. The inherited layout code obtains its container from getContainer.
 * This class creates, attaches and remembers that container. adjustView then clears the side
 * margins of mRenderLayout. No video view is exposed, and hideImage does nothing.
 */
package com.android.app.content.avds.guangdiantong3_new.view.intersitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle1;
import com.android.app.util.resource.ResourceUtil;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * 优量汇——模板1
 */

public class GdtLBIntersRenderViewStyle1 extends LBInterstitialRenderViewStyle1 implements GdtRenderHost {

    public GdtLBIntersRenderViewStyle1(Context context) {
        super(context);
    }

    public GdtLBIntersRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtLBIntersRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set only inside getContainer, so it is null until that has run; each later call replaces it
     * with the newest container.
     */
    private NativeAdContainer gdtContainer;

    /**
     * Every call makes a new container and adds it to this view: centered, full width, content
     * height, with 25 dp converted to pixels on each side.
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
        // Skips the work if there is no render layout yet; otherwise its params must be
        // MarginLayoutParams or the cast throws.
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
     * Always null for this image-only template.
     */
    @Override
    public MediaView getGdtVideoView() {
        return null;
    }
}
