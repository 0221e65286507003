/*
 * Builds a self-rendered splash ad. initRenderSplashView picks one of the static layout names at
 * random, inflates it and looks up its child views. setSplashMediaImage then loads the main
 * picture asynchronously. showAd records the container and, until that picture has loaded, only
 * marks that showing is pending; the load callback sizes the image, sets mRenderSuccess and calls
 * showAd again. initShake, renderPrivacyInfo and setSplashMediaImage work on the inflated layout,
 * so initRenderSplashView has to run before them. Failures go to the onErrorWithFailed hook, which
 * is empty here.
 */
package com.android.app.content.avds;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.view.AppInfoView;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.util.Random;

public abstract class OwnRenderSplash extends SplashAvd {

    private static final String TAG = "OwnRenderSplash";
    /**
     * These are resource names, not ids, and are resolved through ObtainData.idOfLayout. While one
     * is null or empty and gets drawn, initRenderSplashView reports a failure.
     */
    public static String LAYOUT;
    public static String LAYOUT_2;
    public static String LAYOUT_3;
    protected TextView mHotArea;
    protected ImageView mImgShake;
    protected View mPerformClick;
    protected ViewGroup renderLayout;
    protected String splashLayout;
    protected ImageView imageView;
    protected TextView advTitle;
    protected TextView advDescription;
    protected ImageView adIcon;
    protected ImageView adLogo;
    protected TextView mTvSkip;
    protected TextView advText;
    protected ViewGroup mRenderSplashLayout;   // 渲染布局
    private ViewGroup containerViewGroup;    // 挂载的布局

    public OwnRenderSplash(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        super.showAd(viewGroup);
        // Stored so the image-load callback can call showAd again with the same container.
        this.containerViewGroup = viewGroup;
        // 图片尚未渲染完成时，等渲染完成后再显示
        mNeedShowAd = !mRenderSuccess;
    }


    /**
     * An index from 0 to 6 drawn in initRenderSplashView. setSplashMediaImage reuses it to choose
     * the side margin, so it must be drawn before the image finishes loading.
     */
    private int mRandomLayout;

    protected void initRenderSplashView() {
        // Seven outcomes: 1 and 2 use LAYOUT_2 and LAYOUT_3, and the other five use LAYOUT with a
        // background tint. Cases 0 and 3 give the same tint, so that look is twice as likely as
        // any other.
        mRandomLayout = new Random().nextInt(7);
        Log.d(TAG, "renderAd: "+ mRandomLayout);
        // 初始化根布局
        initRootLayout();
        // 随机的布局
        int color = 0;
        switch (mRandomLayout) {
            case 0:
                splashLayout = LAYOUT;
                color = Color.parseColor("#b6ce9a");
                break;
            case 1:
                splashLayout = LAYOUT_2;
                break;
            case 2:
                splashLayout = LAYOUT_3;
                break;
            case 3:
                splashLayout = LAYOUT;
                color = Color.parseColor("#b6ce9a");
                break;
            case 4:
                splashLayout = LAYOUT;
                color = Color.parseColor("#b2d8cb");
                break;
            case 5:
                splashLayout = LAYOUT;
                color = Color.parseColor("#d7c7e3");
                break;
            case 6:
                splashLayout = LAYOUT;
                color = Color.parseColor("#f3cf93");
                break;
        }
        // 布局id为空
        if (TextUtils.isEmpty(splashLayout)) {
            // The -1 type marks an init failure. After this return the view fields stay unset.
            onErrorWithFailed("init view failed", -1);
            return;
        }
        Log.d(TAG, "initRenderSplashView: splashLayout = " + splashLayout);
        // 加载布局
        mRenderSplashLayout = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout(
                splashLayout, context), null);
        // 加载布局背景
        if (color != 0 && TextUtils.equals(splashLayout, LAYOUT)) {
            mRenderSplashLayout.setBackgroundColor(color);
        }
        // Each lookup returns null when the chosen layout has no view with that id.
        renderLayout = mRenderSplashLayout.findViewById(ObtainData.idOfId(
                "render_content_layout", context));


        imageView = mRenderSplashLayout.findViewById(ObtainData.idOfId("umeng_media_img", context));
        // FIT_XY stretches the picture to the bounds set in setSplashMediaImage, and those bounds
        // keep the bitmap's aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // 加载标题
        advTitle = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_title", context));
        // 加载描述
        advDescription = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_desc", context));
        // 加载图标
        adIcon = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_icon", context));
        // 加载logo
        adLogo = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_logo", context));
        mTvSkip = mRenderSplashLayout.findViewById(ObtainData.idOfId("render_ad_skip", context));
        // 加载按钮
        advText = mRenderSplashLayout.findViewById(ObtainData.idOfId("adv_but", context));
        View view = mRenderSplashLayout.findViewById(ObtainData.idOfId("bt_ad_logo", context));
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty hook run before the layout is chosen; subclasses can override it.
     */
    public void initRootLayout() {
    }

    protected void setSplashMediaImage(String url) {
        Log.d(TAG, "setSplashMediaImage: "+ url);
        // On success the listener sizes and shows the bitmap; on failure it reports TYPE_AD_ERROR
        // through onErrorWithFailed.
        GlideReflectingUtil.setImageDrawable(context, url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                int i;
                // The margin follows the layout drawn earlier: 80 for LAYOUT_2, 0 for LAYOUT_3 and
                // 60 for every LAYOUT variant, each passed through dip2px and subtracted from the
                // screen width.
                switch (mRandomLayout) {
                    case 1:
                        i = 80;
                        break;
                    case 2:
                        i = 0;
                        break;
                    default:
                        i = 60;
                        break;
                }
                int width = ResourceUtil.getScreenWidth(context) - ResourceUtil.dip2px(
                        context, i);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                Log.d(TAG, "onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight()+", "+ mNeedShowAd);
                params.width = width;
                // The height keeps the bitmap's ratio, and multiplying before dividing avoids
                // early truncation. For example, width 900 with a 1000x500 bitmap gives
                // 900*500/1000 = 450.
                params.height = width * bitmap.getHeight() / bitmap.getWidth();
                imageView.setLayoutParams(params);
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                // This is set before the check so the repeated showAd call sees rendering as done
                // and clears mNeedShowAd, which stops any further repeat.
                mRenderSuccess = true;
                // 延时显示广告
                if (mNeedShowAd) {
                    showAd(containerViewGroup);
                }
            }

            @Override
            public void onLoadingFailed() {
                Log.d(TAG, "onLoadingFailed: ");
                onErrorWithFailed("Glide load failed", SplashAvd.TYPE_AD_ERROR);
            }
        });
    }

    /**
     * size is only tested for null or fewer than three elements. In that case the shake view, tip
     * and guide are hidden and only the action group is shown.
     */
    public void initShake(int[] size) {
        mImgShake = (ImageView)mRenderSplashLayout.findViewById(ObtainData.idOfId("img_shake", context));
        mHotArea = (TextView)mRenderSplashLayout.findViewById(ObtainData.idOfId("tv_click_ad", context));
        TextView tvShake = (TextView)mRenderSplashLayout.findViewById(ObtainData.idOfId("shake_tip", context));
        View viewActionGroup = mRenderSplashLayout.findViewById(ObtainData.idOfId("hot_and_shake", context));
        View viewShake = mRenderSplashLayout.findViewById(ObtainData.idOfId("shake_layout", context));
        mPerformClick = mRenderSplashLayout.findViewById(ObtainData.idOfId("view_perform_click", context));
        View mTvShakeGuide = mRenderSplashLayout.findViewById(ObtainData.idOfId("tv_shake_guide", context));
        if (viewActionGroup != null) {
            viewActionGroup.setVisibility(View.VISIBLE);
        }
        boolean hide = size == null || size.length < 3;
        viewShake.setVisibility(hide ? View.GONE : View.VISIBLE);
        tvShake.setVisibility(hide ? View.GONE : View.VISIBLE);
        mTvShakeGuide.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void renderPrivacyInfo(PrivacyInfo privacyInfo) {
        Log.d(TAG, "renderPrivacyInfo: "+ privacyInfo);
        // The app-info view is optional in the layouts, and nothing happens when it is absent.
        // Privacy and permission clicks both open the given URL through
        // AppInfoView.showContentInWeb.
        AppInfoView info = mRenderSplashLayout.findViewById(ObtainData.idOfId("ll_app_info_layout", context));
        Log.d(TAG, "renderPrivacyInfo: "+ info);
        if (info != null) {
            info.updateData(privacyInfo);
            info.setVisibility(View.VISIBLE);
            info.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
                @Override
                public void onPrivacyClick(String url) {
                    AppInfoView.showContentInWeb(context, url);
                }

                @Override
                public void onPermissionClick(String url) {
                    AppInfoView.showContentInWeb(context, url);
                }
            });
        }
    }

    /**
     * Empty failure hook called with a message and a type such as -1 or TYPE_AD_ERROR.
     */
    public void onErrorWithFailed(String msg, int type) {
    }

}
