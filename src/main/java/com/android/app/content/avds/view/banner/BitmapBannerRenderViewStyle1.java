package com.android.app.content.avds.view.banner;

import android.content.Context;
import android.util.AttributeSet;

import com.android.app.content.avds.view.BaseMaterialRenderView;

/**
 * Banner with a picture, style 1.
 */
public class BitmapBannerRenderViewStyle1 extends BaseMaterialRenderView {

    public BitmapBannerRenderViewStyle1(Context context) {
        super(context);
    }

    public BitmapBannerRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BitmapBannerRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLayoutName() {
        return "layout_own_render_banner_bitmap_1";
    }
}
