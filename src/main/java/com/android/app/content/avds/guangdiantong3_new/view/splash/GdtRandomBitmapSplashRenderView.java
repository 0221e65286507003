/*
 * Wraps the inherited random-bitmap splash layout in a NativeAdContainer so that this view can act
 * as a GdtRenderHost. The superclass gets its container through getContainer, which attaches the
 * container as a full-size, centered child and keeps it for getGdtRootView. initViewInner then
 * strips the side margins from renderLayout. The host offers no media view, and hideImage does
 * nothing.
 */
package com.android.app.content.avds.guangdiantong3_new.view.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class GdtRandomBitmapSplashRenderView extends RandomBitmapSplashRenderView implements GdtRenderHost {

    /**
     * Null until getContainer has run. Each later call replaces it with the newest container.
     */
    private NativeAdContainer rootContainer;

    public GdtRandomBitmapSplashRenderView(Context context) {
        super(context);
    }

    public GdtRandomBitmapSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtRandomBitmapSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ViewGroup getContainer() {

        // Each call builds and attaches a fresh container, so two calls leave two containers among
        // this view's children.
        NativeAdContainer container = new NativeAdContainer(getContext());
        // The view id is resolved by its resource name "container_root" rather than by a
        // compile-time R constant.
        int idOfContainer = ObtainData.idOfId("container_root", getContext());
        container.setId(idOfContainer);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(container, layoutParams);
        rootContainer = container;
        return container;
    }

    @Override
    protected void initViewInner() {
        // Returns early if the inherited layout was not created, which avoids a null dereference
        // below.
        if (renderLayout == null) {
            return;
        }
        // The cast requires renderLayout's params to be MarginLayoutParams. Only the left and
        // right margins are reset; top and bottom stay unchanged.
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
        // This host never supplies a MediaView, so callers get null.
        return null;
    }
}
