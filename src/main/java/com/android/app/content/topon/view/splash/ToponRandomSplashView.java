/*
 * Renders a native ad from the ad SDK into one of three splash layouts and reports success, error
 * and close through the inherited render callback. renderAd gets a layout name and creates an
 * ATNativeView container. Template ads go straight to the SDK; for other ads it inflates the
 * layout and fills the title, description, icon, media, logo, shake and call-to-action views from
 * the ad material. Each bind step registers the views it fills on a shared prepare info and adds
 * tappable views to a shared click list, which nativeAd.prepare receives last. The shake step sets
 * mShowHot, which the call-to-action step reads, so shake binding must run before it.
 */
package com.android.app.content.topon.view.splash;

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
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.android.app.content.topon.ToponAdUtils;
import com.android.app.content.util.GlideReflectingUtil;
import com.anythink.core.api.ATAdAppInfo;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.ATNativeView;
import com.anythink.nativead.api.NativeAd;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ToponRandomSplashView extends RandomBitmapSplashRenderView {

    /**
     * Hot mode flag. bindShake first sets it from whether the SDK returned a shake view, then lets
     * the "hot" param override it (1 means on). When true, bindCta hides the button and the click
     * list shrinks to the click-ad view.
     */
    private boolean mShowHot;
    /**
     * Assigned only when bindShake gets past its early returns, so unregisterShake does nothing
     * for ads that showed no shake UI.
     */
    private AdShakeManager adShakeManager;

    public ToponRandomSplashView(Context context) {
        super(context);
        setupLayouts();
    }

    public ToponRandomSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayouts();
    }

    public ToponRandomSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayouts();
    }

    /**
     * Hands the three candidate layout names to the base class; renderAd later reads the chosen
     * one through getLayout.
     */
    private void setupLayouts() {
        setLayout("layout_common_render_splash"
                , "layout_common_render_splash_2"
                , "layout_common_render_splash_3");
    }

    @Override
    protected ViewGroup getContainer() {
        // Each call builds and attaches a new full-size ATNativeView with the id container_root,
        // so one render should call this once. The SDK needs this view type as the root for both
        // renderAdContainer and prepare.
        ATNativeView container = new ATNativeView(getContext());
        int id = ObtainData.idOfId("container_root", getContext());
        container.setId(id);
        ViewGroup.LayoutParams lp =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(lp);
        addView(container, lp);
        return container;
    }

    /**
     * Intentionally empty: this view renders from a NativeAd through renderAd, not from a
     * RenderBean.
     */
    @Override
    public void render(RenderBean renderBean) {
    }

    public void renderAd(NativeAd nativeAd, Map<String, Object> params) {
        splashLayout = getLayout();
        Log.d("ToponRandomSplashView", "initView: " + splashLayout);
        // With no layout name nothing can be inflated, so the render fails through onAdError
        // before any container is attached.
        if (TextUtils.isEmpty(splashLayout)) {
            if (mRenderCallback != null) {
                mRenderCallback.onAdError("init view failed");
            }
            return;
        }

        Context context = getContext();
        // The cast holds because getContainer above always returns an ATNativeView.
        ATNativeView container = (ATNativeView) getContainer();
        // 模板广告 start--
        if (nativeAd.isNativeExpress()) {
            // renderAdContainer自动将模板广告接到外部容器ATNativeView内
            nativeAd.renderAdContainer(container, null);
            // For template ads the SDK draws everything, so no bind step or prepare runs, and this
            // method fires no render callback.
            return;
        }
        // Inflating into the container makes the layout root child 0, which the SDK receives below
        // as the self-rendered view.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(splashLayout, context), container);
        mTvSkip = findViewById(ObtainData.idOfId("render_ad_skip", context));
        if (mTvSkip != null) {
            // Skip closes the whole ad through onAdClose instead of hiding anything locally.
            mTvSkip.setOnClickListener(v -> onSkipClick(v));
        }
        // 自渲染广告 start--
        IATThirdPartyMaterial material = nativeAd.getAdMaterial();
        // 创建ATNativePrepareInfo，设置自渲染信息
        ATNativePrepareInfo prepareInfo = new ATNativePrepareExInfo();

        // 渲染广告的主容器
        List<View> clickViews = new ArrayList<>();
        // The container is the first click view; bindShake may clear the list again when hot mode
        // is on.
        nativeAd.renderAdContainer(container, container.getChildAt(0));
        clickViews.add(container);

        // 标题
        bindTitle(material, prepareInfo, clickViews);

        // 描述
        bindDesc(material, prepareInfo, clickViews);

        // 图标
        bindIcon(material, prepareInfo, clickViews);

        bindMaterial(material);

        // 广告素材：视频或大图
        bindMedia(material, prepareInfo, clickViews);

        // 广告logo
        bindAdLogo(material, prepareInfo);
        // 摇一摇
        bindShake(material, prepareInfo, clickViews, params);
        // 行动按钮，依赖摇一摇中设置的mShowHot，需放在摇一摇之后
        bindCta(material, prepareInfo, clickViews);
        // 开发者信息
        ATAdAppInfo appInfo = material.getAdAppInfo();
        // Developer details reach renderPrivacyInfo only when the material carries app info;
        // otherwise this method renders no privacy block.
        if (appInfo != null) {
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(appInfo.getAppName());
            privacyInfo.setVersion(appInfo.getAppVersion());
            privacyInfo.setPrivacy(appInfo.getAppPrivacyUrl());
            privacyInfo.setDeveloper(appInfo.getPublisher());
            privacyInfo.setPermission(appInfo.getAppPermissonUrl());
            privacyInfo.setFunction(appInfo.getFunctionUrl());
            renderPrivacyInfo(privacyInfo);
        }

        Log.d("ToponRandomSplashView", "renderView: " + clickViews);
        // The list holds whatever the bind steps left in it; in hot mode that is only the click-ad
        // view.
        prepareInfo.setClickViewList(clickViews);
        // 绑定广告展示和点击事件
        nativeAd.prepare(container, prepareInfo);
    }

    private void onSkipClick(View v) {
        Log.d("ToponRandomSplashView", "onClick: mTvSkip");
        if (mRenderCallback != null) {
            mRenderCallback.onAdClose();
        }
    }

    /**
     * Releases the listener bindShake registered for this view with the shake manager; it does
     * nothing if no manager was obtained.
     */
    public void unregisterShake() {
        if (adShakeManager != null) {
            adShakeManager.unRegister(this);
        }
    }

    /**
     * Shows the title and registers it both as the SDK title view and as a click view; an empty
     * title hides the view and leaves it out of both.
     */
    private void bindTitle(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        Context context = getContext();
        TextView mTvTitle = findViewById(ObtainData.idOfId("ad_title", context));
        String title = material.getTitle();
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
            prepareInfo.setTitleView(mTvTitle);
            clickViews.add(mTvTitle);

            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    private void bindMaterial(IATThirdPartyMaterial material) {

    }

    /**
     * Same pattern as bindTitle: a non-empty description is shown and registered, an empty one is
     * hidden.
     */
    private void bindDesc(final IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        Context context = getContext();
        TextView mTvDesc = findViewById(ObtainData.idOfId("ad_desc", context));
        String descriptionText = material.getDescriptionText();
        if (!TextUtils.isEmpty(descriptionText)) {
            mTvDesc.setText(descriptionText);
            prepareInfo.setDescView(mTvDesc);
            clickViews.add(mTvDesc);

            mTvDesc.setVisibility(View.VISIBLE);
        } else {
            mTvDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers an icon view supplied by the SDK, added into the icon container. Otherwise it loads
     * the icon URL into the layout's own ad_icon image. Layouts without the container skip icons
     * entirely, and with neither source the container is hidden.
     */
    private void bindIcon(final IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        Context context = getContext();
        FrameLayout mCtaLayout = findViewById(ObtainData.idOfId("ad_icon_container", context));
        if (mCtaLayout == null) {
            return;
        }
        View adIconView = material.getAdIconView();
        String iconImageUrl = material.getIconImageUrl();
        if (adIconView != null) {
            mCtaLayout.addView(adIconView);
            prepareInfo.setIconView(adIconView);
            clickViews.add(adIconView);
            mCtaLayout.setVisibility(View.VISIBLE);
        } else {
            final ImageView iconFallback = findViewById(ObtainData.idOfId("ad_icon", context));
            if (!TextUtils.isEmpty(iconImageUrl)) {
                iconFallback.setVisibility(View.VISIBLE);
                GlideReflectingUtil.setImageDrawable(context, iconImageUrl, iconFallback, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        Log.d("ToponRandomSplashView", "onLoadingComplete: adIcon=" + bitmap.getWidth() + ", " + bitmap.getHeight());
                        iconFallback.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d("ToponRandomSplashView", "onLoadingFailed: adIcon");
                    }
                });

                // Registered and shown as soon as the load starts, before the bitmap arrives, so
                // the SDK tracks the view even if loading fails.
                prepareInfo.setIconView(iconFallback);
                clickViews.add(iconFallback);
                mCtaLayout.setVisibility(View.VISIBLE);
            } else {
                mCtaLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In hot mode the button is hidden because the click-ad view takes its place. Without CTA text
     * it gets a fallback string resource: ad_click_download when the material has app info,
     * explore_more otherwise. The fallback is not registered as a CTA or click view.
     */
    private void bindCta(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        Context context = getContext();
        TextView textView = findViewById(ObtainData.idOfId("adv_but", context));
        if (mShowHot) {
            textView.setVisibility(View.GONE);
            return;
        }
        String callToActionText = material.getCallToActionText();
        if (!TextUtils.isEmpty(callToActionText)) {
            textView.setText(callToActionText);
            prepareInfo.setCtaView(textView);
            clickViews.add(textView);
        } else {
            String idName = material.getAdAppInfo() != null ? "ad_click_download" : "explore_more";
            textView.setText(ObtainData.idOfString(idName, context));
        }
    }

    /**
     * A media view from the SDK wins over image URLs. It is sized to getImageViewWidth by a 16:9
     * height with integer division, e.g. width 1080 gives 1080 * 9 / 16 = 607. The source width
     * and height come from the video when the ad type is "1" and from the main image otherwise;
     * here they only decide skip-button placement and feed the log.
     */
    private void bindMedia(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViews) {
        Context context = getContext();
        ViewGroup container = findViewById(ObtainData.idOfId("umeng_media_img_container", context));
        ImageView mainImage = findViewById(ObtainData.idOfId("umeng_media_img", context));
        mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
        View mediaView = material.getAdMediaView(container);
        int videoWidth, videoHeight;
        // 广告类型"1"为视频
        if (TextUtils.equals(material.getAdType(), "1")) {
            videoWidth = material.getVideoWidth();
            videoHeight = material.getVideoHeight();
        } else {
            videoWidth = material.getMainImageWidth();
            videoHeight = material.getMainImageHeight();
        }

        int width = getImageViewWidth(context);
        int height = width * 9 / 16;
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

        Log.d("ToponRandomSplashView", "renderImage: mediaView=" + mediaView + ", " + videoWidth + ", " + videoHeight);

        if (mediaView != null) {
            // A view can have only one parent, and addView throws IllegalStateException if the
            // media view is still attached elsewhere.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
            mediaView.setLayoutParams(layoutParams);
            container.addView(mediaView, layoutParams);
            // The media view is not put on the click list; taps are counted through the other
            // registered views.
            mediaView.setClickable(false);
            container.setVisibility(View.VISIBLE);

            // Only layout 3 with portrait media, e.g. a 720x1280 video, drops the BELOW rule from
            // the skip button. In that layout the skip button must have RelativeLayout params for
            // the cast to hold.
            if (TextUtils.equals(splashLayout, "layout_common_render_splash_3") && videoHeight > videoWidth && mTvSkip != null) {
                // 竖向素材时，跳过按钮不再排在其他控件下方
                ((RelativeLayout.LayoutParams) mTvSkip.getLayoutParams()).removeRule(RelativeLayout.BELOW);
            }

            if (mRenderCallback != null) {
                // With a media view, success is reported at once; the image branch reports it only
                // after the bitmap loads.
                mRenderCallback.onRenderSuccess();
            }
        } else {
            // 1.优先使用图片集合字段
            String imageUrl = null;
            // Fallback order: the first entry of the image list, then the main image URL when the
            // list is null, empty or starts with an empty string.
            List<String> imageUrlList = material.getImageUrlList();
            if (imageUrlList != null && !imageUrlList.isEmpty()) {
                imageUrl = imageUrlList.get(0);
            }
            // 2.如果图片集合为空，则使用主图字段
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = material.getMainImageUrl();
            }
            // 3.使用网络工具类加载图片
            if (!TextUtils.isEmpty(imageUrl)) {
                final String finalUrl = imageUrl;
                GlideReflectingUtil.setImageDrawable(context, imageUrl, mainImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        int imageWidth = getImageViewWidth(context);
                        ViewGroup.LayoutParams imageLp = mainImage.getLayoutParams();
                        Log.d("ToponRandomSplashView", "onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight());
                        // A portrait bitmap such as 600x900 gets a blurred copy behind it and
                        // FIT_CENTER, so it is letterboxed. Landscape and square bitmaps are
                        // stretched with FIT_XY into the same 16:9 box.
                        if (bitmap.getHeight() > bitmap.getWidth()) {
                            // 竖图：加载模糊背景并居中显示
                            GlideReflectingUtil.loadAsBlurBackground(context, finalUrl, mainImage);
                            mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else {
                            mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        imageLp.width = imageWidth;
                        imageLp.height = imageWidth * 9 / 16;
                        mainImage.setLayoutParams(imageLp);

                        mainImage.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));

                        if (mRenderCallback != null) {
                            mRenderCallback.onRenderSuccess();
                        }
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d("ToponRandomSplashView", "onLoadingFailed: ");
                        if (mRenderCallback != null) {
                            mRenderCallback.onAdError("Glide load failed");
                        }
                    }
                });
                // Registered before the load finishes, like the icon fallback, so the view is
                // tracked whatever the load result.
                prepareInfo.setMainImageView(mainImage);
                clickViews.add(mainImage);
                container.setVisibility(View.VISIBLE);
            } else if (mRenderCallback != null) {
                // Neither a media view nor an image URL exists, so the render fails; the media
                // container is left as the layout had it.
                mRenderCallback.onAdError("no media");
            }
        }
    }

    /**
     * Reads four optional params: "adPlat", "hot" (1 turns hot mode on), "show_shake" (1 shows
     * shake UI) and "shake_range", an int array of at least three entries that enables shake
     * detection through AdShakeManager. Values are cast directly, so a value of another type
     * throws ClassCastException.
     */
    private void bindShake(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViews, Map<String, Object> params) {
        Context context = getContext();
        int adPlat = 0;
        if (params != null) {
            Object obj = params.get("adPlat");
            adPlat = obj == null ? adPlat : (int) obj;
        }
        View shakeView = null;
        int shakeViewSize = ToponAdUtils.dpToPx(context, 80.0F);
        // 平台125不使用SDK的摇一摇视图
        if (adPlat != 125) {
            shakeView = material.getShakeView(shakeViewSize, shakeViewSize, ToponRandomSplashView::onShake);
        }
        Log.d("ToponRandomSplashView", "renderShakeView: shakeView=" + shakeView + ", " + params);
        // Default before params: an SDK shake view turns on both hot mode and shake UI.
        mShowHot = shakeView != null;

        boolean showShake = mShowHot;
        boolean ownShake = false;

        int[] shakeRange = null;
        if (params != null) {
            Object obj = params.get("hot");
            Object shake = params.get("show_shake");
            if (obj != null) {
                mShowHot = (int) obj == 1;
            }
            if (shake != null) {
                showShake = (int) shake == 1;
            }

            obj = params.get("shake_range");
            if (obj != null) {
                shakeRange = (int[]) obj;
            }
        }

        ownShake = shakeRange != null && shakeRange.length >= 3;
        Log.d("ToponRandomSplashView", "renderShakeView: mShowShake=" + showShake + ", ownShake=" + ownShake + ", mShowHot=" + mShowHot);

        // With all three off, the click list and the CTA are left untouched.
        if (!showShake && !ownShake && !mShowHot) {
            return;
        }

        // Any click views already on the prepare info are dropped; renderAd later sets the local
        // list on it.
        List<View> infoClickViews = prepareInfo.getClickViewList();
        if (infoClickViews != null) {
            infoClickViews.clear();
        }
        View clickAdView = findViewById(ObtainData.idOfId("tv_click_ad", context));
        // In hot mode the earlier click views (container, title and others) are removed, so only
        // tv_click_ad triggers clicks. Otherwise it is added next to them.
        if (mShowHot && clickAdView != null) {
            clickViews.clear();
        }
        clickViews.add(clickAdView);
        View hotAndShake = findViewById(ObtainData.idOfId("hot_and_shake", context));
        if (hotAndShake != null) {
            hotAndShake.setVisibility(VISIBLE);
        }
        // Hot mode alone shows the hot_and_shake area but no shake UI.
        if (!showShake && !ownShake) {
            return;
        }

        ViewGroup topLayout = findViewById(ObtainData.idOfId("render_content_layout", context));
        // The SDK shake view is added fully transparent to the content layout, and only when no
        // custom range is set; the layout's own shake graphics are what the user sees.
        if (!ownShake && topLayout != null && shakeView != null) {
            // 如果有自定义摇一摇，则不添加默认的摇一摇动画按钮
            topLayout.addView(shakeView);
            shakeView.setAlpha(0);
        }

        adShakeManager = AdShakeManager.getInstance(context);
        if (adShakeManager != null && ownShake) {
            // A shake inside the given range simulates a tap on the click-ad view, which is on the
            // click list, so the SDK records it as an ad click.
            adShakeManager.register(shakeRange, this, () -> performShakeClick(clickAdView));
        }

        View adShakeLayout = findViewById(ObtainData.idOfId("shake_layout", getContext()));
        View tvShakeGuide = findViewById(ObtainData.idOfId("tv_shake_guide", getContext()));
        TextView shakeTip = findViewById(ObtainData.idOfId("shake_tip", getContext()));
        ImageView imShake = findViewById(ObtainData.idOfId("img_shake", context));
        if (adShakeLayout != null) adShakeLayout.setVisibility(View.VISIBLE);
        if (tvShakeGuide != null) tvShakeGuide.setVisibility(View.VISIBLE);
        if (shakeTip != null) shakeTip.setVisibility(View.VISIBLE);

        shakeAnim(imShake);

    }

    private static void onShake() {

    }

    /**
     * Does nothing when the layout has no tv_click_ad view.
     */
    private void performShakeClick(View clickAdView) {
        Log.d("ToponRandomSplashView", "renderView: mShowHot=" + mShowHot);
        if (clickAdView != null) {
            clickAdView.performClick();
        }
    }

    private void startShakeAnim(View view) {
        shakeAnimation(view, 60);
    }

    @Override
    protected void shakeAnim(final View view) {
        if (view != null) {
            view.post(() -> startShakeAnim(view));
        }
    }

    /**
     * Logo source order: an SDK logo view added to the content layout, then the choice-icon URL
     * loaded into ad_logo at 30x15 dp, then the SDK logo bitmap. With none of them, the image is
     * hidden and a fixed text label is shown instead.
     */
    private void bindAdLogo(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo) {
        Context context = getContext();
        ViewGroup layout = findViewById(ObtainData.idOfId("render_content_layout", context));
        View adLogoView = material.getAdLogoView();
        if (adLogoView != null) {
            layout.addView(adLogoView);
        } else {
            ImageView adLogo = findViewById(ObtainData.idOfId("ad_logo", context));
            TextView textLogo = findViewById(ObtainData.idOfId("bt_ad_logo", context));
            String adChoiceIconUrl = material.getAdChoiceIconUrl();
            Bitmap bitmapAdLogo = material.getAdLogo();
            if (!TextUtils.isEmpty(adChoiceIconUrl)) {
                GlideReflectingUtil.setImageDrawable(context, adChoiceIconUrl, adLogo, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        Log.d("ToponRandomSplashView", "onLoadingComplete: adLogo=" + bitmap.getWidth() + ", " + bitmap.getHeight());
                        ViewGroup.LayoutParams layoutParams = adLogo.getLayoutParams();
                        layoutParams.width = ToponAdUtils.dpToPx(context, 30.0F);
                        layoutParams.height = ToponAdUtils.dpToPx(context, 15.0F);
                        adLogo.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d("ToponRandomSplashView", "onLoadingFailed: adLogo");
                    }
                });
                // Registered before the icon finishes loading, like the other URL-loaded views.
                prepareInfo.setAdLogoView(adLogo);
                adLogo.setVisibility(View.VISIBLE);
            } else if (bitmapAdLogo != null) {
                adLogo.setImageBitmap(bitmapAdLogo);
                prepareInfo.setAdLogoView(adLogo);
                adLogo.setVisibility(View.VISIBLE);
            } else {
                adLogo.setImageBitmap(null);
                adLogo.setVisibility(View.GONE);
                textLogo.setText("Topon\u5e7f\u544a");
                textLogo.setVisibility(View.VISIBLE);
            }
        }
    }

}
