/*
 * Wraps the inherited VB splash layout in a NativeAdContainer so that the view can serve as a
 * GdtRenderHost. getContainer is the hook through which the superclass obtains its container. Here
 * it adds a full-size, centered child and remembers it for getGdtRootView. initViewInner runs
 * afterwards and clears renderLayout's horizontal margins. The host has no media view, and
 * hideImage is empty.
 */
package com.android.app.content.avds.guangdiantong3_new.view.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.splalsh.VBSplashRenderView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class GdtVBSplashRenderView extends VBSplashRenderView implements GdtRenderHost {

    /**
     * Holds the container most recently created by getContainer, or null if that method has not
     * been called.
     */
    private NativeAdContainer rootContainer;

    public GdtVBSplashRenderView(Context context) {
        super(context);
    }

    public GdtVBSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtVBSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ViewGroup getContainer() {

        // A new container is added every time this runs. The earlier one stays attached, but the
        // field no longer refers to it.
        NativeAdContainer container = new NativeAdContainer(getContext());
        int idOfContainer = ObtainData.idOfId("container_root", getContext());
        container.setId(idOfContainer);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // MATCH_PARENT on both axes together with CENTER_IN_PARENT makes the container fill this
        // RelativeLayout.
        addView(container, layoutParams);
        rootContainer = container;
        return container;
    }

    @Override
    protected void initViewInner() {
        // Skips the margin change when the superclass has not built renderLayout.
        if (renderLayout == null) {
            return;
        }
        // Throws ClassCastException if the parent gives renderLayout params that are not
        // MarginLayoutParams.
        MarginLayoutParams layoutParams1 = (MarginLayoutParams) renderLayout.getLayoutParams();
        layoutParams1.leftMargin = 0;
        layoutParams1.rightMargin = 0;
        renderLayout.setLayoutParams(layoutParams1);
    }

    @Override
    public NativeAdContainer getGdtRootView() {
        return rootContainer;
    }

    @Override
    public void hideImage() {

    }

    @Override
    public MediaView getGdtVideoView() {
        // Returns null because no video view is part of this host.
        return null;
    }
}
