/*
 * Builds the content area of a bitmap interstitial template inside the ad SDK's NativeAdContainer
 * and exposes that container through GdtRenderHost. When the inherited template asks getContainer
 * for a parent view, this class creates one, adds it to itself and keeps a reference. adjustView
 * later removes the left and right margins from mRenderLayout. There is no video view, and
 * hideImage has no effect.
 */
package com.android.app.content.avds.guangdiantong3_new.view.intersitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.interstitial.bitmap.VBInterstitialRenderViewStyle1;
import com.android.app.util.resource.ResourceUtil;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class GdtVBInterstitialRenderViewStyle1 extends VBInterstitialRenderViewStyle1 implements GdtRenderHost {

    public GdtVBInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public GdtVBInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtVBInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Assigned only in getContainer; it stays null before that and points to the newest container
     * afterwards.
     */
    private NativeAdContainer gdtContainer;

    /**
     * Centers a full-width, content-height container in this view with a 25 dp side margin
     * converted to pixels; a repeated call adds another container.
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
        // Returns when no render layout exists; a layout whose params are not MarginLayoutParams
        // makes the cast throw.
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
     * Returns null in every case, because this bitmap template has no media view.
     */
    @Override
    public MediaView getGdtVideoView() {
        return null;
    }
}
