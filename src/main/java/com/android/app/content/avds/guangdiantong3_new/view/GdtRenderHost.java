/*
 * Contract for a render view that exposes its native ad container root and its media view, and can
 * hide its static image.
 */
package com.android.app.content.avds.guangdiantong3_new.view;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public interface GdtRenderHost {
    public NativeAdContainer getGdtRootView();
    public void hideImage();
    public MediaView getGdtVideoView();
}
