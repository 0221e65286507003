package com.android.app.content.avds.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;

/**
 * Base of the self-rendered ad views: render(RenderBean) fills the view and reports through
 * mRenderCallback.
 */
public abstract class BaseRenderView extends RelativeLayout {

    protected RenderViewCallback mRenderCallback;

    public BaseRenderView(Context context) {
        super(context);
    }

    public BaseRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void render(RenderBean renderBean);

    public void setRenderCallback(RenderViewCallback callback) {
        mRenderCallback = callback;
    }

    /**
     * The parent the layout is inflated into.
     */
    protected ViewGroup getContainer() {
        return this;
    }

    public View getRenderView() {
        return this;
    }

    public View getHotView() {
        return findViewById(ObtainData.idOfId("hot_and_shake", getContext()));
    }

    public View getCloseView() {
        return findViewById(ObtainData.idOfId("close_render_ad", getContext()));
    }

    /**
     * Shows the countdown; false when the view has no countdown.
     */
    public boolean setCountDown(int second) {
        return false;
    }

    public void renderPrivacyInfo(PrivacyInfo privacyInfo) {
        View view = findViewById(ObtainData.idOfId("ll_app_info_layout", getContext()));
        if (view instanceof AppInfoView) {
            AppInfoView infoView = (AppInfoView) view;
            infoView.updateData(privacyInfo);
            infoView.setVisibility(VISIBLE);
            infoView.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
                @Override
                public void onPrivacyClick(String url) {
                    AppInfoView.showContentInWeb(getContext(), url);
                }

                @Override
                public void onPermissionClick(String url) {
                    AppInfoView.showContentInWeb(getContext(), url);
                }
            });
        }
    }

    /**
     * Clips the view to rounded corners of the given radius in px.
     */
    public void setRoundView(View view, final int radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Shakes the view left and right by the given degrees, repeating.
     */
    public void shakeAnimation(View view, int degrees) {
        if (view == null) {
            return;
        }
        RotateAnimation animation = new RotateAnimation(-degrees / 2f, degrees / 2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }
}
