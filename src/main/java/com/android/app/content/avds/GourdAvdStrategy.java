package com.android.app.content.avds;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.splash.bean.NonStandardBean;
import com.galtenor.kxqp.splash.bean.NonStandardConfigBean;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The "gourd" (金刚位) slot: a grid of icon tiles.
 */
public class GourdAvdStrategy extends NonStandardAvdStrategy {

    public GourdAvdStrategy() {
        TAG = "GourdAvdStrategy";
    }

    /** Columns of the grid: one per tile. */
    public int getGourdSpanCount() {
        return mNonSResultMap.size();
    }

    @Override
    List<List<NonStandardBean>> getNonSConfigBean(NonStandardConfigBean nonStandardConfigBean) {
        return nonStandardConfigBean != null ? nonStandardConfigBean.getGourd() : null;
    }

    @Override
    JsonObject getAdIdBean(NonStandardConfigBean.AdIdBean adIdBean) {
        return adIdBean != null ? adIdBean.getGourd() : null;
    }

    @Override
    void setNonSResultMap(ConcurrentHashMap<Integer, NonStandardResult> nonSResultMap) {
        mNonSResultMap = nonSResultMap;
    }

    @Override
    public View getCommonPlatView(Context context, String key, NonStandardConfigBean.AdPlatBean adPlatBean) {
        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(context);
        int size = ObtainData.dip2px(context, 44);
        tile.addView(icon, new LinearLayout.LayoutParams(size, size));
        GlideReflectingUtil.setImageDrawable(context, adPlatBean.getImgUrl(), icon, null);
        TextView title = new TextView(context);
        title.setText(adPlatBean.getTitle());
        title.setTextSize(12);
        title.setSingleLine(true);
        tile.addView(title);
        tile.setOnClickListener(v -> dealJumpStyleClick(context, adPlatBean));
        return tile;
    }

    @Override
    int getNativeAdType() {
        return 10;
    }

    @Override
    String getNonSType() {
        return "gourd";
    }

    @Override
    String getTypeName() {
        return "金刚位";
    }
}
