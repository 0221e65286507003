/*
 * Renders a native ad from the anythink SDK inside an interstitial view. Template (express) ads
 * are handed straight to the SDK container; self-rendered ads inflate a layout, fill in the
 * material's title, description, icon, call-to-action, main image or media view and ad logo, and
 * collect the views that take clicks. renderAd drives every step: getContainer creates and
 * attaches an ATNativeView, each render helper fills one view and records it on a shared
 * ATNativePrepareInfo and click list, and nativeAd.prepare runs last with the final click list.
 * Entries in the extras map switch on hot-area-only clicks, the shake icon and shake-range
 * registration with AdShakeManager, and releaseShake removes that registration.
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
 * @desc topon插屏广告
 */
public class ToponVBInsertView extends BaseBitmapInterstitialRenderView {

    private static final String TAG = "ToponVBInsertView";

    /**
     * Media view the material returned in renderMainImage, or null when it gave none; renderAd
     * later makes it non-clickable when the hot area takes over clicks.
     */
    private View mediaView;
    /**
     * Set in renderAd and read by releaseShake, so a range registered during render can be
     * unregistered later.
     */
    private AdShakeManager shakeManager;

    public ToponVBInsertView(Context context) {
        super(context);
    }

    public ToponVBInsertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToponVBInsertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 渲染广告
     * */
    public void renderAd(NativeAd nativeAd, final Map<String, Object> extras) {
        // The steps run in a fixed order: inflate, fill the views, adjust clicks for hot mode, set
        // up shake, then prepare, which must come last. extras may be null, which leaves hot,
        // show_shake, adPlat and shake_range all off or zero. Its values are cast directly to
        // Integer and int[], so a value of another type throws ClassCastException.
        IATThirdPartyMaterial material = nativeAd.getAdMaterial();
        ATNativePrepareInfo prepareInfo = new ATNativePrepareExInfo();
        List<View> clickViewList = new ArrayList<>();
        Context context = getContext();
        // getContainer creates and adds a new ATNativeView on every call, so each renderAd call
        // attaches another container to this view. clickContainer starts as that container and may
        // be switched to the hot area below.
        ViewGroup viewGroup = getContainer();
        View clickContainer = viewGroup;
        // None of the click, shake, close or privacy setup below runs for express ads, and prepare
        // is never called for them.
        if (nativeAd.isNativeExpress()) {
            // 对于模版渲染的广告，只需要将广告view添加到指定容器中。
            nativeAd.renderAdContainer((ATNativeAdView) viewGroup, null);
            return;
        }
        String layoutName = getLayoutName();
        // The layout is inflated into the container, so every findViewById lookup that follows
        // resolves to views from this layout.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(layoutName, context), viewGroup);
        int renderLayoutId = ObtainData.idOfId("dialog_own_render_layout", context);
        mRenderLayout = findViewById(renderLayoutId);
        mImageContent = findViewById(ObtainData.idOfId("render_content_layout", context));
        Log.d(TAG, "render: " + viewGroup.getId() + ", " + extras);
        // The no-ad button or banner attaches to the container's id, or to the render layout's id
        // when the container reports View.NO_ID (-1).
        int noAdLayoutId = renderLayoutId;
        if (viewGroup.getId() != -1) {
            noAdLayoutId = viewGroup.getId();
        }
        // Style 1 adds the no-ad button, style 2 the no-ad banner, and any other value adds
        // neither.
        int noAdStyle = ObtainData.getNoAdStyle();
        Log.d(TAG, "render: " + renderLayoutId + ", " + noAdStyle + ", " + layoutName);
        if (noAdStyle == 1) {
            dealNoAdBtnStyle(context, noAdLayoutId);
        } else if (noAdStyle == 2) {
            dealNoAdBannerStyle(context, noAdLayoutId);
        }
        setGravity(Gravity.CENTER);

        ATNativeAdView adView = ((ATNativeAdView) viewGroup);
        // 非模版渲染的广告，需要用户自定义素材的所属的view容器，用户自定义素材和该容器不能有重叠部分。
        // 如果有重叠，需要按照层级顺序进行prepare.
        nativeAd.renderAdContainer(adView, mRenderLayout);

        // 自定义的广告点击区域
        clickViewList.add(clickContainer);

        renderTitle(material, prepareInfo, clickViewList);

        renderDesc(material, prepareInfo, clickViewList);

        renderIcon(material, prepareInfo, clickViewList);

        renderCta(material, prepareInfo, clickViewList);

        renderMainImage(material, prepareInfo, clickViewList);

        renderAdLogo(material, prepareInfo);
        ATAdInfo adInfo = nativeAd.getAdInfo();
        // For network firm id 15, renderClose is skipped further down, so no close view is passed
        // to prepare.
        boolean isSpecialNetwork = adInfo != null && (adInfo.getNetworkFirmId() == 15);

        int showShake = 0;
        int hot = 0;
        int[] range = null;
        int adPlat = 0;
        if (extras != null) {
            Object obHot = extras.get("hot");
            Object objShowShake = extras.get("show_shake");
            Object obAdPlat = extras.get("adPlat");
            // A missing adPlat reads as 0. hot and show_shake count as on only when their value is
            // exactly 1, so 2 or 0 both mean off.
            adPlat = obAdPlat == null ? 0 : (Integer) obAdPlat;
            hot = obHot != null && (int) obHot == 1 ? 1 : 0;
            showShake = objShowShake != null && (int) objShowShake == 1 ? 1 : 0;
            Object ob = extras.get("shake_range");
            if (ob != null) {
                range = (int[]) ob;
            }
        }
        // A shake range needs at least three ints; a shorter array, such as a length of 2, is
        // treated as no range at all.
        boolean hasShakeRange = range != null && range.length >= 3;
        View imgShake = findViewById(ObtainData.idOfId("img_shake", context));
        View llHot = findViewById(ObtainData.idOfId("hot_layout", context));
        // Clears any click views prepareInfo already holds. The list prepareInfo will use is
        // assigned only just before prepare.
        List<View> clickViews = prepareInfo.getClickViewList();
        if (clickViews != null) {
            clickViews.clear();
        }
        // Hot mode restricts clicks to hot_layout. It drops the container, title, description,
        // icon, CTA and main image gathered so far, stops the media view from taking clicks, and
        // makes shake-triggered clicks target hot_layout.
        if (hot != 0) {
            clickViewList.clear();
            if (mediaView != null) {
                mediaView.setClickable(false);
            }
            clickViewList.add(llHot);
            clickContainer = llHot;
        }

        //shake view
        int size = ToponAdUtils.dpToPx(context, 80);
        View shakeView = adPlat == 125 ? null : material.getShakeView(size, size, ToponVBInsertView::onShake);
        Log.d(TAG, "renderShakeView: shakeView=" + shakeView);
        // The shake icon is shown when the SDK supplied a shake view, when show_shake is 1, or
        // when a valid range exists. The SDK shake view is added with alpha 0 only when no range
        // is used and the content layout was found.
        if (shakeView != null || showShake != 0 || hasShakeRange) {
            ViewGroup img = findViewById(ObtainData.idOfId("render_content_layout", context));
            if (!hasShakeRange && img != null && shakeView != null) {
                img.addView(shakeView);
                shakeView.setAlpha(0);
            }
            imgShake.setVisibility(VISIBLE);
            // post queues the animation behind the work already pending on the UI thread, instead
            // of starting it during render.
            imgShake.post(() -> startShake(imgShake));
        } else {
            imgShake.setVisibility(GONE);
        }

        shakeManager = AdShakeManager.getInstance(context);
        if (shakeManager != null && hasShakeRange) {
            // Once registered with a range, a detected shake calls performClick on clickContainer,
            // which is hot_layout in hot mode and the container otherwise. The registration stays
            // until releaseShake runs.
            shakeManager.register(range, this, clickContainer::performClick);
        }

        if (!isSpecialNetwork) {
            renderClose(prepareInfo);
        }

        //隐私信息
        ATAdAppInfo appInfo = material.getAdAppInfo();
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
        applyRoundView();

        adjustView();
        // The click list is assigned here, after the hot-mode change, so prepare receives the
        // final set of click targets.
        prepareInfo.setClickViewList(clickViewList);
        nativeAd.prepare(adView, prepareInfo);
    }

    //开启动画
    private void startShake(View shakeImg) {
        // Delegates to the base class animation, passing 20 as its parameter.
        shakeAnimation(shakeImg, 20);
    }

    public void releaseShake() {
        // Unregisters this view from the shake manager obtained in renderAd, and does nothing if
        // renderAd never got one.
        if (shakeManager != null) {
            shakeManager.unRegister(this);
        }
    }

    /**
     * Passed as the SDK shake view's callback, so that callback has no effect in this class.
     */
    private static void onShake() {

    }

    /**
     * 渲染标题
     * */
    private void renderTitle(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViewList) {
        // Shows the title and registers it as title view and click target only when the text is
        // non-empty; otherwise the view is hidden. renderDesc follows the same rule for the
        // description.
        Context context = getContext();
        TextView titleTv = findViewById(ObtainData.idOfId("own_render_ad_title", context));
        String title = material.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            prepareInfo.setTitleView(titleTv);
            clickViewList.add(titleTv);
            titleTv.setVisibility(VISIBLE);
        } else {
            titleTv.setVisibility(GONE);
        }
    }

    /**
     * 渲染描述
     * */
    private void renderDesc(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViewList) {
        // An empty or null description hides the view and adds nothing to prepareInfo or the click
        // list.
        Context context = getContext();
        TextView descTv = findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        String desc = material.getDescriptionText();
        if (!TextUtils.isEmpty(desc)) {
            descTv.setText(desc);
            prepareInfo.setDescView(descTv);
            clickViewList.add(descTv);
            descTv.setVisibility(VISIBLE);
        } else {
            descTv.setVisibility(GONE);
        }
    }

    /**
     * 渲染图标
     * */
    private void renderIcon(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViewList) {
        // Uses the SDK-supplied icon view first, added into the container. Otherwise it loads the
        // icon URL into the layout's own ImageView, which is registered at once, before loading
        // finishes; a failed load only logs. The container is hidden when there is neither an icon
        // view nor a URL.
        Context context = getContext();
        FrameLayout iconContainer = findViewById(ObtainData.idOfId("own_render_ad_icon_container", context));
        View adIconView = material.getAdIconView();
        String iconUrl = material.getIconImageUrl();
        if (adIconView != null) {
            iconContainer.addView(adIconView);
            prepareInfo.setIconView(adIconView);
            clickViewList.add(adIconView);
            iconContainer.setVisibility(VISIBLE);
        } else {
            ImageView iconImg = findViewById(ObtainData.idOfId("own_render_ad_icon", context));
            if (!TextUtils.isEmpty(iconUrl)) {
                iconImg.setVisibility(VISIBLE);
                GlideReflectingUtil.setImageDrawable(context, iconUrl, iconImg, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap resource) {
                        Log.d(TAG, "onLoadingComplete: adIcon=" + resource.getWidth() + ", " + resource.getHeight());
                        iconImg.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d(TAG, "onLoadingFailed: adIcon");
                    }
                });
                prepareInfo.setIconView(iconImg);
                clickViewList.add(iconImg);
                iconContainer.setVisibility(VISIBLE);
            } else {
                iconContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * 渲染动作引导按钮
     * */
    private void renderCta(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViewList) {
        // The CTA text goes into hot_text. When it is empty, the view keeps the layout's own text,
        // is not hidden, and is not registered with prepareInfo.
        Context context = getContext();
        TextView ctaTv = findViewById(ObtainData.idOfId("hot_text", context));
        String cta = material.getCallToActionText();
        if (!TextUtils.isEmpty(cta)) {
            ctaTv.setText(cta);
            prepareInfo.setCtaView(ctaTv);
            clickViewList.add(ctaTv);
        }
    }

    /**
     * 渲染原生广告预览图
     * */
    private void renderMainImage(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo, List<View> clickViewList) {
        // A media view from the material takes priority. If there is none, an image URL is loaded
        // into own_render_img instead.
        Context context = getContext();
        FrameLayout mediaViewContainer = findViewById(ObtainData.idOfId("own_render_img_container", context));
        ImageView mainImage = findViewById(ObtainData.idOfId("own_render_img", context));
        mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mediaView =  material.getAdMediaView(mediaViewContainer);
        int w, h;
        // Ad type "1" takes its size from the video; any other type uses the main image size.
        if (TextUtils.equals(material.getAdType(), "1")) {
            // when ad type is video
            w = material.getVideoWidth();
            h = material.getVideoHeight();
        } else {
            // when ad type is image
            w = material.getMainImageWidth();
            h = material.getMainImageHeight();
        }
        int imgWidth = ResourceUtil.getScreenWidth(context) - ResourceUtil.dip2px(context, 200);
        // The media width is the screen width less 200dp, and the height keeps the source ratio.
        // For example, 1080px wide at 3x density gives 1080-600=480, and a 1280x720 video gives
        // 480*720/1280=270. A width of 0 from the material leaves the height as wrap content.
        FrameLayout.LayoutParams mediaLp = new FrameLayout.LayoutParams(imgWidth,
                w != 0 ? imgWidth * h / w : ViewGroup.LayoutParams.WRAP_CONTENT);
        Log.d(TAG, "renderImage: mediaView=" + mediaView);
        if (mediaView != null) {
            // The media view is detached from any earlier parent first, because addView throws
            // IllegalStateException for a view that already has a parent.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            mediaLp.gravity = Gravity.CENTER;
            mediaView.setLayoutParams(mediaLp);
            mediaViewContainer.addView(mediaView, mediaLp);
            mediaViewContainer.setVisibility(VISIBLE);
        } else {
            // The first entry of the image list wins, with getMainImageUrl as the fallback when
            // the list is null, empty, or starts with an empty string.
            String mainImageUrl = null;
            List<String> imgList = material.getImageUrlList();
            if (imgList != null && !imgList.isEmpty()) {
                mainImageUrl = imgList.get(0);
            }
            if (TextUtils.isEmpty(mainImageUrl)) {
                mainImageUrl = material.getMainImageUrl();
            }
            // With no URL at all, nothing is registered, the container keeps its visibility, and
            // no render callback fires.
            if (!TextUtils.isEmpty(mainImageUrl)) {
                GlideReflectingUtil.setImageDrawable(context, mainImageUrl, mainImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap resource) {
                        // 按图片比例设置高度，使渲染出来的图片保持比例
                        int parentWidth = getImageViewWidth(mainImage);
                        ViewGroup.LayoutParams layoutParams = mainImage.getLayoutParams();
                        Log.d(TAG, "onLoadingComplete: " + resource.getWidth() + ", " + resource.getHeight());
                        layoutParams.width = parentWidth;
                        layoutParams.height = parentWidth * resource.getHeight() / resource.getWidth();
                        mainImage.setLayoutParams(layoutParams);
                        mainImage.setImageDrawable(new BitmapDrawable(context.getResources(), resource));
                        if (mRenderCallback != null) {
                            mRenderCallback.onRenderSuccess();
                        }
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d(TAG, "onLoadingFailed: ");
                        // A failed load is reported through onAdError, but mainImage stays
                        // registered as the main image and click view.
                        if (mRenderCallback != null) {
                            mRenderCallback.onAdError("Glide load failed");
                        }
                    }
                });
                prepareInfo.setMainImageView(mainImage);
                clickViewList.add(mainImage);
                mediaViewContainer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 渲染关闭广告按钮
     * */
    private void renderClose(ATNativePrepareInfo prepareInfo) {
        Context context = getContext();
        // The close button is registered only through this call, which renderAd skips for network
        // firm id 15.
        prepareInfo.setCloseView(findViewById(ObtainData.idOfId("close_render_ad", context)));
    }

    /**
     * 渲染广告logo
     * */
    private void renderAdLogo(IATThirdPartyMaterial material, ATNativePrepareInfo prepareInfo) {
        // The logo is chosen in order: the SDK's logo view, then the ad choice icon URL, then the
        // material's bitmap, and finally a text label when none of these exists. Only the URL and
        // bitmap cases register a logo view with prepareInfo.
        Context context = getContext();
        FrameLayout adLogoContainer = findViewById(ObtainData.idOfId("ad_logo_container", context));
        View adLogoView = material.getAdLogoView();
        if (adLogoView != null) {
            adLogoContainer.addView(adLogoView);
        } else {
            ImageView adLogoImg = findViewById(ObtainData.idOfId("ad_logo", context));
            TextView tv = findViewById(ObtainData.idOfId("logo_text", context));
            String adLogoUrl = material.getAdChoiceIconUrl();
            Bitmap bitmap = material.getAdLogo();
            if (!TextUtils.isEmpty(adLogoUrl)) {
                GlideReflectingUtil.setImageDrawable(context, adLogoUrl, adLogoImg, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap resource) {
                        Log.d(TAG, "onLoadingComplete: adLogo=" + resource.getWidth() + ", " + resource.getHeight());
                        adLogoImg.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d(TAG, "onLoadingFailed: adLogo");
                    }
                });
                prepareInfo.setAdLogoView(adLogoImg);
                adLogoImg.setVisibility(VISIBLE);
            } else if (bitmap != null) {
                adLogoImg.setImageBitmap(bitmap);
                prepareInfo.setAdLogoView(adLogoImg);
                adLogoImg.setVisibility(VISIBLE);
            } else {
                adLogoImg.setImageBitmap(null);
                adLogoImg.setVisibility(GONE);
                String tips = "Topon广告";
                tv.setText(tips);
                tv.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected ViewGroup getContainer() {
        // Builds a full-width, wrap-height ATNativeView centred in this view with 25dp side
        // margins, adds it, and returns it for renderAd to cast to ATNativeAdView.
        ATNativeView contentView = new ATNativeView(getContext());
        contentView.setId(ObtainData.idOfId("container_root", getContext()));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.leftMargin = layoutParams.rightMargin = ResourceUtil.dip2px(getContext(), 25);
        addView(contentView, layoutParams);
        return contentView;
    }

    @Override
    protected void adjustView() {
        // Clears the render layout's horizontal margins. The cast assumes its layout params are
        // MarginLayoutParams.
        if (mRenderLayout == null) {
            return;
        }

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mRenderLayout.getLayoutParams();
        marginLayoutParams.leftMargin = 0;
        marginLayoutParams.rightMargin = 0;
        mRenderLayout.setLayoutParams(marginLayoutParams);
    }

    @Override
    protected String getLayoutName() {
        // Resolved to a layout id through ObtainData.idOfLayout when renderAd inflates the layout.
        return "layout_own_render_interstitial_vertical_bitmap";
    }

    @Override
    public void render(RenderBean renderBean) {

    }
}
