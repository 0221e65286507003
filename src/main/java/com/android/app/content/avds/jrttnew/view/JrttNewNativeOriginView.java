/*
 * Native ad view that inflates a template layout and fills its title, description, button and logo
 * from a RenderBean. It then inserts either an image or a provided video view as the bottom layer
 * of the fl_native container. Completion goes to the inherited mRenderCallback: image types report
 * later through ImageLoadingCallback, video types report at once, and other codes never report.
 * renderPrivacyInfo builds a separate pipe-separated privacy line whose permission, privacy and
 * function labels open web content when tapped.
 */
package com.android.app.content.avds.jrttnew.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.AppInfoView;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;

public class JrttNewNativeOriginView extends BaseRenderView implements IVideoView {
    /**
     * Supplies the view for video types; if it is null, or returns null, render returns without
     * adding media or reporting.
     */
    private VideoViewProvider videoViewProvider;

    public JrttNewNativeOriginView(Context context) {
        super(context);
    }

    public JrttNewNativeOriginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JrttNewNativeOriginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void render(RenderBean bean) {
        Context context = getContext();
        // Inflating into getContainer() attaches the template, so the findViewById lookups below
        // search its new children; ids that are not found give null and those steps are skipped.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout("bd_nativead_templet", context), getContainer());
        FrameLayout nativeView = (FrameLayout) findViewById(ObtainData.idOfId("fl_native", context));
        RelativeLayout bottomContent = (RelativeLayout) findViewById(ObtainData.idOfId("rl_bottom_content", context));
        TextView advTitle = (TextView) findViewById(ObtainData.idOfId("adv_title_bottom", context));
        TextView advDec = (TextView) findViewById(ObtainData.idOfId("adv_dec_bottom", context));
        Button advBut = (Button) findViewById(ObtainData.idOfId("adv_but_bottom", context));
        ImageView adLogoIv = (ImageView) findViewById(ObtainData.idOfId("iv_ad_logo", context));
        if (bottomContent != null) {
            bottomContent.setVisibility(View.VISIBLE);//设置广告描述内容可见
        }
        if (advTitle != null) {
            advTitle.setText(bean.getTitle());//广告标题
        }
        if (advDec != null) {
            advDec.setText(bean.getDescription());//广告描述内容
        }
        if (advBut != null) {
            String see = context.getString(ObtainData.idOfString("ad_click_see", context));
            // App ads get the download label and all others get the see label; both are looked up
            // by resource name at runtime.
            advBut.setText(bean.isApp() ? context.getString(ObtainData.idOfString("ad_click_download", context)) : see);
        }
        if (adLogoIv != null) {
            adLogoIv.setVisibility(View.VISIBLE);//设置广告logo可见
            adLogoIv.setImageBitmap(bean.getAdLogoBitmap());//广告logo
        }

        int type = bean.getType();
        Log.d("JrttNewNativeOriginView", "onFeedAdLoad: " + "ad_title = " + bean.getTitle()
                + ", desc=" + bean.getDescription() + ", mAdLogo=" + bean.getAdLogoBitmap() + ", " + "isApp=" + bean.isApp() + ", " + type);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Codes 1 and 2 are images, 3 and 4 are video; any other value adds nothing and triggers
        // no callback.
        if (type == 1 || 2 == type) {
            ImageView img = new ImageView(context);
            // Type 2 also loads the same URL through loadAsBlurBackground and fits the image
            // inside the view instead of stretching it with FIT_XY.
            if (bean.getType() == 2) {
                GlideReflectingUtil.loadAsBlurBackground(context, bean.getImageUrl(), img);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                img.setScaleType(ImageView.ScaleType.FIT_XY);//设置Image显示方式
            }
            // Index 0 places the media beneath the template children already in fl_native, so they
            // draw above it.
            nativeView.addView(img, 0, params);//将创建的Image添加进外部容器
            //通过工具类GlideReflectingUtil加载图片，结果通过回调通知渲染结果
            GlideReflectingUtil.setImageDrawable(context, bean.getImageUrl(), img, new ImageLoadingCallback());

        } else if (type == 3 || type == 4) {
            // Success is reported as soon as the video view is attached; playback is not waited
            // for.
            View videoView = videoViewProvider == null ? null : videoViewProvider.provideVideoView();
            if (videoView == null) return;
            nativeView.addView(videoView, 0, params);
            if (mRenderCallback != null) mRenderCallback.onRenderSuccess();
        }
    }

    /**
     * Passes the GlideReflectingUtil load result on to the render callback, turning a failed load
     * into onAdError and a finished one into onRenderSuccess; the loaded bitmap itself is not
     * used.
     */
    public class ImageLoadingCallback implements ImageLoadingListener {

        @Override
        public void onLoadingFailed() {
            if (mRenderCallback != null) {
                mRenderCallback.onAdError("image loading failed");
            }
        }

        @Override
        public void onLoadingComplete(Bitmap loadedImage) {
            Log.d("JrttNewNativeOriginView", "onLoadingComplete: ");
            if (mRenderCallback != null) {
                mRenderCallback.onRenderSuccess();
            }
        }
    }

    @Override
    public void renderPrivacyInfo(PrivacyInfo privacyInfo) {
        Log.d("JrttNewNativeOriginView", "renderPrivacyInfo: " + privacyInfo);
        Context context = getContext();
        //渲染布局中找到对应的展示位置
        TextView privacyTv = (TextView) findViewById(ObtainData.idOfId("ll_app_info_layout", context));
        Log.d("JrttNewNativeOriginView", "renderPrivacyInfo: " + privacyTv);
        // If the layout has no such view, no privacy line is shown.
        if (privacyTv != null) {
            //拼装展示广告隐私信息
            String pInfo = "";
            // Each part is added only when its field is non-empty. With every field set the text
            // reads developer label and name | version label and version | permission label |
            // privacy label | function label, with no separator after function.
            if (!TextUtils.isEmpty(privacyInfo.getDeveloper())) {
                pInfo += context.getString(ObtainData.idOfString("develop", context)) + privacyInfo.getDeveloper() + "  |  ";
            }
            if (!TextUtils.isEmpty(privacyInfo.getVersion())) {
                pInfo += context.getString(ObtainData.idOfString("ad_version", context)) + privacyInfo.getVersion() + "  |  ";
            }
            String permission = context.getString(ObtainData.idOfString("dl_app_permissions", context));
            if (!TextUtils.isEmpty(privacyInfo.getPermission())) {
                pInfo += permission + "  |  ";
            }
            String privacy = context.getString(ObtainData.idOfString("dl_app_privacy", context));
            if (!TextUtils.isEmpty(privacyInfo.getPrivacy())) {
                pInfo += privacy + "  |  ";
            }
            String function = context.getString(ObtainData.idOfString("app_function", context));
            if (!TextUtils.isEmpty(privacyInfo.getFunction())) {
                pInfo += function;
            }
            // indexOf gives -1 when the label was not added, and the > 0 test then skips the span;
            // each span covers exactly the label's characters.
            int permissionStart = pInfo.indexOf(permission);
            SpannableString ss = new SpannableString(pInfo);
            if (permissionStart > 0) {
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Opens the permission field's content, not the label text, through
                        // AppInfoView.showContentInWeb.
                        AppInfoView.showContentInWeb(getContext(), privacyInfo.getPermission());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // White underlined text marks each label as a link; the privacy and
                        // function spans repeat this style.
                        ds.setColor(Color.parseColor("#ffffff"));//设置文字颜色
                        ds.setUnderlineText(true);
                    }
                }, permissionStart, permissionStart + permission.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int privacyStart = pInfo.indexOf(privacy);
            if (privacyStart > 0) {
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        AppInfoView.showContentInWeb(getContext(), privacyInfo.getPrivacy());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#ffffff"));//设置文字颜色
                        ds.setUnderlineText(true);
                    }
                }, privacyStart, privacyStart + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int functionStart = pInfo.indexOf(function);
            if (functionStart > 0) {
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        AppInfoView.showContentInWeb(getContext(), privacyInfo.getFunction());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#ffffff"));//设置文字颜色
                        ds.setUnderlineText(true);
                    }
                }, functionStart, functionStart + function.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            privacyTv.setText(ss);
            privacyTv.setVisibility(View.VISIBLE);
            // LinkMovementMethod routes taps to the ClickableSpans; without it the labels would be
            // styled but would not respond.
            privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void setVideoProvider(VideoViewProvider videoViewProvider) {
        this.videoViewProvider = videoViewProvider;
    }

    @Override
    public View getRenderView() {
        return this;
    }

}
