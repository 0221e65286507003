/*
 * Converts an SDK TTFeedAd into the app's RenderBean and gives it a render type code, the value
 * RenderViewFactory switches on. transferRenderType picks the code from the image mode and, for
 * video modes with known size, from the aspect ratio. toRenderBean calls it and copies the text,
 * logo, icon and first valid image URL.
 */
package com.android.app.content.avds.jrttnew.util;

import android.util.Log;

import com.android.app.content.avds.data.RenderBean;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

import java.util.List;

public class FeedUtils {
    /**
     * 获取渲染类型
     *
     * @param ttFeedAd
     * @return 1、2 图片 3 横版视频 4 竖版视频 0 未知
     */
    public static int transferRenderType(TTFeedAd ttFeedAd) {
        Log.d("TTFeedUtils", "transferRenderType: " + ttFeedAd.getImageMode() + ", " + ttFeedAd.getAdViewWidth() + ", " + ttFeedAd.getAdViewHeight());
        // When either size is zero the mode alone decides, so mode 15 always gives 4, while modes
        // 5 and 166 give 3. Callers pass a non-null ad; toRenderBean checks for null before
        // calling.
        if (ttFeedAd.getAdViewWidth() == 0 || ttFeedAd.getAdViewHeight() == 0) {
            //宽或高为0时，只通过getImageMode判断
            switch (ttFeedAd.getImageMode()) {
                case 2:
                case 3:
                case 4:
                    return 1;
                case 16:
                    return 2;
                case 5:
                case 166:
                    return 3;
                case 15:
                    return 4;
                default:
                    return 0;
            }
        } else {
            //视频类广告根据宽高判断横竖版
            switch (ttFeedAd.getImageMode()) {
                case 2:
                case 3:
                case 4:
                    return 1;
                case 16:
                    return 2;
                case 5:
                case 15:
                case 166: {
                    // Ties count as horizontal: 720x1280 gives 4, while 1280x720 or 800x800 gives
                    // 3, whichever of the three video modes was reported.
                    if (ttFeedAd.getAdViewWidth() >= ttFeedAd.getAdViewHeight()) {
                        return 3;
                    }
                    return 4;
                }
                default:
                    return 0;
            }
        }
    }

    public static RenderBean toRenderBean(TTFeedAd ttFeedAd) {
        RenderBean renderBean = new RenderBean();
        // A null ad gives an empty bean, not null, so callers always get an object back.
        if (ttFeedAd == null) return renderBean;
        int renderType = transferRenderType(ttFeedAd);
        String imageUrl = firstImageUrl(ttFeedAd);
        renderBean.setType(renderType);
        renderBean.setTitle(ttFeedAd.getTitle());
        renderBean.setDescription(ttFeedAd.getDescription());
        renderBean.setAdLogoBitmap(ttFeedAd.getAdLogo());
        if (ttFeedAd.getIcon() != null) {
            renderBean.setAdIconUrl(ttFeedAd.getIcon().getImageUrl());
        }
        // Only interaction type 4 sets the app flag, which the native view uses to pick the
        // download button label.
        renderBean.setApp(ttFeedAd.getInteractionType() == 4);
        renderBean.setImageUrl(imageUrl);// 图片类广告获取图片的地址
        return renderBean;
    }

    /**
     * Only the first list entry is checked; if it is null or invalid the result is null even when
     * later images are valid.
     */
    private static String firstImageUrl(TTFeedAd ttFeedAd) {
        List<TTImage> imageList = ttFeedAd.getImageList();
        if (imageList != null && !imageList.isEmpty()) {
            TTImage ttImage = imageList.get(0);
            if (ttImage != null && ttImage.isValid()) {
                return ttImage.getImageUrl();
            }
        }
        return null;
    }

    /**
     * 是否为图片类型
     */
    public static boolean isImageType(int bitmapType) {
        return 1 == bitmapType || 2 == bitmapType;
    }

    public static boolean isVideoType(int bitmapType) {
        return 3 == bitmapType || 4 == bitmapType;
    }

}
