/*
 * Renders an ad SDK native ad as an interstitial card, either as an SDK-drawn express view or as a
 * self-rendered layout filled with the ad's own material. renderNativeAd is the entry point. It
 * asks getContainer for a new native-view container, inflates the layout into it, and calls the
 * render helpers in turn; each helper fills its view and registers it with the shared prepare info
 * and click list. It then sets up the hot area, shake, close and privacy parts and passes
 * everything to nativeAd.prepare. mediaView links renderMainImage to the later hot-area step.
 * shakeManager holds a registration until unregisterShake releases it.
 */
package com.android.app.content.topon.view.intersitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.interstitial.bitmap.BaseBitmapInterstitialRenderView;
import com.android.app.content.topon.ToponAdUtils;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.anythink.core.api.ATAdAppInfo;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.ATNativeView;
import com.anythink.nativead.api.NativeAd;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uses inherited members (mRenderLayout, mImageContent, mRenderCallback, setRoundView,
 * shakeAnimation) and fills them from native ad material instead of from a RenderBean.
 */
public class ToponLBInsertView extends BaseBitmapInterstitialRenderView{
    /**
     * Set on every non-express renderNativeAd so unregisterShake can later remove this view's
     * registration.
     */
    private AdShakeManager shakeManager;
    /**
     * Written by renderMainImage. renderNativeAd reads it afterwards in hot mode to stop the media
     * view taking clicks, so the main image must be rendered before that step.
     */
    private View mediaView;

    public ToponLBInsertView(Context context) {
        super(context);
    }

    public ToponLBInsertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToponLBInsertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Left empty: content arrives only through renderNativeAd.
     */
    @Override
    public void render(RenderBean renderBean) {

    }

    /**
     * extra may be null, which leaves every option at its default. When present, "hot",
     * "show_shake" and "adPlat" must hold Integer values and "shake_range" an int[]; any other
     * type throws ClassCastException at the casts below.
     */
    public void renderNativeAd(NativeAd nativeAd, Map<String, Object> extra) {
        IATThirdPartyMaterial material = nativeAd.getAdMaterial();
        ATNativePrepareInfo nativePrepareInfo = new ATNativePrepareExInfo();
        List<View> clickViewList = new ArrayList<>();
        Context context = getContext();
        // Each call builds and adds a new container to this view, so a second renderNativeAd
        // stacks a second card.
        ViewGroup container = getContainer();
        View currentAdContainer = container;
        // Express ads draw themselves, so the method returns before any click list, shake, close
        // or privacy setup.
        if (nativeAd.isNativeExpress()) {
            nativeAd.renderAdContainer((ATNativeAdView) container, null);
            return;
        }
        String layoutName = getLayoutName();
        // Passing container as root attaches the inflated layout to it, so the findViewById
        // lookups below can find its children.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(layoutName, context), container);
        int dialogOwnRenderLayoutId = ObtainData.idOfId("dialog_own_render_layout", context);
        mRenderLayout = findViewById(dialogOwnRenderLayoutId);
        mImageContent = findViewById(ObtainData.idOfId("render_content_layout", context));
        Log.d("ToponLBInsertView", "render: " + container.getId() + ", " + extra);
        // Falls back to the render layout's id when the container reports View.NO_ID (-1).
        int containerId = container.getId() != -1 ? container.getId() : dialogOwnRenderLayoutId;
        int noAdStyle = ObtainData.getNoAdStyle();
        Log.d("ToponLBInsertView", "render: " + dialogOwnRenderLayoutId +
                ", " + noAdStyle + ", " + layoutName);
        // Style 1 adds the no-ad button and style 2 the banner; any other value adds neither.
        if (noAdStyle == 1) {
            dealNoAdBtnStyle(context, containerId);
        } else if (noAdStyle == 2) {
            dealNoAdBannerStyle(context, containerId);
        }
        setGravity(Gravity.CENTER);
        // Binds the inflated render layout as the self-render content of the SDK container.
        nativeAd.renderAdContainer((ATNativeAdView)container, mRenderLayout);
        // The whole container is the first clickable view; the helpers below append their own
        // views to the list.
        clickViewList.add(currentAdContainer);

        // Order matters: renderMainImage must set mediaView before the hot-mode branch below reads
        // it.
        renderTitle(material, nativePrepareInfo, clickViewList);
        renderDesc(material, nativePrepareInfo, clickViewList);
        renderIcon(material, nativePrepareInfo, clickViewList);
        renderCta(material, nativePrepareInfo, clickViewList);
        renderMainImage(material, nativePrepareInfo, clickViewList);
        renderAdLogo(material, nativePrepareInfo);
        ATAdInfo trackingInfo = nativeAd.getAdInfo();
        boolean selfRender = false;
        // selfRender is true only for network firm id 15; in that case the close view is not
        // handed to the SDK further down.
        if (trackingInfo != null && trackingInfo.getNetworkFirmId() == 15) {
            selfRender = true;
        }
        int adPlatId = 0;
        boolean showHot = false;
        boolean showShake = false;
        int[] shakeRange = null;
        if (extra != null) {
            Object hotObj = extra.get("hot");
            Object shakeObj = extra.get("show_shake");
            Object adPlatIdObj = extra.get("adPlat");
            if (adPlatIdObj != null) {
                adPlatId = (int) adPlatIdObj;
            }
            // Each flag is true only when its value is exactly the integer 1.
            showHot = hotObj != null && (int) hotObj == 1;
            showShake = shakeObj != null && (int) shakeObj == 1;
            Object shakeRangeObj = extra.get("shake_range");
            if (shakeRangeObj != null) {
                shakeRange = (int[]) shakeRangeObj;
            }
        }
        // Range-based shake needs at least three entries. For example, with show_shake 1 but no
        // shake_range, the icon still animates but no shake listener is registered.
        boolean shake = shakeRange != null && shakeRange.length >= 3;
        View imgShake = findViewById(ObtainData.idOfId("img_shake", context));
        int hotLayoutId = ObtainData.idOfId("hot_layout", context);
        View hotLayout = findViewById(hotLayoutId);
        //清空SDK预置的点击View
        List<View> all = nativePrepareInfo.getClickViewList();
        if(all != null) {
            all.clear();
        }

        // Hot mode makes only hot_layout clickable. It drops every view collected so far and
        // disables media view clicks. Because currentAdContainer is reassigned here, a shake also
        // clicks hot_layout instead of the container.
        if (showHot) {
            clickViewList.clear();
            if (mediaView != null) {
                mediaView.setClickable(false);
            }
            clickViewList.add(hotLayout);
            currentAdContainer = hotLayout;
        }
        int size = ToponAdUtils.dpToPx(context, 80.0F);
        View shakeView = null;
        // For ad platform id 125 no SDK shake view is requested, so only the extra flags decide
        // whether img_shake shows.
        if (adPlatId == 125) {
            shakeView = null;
        }else{
            // Asks for an 80dp square shake view; the SDK's callback is a no-op because clicks are
            // driven by the layout's own views.
            shakeView = material.getShakeView(size, size, ToponLBInsertView::doNothing);
        }
        Log.d("ToponLBInsertView", "renderShakeView: shakeView=" + shakeView);
        // img_shake is hidden only when there is no SDK shake view, no show_shake flag and no
        // usable range.
        if (shakeView == null && !showShake && !shake) {
            imgShake.setVisibility(GONE);
        } else {
            ViewGroup contentView = findViewById(ObtainData.idOfId("render_content_layout", context));
            // The SDK shake view is attached but kept invisible (alpha 0), and only when
            // range-based shake is off, so the visible cue is always img_shake.
            if (!shake && contentView != null && shakeView != null) {
                contentView.addView(shakeView);
                shakeView.setAlpha(0);
            }
            imgShake.setVisibility(VISIBLE);
            // Posted so the animation starts after img_shake has been laid out with its new
            // visibility.
            imgShake.post(() ->startShake(imgShake));
        }
        shakeManager = AdShakeManager.getInstance(context);
        if (shakeManager != null && shake) {
            // On a shake within range, the manager calls performClick on currentAdContainer, which
            // is the container or hot_layout.
            shakeManager.register(shakeRange, this, currentAdContainer::performClick);
        }
        if (!selfRender) {
            renderCloseView(nativePrepareInfo);
        }
        // Privacy details are shown only when the material carries app info; otherwise
        // renderPrivacyInfo is not called.
        ATAdAppInfo atAdAppInfo = material.getAdAppInfo();
        //设置应用隐私信息
        if (atAdAppInfo != null) {
            PrivacyInfo info = new PrivacyInfo();
            info.setAppName(atAdAppInfo.getAppName());
            info.setVersion(atAdAppInfo.getAppVersion());
            info.setPrivacy(atAdAppInfo.getAppPrivacyUrl());
            info.setDeveloper(atAdAppInfo.getPublisher());
            info.setPermission(atAdAppInfo.getAppPermissonUrl());
            info.setFunction(atAdAppInfo.getFunctionUrl());
            renderPrivacyInfo(info);
        }

        // Rounding and margin changes run before prepare, so the SDK sees the final layout.
        applyRoundView();
        adjustView();

        // Set last so it replaces the cleared SDK list with the final list, including any hot-mode
        // reduction.
        nativePrepareInfo.setClickViewList(clickViewList);
        nativeAd.prepare((ATNativeAdView) container, nativePrepareInfo);
    }

    private void startShake(View shakeView) {
        shakeAnimation(shakeView, 20);
    }

    public void unregisterShake() {
        if (shakeManager != null) {
            shakeManager.unRegister(this);
        }
    }

    /**
     * A null or empty title hides the view and leaves it out of both the prepare info and the
     * click list.
     */
    private void renderTitle(IATThirdPartyMaterial nativeAd, ATNativePrepareInfo nativePrepareInfo,
                             List<View> clickViewList) {
        //渲染title的View
        TextView titleView = (TextView) findViewById(ObtainData.idOfId("own_render_ad_title", getContext()));
        String title = nativeAd.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            nativePrepareInfo.setTitleView(titleView);
            clickViewList.add(titleView);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    /**
     * Same rule as the title: an empty description hides its view and does not register it.
     */
    private void renderDesc(IATThirdPartyMaterial nativeAd, ATNativePrepareInfo nativePrepareInfo,
                            List<View> clickViewList) {
        //渲染描述文本的View
        TextView dollTextView = (TextView) findViewById(ObtainData.idOfId("own_render_ad_desc", getContext()));
        String descriptionText = nativeAd.getDescriptionText();
        if (!TextUtils.isEmpty(descriptionText)) {
            dollTextView.setText(descriptionText);
            nativePrepareInfo.setDescView(dollTextView);
            clickViewList.add(dollTextView);
            dollTextView.setVisibility(VISIBLE);
        } else {
            dollTextView.setVisibility(GONE);
        }
    }

    /**
     * Prefers the SDK's own icon view, placed into the container. Otherwise it loads iconImageUrl
     * into the layout's ImageView. With neither, the container is hidden.
     */
    private void renderIcon(IATThirdPartyMaterial nativeAd,
                                         ATNativePrepareInfo nativePrepareInfo,
                                         List<View> clickViewList) {
        //渲染iconView
        Context context = getContext();
        FrameLayout iconContainer = findViewById(ObtainData.idOfId("own_render_ad_icon_container", context));
        View adIconView = nativeAd.getAdIconView();
        String iconImageUrl = nativeAd.getIconImageUrl();
        Log.d("ToponLBInsertView", "renderIcon: adIconView=" + adIconView + ", iconImageUrl=" + iconImageUrl);
        if (adIconView != null) {
            iconContainer.addView(adIconView);
            nativePrepareInfo.setIconView(adIconView);
            clickViewList.add(adIconView);
            iconContainer.setVisibility(VISIBLE);
        } else {
            // The ImageView is registered before the image loads; a failed load is only logged,
            // leaving an empty but visible, clickable icon.
            ImageView iconView = (ImageView) findViewById(ObtainData.idOfId("own_render_ad_icon", context));
            if (!TextUtils.isEmpty(iconImageUrl)) {
                iconView.setVisibility(VISIBLE);
                GlideReflectingUtil.setImageDrawable(context, iconImageUrl, iconView,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(Bitmap bitmap) {
                                Log.d("ToponLBInsertView", "onLoadingComplete: adIcon=" + bitmap.getWidth() + ", " + bitmap.getHeight());
                                iconView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingFailed() {
                                Log.d("ToponLBInsertView", "onLoadingFailed: adIcon");
                            }
                        });
                nativePrepareInfo.setIconView(iconView);
                clickViewList.add(iconView);
                iconContainer.setVisibility(VISIBLE);
            } else {
                iconContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * The CTA text goes into hot_text. With empty text the view keeps its layout text, stays
     * visible and is not registered as CTA or clickable.
     */
    private void renderCta(IATThirdPartyMaterial nativeAd,
                                        ATNativePrepareInfo nativePrepareInfo,
                                        List<View> clickViewList) {
        //渲染CTA
        TextView callToActionText = (TextView) findViewById(ObtainData.idOfId("hot_text", getContext()));
        String text = nativeAd.getCallToActionText();
        if (!TextUtils.isEmpty(text)) {
            callToActionText.setText(text);
            nativePrepareInfo.setCtaView(callToActionText);
            clickViewList.add(callToActionText);
        }
    }

    /**
     * Uses the SDK media view when one exists; otherwise it loads an image URL. Only the URL path
     * reports success or failure through mRenderCallback.
     */
    private void renderMainImage(IATThirdPartyMaterial nativeAd,
                                              ATNativePrepareInfo nativePrepareInfo,
                                              List<View> clickViewList) {
        //渲染大图
        Context context = getContext();
        FrameLayout imgContainer = findViewById(ObtainData.idOfId("own_render_img_container", context));
        ImageView mainImageView = findViewById(ObtainData.idOfId("own_render_img", context));
        mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mediaView = nativeAd.getAdMediaView(imgContainer);
        int width;
        int height;
        // Ad type "1" takes the video size; every other type takes the main image size.
        if (TextUtils.equals(nativeAd.getAdType(), "1")) {
            width = nativeAd.getVideoWidth();
            height = nativeAd.getVideoHeight();
        } else {
            width = nativeAd.getMainImageWidth();
            height = nativeAd.getMainImageHeight();
        }
        // maxWidth is the screen width minus 100dp. For example, a 1080px screen at density 3
        // gives 1080 - 300 = 780, and a 1200x600 image gives a height of 780*600/1200 = 390. A
        // width of 0 falls back to WRAP_CONTENT.
        int maxWidth = ResourceUtil.getScreenWidth(context) - ResourceUtil.dip2px(context, 100);
        int targetHeight = width > 0 ? maxWidth * height / width : FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxWidth, targetHeight);
        Log.d("ToponLBInsertView", "renderImage: mediaView=" + mediaView);
        if (mediaView != null) {
            // A view can have only one parent; adding it while still attached elsewhere would
            // throw IllegalStateException.
            if (mediaView.getParent() != null) {
                ((ViewGroup)mediaView.getParent()).removeView(mediaView);
            }
            layoutParams.gravity = Gravity.CENTER;
            mediaView.setLayoutParams(layoutParams);
            imgContainer.addView(mediaView, layoutParams);
            imgContainer.setVisibility(VISIBLE);
        } else {
            // Takes the first URL of the image list and falls back to the main image URL. If both
            // are empty and there is no media view, nothing is shown and no callback fires.
            String imageUrl = null;
            List<String> images = nativeAd.getImageUrlList();
            if (images != null && !images.isEmpty()) {
                imageUrl = images.get(0);
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = nativeAd.getMainImageUrl();
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                GlideReflectingUtil.setImageDrawable(context, imageUrl, mainImageView,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(Bitmap loadedImage) {
                                // Height is recomputed from the loaded bitmap at the view's width.
                                // For example, an 800x400 bitmap at 780px wide gives 400*780/800 =
                                // 390.
                                int imgWidth = getImageViewWidth(mainImageView);
                                ViewGroup.LayoutParams lp = mainImageView.getLayoutParams();
                                int imgHeight = loadedImage.getHeight() * imgWidth / loadedImage.getWidth();
                                Log.d("ToponLBInsertView", "onLoadingComplete: " + loadedImage.getWidth() + ", " + loadedImage.getHeight());
                                lp.width = imgWidth;
                                lp.height = imgHeight;
                                mainImageView.setLayoutParams(lp);
                                mainImageView.setImageDrawable(new BitmapDrawable(context.getResources(), loadedImage));
                                if (mRenderCallback != null) {
                                    mRenderCallback.onRenderSuccess();
                                }
                            }

                            @Override
                            public void onLoadingFailed() {
                                Log.d("ToponLBInsertView", "onLoadingFailed: ");
                                if (mRenderCallback != null) {
                                    mRenderCallback.onAdError("Glide load failed");
                                }
                            }
                        });
                nativePrepareInfo.setMainImageView(mainImageView);
                clickViewList.add(mainImageView);
                imgContainer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only hands the close view to the SDK. It is called only when selfRender is false, and does
     * not change the view's visibility.
     */
    private void renderCloseView(ATNativePrepareInfo nativePrepareInfo) {
        //渲染closeView
        View closeView = findViewById(ObtainData.idOfId("close_render_ad", getContext()));
        nativePrepareInfo.setCloseView(closeView);
    }

    /**
     * Priority is the SDK logo view, then the ad-choice icon URL, then the logo bitmap, and
     * finally a text label. The SDK logo view is added to its container but is not registered with
     * setAdLogoView.
     */
    private void renderAdLogo(IATThirdPartyMaterial nativeAd,
                                           ATNativePrepareInfo nativePrepareInfo) {
        Context context = getContext();
        FrameLayout logoContainer = findViewById(ObtainData.idOfId("ad_logo_container", context));
        View adLogoView = nativeAd.getAdLogoView();
        if (adLogoView != null) {
            logoContainer.addView(adLogoView);
        } else {
            ImageView adLogo = findViewById(ObtainData.idOfId("ad_logo", context));
            TextView logoText = findViewById(ObtainData.idOfId("logo_text", context));
            String adChoiceIconUrl = nativeAd.getAdChoiceIconUrl();
            Bitmap iconBitmap = nativeAd.getAdLogo();
            if (!TextUtils.isEmpty(adChoiceIconUrl)) {
                GlideReflectingUtil.setImageDrawable(context, adChoiceIconUrl, adLogo,
                        new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {
                        Log.d("ToponLBInsertView", "onLoadingComplete: adLogo=" + loadedImage.getWidth() + ", " + loadedImage.getHeight());
                        adLogo.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d("ToponLBInsertView", "onLoadingFailed: adLogo");
                    }
                });
                nativePrepareInfo.setAdLogoView(adLogo);
                adLogo.setVisibility(VISIBLE);
            } else if (iconBitmap != null) {
                adLogo.setImageBitmap(iconBitmap);
                nativePrepareInfo.setAdLogoView(adLogo);
                adLogo.setVisibility(VISIBLE);
            } else {
                // Clears any earlier image before hiding, so the text label is the only visible
                // logo.
                adLogo.setImageBitmap(null);
                adLogo.setVisibility(GONE);
                logoText.setText("Topon广告");
                logoText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Resolved to a layout resource id through ObtainData.idOfLayout in renderNativeAd.
     */
    @Override
    protected String getLayoutName() {
        return "layout_own_render_interstitial_land_bitmap";
    }

    /**
     * Creates a new ATNativeView on each call, gives it the container_root id, and centres it in
     * this view with 25dp side margins.
     */
    @Override
    protected ViewGroup getContainer() {
        ATNativeView nativeContainer = new ATNativeView(getContext());
        nativeContainer.setId(ObtainData.idOfId("container_root", getContext()));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.leftMargin = layoutParams.rightMargin = ResourceUtil.dip2px(getContext(), 25);
        addView(nativeContainer, layoutParams);
        return nativeContainer;
    }

    /**
     * Zeroes the render layout's side margins so the container's 25dp margins alone set the card's
     * edges. It assumes the layout params are MarginLayoutParams.
     */
    @Override
    protected void adjustView() {
        if (mRenderLayout == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRenderLayout.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        mRenderLayout.setLayoutParams(params);
    }

    /**
     * Rounds the render layout and the image content area with a 7dp radius.
     */
    @Override
    protected void applyRoundView() {
        setRoundView(mRenderLayout, ResourceUtil.dip2px(getContext(), 7));
        setRoundView(mImageContent, ResourceUtil.dip2px(getContext(), 7));
    }

    /**
     * No-op callback passed to getShakeView.
     */
    private static void doNothing() {

    }
}
