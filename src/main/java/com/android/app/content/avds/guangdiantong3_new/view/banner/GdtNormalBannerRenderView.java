/*
 * Banner render view that inflates the bd_nativead2 layout into its container and finds the image,
 * media, text and button views by resource name. It then fills them from a RenderBean whose origin
 * data must be a NativeUnifiedADData. render runs bindViews before bindData. Success is reported
 * only once the image has loaded, and every failure goes to mRenderCallback.onAdError. The
 * GdtRenderHost methods then expose the container_root view, the media view and a way to hide the
 * image.
 */
package com.android.app.content.avds.guangdiantong3_new.view.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.guangdiantong3_new.view.GdtRenderHost;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class GdtNormalBannerRenderView extends BaseRenderView implements GdtRenderHost {

    /**
     * Like the fields below, this is found by id in the inflated layout rather than created here.
     * It stays null until render has bound the views, or if the layout lacks it.
     */
    private NativeAdContainer rootContainer;

    private View renderRoot;
    private ImageView imageView;
    private TextView titleView;
    private TextView descView;
    private Button actionButton;
    private RelativeLayout bottomContent;
    private MediaView videoView;

    public GdtNormalBannerRenderView(Context context) {
        super(context);
    }

    public GdtNormalBannerRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtNormalBannerRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void render(RenderBean bean) {
        // Checked before any view work, so data from another source is rejected. The check also
        // fails when the origin data is null.
        if(!(bean.getOriginData() instanceof NativeUnifiedADData)) {
            reportError("data error");
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int layoutId = ObtainData.idOfLayout("bd_nativead2", getContext());
        // With a non-null container, inflate attaches the layout to it and returns the container,
        // so the lookups below search the whole container.
        View viewGroup = inflater.inflate(layoutId, getContainer());
        if(viewGroup == null) {
            reportError("viewGroup == null");
            return;
        }
        this.bindViews(getContext(), viewGroup);
        bindData(getContext(), bean);
    }

    private void bindViews(Context context, View viewGroup) {
        // This lookup calls getIdentifier directly, which returns 0 for an unknown name. The cast
        // throws if the view found is not a NativeAdContainer.
        int idRoot = context.getResources().getIdentifier("container_root", "id", context.getPackageName());
        rootContainer = (NativeAdContainer) viewGroup.findViewById(idRoot);
        renderRoot = viewGroup.findViewById(ObtainData.idOfId("fl_root", context));
        imageView = (ImageView) viewGroup.findViewById(ObtainData.idOfId("native_ad_media", context));
        videoView = (MediaView) viewGroup.findViewById(ObtainData.idOfId("gdt_media_view", context));

        bottomContent = (RelativeLayout) viewGroup.findViewById(ObtainData.idOfId("rl_bottom_content", context));
        titleView = (TextView) viewGroup.findViewById(ObtainData.idOfId("adv_title_bottom", context));
        descView = (TextView) viewGroup.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
        actionButton = (Button) viewGroup.findViewById(ObtainData.idOfId("adv_but_bottom", context));
    }

    private void bindData(Context context, RenderBean bean) {
        // Each view that the layout lacks is skipped rather than causing a failure.
        if(bottomContent != null) {
            bottomContent.setVisibility(View.VISIBLE);
        }
        if(titleView != null) {
            titleView.setText(bean.getTitle());
        }
        if(descView != null) {
            descView.setText(bean.getDescription());
        }
        if(actionButton != null) {
            // The button text defaults to the ad_click_see string and switches to
            // ad_click_download for app ads.
            String buttonText = context.getString(ObtainData.idOfString("ad_click_see", context));
            if(bean.isApp()) {
                buttonText = context.getString(ObtainData.idOfString("ad_click_download", context));
            }
            actionButton.setText(buttonText);
        }

        // The image is made visible before the URL check, so an empty URL still leaves it shown
        // even though the render is reported as failed.
        if(imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(bean.getImageUrl())) {
            reportError("url is empty");
            return;
        }
        // Type 2 comes from a pattern other than 2 with height greater than width. It gets a
        // blurred background loaded into the same image view and FIT_CENTER, so the whole picture
        // shows. All other types are stretched with FIT_XY.
        if(bean.getType() == 2) {
            GlideReflectingUtil.loadAsBlurBackground(context, bean.getImageUrl(), imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // onRenderSuccess is called only from this listener, so a render counts as done when the
        // image finishes loading. A failed load is routed through reportError.
        GlideReflectingUtil.setImageDrawable(context, bean.getImageUrl(), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
                if(mRenderCallback != null) {
                    mRenderCallback.onRenderSuccess();
                }
            }

            @Override
            public void onLoadingFailed() {
                reportError("image loading failed");
            }
        });
    }

    /**
     * Forwards the message to onAdError when a callback is set. With no callback, the error is
     * dropped.
     */
    private void reportError(String message) {
        if(mRenderCallback != null) {
            mRenderCallback.onAdError(message);
        }
    }

    @Override
    public View getRenderView() {
        return renderRoot;
    }

    @Override
    public NativeAdContainer getGdtRootView() {
        return rootContainer;
    }

    @Override
    public MediaView getGdtVideoView() {
        return videoView;
    }

    @Override
    public void hideImage() {
        if(imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }
}
