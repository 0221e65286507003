/*
 * Video banner style 2 that wraps its content in a NativeAdContainer as style 1 does. It also
 * moves the action button: adjustView takes the button off its bottom-right parent anchoring and
 * centres it below own_render_ad_desc, with a 17dp top margin. getGdtRootView is null until
 * getContainer has run. getGdtVideoView returns the inherited mVideoView only when it is a
 * MediaView.
 */
package com.android.app.content.avds.guangdiantong3_new.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.banner.VideoBannerRenderViewStyle2;
import com.android.app.util.resource.ResourceUtil;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class GdtVideoBannerRenderViewStyle2 extends VideoBannerRenderViewStyle2 implements GdtRenderHost {

    private NativeAdContainer rootContainer;

    public GdtVideoBannerRenderViewStyle2(Context context) {
        super(context);
    }

    public GdtVideoBannerRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtVideoBannerRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ViewGroup getContainer() {
        NativeAdContainer container = new NativeAdContainer(getContext());
        container.setId(ObtainData.idOfId("container_root", getContext()));
        addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Stored for getGdtRootView. Each call to getContainer adds a fresh full-size container
        // and replaces this reference.
        rootContainer = container;
        return container;
    }

    @Override
    protected void adjustView() {
        //重新设置 广告按钮 的LayoutParams
        if (mAdvBut == null) {
            // Returns early without changes when there is no button.
            return;
        }
        if (!(mAdvBut.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            // Rules can only be added or removed on RelativeLayout.LayoutParams, so any other
            // parameter type leaves the button where it is.
            return;
        }
        int id = ObtainData.idOfId("own_render_ad_desc", getContext());
        if (id <= 0) {
            // An id of 0 or below ends the method, keeping the original placement rather than
            // anchoring below a missing view.
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAdvBut.getLayoutParams();
        // Clearing the parent bottom and right rules first leaves only the new centring and BELOW
        // rules in effect.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, id);
        // The value 17 goes through ResourceUtil.dip2px before it is used as the margin in pixels.
        layoutParams.topMargin = ResourceUtil.dip2px(getContext(), 17);
        mAdvBut.setLayoutParams(layoutParams);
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
        // The cast is guarded by instanceof, so a null or non-MediaView mVideoView gives null
        // instead of a ClassCastException.
        if(mVideoView instanceof MediaView) {
            return (MediaView) mVideoView;
        }
        return null;
    }
}
