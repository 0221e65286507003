package com.android.app.content.avds.view.banner;

import android.content.Context;
import android.util.AttributeSet;

import com.android.app.content.avds.view.BaseMaterialRenderView;

/**
 * Banner with a video, style 2.
 */
public class VideoBannerRenderViewStyle2 extends BaseMaterialRenderView {

    public VideoBannerRenderViewStyle2(Context context) {
        super(context);
    }

    public VideoBannerRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBannerRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLayoutName() {
        return "layout_own_render_banner_video_2";
    }
}
