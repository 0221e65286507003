/*
 * Converts an ad SDK NativeUnifiedADData into a RenderBean. It picks a numeric render type from
 * the ad pattern and the picture size, and copies the image URL, title, description, icon URL and
 * app flag. The original object is kept on the bean as origin data, so render views can reach it
 * later.
 */
package com.android.app.content.avds.guangdiantong3_new.convert;

import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.data.RenderBean;
import com.qq.e.ads.nativ.NativeUnifiedADData;

public class NativeAdConverter {

    public static RenderBean toRenderBean(NativeUnifiedADData data) {
        RenderBean bean = new RenderBean();
        bean.setType(resolveRenderType(data));
        String url = data.getImgUrl();

        // Falls back to the first entry of the image list when the single image URL is empty. If
        // both are missing, the bean keeps the empty or null URL.
        if(TextUtils.isEmpty(url) && (data.getImgList() != null && data.getImgList().size() > 0)) {
            url = data.getImgList().get(0);
        }
        bean.setImageUrl(url);
        bean.setTitle(data.getTitle());
        bean.setDescription(data.getDesc());
        bean.setAdIconUrl(data.getIconUrl());
        bean.setApp(data.isAppAd());
        bean.setOriginData(data);
        return bean;
    }

    /**
     * 根据广告样式类型和图片宽高确定渲染类型
     */
    private static int resolveRenderType(NativeUnifiedADData data) {
        int height = data.getPictureHeight();
        int width = data.getPictureWidth();
        int adPatternType = data.getAdPatternType();
        Log.d("GdtUtils", "getRenderType: height=" + height + ", width=" + width + ", " + adPatternType);
        // Pattern 2 yields 3 or 4 and any other pattern yields 1 or 2, with the lower value when
        // height <= width. For example, width 720 and height 1280 with pattern 2 gives 4, while
        // 1280 by 720 with pattern 5 gives 1.
        if(adPatternType == 2) {
            return height <= width? 3 : 4;
        } else {
            return height <= width? 1 : 2;
        }
    }
}
