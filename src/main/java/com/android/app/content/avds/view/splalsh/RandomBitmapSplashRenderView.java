/*
 * Splash renderer that chooses among three layout names at random on each getLayout() call. The
 * first layout name comes up in five of the seven outcomes, and four of those also choose a
 * background color. The chosen index also sets the horizontal padding used to size the loaded
 * image, and initViewInner paints the chosen color onto the render layout. The layout names live
 * in static fields, so setLayout changes them for every instance.
 */
package com.android.app.content.avds.view.splalsh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.util.resource.ResourceUtil;

import java.util.Random;

public class RandomBitmapSplashRenderView extends BaseBitmapSplashRenderView{

    private static final String TAG = "RDBitmapSplashRV";

    public RandomBitmapSplashRenderView(Context context) {
        super(context);
    }

    public RandomBitmapSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomBitmapSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static final String SPLASH_LAYOUT = "layout_common_render_splash";
    public static final String SPLASH_LAYOUT_2 = "layout_common_render_splash_2";
    public static final String SPLASH_LAYOUT_3 = "layout_common_render_splash_3";
    /**
     * Static and mutable: setLayout on any instance replaces the names that all instances use.
     */
    public static String LAYOUT = SPLASH_LAYOUT;
    public static String LAYOUT_2 = SPLASH_LAYOUT_2;
    public static String LAYOUT_3 = SPLASH_LAYOUT_3;
    private int mRandomLayout;

    @Override
    public String getLayout() {
        // nextInt(7) yields 0 to 6 and is drawn again on every call. Only cases 3 to 6 assign
        // mRootLayoutBg.
        mRandomLayout = new Random().nextInt(7);
        Log.d(TAG, "renderAd: " + mRandomLayout);
        switch (mRandomLayout) {
            case 0:
                splashLayout = LAYOUT;
                break;
            case 1:
                splashLayout = LAYOUT_2;
                break;
            case 2:
                splashLayout = LAYOUT_3;
                break;
            case 3:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#b6ce9a");
                break;
            case 4:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#b2d8cb");
                break;
            case 5:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#d7c7e3");
                break;
            case 6:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#f3cf93");
                break;
            default:
                break;
        }
        return splashLayout;
    }

    private int mRootLayoutBg;

    /**
     * Indexes 3 to 6 fall to the default padding of 60dp. For example, with index 1 on a 1080px
     * screen where 80dp converts to 240px, the result is 840px.
     */
    protected int getImageViewWidth(Context context) {
        int padding = 60;
        switch (mRandomLayout) {
            case 0:
            default:
                padding = 60;
                break;
            case 1:
                padding = 80;
                break;
            case 2:
                padding = 0;
                break;
        }

        return ResourceUtil.getScreenWidth(context) - ResourceUtil.dip2px(context, padding);
    }

    @Override
    protected void adjustImageView(Context context, Bitmap bitmap) {
        int imageViewWidth = getImageViewWidth(context);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        Log.d(TAG, "onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight());
        layoutParams.width = imageViewWidth;
        // Keeps the bitmap's aspect ratio using integer math, multiplying before dividing. For
        // example, a 600x300 bitmap at width 840 gives 300*840/600 = 420.
        layoutParams.height = bitmap.getHeight() * imageViewWidth /bitmap.getWidth();
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    public void setLayout(String sPLASH_LAYOUT, String sPLASH_LAYOUT_2, String sPLASH_LAYOUT_3) {
        LAYOUT = sPLASH_LAYOUT;
        LAYOUT_2 = sPLASH_LAYOUT_2;
        LAYOUT_3 = sPLASH_LAYOUT_3;
    }

    @Override
    protected void initViewInner() {
        // The color is applied only when one has been set and the chosen layout is the first one.
        // renderLayout is read here without a null check.
        if (mRootLayoutBg != 0 && TextUtils.equals(splashLayout, LAYOUT)) {
            renderLayout.setBackgroundColor(mRootLayoutBg);
        }

    }

}
