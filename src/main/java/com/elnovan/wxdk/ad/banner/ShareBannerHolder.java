package com.elnovan.wxdk.ad.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Views of the share page of the banner carousel: a full-size image with a tag in a corner. */
public class ShareBannerHolder {
    public final RelativeLayout rootView;
    public final ImageView iconView;
    public final TextView tagView;

    public ShareBannerHolder(Context context) {
        rootView = new RelativeLayout(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootView.addView(iconView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        tagView = new TextView(context);
        tagView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rootView.addView(tagView, lp);
    }
}
