package com.android.app.content.avds.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;

/**
 * Renders an ad's material (title, description, icon, image or video, button, source label and
 * close button) into the layout named by getLayoutName(), shared by the banner and interstitial
 * render views.
 */
public abstract class BaseMaterialRenderView extends BaseRenderView implements IVideoView {

    protected View mRenderLayout;
    protected View mImageContent;
    protected View mAdvBut;
    protected View mVideoView;
    protected VideoViewProvider mVideoProvider;

    public BaseMaterialRenderView(Context context) {
        super(context);
    }

    public BaseMaterialRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMaterialRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract String getLayoutName();

    /** Moves views for the layout variant; nothing by default. */
    protected void adjustView() {
    }

    protected void applyRoundView() {
    }

    @Override
    public void setVideoProvider(VideoViewProvider provider) {
        mVideoProvider = provider;
    }

    /** The view the video goes into. */
    public ViewGroup getVideoContainer() {
        View view = find("own_render_img_container");
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    protected View find(String idName) {
        return findViewById(ObtainData.idOfId(idName, getContext()));
    }

    private void setText(String idName, String text) {
        View view = find(idName);
        if (view instanceof TextView && !TextUtils.isEmpty(text)) {
            ((TextView) view).setText(text);
        }
    }

    @Override
    public void render(RenderBean bean) {
        Context context = getContext();
        int layout = ObtainData.idOfLayout(getLayoutName(), context);
        if (bean == null || layout == 0) {
            error("layout " + getLayoutName() + " not found");
            return;
        }
        LayoutInflater.from(context).inflate(layout, getContainer());
        mRenderLayout = find("dialog_own_render_layout");
        mImageContent = find("render_content_layout");
        mAdvBut = find("adv_but");
        setText("own_render_ad_title", bean.getTitle());
        setText("own_render_ad_desc", bean.getDescription());
        setText("logo_text", bean.getAdSource());
        if (mAdvBut instanceof TextView) {
            int text = ObtainData.idOfString(bean.isApp() ? "ad_click_download" : "ad_click_see", context);
            if (text != 0) {
                ((TextView) mAdvBut).setText(text);
            }
        }
        View icon = find("own_render_ad_icon");
        if (icon instanceof ImageView) {
            if (bean.getAdIconBitmap() != null) {
                ((ImageView) icon).setImageBitmap(bean.getAdIconBitmap());
            } else {
                GlideReflectingUtil.setImageDrawable(context, bean.getAdIconUrl(), (ImageView) icon, null);
            }
        }
        View logo = find("ad_logo");
        if (logo instanceof ImageView && bean.getAdLogoBitmap() != null) {
            ((ImageView) logo).setImageBitmap(bean.getAdLogoBitmap());
        }
        View close = getCloseView();
        if (close != null) {
            close.setOnClickListener(v -> {
                if (mRenderCallback != null) {
                    mRenderCallback.onAdClose();
                }
            });
        }
        adjustView();
        applyRoundView();
        ViewGroup videoContainer = getVideoContainer();
        if (mVideoProvider != null && mVideoProvider.provideVideoView() != null && videoContainer != null) {
            mVideoView = mVideoProvider.provideVideoView();
            if (mVideoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
            }
            videoContainer.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (mRenderCallback != null) {
                mRenderCallback.onRenderSuccess();
            }
            return;
        }
        View image = find("own_render_img");
        if (!(image instanceof ImageView)) {
            error("no image view");
            return;
        }
        GlideReflectingUtil.setImageDrawable(context, bean.getImageUrl(), (ImageView) image, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                if (mRenderCallback != null) {
                    mRenderCallback.onRenderSuccess();
                }
            }

            @Override
            public void onLoadingFailed() {
                error("image load failed");
            }
        });
    }

    private void error(String msg) {
        if (mRenderCallback != null) {
            mRenderCallback.onAdError(msg);
        }
    }

    /**
     * Shows the shake hint and rocks it.
     */
    public void showShakeView() {
        View shake = find("img_shake");
        if (shake != null) {
            shake.setVisibility(VISIBLE);
            AdShakeManager.getInstance(getContext()).shakeAnim(shake);
        }
    }
}
