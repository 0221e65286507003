/*
 * Bitmap banner style 1 that wraps its content in a NativeAdContainer, so it can serve as a
 * GdtRenderHost. getContainer creates that container at full size, adds it to this view and stores
 * it for getGdtRootView. getGdtRootView returns null until getContainer has run. This style has no
 * media view and ignores requests to hide its image.
 */
package com.android.app.content.avds.guangdiantong3_new.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.banner.BitmapBannerRenderViewStyle1;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class GdtBitmapBannerRenderViewStyle1 extends BitmapBannerRenderViewStyle1 implements GdtRenderHost {

    private NativeAdContainer rootContainer;

    public GdtBitmapBannerRenderViewStyle1(Context context) {
        super(context);
    }

    public GdtBitmapBannerRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtBitmapBannerRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ViewGroup getContainer() {
        NativeAdContainer container = new NativeAdContainer(getContext());
        // The id is resolved from the resource name container_root at run time, so the container
        // carries the same id the other host views look for.
        container.setId(ObtainData.idOfId("container_root", getContext()));
        addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Stored so that getGdtRootView returns this container. Each later call to getContainer
        // adds another container and replaces this reference.
        rootContainer = container;
        return container;
    }

    @Override
    public NativeAdContainer getGdtRootView() {
        return rootContainer;
    }

    @Override
    public void hideImage() {
        //banner 不隐藏图片
    }

    @Override
    public MediaView getGdtVideoView() {
        return null;
    }
}
