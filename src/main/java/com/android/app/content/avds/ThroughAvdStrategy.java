/*
 * Non-standard ad strategy for the "through" slot. The config accessors pick the through entries
 * out of the shared config and ad-id beans. getCommonPlatView builds the clickable image view for
 * one platform entry. Building that view loads the image, requests the exposure URL, sends a
 * BiReport exposure and wires two click handlers, so each call counts as one display. The result
 * map is kept in the inherited mNonSResultMap field.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.DialogNameProvider;
import com.galtenor.kxqp.splash.bean.NonStandardBean;
import com.galtenor.kxqp.splash.bean.NonStandardConfigBean;
import com.galtenor.kxqp.util.GlideUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.settings.HttpClient;
import com.elnovan.wxdk.ad.banner.ShareBannerManager;
import com.elnovan.wxdk.util.LogUtil;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ThroughAvdStrategy extends NonStandardAvdStrategy {

    /**
     * Value returned by getNonSType.
     */
    public static final String THROUGH = "through";

    public ThroughAvdStrategy() {
        TAG = "ThroughAvdStrategy";
    }

    @Override
    List<List<NonStandardBean>> getNonSConfigBean(NonStandardConfigBean nonStandardConfigBean) {
        // A null config yields null rather than throwing.
        return nonStandardConfigBean != null ? nonStandardConfigBean.getThrough() : null;
    }

    @Override
    JsonObject getAdIdBean(NonStandardConfigBean.AdIdBean adIdBean) {
        return adIdBean != null ? adIdBean.getThrough() : null;
    }

    @Override
    void setNonSResultMap(ConcurrentHashMap<Integer, NonStandardResult> nonSResultMap) {
        mNonSResultMap = nonSResultMap;
    }

    @Override
    public View getCommonPlatView(final Context context, final String key, NonStandardConfigBean.AdPlatBean adPlatBean) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_nativead_icon, null);
        // 设置圆角
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Outline clipping exists only from API 21, so older devices skip it.
            view.setClipToOutline(true);
        }
        ImageView imageView = view.findViewById(com.kwad.sdk.R.id.ad_icon);
        View vTitle = view.findViewById(R.id.adv_title);
        // This slot shows only the image, so the title view is hidden.
        vTitle.setVisibility(View.GONE);
        String imgUrl_str = adPlatBean.getImgUrl();
        if (imgUrl_str != null) {
            // The suffix test is case-sensitive, so a URL ending in .GIF loads as a static image.
            // A null URL leaves the image unloaded.
            if (imgUrl_str.endsWith(".gif")) {
                GlideUtil.loadAsGif(context, imgUrl_str, 0, imageView);
            } else {
                GlideUtil.setImageDrawable(context, imgUrl_str, imageView, false);
            }
        }
        LogUtil.debug(TAG, "getCommonPlatView: " + key + ", " + adPlatBean);
        String imgExposureUrl = adPlatBean.getImgExposureUrl();
        if (!TextUtils.isEmpty(imgExposureUrl)) {
            // The exposure request runs without waiting. Its response or error is only logged and
            // does not affect the view.
            HttpClient.getInstance().get(imgExposureUrl, new HttpClient.Callback() {
                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "onSuccess: " + s);
                }

                @Override
                public void onFailed(String e) {
                    Log.d(TAG, "onFailed: " + e);
                }
            });
        }
        imageView.setBackgroundResource(R.drawable.de5);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // 去掉内边距
        imageView.setPadding(0, 0, 0, 0);
        // Replaces the image's layout params so it fills its parent.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The context must implement DialogNameProvider, or this cast throws ClassCastException
        // before any click handler is set.
        BiReport.builder()
                .exposureView(((DialogNameProvider) context).getDialogName(), getTypeName(),
                        getTypeName() + "-" + adPlatBean.getTitle(), level2Position(adPlatBean.getLevel()));
        // Clicks on the whole view run the entry's jump handling. The ad_but button below has its
        // own listener, so a click on it goes to the polling binding instead of the jump.
        view.setOnClickListener((v) -> dealJumpStyleClick(context, adPlatBean));
        View view1 = view.findViewById(com.kwad.sdk.R.id.ad_but);
        view1.setVisibility(View.VISIBLE);
        view1.setOnClickListener(v -> ShareBannerManager.getInstance().bindPollingLayout(v, getTypeName()));
        return view;
    }

    @Override
    int getNativeAdType() {
        return 11;
    }

    @Override
    String getNonSType() {
        return THROUGH;
    }

    @Override
    String getTypeName() {
        return "中通位";
    }
}
