/*
 * Renders a splash ad from a RenderBean into an inflated layout. render() inflates the layout
 * named by the subclass and binds the title, description, logo, icon and main image. For bean
 * types 3 and 4 it also puts a video view from the VideoViewProvider into the video container.
 * Results go out through mRenderCallback: onRenderSuccess once the main image has loaded or the
 * video is attached, and onAdError when the layout name is empty, the image fails with no video to
 * fall back on, or the video cannot be placed. setVideoProvider must come before render(), because
 * addVideoView reads the provider during that call.
 */
package com.android.app.content.avds.view.splalsh;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.ui.ScreenChangeHelper;

public abstract class BaseBitmapSplashRenderView extends BaseRenderView implements IVideoView {

    private static final String TAG = "BaseBitmapSplashRV";

    public BaseBitmapSplashRenderView(Context context) {
        super(context);
    }

    public BaseBitmapSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBitmapSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Filled from getLayout() in initView. addVideoView compares it against the vertical bitmap
     * layout name to decide whether to resize the video container.
     */
    public String splashLayout;

    protected ImageView imageView;

    protected ImageView adIcon;

    protected ImageView adLogo;

    protected TextView advTitle;

    protected TextView advDescription;

    protected TextView advText;

    protected TextView mTvSkip;

    protected ViewGroup renderLayout;

    private ImageView imgShake;

    private TextView hotClick;

    /**
     * Kept from render() so that initView and prepareResources can read isLoadBlurBg().
     */
    private RenderBean mRenderBean;

    private ViewGroup mVideoContainer;

    private VideoViewProvider mVideoProvider;

    /**
     * 获取view的布局
     */
    protected abstract String getLayout();

    /**
     * 布局文件加载成功后回调，给子类机会调用，更新特殊view
     */
    protected void initViewInner() {

    }

    @Override
    public void render(RenderBean renderBean) {
        // Stored before initView, which already reads mRenderBean. If the layout name is empty,
        // initView returns early and leaves the view fields null, and the null checks in
        // updateView then skip them.
        mRenderBean = renderBean;
        initView(getContext());
        updateView(mRenderBean);
        int type = renderBean.getType();
        // Only bean types 3 and 4 get a video. Every other type shows the image alone.
        if (3 == type ||
                4 == type)  {
            addVideoView();
        }
    }

    private void initView(Context context) {
        splashLayout = getLayout();
        Log.d(TAG, "initView: " + splashLayout);
        if (TextUtils.isEmpty(splashLayout)) {
            if (mRenderCallback != null) {
                mRenderCallback.onAdError("init view failed");
            }
            return;
        }
        // Views are looked up by resource name at runtime. findViewById returns null when the
        // inflated layout has no view with that id, which is why every field is null-checked
        // before use.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(
                splashLayout, context), getContainer());
        renderLayout = (ViewGroup) findViewById(ObtainData.idOfId("render_content_layout", context));

        imageView = (ImageView) findViewById(ObtainData.idOfId("umeng_media_img", context));

        mVideoContainer = (ViewGroup) findViewById(ObtainData.idOfId("video_content_layout", context));

        // With a blurred background in open-screen mode, FIT_CENTER keeps the whole image visible
        // over the blur that prepareResources loads. Otherwise FIT_XY stretches the image to fill
        // the view.
        if(imageView != null && mRenderBean.isLoadBlurBg() && ScreenChangeHelper.isOpenScreen){
            //非全屏的图片居中显示
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        advTitle = (TextView) findViewById(ObtainData.idOfId("ad_title", context));

        advDescription = (TextView) findViewById(ObtainData.idOfId("ad_desc", context));

        adIcon = (ImageView) findViewById(ObtainData.idOfId("ad_icon", context));

        adLogo = (ImageView) findViewById(ObtainData.idOfId("ad_logo", context));

        mTvSkip = (TextView) findViewById(ObtainData.idOfId("render_ad_skip", context));

        advText = (TextView) findViewById(ObtainData.idOfId("adv_but", context));

        imgShake = (ImageView) findViewById(ObtainData.idOfId("img_shake", context));
        hotClick = (TextView) findViewById(ObtainData.idOfId("tv_click_ad", context));
        // The hot-click and shake container is made visible, but the hot-click text starts hidden.
        // showHotShake later decides which of its parts show.
        View viewById = findViewById(ObtainData.idOfId("hot_and_shake", context));
        if (viewById != null) {
            viewById.setVisibility(VISIBLE);
        }
        if (hotClick != null) {
            hotClick.setVisibility(View.GONE);
        }
        // Called last so that a subclass hook sees every field already bound.
        initViewInner();
    }

    protected void updateView(RenderBean renderBean) {
        Context context = getContext();
        if (mTvSkip != null) {
            // The skip view closes the ad through onAdClose rather than reporting an error.
            mTvSkip.setOnClickListener(v -> {
                Log.d(TAG, "onClick: mTvSkip");
                if (mRenderCallback != null) {
                    mRenderCallback.onAdClose();
                }
            });
        }

        if (advTitle != null) {
            advTitle.setText(renderBean.getTitle());
        }

        if (advDescription != null) {
            advDescription.setText(renderBean.getDescription());
        }

        // The logo is chosen in order of precedence: a ready bitmap, then a logo URL, then the
        // fallback text view bt_ad_logo, which shows the ad source name. Its text size is applied
        // only when the size is greater than zero.
        if (renderBean.getAdLogoBitmap() != null) {
            if (adLogo != null) {
                adLogo.setImageBitmap(renderBean.getAdLogoBitmap());
            }
        } else if (! TextUtils.isEmpty(renderBean.getLogoUrl())) {
            if (adLogo != null) {
                adLogo.setVisibility(VISIBLE);
                GlideReflectingUtil.setImageDrawable(context, renderBean.getLogoUrl(), adLogo, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap drawable) {
                        Log.d(TAG, "onLoadingComplete: logo " + renderBean.getLogoUrl());
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d(TAG, "onLoadingFailed: logo " + renderBean.getLogoUrl());
                    }
                });
            }
        } else {
            TextView btAdLogo = findViewById(ObtainData.idOfId("bt_ad_logo", context));
            if (btAdLogo != null) {
                if (! TextUtils.isEmpty(renderBean.getAdSource())) {
                    btAdLogo.setText(renderBean.getAdSource());
                    if (renderBean.getAdSourceTextSize() > 0) {
                        btAdLogo.setTextSize(renderBean.getAdSourceTextSize());
                    }
                }

                btAdLogo.setVisibility(VISIBLE);
            }
        }

        if (advText != null) {
            // The button label comes from a string resource picked by isApp(), so app ads and
            // other ads get different wording.
            String textPrefix = renderBean.isApp() ? "ad_click_download" : "explore_more";
            advText.setText(ObtainData.idOfString(textPrefix, context));
        }

        // The icon is chosen in order of precedence: URL, then bitmap. With neither, the icon is
        // hidden.
        if (adIcon != null) {
            adIcon.setVisibility(VISIBLE);
            if (! TextUtils.isEmpty(renderBean.getAdIconUrl())) {
                GlideReflectingUtil.setImageDrawable(context, renderBean.getAdIconUrl(), adIcon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap drawable) {
                        Log.d(TAG, "onLoadingComplete: adLogo="+drawable.getWidth()+", "+drawable.getHeight());
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d(TAG, "onLoadingFailed: adLogo");
                    }
                });
            } else if (renderBean.getAdIconBitmap() != null) {
                adIcon.setImageBitmap(renderBean.getAdIconBitmap());
            } else {
                adIcon.setVisibility(GONE);
            }
        }

        Log.d(TAG, "onFeedAdLoad: ad_title = " + renderBean + ", " + imageView);
        // Runs last, after all the text and logo views are bound, because only its image callback
        // reports success for image ads.
        prepareResources(renderBean);
    }

    /**
     * If imageView or the image URL is missing, this method only logs: neither success nor error
     * is reported from here.
     */
    protected void prepareResources(RenderBean renderBean) {
        if (imageView != null && !TextUtils.isEmpty(renderBean.getImageUrl())) {
            Context context = getContext();
            if(mRenderBean.isLoadBlurBg() && ScreenChangeHelper.isOpenScreen){
                // The same image URL is also loaded as a blurred background onto this whole view,
                // alongside the sharp copy in imageView.
                GlideReflectingUtil.loadAsBlurBackground(context, renderBean.getImageUrl(), this);
            }

            GlideReflectingUtil.setImageDrawable(getContext(), renderBean.getImageUrl(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    Log.d(TAG, "prepareResources onLoadingComplete: ");
                    // The subclass sizes and sets the bitmap before success is reported, so the
                    // view has its final size by then.
                    adjustImageView(context, bitmap);
                    if (mRenderCallback != null) {
                        mRenderCallback.onRenderSuccess();
                    }
                }

                @Override
                public void onLoadingFailed() {
                    Log.d(TAG, "onLoadingFailed: ");

                    // A failed image counts as an error only when the provider has no video view
                    // to show instead.
                    View videoView = null;
                    if (mVideoProvider != null) {
                        videoView = mVideoProvider.provideVideoView();
                    }

                    if (mRenderCallback != null && videoView == null) {
                        mRenderCallback.onAdError("glide load failed");
                    }
                }
            });
            return;
        }

        Log.d(TAG, "prepareResources: return for imageView or imageUrl is null");
    }

    protected abstract void adjustImageView(Context context, Bitmap bitmap);

    protected View mVideoView;

    /**
     * Preconditions run in order: a provider, a container, a video view, then non-zero video
     * dimensions. A missing provider returns silently, while each later failure reports through
     * onError.
     */
    private void addVideoView() {
        if (mVideoProvider == null) {
            return;
        }

        if (mVideoContainer == null) {
            onError("no video view cotnainer");
            return;
        }

        View videoView = mVideoProvider.provideVideoView();
        if (videoView == null) {
            onError("no video view, has provider:" + (mVideoProvider != null));
            return;
        }

        mVideoView = videoView;

        // Uses the laid-out width if there is one. Otherwise the width is estimated from the
        // screen width.
        int containerWidth = getContainerWidth(mVideoContainer);

        int videoWidth = mVideoProvider.getVideoWidth();
        int videoHeight = mVideoProvider.getVideoHeight();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mVideoContainer.getLayoutParams();

        // Checked before the division below, which divides by videoWidth.
        if (videoWidth == 0 || videoHeight == 0) {
            onError("video width or height is zero");
            return;
        }
        // the vertical bitmap layout keeps its own container height
        if (!TextUtils.equals(splashLayout, "layout_own_render_splash_vertical_bitmap_1")){
            // Height follows the video's aspect ratio. For example, a 1000px container with a
            // 1280x720 video gives 1.0f*1000*720/1280 = 562.5, truncated to 562.
            layoutParams.height = (int) (1.0f * containerWidth * videoHeight / videoWidth);
            mVideoContainer.setLayoutParams(layoutParams);
        }
        Log.d(TAG, "width:" + containerWidth + "  height:" + layoutParams.height
                + "  videoWidth:" + videoWidth + "  videoHeight:" + videoHeight);

        // The video is inserted only when it has no parent, and the image is hidden only in that
        // case. Success is reported either way.
        if (videoView.getParent() == null) {
            mVideoContainer.removeAllViews();
            mVideoContainer.addView(videoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setVisibility(GONE);
        }

        if (mRenderCallback != null) {
            mRenderCallback.onRenderSuccess();
        }

        // Corners are rounded only when the container is inset on both sides, meaning both its
        // left and right margins are positive.
        if (layoutParams.rightMargin > 0 && layoutParams.leftMargin > 0) {
            applyRoundView();
        }
    }

    protected void applyRoundView() {
        setRoundView(mVideoView, ResourceUtil.dip2px(getContext(), 4.0f));
    }

    protected void onError(String msg) {
        if (mRenderCallback != null) {
            mRenderCallback.onAdError(msg);
        }
    }

    /**
     * Returns 0 before render() has bound a container, or when the layout has none.
     */
    public int getContainerWidth() {
        if (mVideoContainer == null) {
            return 0;
        }

        return getContainerWidth(mVideoContainer);
    }

    protected  int getContainerWidth(View child) {
        int width = child.getWidth();
        if (width > 0) {
            return width;
        }

        // not laid out yet: estimate from the screen width minus the margins up to this view
        width = ScreenChangeHelper.getRealScreenWidth(getContext());
        View parent = child;
        // The walk climbs from the child until it reaches this view or a parent that is not a
        // View; this view's own margins are not subtracted. For example, a 1080px screen, a child
        // with 20px side margins and its parent with 30px side margins give 1080-40-60 = 980.
        while (parent != null && parent != this) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();

            width = width - params.leftMargin - params.rightMargin;

            if (parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
            } else {
                parent = null;
            }
        }

        return width;
    }

    public void showHotShake(boolean showHotClick, boolean showShake) {
        showHotShake(showHotClick, showShake, false);
    }

    /**
     * littleStyle hides the hot-click text even when showHotClick is true. The shake layout, guide
     * and tip views are all toggled together, and the animation starts only when showShake is
     * true.
     */
    public void showHotShake(boolean showHotClick, boolean showShake, boolean littleStyle) {
        if (hotClick != null) {
            hotClick.setVisibility((littleStyle || ! showHotClick)? View.GONE : View.VISIBLE);
        }
        View mShakeLayout = findViewById(ObtainData.idOfId("shake_layout", getContext()));
        View mTvShakeGuide = findViewById(ObtainData.idOfId("tv_shake_guide", getContext()));
        TextView mTvShakeTip = findViewById(ObtainData.idOfId("shake_tip", getContext()));
        if (mShakeLayout != null) {
            mShakeLayout.setVisibility(showShake ? VISIBLE : GONE);
        }
        if (mTvShakeGuide != null) {
            mTvShakeGuide.setVisibility(showShake ? VISIBLE : GONE);
        }
        if (mTvShakeTip != null) {
            mTvShakeTip.setVisibility(showShake ? VISIBLE : GONE);
        }

        if (showShake) {
            shakeAnim(imgShake);
        }
    }

    protected void shakeAnim(View v) {
        if (v != null) {
            // Posted to the view's message queue, so the animation starts on a later pass of the
            // UI thread rather than inside this call.
            v.post(() ->
                    shakeAnimation(v, 60)
            );
        }
    }

    @Override
    public boolean setCountDown(int second) {
        if (mTvSkip != null) {
            // The text is the skip_text string followed directly by the second count. The method
            // returns false when the layout has no skip view, meaning nothing was shown.
            String text = ResourceUtil.getString(getContext(), "skip_text") + second;
            mTvSkip.setText(text);
        }
        return mTvSkip != null;
    }

    @Override
    public View getRenderView() {
        return renderLayout;
    }

    public View getHotClickView() {
        // Asking for the hot-click view also hides the action button text. The return value is
        // null when the layout has no tv_click_ad view.
        if (advText != null) {
            advText.setVisibility(View.GONE);
        }
        return hotClick;
    }

    @Override
    public void setVideoProvider(VideoViewProvider videoViewFetcher) {
        mVideoProvider = videoViewFetcher;
    }
}
