/*
 * Splash renderer with one fixed vertical-bitmap layout. The loaded bitmap is set as is, with no
 * resizing. For this layout name the base class leaves the video container at the height the
 * layout gives it. Privacy rendering turns the static AppInfoView app-name flag on only for the
 * duration of the super call.
 */
package com.android.app.content.avds.view.splalsh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.view.AppInfoView;
import com.android.app.util.resource.ResourceUtil;

/**
 * description： vb 开屏类
 */
public class VBSplashRenderView extends BaseBitmapSplashRenderView{

    private static final String TAG = "VBSplashRenderView";

    public VBSplashRenderView(Context context) {
        super(context);
    }

    public VBSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static final String layout = "layout_own_render_splash_vertical_bitmap_1";

    @Override
    protected String getLayout() {
        return layout;
    }

    @Override
    protected void adjustImageView(Context context, Bitmap bitmap) {
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * 开屏类渲染隐私信息时显示应用信息
     * @param privacyInfo
     */
    @Override
    public void renderPrivacyInfo(PrivacyInfo privacyInfo) {
        // The flag is static and shared by every AppInfoView, so it is reset right after the super
        // call to keep it from affecting other render views.
        AppInfoView.isShowAppName = true;
        super.renderPrivacyInfo(privacyInfo);
        AppInfoView.isShowAppName = false;
    }

    /**
     * Same estimate as the base class getContainerWidth, but it starts from
     * ResourceUtil.getScreenWidth. For example, a 1080px screen with 16px margins on each side of
     * the image and 24px on each side of its parent gives 1080-32-48 = 1000.
     */
    protected int getImageViewWidth(ImageView view) {
        View imageView = view;
        // image view size can not be determined after findViewById at the moment
        // therefore, there is a simple processing
        int width = view.getWidth();
        if (width > 0) {
            return width;
        }

        width = ResourceUtil.getScreenWidth(getContext());
        while (imageView != null && imageView != this) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            width = width - params.leftMargin - params.rightMargin;
            if (imageView.getParent() instanceof View) {
                imageView = (View) imageView.getParent();
            } else {
                imageView = null;
            }
        }

        return width;
    }
}
